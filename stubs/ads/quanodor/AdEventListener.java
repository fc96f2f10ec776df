// Stand-in for the ad SDK's interstitial show callbacks (see the ads stand-in in README). The SDK
// side calls onAdImpression, onAdClick and onAdClosed; the defaults hand on to the other names.
package quanodor;

public interface AdEventListener {
    default void onAdImpression() {
        onAdShown();
    }

    default void onAdShown() {
    }

    default void onAdClick() {
    }

    default void onAdClosed() {
        onAdClose();
    }

    default void onAdClose() {
    }
}
