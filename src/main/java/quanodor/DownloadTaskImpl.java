/*
 * Adapts a download library's DownloadManager to BaseDownloader. enqueue builds a request into
 * getNeptuneDownloadDir and returns the library's id, and the query methods read the row for that
 * id through a Cursor. progressListener forwards library events to BaseDownloader's notify
 * methods. Status values are fixed numbers: statusStart 2, statusPause 4, statusFinish 8 and
 * statusFailed 16, while isDownloading(int) also treats 1, 32 and 64 as in progress.
 */
package quanodor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.apollo.downloadlibrary.DownloadListener;
import com.apollo.downloadlibrary.DownloadManager;
import com.okdownload.DownloadInfo;

import java.io.File;

public class DownloadTaskImpl extends BaseDownloader {

    /**
     * Per instance and guarded by synchronized(this) in ensureInitialized.
     */
    private boolean initialized = false;

    /**
     * Field initializers run before this body, so progressListener is already set when it is
     * registered. Holding the class lock serializes registrations from instances constructed at
     * the same time.
     */
    public DownloadTaskImpl() {
        synchronized (DownloadTaskImpl.class) {
            ensureInitialized(AppContext.getAppContext());
        }
    }

    /**
     * The check and set under the instance lock mean repeated calls on the same instance register
     * progressListener only once.
     */
    private void ensureInitialized(Context context) {
        synchronized (this) {
            if (!initialized) {
                initialized = true;
                DownloadManager.getInstance(context).registerListener(progressListener);
            }
        }
    }

    @Override
    public long enqueue(Context cxt, String uri, String fileName, String title, String type, boolean needNotification, boolean clickable) {
        DownloadManager manager = DownloadManager.getInstance(cxt);
        Uri url = Uri.parse(uri);
        DownloadManager.Request request = new DownloadManager.Request(url);
        File file = new File(getNeptuneDownloadDir(cxt), fileName);
        if (file.exists()) {
            file.delete();
        }
        request.setDestination(getNeptuneDownloadDir(cxt), fileName);
        request.setVisibleInDownloadsUi(false);
        request.setNotificationVisibility(needNotification ? 2 : 1);
        request.setClickAction(clickable ? 2 : -1);
        request.setTitle(title);
        request.setMimeType(type);
        return manager.enqueue(request);
    }

    @Override
    public long enqueue(Context context, String uri, String fileName, String title, boolean needNotification, boolean clickable) {
        // Defaults the MIME type to the Android package archive type.
        return enqueue(context, uri, fileName, title, "application/vnd.android.package-archive", needNotification, clickable);
    }

    @Override
    public void cancel(Context context, long id) {
        // remove takes an array, so the single id is wrapped in one.
        DownloadManager.getInstance(context).remove(new long[]{id});
    }

    @Override
    public int queryDownloadStatus(Context applicationContext, long id) {
        // The default of 16 equals statusFailed(), so a null cursor or an id with no row reports
        // as failed.
        int status = 16;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        DownloadManager manager = DownloadManager.getInstance(applicationContext);
        Cursor cursor = manager.query(query);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex("status"));
            }
            cursor.close();
        }
        return status;
    }

    @Override
    public File queryDownloadLocalFile(Context context, long id) {
        // path stays null unless a row is found. A null or empty path gives a null File rather
        // than an exception.
        String path = null;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        DownloadManager manager = DownloadManager.getInstance(context);
        Cursor cursor = manager.query(query);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String localUri = cursor.getString(cursor.getColumnIndex("local_uri"));
                path = Uri.parse(localUri).getPath();
            }
        }
        if (cursor != null) {
        	cursor.close();
		}
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return new File(path);
    }

    @Override
    public boolean isDownloading(Context context, long id) {
        // Negative ids return false without querying.
        if (id < 0) {
            return false;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        DownloadManager manager = DownloadManager.getInstance(context);
        Cursor cursor = manager.query(query);
        boolean isDownloading = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int statusIndex = cursor.getColumnIndex("status");
                int status = cursor.getInt(statusIndex);
                isDownloading = isDownloading(status);
            }
            cursor.close();
        }
        return isDownloading;
    }

    @Override
    protected boolean isDownloaded(Context context, long id) {
        // Negative ids return false without querying.
        if (id < 0) {
            return false;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        DownloadManager manager = DownloadManager.getInstance(context);
        Cursor cursor = manager.query(query);
        boolean isDownloaded = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                // 8 is the value statusFinish() returns.
                isDownloaded = status == 8;
            }
            cursor.close();
        }
        return isDownloaded;
    }

    @Override
    public boolean isDownloading(int status) {
        // Paused (4) counts as downloading here; finished (8) and failed (16) do not. For example,
        // a row with status 4 makes isDownloading(context, id) true.
        return status == 1
                || status == 2
                || status == 4
                || status == 32
                || status == 64;
    }

    @Override
    public int statusStart() {
        return 2;
    }

    @Override
    public int statusPause() {
        return 4;
    }

    @Override
    public int statusFinish() {
        return 8;
    }

    @Override
    public int statusFailed() {
        return 16;
    }

    /**
     * Library ids are narrowed to int for progress, success and failure, but passed as long for
     * pause, creation, start and waiting. onDeleted and onResumed do nothing.
     */
    private DownloadListener progressListener = new DownloadListener() {

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            // Progress, failure and waiting events are null-checked; success and pause events are
            // not.
            if (downloadInfo != null) {
                notifyProgressChanged((int) downloadInfo.id, downloadInfo.currentBytes, downloadInfo.totalBytes);
            }
        }

        @Override
        public void onSuccess(DownloadInfo downloadInfo) {
            notifyDownloadSuccess((int)downloadInfo.id, downloadInfo.localPath);
        }

        @Override
        public void onPaused(DownloadInfo downloadInfo) {
            notifyDownloadPaused(downloadInfo.id);
        }

        @Override
        public void onCreated(long downloadId) {
            notifyDownloadCreate(downloadId);
        }

        @Override
        public void onStarted(long downloadId) {
            notifyDownloadStart(downloadId);
        }

        @Override
        public void onDeleted(long downloadId) {

        }

        @Override
        public void onResumed(DownloadInfo downloadInfo) {

        }

        @Override
        public void onFailed(DownloadInfo downloadInfo) {
            if (downloadInfo != null) {
                notifyDownloadFailed((int)downloadInfo.id, downloadInfo.reason);
            }
        }

        @Override
        public void onWaiting(DownloadInfo downloadInfo) {
            if (downloadInfo != null) {
                notifyDownloadOnWait(downloadInfo.id, downloadInfo.url);
            }
        }
    };
}
