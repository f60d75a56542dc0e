/*
 * Restores and saves the registry's state for an owner. performRestore runs once, while the owner
 * is still INITIALIZED, and takes the registry's Bundle from a fixed key. performSave later writes
 * the restored entries plus every provider's output back under that same key. The restored flag
 * links the two and blocks a second restore.
 */
package u.z;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import java.util.Iterator;
import java.util.Map;

/**
 * Connects the saved-state registry to its owner and moves the registry's state into and out of a
 * Bundle.
 */
public final class SavedStateRegistryController {
    public final SavedStateRegistryOwner owner;
    public final SavedStateRegistry registry;

    public SavedStateRegistryController(SavedStateRegistryOwner owner) {
        this.owner = owner;
        this.registry = new SavedStateRegistry();
    }

    /**
     * Must run while the owner's lifecycle is still INITIALIZED. A second call throws because the
     * registry is already marked as restored.
     */
    public void performRestore(Bundle bundle) {
        Lifecycle lifecycle = this.owner.getLifecycle();
        // The cast requires the owner's lifecycle to be a LifecycleRegistry, and any other
        // Lifecycle fails here.
        if (((LifecycleRegistry) lifecycle).getCurrentState() == Lifecycle.State.INITIALIZED) {
            SavedStateRegistry savedStateRegistry = this.registry;
            if (savedStateRegistry.restored) {
                throw new IllegalStateException("SavedStateRegistry was already restored.");
            }
            // A null bundle leaves the registry with no restored state.
            if (bundle != null) {
                // Only the nested Bundle under the registry key is kept; the given bundle's other
                // entries are ignored.
                savedStateRegistry.restoredState = bundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            }
            savedStateRegistry.restored = true;
            return;
        }
        throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
    }

    /**
     * Copies the previously restored bundle first, then each registered provider's output under
     * its key. A live provider therefore replaces an older entry that has the same key.
     */
    public void performSave(Bundle bundle) {
        SavedStateRegistry savedStateRegistry = this.registry;
        if (savedStateRegistry == null) {
            throw null;
        }
        Bundle bundle3 = new Bundle();
        // Example: restored entries a and b, plus a provider registered under a, save the
        // provider's new a and the old b.
        Bundle bundle4 = savedStateRegistry.restoredState;
        if (bundle4 != null) {
            bundle3.putAll(bundle4);
        }
        // iteratorWithAdditions also visits providers that are added while the loop runs.
        Iterator<Map.Entry<String, SavedStateRegistry.SavedStateProvider>> iterator = savedStateRegistry.components.iteratorWithAdditions();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            bundle3.putBundle((String) entry.getKey(), ((SavedStateRegistry.SavedStateProvider) entry.getValue()).saveState());
        }
        // Nesting the result under the key that performRestore reads means a later restore gets
        // this Bundle back.
        bundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", bundle3);
    }
}
