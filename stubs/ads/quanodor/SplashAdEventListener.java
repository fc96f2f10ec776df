// Stand-in for the ad-mediation SDK's splash show callbacks (see org.lorvaria.mediation stand-in).
package quanodor;

public interface SplashAdEventListener {
    void onAdSkipped();

    void onAdFinished();

    void onAdShown();

    void onAdClicked();
}
