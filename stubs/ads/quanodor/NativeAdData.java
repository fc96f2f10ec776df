// Stand-in for the ad SDK's native ad object (see the ads stand-in in README). The stand-in
// networks never fill, so the only instances are placeholders and ads handed back to AdCache;
// their content getters answer null. The minified names h/i/j/k/l/a are the same members under
// the SDK's shortened names (isBanner, title, media, body, call to action, register).
package quanodor;

import android.view.View;

import org.avengers.bridge.openapi.widget.AvengersNativeStaticView;

import java.util.List;

public class NativeAdData {
    /** Ads are usable for one hour after they are loaded. */
    static final long TTL_MILLIS = 60 * 60 * 1000L;

    private final String adId;
    private final Object adObject;
    private final long loadedAt = System.currentTimeMillis();
    private AdInteractionListener listener;
    private boolean impressed;
    private boolean clicked;
    private boolean closed;
    private boolean displayed;
    private boolean destroyed;
    boolean fromCache;

    public NativeAdData(String adId, Object adObject) {
        this.adId = adId;
        this.adObject = adObject;
    }

    public String getAdId() {
        return adId;
    }

    /** The network's ad behind this object; null for a placeholder. */
    public Object getAdObject() {
        return adObject;
    }

    public Object getAdData() {
        return adObject;
    }

    public String getAdInfo() {
        return adId;
    }

    public void setInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public boolean isImpressed() {
        return impressed;
    }

    public boolean isClicked() {
        return clicked;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - loadedAt > TTL_MILLIS;
    }

    public boolean isBanner() {
        return false;
    }

    public boolean isBannerAd() {
        return isBanner();
    }

    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getContent() {
        return getDescription();
    }

    public String getText() {
        return getDescription();
    }

    public String getCallToAction() {
        return null;
    }

    public String getCoverImage() {
        return null;
    }

    public Object getMediaContent() {
        return null;
    }

    /** Binds the ad to its views: from here the network reports impressions and clicks. */
    public void registerView(AvengersNativeStaticView view, List<View> clickableViews) {
        if (destroyed || adObject == null) {
            return;
        }
        displayed = true;
        if (clickableViews != null) {
            for (View v : clickableViews) {
                if (v != null) {
                    v.setOnClickListener(x -> onClicked());
                }
            }
        }
        impressed = true;
        if (listener != null) {
            listener.onAdImpression();
        }
    }

    void onClicked() {
        clicked = true;
        if (listener != null) {
            listener.onAdClick();
        }
    }

    public void bindView(AvengersNativeStaticView view) {
        registerView(view, null);
    }

    public void bindView(AvengersNativeStaticView view, List<View> clickableViews) {
        registerView(view, clickableViews);
    }

    public void prepare(AvengersNativeStaticView view, List<View> clickableViews) {
        registerView(view, clickableViews);
    }

    public void destroy() {
        destroyed = true;
        closed = true;
        listener = null;
    }

    public boolean h() {
        return isBanner();
    }

    public String i() {
        return getTitle();
    }

    public Object j() {
        return getMediaContent();
    }

    public String k() {
        return getDescription();
    }

    public String l() {
        return getCallToAction();
    }

    public void a(AvengersNativeStaticView view) {
        registerView(view, null);
    }

    public void a(AvengersNativeStaticView view, List<View> clickableViews) {
        registerView(view, clickableViews);
    }
}
