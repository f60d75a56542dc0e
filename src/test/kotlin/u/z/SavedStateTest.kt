/*
 * Checks how the saved-state registry moves a restored bundle into the next save. A controller
 * built on a test owner restores state once, then saves. Keys that were restored and have no
 * provider are carried over unchanged, while a registered provider replaces its key's restored
 * value. Restoring a second time, or restoring after the owner's lifecycle has left its initial
 * state, throws IllegalStateException.
 */
package u.z

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SavedStateTest {
    /**
     * A minimal owner whose lifecycle stays in its initial state unless a test moves it.
     */
    private class Owner : SavedStateRegistryOwner {
        val registry = LifecycleRegistry(this)
        val saved = SavedStateRegistry()
        override fun getLifecycle(): Lifecycle = registry
        override fun getSavedStateRegistry(): SavedStateRegistry = saved
    }

    private fun bundleOf(key: String, value: String) = Bundle().apply { putString(key, value) }

    @Test
    fun restoresOnceThenSavesRestoredStateWithProvidersWinning() {
        val owner = Owner()
        val controller = SavedStateRegistryController(owner)
        val old = Bundle().apply {
            putBundle("kept", bundleOf("v", "old-kept"))
            putBundle("live", bundleOf("v", "old-live"))
        }
        // Restored state is read from under the registry's own key in the outer bundle.
        controller.performRestore(Bundle().apply { putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", old) })
        // A controller accepts only one restore; even a null second restore throws.
        assertThrows(IllegalStateException::class.java) { controller.performRestore(null) }

        // `putIfAbsent` registers the provider only if no component already holds "live".
        controller.registry.components.putIfAbsent("live", SavedStateRegistry.SavedStateProvider { bundleOf("v", "new-live") })
        val out = Bundle()
        controller.performSave(out)
        val state = out.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key")!!
        // "kept" has no provider, so its restored bundle is saved as it was.
        assertEquals("old-kept", state.getBundle("kept")!!.getString("v"))
        assertEquals("new-live", state.getBundle("live")!!.getString("v"))
    }

    @Test
    fun restoreAfterInitializedIsRefused() {
        val owner = Owner()
        // Moving the lifecycle to CREATED before restoring makes the restore throw.
        owner.registry.currentState = Lifecycle.State.CREATED
        assertThrows(IllegalStateException::class.java) { SavedStateRegistryController(owner).performRestore(Bundle()) }
    }
}
