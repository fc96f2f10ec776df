// Stand-in for the ad SDK's load request (see the ads stand-in in README): the placement key, the
// ad unit id, the fallback (strategy) id, how many ads and the timeout.
package quanodor;

public class AdRequest {
    public final String placementKey;
    public final String adUnitId;
    public final String fallbackAdId;
    public final int count;
    public final int timeoutSec;

    AdRequest(Builder builder) {
        placementKey = builder.placementKey;
        adUnitId = builder.adUnitId;
        fallbackAdId = builder.fallbackAdId;
        count = builder.count;
        timeoutSec = builder.timeoutSec;
    }

    public static class Builder {
        private final String placementKey;
        private final String adUnitId;
        private final String fallbackAdId;
        private int count = 1;
        private int timeoutSec;

        public Builder(String placementKey, String adUnitId, String fallbackAdId) {
            this.placementKey = placementKey;
            this.adUnitId = adUnitId;
            this.fallbackAdId = fallbackAdId;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setTimeout(int timeoutSec) {
            this.timeoutSec = timeoutSec;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
