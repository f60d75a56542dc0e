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
    private class Owner : d_2 {
        val registry = LifecycleRegistry(this)
        val saved = b()
        override fun getLifecycle(): Lifecycle = registry
        override fun getSavedStateRegistry(): b = saved
    }

    private fun bundleOf(key: String, value: String) = Bundle().apply { putString(key, value) }

    @Test
    fun restoresOnceThenSavesRestoredStateWithProvidersWinning() {
        val owner = Owner()
        val c = c(owner)
        val old = Bundle().apply {
            putBundle("kept", bundleOf("v", "old-kept"))
            putBundle("live", bundleOf("v", "old-live"))
        }
        c.a(Bundle().apply { putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", old) })
        assertThrows(IllegalStateException::class.java) { c.a(null) }

        c.b_4.a_5.putIfAbsent("live", b.b_2 { bundleOf("v", "new-live") })
        val out = Bundle()
        c.b(out)
        val state = out.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key")!!
        assertEquals("old-kept", state.getBundle("kept")!!.getString("v"))
        assertEquals("new-live", state.getBundle("live")!!.getString("v"))
    }

    @Test
    fun restoreAfterInitializedIsRefused() {
        val owner = Owner()
        owner.registry.currentState = Lifecycle.State.CREATED
        assertThrows(IllegalStateException::class.java) { c(owner).a(Bundle()) }
    }
}
