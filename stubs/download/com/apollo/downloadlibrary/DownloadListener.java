package com.apollo.downloadlibrary;

import com.okdownload.DownloadInfo;

/** Stand-in: what the download manager tells about every download (see DownloadManager). */
public interface DownloadListener {
    void onProgress(DownloadInfo info);

    void onSuccess(DownloadInfo info);

    void onPaused(DownloadInfo info);

    void onCreated(long id);

    void onStarted(long id);

    void onDeleted(long id);

    void onResumed(DownloadInfo info);

    void onFailed(DownloadInfo info);

    void onWaiting(DownloadInfo info);
}
