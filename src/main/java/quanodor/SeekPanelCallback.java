package quanodor;

/**
 * Receives the start, progress, stop and commit events of a seek bar.
 */
public interface SeekPanelCallback extends BaseCallback {
    void onCommit(int i);

    void onProgress(int i);

    void onStart();

    void onStop();
}
