package app.client.action.model

/** An item that an [app.client.action.view.handler.ActionHandler] acts on. */
interface ActionItem
