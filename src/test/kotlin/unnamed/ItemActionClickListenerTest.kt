/*
 * Checks how ItemActionClickListener routes a click by its mode number: mode 0 calls the handler's
 * primary action, mode 1 calls its secondary action, each with the same item. Any other mode is
 * expected to throw NullPointerException when clicked.
 */
package unnamed

import androidx.test.ext.junit.runners.AndroidJUnit4
import app.client.action.model.ActionItem
import app.client.action.view.handler.ActionHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ItemActionClickListenerTest {

    @Test
    fun modeZeroRunsPrimaryModeOneSecondaryOthersThrow() {
        val item = object : ActionItem {}
        // Records each call together with the item it received, so both the order and the argument
        // are checked.
        val calls = mutableListOf<Pair<String, ActionItem>>()
        val handler = object : ActionHandler {
            override fun onPrimaryAction(item: ActionItem) { calls += "primary" to item }
            override fun onSecondaryAction(item: ActionItem) { calls += "secondary" to item }
        }
        // The clicked view is passed as null, so the result depends only on the mode and the
        // handler.
        ItemActionClickListener(0, handler, item).onClick(null)
        ItemActionClickListener(1, handler, item).onClick(null)
        assertEquals(listOf("primary" to item, "secondary" to item), calls)
        // Mode 2 matches neither branch, and clicking is expected to throw rather than do nothing.
        assertThrows(NullPointerException::class.java) { ItemActionClickListener(2, handler, item).onClick(null) }
    }
}
