package com.apollo.downloadlibrary;

/** Stand-in for the download manager's settings (see DownloadManager); timeouts in seconds. */
public class DownloadConfig {
    public int maxRetryCount = 1;
    public int maxConcurrentDownloads = 2;
    public int connectTimeout = 20;
    public int readTimeout = 20;
}
