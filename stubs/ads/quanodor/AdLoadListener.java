// Stand-in for the ad SDK's native-ad load callbacks (see the ads stand-in in README). The SDK side
// calls onAdFailed, whose default hands on to onAdLoadFailed.
package quanodor;

public interface AdLoadListener {
    void onAdLoaded(NativeAdData ad);

    default void onAdFailed(AdError error) {
        onAdLoadFailed(error);
    }

    default void onAdLoadFailed(AdError error) {
    }
}
