package quanodor;

import android.content.Context;
import android.view.View;

/**
 * Stand-in: the ad source the app gives the lock-screen SDK (see AdTaskManager); type is the
 * SDK's ad slot.
 */
public interface AdProvider {
    void preloadAd(Context context, int type);

    void showAd(Context context, int type);

    boolean isAdReady(Context context, int type);

    void loadAdView(Context context, int type);

    View getAdView(Context context, int type);
}
