package quanodor;

import android.app.Activity;

/**
 * Stand-in for the lock-screen SDK's ad task (the SDK is not served): show asks the registered ad
 * sources in turn and shows the first one that is ready (the ad stand-ins never fill, so none is);
 * stop ends the task, after which nothing shows until the next show.
 */
public final class AdTaskManager {
    private static final AdTaskManager INSTANCE = new AdTaskManager();
    private volatile boolean running;

    public static AdTaskManager getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity, int type) {
        running = true;
        for (AdProvider provider : AdProviderRegistry.getProviders()) {
            if (!running) return;
            if (provider.isAdReady(activity, type)) {
                provider.showAd(activity, type);
                return;
            }
        }
    }

    public void stop() {
        running = false;
    }
}
