package u.z;

import u.q.o;

/**
 * Owner that also supplies the saved-state registry that c restores and saves.
 */
public interface d_2 extends o {
    b getSavedStateRegistry();
}
