// Stand-in for the ad SDK's rewarded-video object (see the ads stand-in in README). The stand-in
// networks never fill, and the stand-in itself never grants a reward.
package quanodor;

public class RewardAd {
    private final String requestId;
    private RewardInteractionListener listener;
    private boolean released;
    boolean fromCache;

    RewardAd(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setInteractionListener(RewardInteractionListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (!released && listener != null) {
            listener.onImpression();
        }
    }

    public void release() {
        released = true;
        listener = null;
    }
}
