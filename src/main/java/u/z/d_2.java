package u.z;

import androidx.lifecycle.LifecycleOwner;

/**
 * Owner that also supplies the saved-state registry that c restores and saves.
 */
public interface d_2 extends LifecycleOwner {
    b getSavedStateRegistry();
}
