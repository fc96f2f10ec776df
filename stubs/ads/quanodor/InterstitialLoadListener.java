// Stand-in for the ad SDK's interstitial load callbacks (see the ads stand-in in README).
package quanodor;

public interface InterstitialLoadListener {
    void onAdLoaded(InterstitialAd ad);

    void onAdLoadFailed(AdError error);
}
