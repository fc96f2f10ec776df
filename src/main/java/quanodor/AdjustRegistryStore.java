package quanodor;

/**
 * The adjust registry of the single-image edit screen that is open now, from its onCreate to its
 * onDestroy.
 */
public class AdjustRegistryStore {
    private static AdjustItemRegistry current;

    public static synchronized void attach(AdjustItemRegistry registry) {
        current = registry;
    }

    /** Only the registry that is attached now is detached; a later screen's stays. */
    public static synchronized void detach(AdjustItemRegistry registry) {
        if (current == registry) {
            current = null;
        }
    }
}
