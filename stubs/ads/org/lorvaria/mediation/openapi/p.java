// Stand-in for the ad-mediation SDK's splash (full-screen) ad (org.lorvaria.mediation, minified
// name p). Ads are not served here: a load always ends in onAdFail, posted to the main thread,
// so the caller takes its "no ad" branch.
package org.lorvaria.mediation.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import quanodor.AdInfo;
import quanodor.SplashAdEventListener;
import quanodor.SplashAdLoadListener;

public class p {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdInfo info;
    private SplashAdLoadListener loadListener;
    private SplashAdEventListener eventListener;
    private ViewGroup container;

    public p(Context context, String positionId, String strategy, q request) {
        info = new AdInfo(positionId, strategy, request.adType);
    }

    /** Sets the load listener. */
    public void a(SplashAdLoadListener listener) {
        loadListener = listener;
    }

    /** Shows a loaded ad in the container; with no ad loaded there is nothing to show. */
    public void a(ViewGroup container) {
        this.container = container;
    }

    /** Sets the listener for show events. */
    public void a(SplashAdEventListener listener) {
        eventListener = listener;
    }

    /** Starts loading: there is no fill. */
    public void d() {
        handler.post(() -> {
            if (loadListener != null) {
                loadListener.onAdFail(info);
            }
        });
    }

    /** Releases the ad. */
    public void e() {
        f();
        container = null;
        eventListener = null;
    }

    /** Cancels a load in progress. */
    public void f() {
        handler.removeCallbacksAndMessages(null);
        loadListener = null;
    }
}
