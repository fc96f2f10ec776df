package quanodor;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Ads shown on the way out of a cutout panel: the cutout editor's interstitial (slot 48) shows when
 * its conditions allow and one is loaded (the ad stand-in never fills), then the action goes on.
 */
public class AdUtils {

    public static void showAdByCondition(View view, Runnable then) {
        Context context = view != null ? view.getContext() : null;
        if (context instanceof Activity) {
            InterstitialAdManager.getInstance().showInterstitialIfReady((Activity) context, 48);
        }
        then.run();
    }
}
