// Stand-in for the ad-mediation SDK's description of an ad request (see org.lorvaria.mediation stand-in).
package quanodor;

public class AdInfo {
    public final String positionId;
    public final String strategy;
    public final int adType;

    public AdInfo(String positionId, String strategy, int adType) {
        this.positionId = positionId;
        this.strategy = strategy;
        this.adType = adType;
    }

    @Override
    public String toString() {
        return "AdInfo{" + positionId + ", " + strategy + ", " + adType + "}";
    }
}
