// Stand-in for the ad SDK's NativeAdData loader (see the ads stand-in in README). It serves an ad that
// the app handed back to AdCache for the request's unit id; otherwise the stand-in networks have
// no fill, and the failure is posted to the main thread.
package quanodor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdLoader {
    private final AdRequest request;

    public NativeAdLoader(Context context, AdRequest request) {
        this.request = request;
    }

    public void load(AdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Object cached = AdCache.getAd(request.placementKey, request.adUnitId);
            if (cached instanceof NativeAdData) {
                listener.onAdLoaded((NativeAdData) cached);
            } else {
                listener.onAdFailed(new AdError(AdError.NO_FILL, "no fill"));
            }
        });
    }
}
