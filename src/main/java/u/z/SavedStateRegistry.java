/*
 * Holds the registry's state as public fields that SavedStateRegistryController reads and writes.
 * restoredState stays null until a restore is given a non-null bundle.
 */
package u.z;

import android.os.Bundle;

import androidx.arch.core.internal.SafeIterableMap;

/**
 * The saved-state registry that SavedStateRegistryController restores and saves: the providers by
 * key, the restored Bundle, and whether it was restored.
 */
public final class SavedStateRegistry {
    public final SafeIterableMap<String, SavedStateProvider> components = new SafeIterableMap<>();
    public Bundle restoredState;
    public boolean restored;

    /** Gives the Bundle that is saved under its key. */
    public interface SavedStateProvider {
        Bundle saveState();
    }
}
