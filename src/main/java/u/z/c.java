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
public final class c {
    public final d_2 a;
    public final b b_4;

    public c(d_2 a) {
        this.a = a;
        this.b_4 = new b();
    }

    /**
     * Must run while the owner's lifecycle is still INITIALIZED. A second call throws because the
     * registry is already marked as restored.
     */
    public void a(Bundle bundle) {
        Lifecycle lifecycle = this.a.getLifecycle();
        if (((LifecycleRegistry) lifecycle).getCurrentState() == Lifecycle.State.INITIALIZED) {
            b savedStateRegistry = this.b_4;
            if (savedStateRegistry.c) {
                throw new IllegalStateException("SavedStateRegistry was already restored.");
            }
            // A null bundle leaves the registry with no restored state.
            if (bundle != null) {
                savedStateRegistry.b = bundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            }
            savedStateRegistry.c = true;
            return;
        }
        throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
    }

    /**
     * Copies the previously restored bundle first, then each registered provider's output under
     * its key. A live provider therefore replaces an older entry that has the same key.
     */
    public void b(Bundle bundle) {
        b savedStateRegistry = this.b_4;
        if (savedStateRegistry == null) {
            throw null;
        }
        Bundle bundle3 = new Bundle();
        Bundle bundle4 = savedStateRegistry.b;
        if (bundle4 != null) {
            bundle3.putAll(bundle4);
        }
        Iterator<Map.Entry<String, b.b_2>> iterator = savedStateRegistry.a_5.iteratorWithAdditions();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            bundle3.putBundle((String) entry.getKey(), ((b.b_2) entry.getValue()).a());
        }
        bundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", bundle3);
    }
}
