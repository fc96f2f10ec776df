// Stand-in for the ad SDK's native-ad interaction callbacks (see the ads stand-in in README).
// Callers override one of several names for each event; the SDK side calls the first of each
// chain, whose default hands on to the other names.
package quanodor;

public interface AdInteractionListener {
    default void onAdImpression() {
        onImpression();
    }

    default void onImpression() {
    }

    default void onAdClick() {
        onAdClicked();
    }

    default void onAdClicked() {
        onClick();
    }

    default void onClick() {
    }

    default void onAdClosed() {
        onAdClose();
    }

    default void onAdClose() {
        onClose();
    }

    default void onClose() {
    }
}
