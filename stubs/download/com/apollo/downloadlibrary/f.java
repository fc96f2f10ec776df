package com.apollo.downloadlibrary;

/** Stand-in: DownloadConfig in the SDK's shortened spelling (a concurrent, b retries, c and d timeouts). */
public class f {
    public int a = 2;
    public int b = 1;
    public int c = 20;
    public int d = 20;
}
