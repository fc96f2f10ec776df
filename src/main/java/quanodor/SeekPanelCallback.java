/*
 * Callback for seek-bar start, progress, stop and final commit values.
 */
package quanodor;

public interface SeekPanelCallback extends BaseCallback {
    void onCommit(int progress);

    void onProgress(int progress);

    void onStart();

    void onStop();
}
