package quanodor;

import com.okdownload.DownloadInfo;

/**
 * What a download tells its caller. The downloaders and their callers use several names for one
 * event; each default hands on to the next name, so whichever one a caller overrides hears it:
 * onDownloadBegin, onStart; onFileSaved, onSaved, onSuccess, onSuccess4, onComplete, onDownloaded (the file is there); onPercent,
 * onProgress; onError, onFailed, onFailure, onFail (it failed).
 */
public interface DownloadCallback {
    default void onTaskId(long taskId) {}

    default void onStart() {}

    default void onStart(long id) {}

    default void onDownloadBegin() {
        onStart();
    }

    default void onPercent(int progress) {
        onProgress(progress);
    }

    default void onProgress(int progress) {}

    default void onProgressBytes(long bytes) {}

    default void onProgressUpdated() {}

    default void onFileSaved(String filePath) {
        onSaved(filePath);
    }

    default void onSaved(String filePath) {
        onSuccess(filePath);
    }

    default void onSuccess(String filePath) {
        onSuccess4(filePath);
    }

    default void onSuccess4(String filePath) {
        onComplete(filePath);
    }

    default void onComplete(String filePath) {
        onDownloaded(filePath);
    }

    default void onDownloaded(String filePath) {}

    default void onSuccess(DownloadInfo info) {}

    default void onPending(DownloadInfo info) {}

    default void onPaused(DownloadInfo info) {}

    default void onError(DownloadInfo info) {
        onFailed(info);
    }

    default void onFailed(DownloadInfo info) {
        onFailure(info);
    }

    default void onFailure(DownloadInfo info) {
        onFail(info);
    }

    default void onFail(DownloadInfo info) {}
}
