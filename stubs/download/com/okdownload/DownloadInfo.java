package com.okdownload;

/**
 * Stand-in for the vendor download SDK's record of one download (see stubs/README.md). The SDK's
 * readable and shortened field names both stand here; the stand-in manager keeps them equal:
 * a = status, b = errorCode, c = id, e = localPath, f = currentBytes, g = totalBytes.
 */
public class DownloadInfo {
    public long id;
    public String url;
    public String localPath;
    public String filePath;
    public long currentBytes;
    public long totalBytes;
    public long fileSize;
    public int status;
    public int reason;
    public int errorCode;
    public int statusCode;

    public int a;
    public int b;
    public long c;
    public String e;
    public long f;
    public long g;

    /** Copies the readable fields into the shortened ones. */
    public void sync() {
        a = status;
        b = errorCode;
        c = id;
        e = localPath;
        f = currentBytes;
        g = totalBytes;
    }
}
