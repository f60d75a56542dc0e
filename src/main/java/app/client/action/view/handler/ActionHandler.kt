/*
 * Receives primary and secondary actions, each with the ActionItem it targets.
 */
package app.client.action.view.handler

import app.client.action.model.ActionItem

interface ActionHandler {

    fun onPrimaryAction(item: ActionItem)

    fun onSecondaryAction(item: ActionItem)
}
