/*
 * A lifecycle owner that also hands out the saved-state registry that SavedStateRegistryController
 * needs.
 */
package u.z;

import androidx.lifecycle.LifecycleOwner;

/**
 * Owner that also supplies the saved-state registry that SavedStateRegistryController restores and saves.
 */
public interface SavedStateRegistryOwner extends LifecycleOwner {
    SavedStateRegistry getSavedStateRegistry();
}
