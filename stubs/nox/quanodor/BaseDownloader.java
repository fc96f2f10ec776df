package quanodor;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in base of the Nox update SDK's downloaders. The SDK (not served) would be told of each
 * download event; here the notify methods keep the last known status and progress of each id,
 * which is all the app's side needs.
 */
public abstract class BaseDownloader implements Downloader {
    private final Map<Long, long[]> progress = new HashMap<>();
    private final Map<Long, Integer> states = new HashMap<>();

    protected abstract boolean isDownloaded(Context context, long id);

    /** Folder the update packages are downloaded to (app-private, created on demand). */
    protected File getNeptuneDownloadDir(Context context) {
        File dir = new File(context.getFilesDir(), "neptune_download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    protected synchronized void notifyProgressChanged(int id, long current, long total) {
        progress.put((long) id, new long[]{current, total});
        states.put((long) id, statusStart());
    }

    protected synchronized void notifyDownloadSuccess(int id, String localPath) {
        states.put((long) id, statusFinish());
    }

    protected synchronized void notifyDownloadPaused(long id) {
        states.put(id, statusPause());
    }

    protected synchronized void notifyDownloadCreate(long id) {
        states.put(id, 1);
    }

    protected synchronized void notifyDownloadStart(long id) {
        states.put(id, statusStart());
    }

    protected synchronized void notifyDownloadFailed(int id, int reason) {
        states.put((long) id, statusFailed());
    }

    protected synchronized void notifyDownloadOnWait(long id, String url) {
        states.put(id, 1);
    }
}
