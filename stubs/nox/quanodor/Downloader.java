package quanodor;

import android.content.Context;

import java.io.File;

/**
 * Stand-in type of the Nox update SDK: the download contract its providers hand it
 * (AbstractAdProvider.getDownloader). Only the members the app's DownloadTaskImpl implements.
 */
public interface Downloader {
    long enqueue(Context context, String uri, String fileName, String title, String type, boolean needNotification, boolean clickable);

    long enqueue(Context context, String uri, String fileName, String title, boolean needNotification, boolean clickable);

    void cancel(Context context, long id);

    int queryDownloadStatus(Context context, long id);

    File queryDownloadLocalFile(Context context, long id);

    boolean isDownloading(Context context, long id);

    boolean isDownloading(int status);

    int statusStart();

    int statusPause();

    int statusFinish();

    int statusFailed();
}
