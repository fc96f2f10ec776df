// Stand-in for the ad SDK's InterstitialAd loader (see the ads stand-in in README). It serves an ad that
// the app handed back to AdCache for the request's unit id; otherwise the stand-in networks have
// no fill, and the failure is posted to the main thread.
package quanodor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialLoader {
    private final AdRequest request;

    public InterstitialLoader(Context context, AdRequest request) {
        this.request = request;
    }

    public void load(InterstitialLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Object cached = AdCache.getAd(request.placementKey, request.adUnitId);
            if (cached instanceof InterstitialAd) {
                listener.onAdLoaded((InterstitialAd) cached);
            } else {
                listener.onAdLoadFailed(new AdError(AdError.NO_FILL, "no fill"));
            }
        });
    }
}
