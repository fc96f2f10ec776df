package quanodor;

import java.util.ArrayList;
import java.util.List;

/**
 * The cutout menu providers of the editor screens that are open; a screen registers its provider
 * when it builds the page and unregisters it when it is destroyed.
 */
public final class CutoutMenuRegistry {
    private static final List<CutoutMenuProvider> providers = new ArrayList<>();

    private CutoutMenuRegistry() {
    }

    public static void register(CutoutMenuProvider provider) {
        if (!providers.contains(provider)) {
            providers.add(provider);
        }
    }

    public static void unregister(CutoutMenuProvider provider) {
        providers.remove(provider);
    }
}
