// Stand-in for the ad-mediation SDK's ad types (see org.lorvaria.mediation stand-in).
package quanodor;

public interface AdType {
    int TYPE_NATIVE = 0;
    int TYPE_INTERSTITIAL = 1;
    int TYPE_REWARD = 2;
    int TYPE_FULL_SCREEN = 3;
}
