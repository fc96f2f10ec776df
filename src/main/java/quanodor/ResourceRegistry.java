package quanodor;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu managers of the story editors that are open; a screen registers its manager when it
 * builds its board and unregisters it when it is destroyed.
 */
public final class ResourceRegistry {
    private static final List<PanelManager> managers = new ArrayList<>();

    private ResourceRegistry() {
    }

    public static void register(PanelManager manager) {
        if (!managers.contains(manager)) {
            managers.add(manager);
        }
    }

    public static void unregister(PanelManager manager) {
        managers.remove(manager);
    }
}
