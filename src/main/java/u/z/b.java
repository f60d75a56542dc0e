package u.z;

import android.os.Bundle;

import androidx.arch.core.internal.SafeIterableMap;

/**
 * The saved-state registry that c restores and saves: the providers by key, the restored Bundle,
 * and whether it was restored.
 */
public final class b {
    public final SafeIterableMap<String, b_2> a_5 = new SafeIterableMap<>();
    public Bundle b;
    public boolean c;

    /** Gives the Bundle that is saved under its key. */
    public interface b_2 {
        Bundle a();
    }
}
