package com.apollo.downloadlibrary;

import com.okdownload.DownloadInfo;

/** Stand-in: the events of one download, each empty until overridden (see DownloadManager). */
public class SimpleDownloadListener {
    public void onStart(long id) {}

    public void onProgress(DownloadInfo info) {}

    public void onSuccess(DownloadInfo info) {}

    public void onFailed(DownloadInfo info) {}

    public void onPaused(DownloadInfo info) {}
}
