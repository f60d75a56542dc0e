/*
 * Holds one int id in a static field, which other classes read at runtime.
 */
package u.z;

public final class SavedStateIds {
    /**
     * Assigned in the static block, so other classes read this value at runtime instead of
     * inlining it as a compile-time constant.
     */
    public static final int view_tree_saved_state_registry_owner;

    static {
        view_tree_saved_state_registry_owner = 2131362779;
    }
}
