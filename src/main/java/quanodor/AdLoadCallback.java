/*
 * Callbacks a caller implements to follow an ad's load lifecycle.
 */
package quanodor;

public interface AdLoadCallback {

    void onAdLoaded(AdError error);

    void onAdFailed();

    void onAdRequested();

    void onAdClosed();

}
