package quanodor;

/**
 * What a page showing native ads hears from its ad loader.
 */
public interface GalleryPageListener {
    void onAdLoaded(NativeAdData ad);

    default void onLoadFailed() {
    }

    default void onAdImpression() {
    }
}
