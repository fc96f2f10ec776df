/*
 * Callbacks a caller implements to follow an ad's show lifecycle.
 */
package quanodor;

public interface AdShowCallback {

    void onAdShown(AdError error);

    void onAdShowFailed();

    void onAdDismissed();

    void onAdShowStart();

}
