// Stand-in for the ad-mediation SDK's splash load callbacks (see org.lorvaria.mediation stand-in).
package quanodor;

import org.lorvaria.mediation.openapi.p;

public interface SplashAdLoadListener {
    void onAdFail(AdInfo info);

    void onAdLoaded(p ad, boolean isFromCache);

    void onAdError(AdInfo info, AdError error);

    void onError(AdError error);
}
