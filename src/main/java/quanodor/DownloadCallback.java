package quanodor;

import com.okdownload.DownloadInfo;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * What a download tells its caller. The downloaders and their callers use several names for one
 * event, so a default hands on to the other names: onDownloadBegin and onProgressUpdated (the
 * download library's start, as ResourceDownloader names it) to onStart; onPercent to onProgress;
 * onFileSaved, onSaved, onSuccess4, onComplete, onSuccess, onDownloaded (the file is there) each to
 * the next, so a call reaches an override of its own or a later name. The failure names onError,
 * onFailed, onFailure, onFail are called both ways round (ResourceDownloader calls onError on
 * StoreDownloader's onFailure, StoreDownloader calls onFailure on TemplateDownloadHelper's onError),
 * which no chain gives without a loop: each failure default hands on to the first other failure
 * name that the callback's class overrides, or to none.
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

    default void onProgressUpdated() {
        onStart();
    }

    default void onFileSaved(String filePath) {
        onSaved(filePath);
    }

    default void onSaved(String filePath) {
        onSuccess4(filePath);
    }

    default void onSuccess4(String filePath) {
        onComplete(filePath);
    }

    default void onComplete(String filePath) {
        onSuccess(filePath);
    }

    default void onSuccess(String filePath) {
        onDownloaded(filePath);
    }

    default void onDownloaded(String filePath) {}

    default void onSuccess(DownloadInfo info) {}

    default void onPending(DownloadInfo info) {}

    default void onPaused(DownloadInfo info) {}

    default void onError(DownloadInfo info) {
        failed(this, "onError", info);
    }

    default void onFailed(DownloadInfo info) {
        failed(this, "onFailed", info);
    }

    default void onFailure(DownloadInfo info) {
        failed(this, "onFailure", info);
    }

    default void onFail(DownloadInfo info) {
        failed(this, "onFail", info);
    }

    /** The called name is skipped, so an override that calls its default reaches the others only. */
    private static void failed(DownloadCallback callback, String called, DownloadInfo info) {
        for (String name : new String[] {"onError", "onFailed", "onFailure", "onFail"}) {
            try {
                Method method = callback.getClass().getMethod(name, DownloadInfo.class);
                if (!name.equals(called) && method.getDeclaringClass() != DownloadCallback.class) {
                    method.setAccessible(true);
                    method.invoke(callback, info);
                    return;
                }
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
