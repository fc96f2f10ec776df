// Stand-in for the ad SDK's interstitial ad object (see the ads stand-in in README). The stand-in
// networks never fill, so none is created outside AdCache's own reuse.
package quanodor;

public class InterstitialAd {
    private final String adId;
    private final String adSource;
    private final long loadedAt = System.currentTimeMillis();
    private AdEventListener listener;
    private boolean impressed;
    private boolean displayed;
    private boolean destroyed;

    InterstitialAd(String adId, String adSource) {
        this.adId = adId;
        this.adSource = adSource;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void setEventListener(AdEventListener listener) {
        setAdEventListener(listener);
    }

    /** Shows the ad full screen; the network then reports the impression. */
    public void show() {
        if (destroyed || displayed) {
            return;
        }
        displayed = true;
        impressed = true;
        if (listener != null) {
            listener.onAdImpression();
        }
    }

    public boolean isImpressed() {
        return impressed;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - loadedAt > NativeAdData.TTL_MILLIS;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
