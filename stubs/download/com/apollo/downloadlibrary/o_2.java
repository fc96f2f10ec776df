package com.apollo.downloadlibrary;

import com.okdownload.DownloadInfo;

/**
 * Stand-in: SimpleDownloadListener in the SDK's shortened spelling. b(long) start, a progress,
 * b(info) success, e failure, f pause.
 */
public class o_2 {
    public void b(long id) {}

    public void a(DownloadInfo info) {}

    public void b(DownloadInfo info) {}

    public void e(DownloadInfo info) {}

    public void f(DownloadInfo info) {}
}
