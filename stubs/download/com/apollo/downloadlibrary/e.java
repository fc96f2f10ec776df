package com.apollo.downloadlibrary;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

/** Stand-in: DownloadManager in the SDK's shortened spelling; the same single manager. */
public class e extends DownloadManager {

    /** Request in the shortened spelling: a(dir, name) destination, a(int) and b(int) options. */
    public static class c_2 extends Request {
        public c_2(Uri uri) {
            super(uri);
        }

        public c_2 a(String dir, String name) {
            setDestination(dir, name);
            return this;
        }

        public c_2 a(int notificationVisibility) {
            return this;
        }

        public c_2 b(int networkTypes) {
            return this;
        }
    }

    public static e a(Context context) {
        return (e) getInstance(context);
    }

    public void a(Application application) {
        init(application);
    }

    public void a(f config) {
        DownloadConfig c = new DownloadConfig();
        c.maxConcurrentDownloads = config.a;
        c.maxRetryCount = config.b;
        c.connectTimeout = config.c;
        c.readTimeout = config.d;
        setConfig(c);
    }

    public long a(c_2 request) {
        return enqueue(request);
    }

    public void a(long id, o_2 listener) {
        registerListener(id, listener);
    }

    public void a(boolean deleteFile, long id) {
        remove(deleteFile, new long[]{id});
    }

    /** Stops the download and forgets its listeners. */
    public void b(long id) {
        stop(id);
        unregisterListener(id);
    }
}
