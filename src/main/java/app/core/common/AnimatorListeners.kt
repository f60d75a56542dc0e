package app.core.common

import android.animation.AnimatorListenerAdapter

/** Listener of the small emergency buttons' hide animation. */
class HideListener : AnimatorListenerAdapter()

/** Listener of the small emergency buttons' show animation. */
class ShowListener : AnimatorListenerAdapter()
