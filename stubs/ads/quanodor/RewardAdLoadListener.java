// Stand-in for the ad SDK's rewarded-video load callbacks (see the ads stand-in in README).
package quanodor;

public interface RewardAdLoadListener {
    void onAdLoaded(RewardAd ad);

    void onLoadFailed(AdError error);
}
