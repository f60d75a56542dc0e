package app.ui.shared.listeners

/** What ServiceAdapter holds of its screen; no member of it is called. */
interface RefreshableScreen
