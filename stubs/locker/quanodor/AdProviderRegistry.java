package quanodor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in: the lock-screen SDK's list of the app's ad sources (see AdTaskManager). */
public final class AdProviderRegistry {
    private static final List<AdProvider> providers = new CopyOnWriteArrayList<>();

    private AdProviderRegistry() {
    }

    public static void register(AdProvider provider) {
        providers.add(provider);
    }

    static List<AdProvider> getProviders() {
        return providers;
    }
}
