package quanodor;

import com.okdownload.DownloadInfo;

/**
 * What a download tells its caller. The downloaders call the names they use; each has an empty
 * default, so a caller overrides only what it needs.
 */
public interface DownloadCallback {
    default void onTaskId(long taskId) {}
    default void onStart() {}
    default void onProgress(int progress) {}
    default void onSuccess(String filePath) {}
    default void onSuccess4(String filePath) {}
    default void onComplete(String filePath) {}
    default void onDownloaded(String filePath) {}
    default void onSuccess(DownloadInfo info) {}
    default void onPending(DownloadInfo info) {}
    default void onPaused(DownloadInfo info) {}
    default void onError(DownloadInfo info) {}
    default void onFailed(DownloadInfo info) {}
    default void onFailure(DownloadInfo info) {}
    default void onFail(DownloadInfo info) {}
}
