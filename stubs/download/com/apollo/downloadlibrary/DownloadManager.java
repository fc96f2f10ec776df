/*
 * Runs each enqueued download on a fixed thread pool sized by maxConcurrentDownloads when the
 * first request arrives, so a later setConfig changes retries and timeouts but not the pool size.
 * enqueue hands out ids from 1 upward, keeps a DownloadInfo per id and submits run, which streams
 * the HTTP body into the target file, making up to maxRetryCount attempts and deleting the file
 * after each failed one. Progress, success and failure go out as copies of the info, and post
 * gathers the global listeners plus those registered for the id only when its message runs on the
 * main thread. stop and remove cancel the task with an interrupt; one noticed between reads
 * deletes the partial file and marks the download paused without a callback.
 */
package com.apollo.downloadlibrary;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.okdownload.DownloadInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for the vendor download manager (not served; see README): it really downloads each
 * request over HTTP into its destination file on a small thread pool, keeps each download's
 * {@link DownloadInfo}, and tells the listeners on the main thread. Its shortened spelling is
 * {@link e}. Status: 1 pending, 2 running, 4 paused, 8 successful, 16 failed.
 */
public class DownloadManager {

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    private static e instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Long, DownloadInfo> infos = new HashMap<>();
    private final Map<Long, Future<?>> running = new HashMap<>();
    private final Map<Long, List<Object>> listeners = new HashMap<>();
    private final List<DownloadListener> globalListeners = new ArrayList<>();
    private DownloadConfig config = new DownloadConfig();
    private ExecutorService pool;
    private long nextId = 1;

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) instance = new e();
        return instance;
    }

    public void init(Application application) {
    }

    public synchronized void setConfig(DownloadConfig config) {
        this.config = config;
    }

    /** A request to download a URI into a folder under a file name. */
    public static class Request {
        final Uri uri;
        String dir;
        String name;

        public Request(Uri uri) {
            String scheme = uri == null ? null : uri.getScheme();
            if (!"http".equals(scheme) && !"https".equals(scheme)) {
                throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
            }
            this.uri = uri;
        }

        public Request setDestination(String dir, String name) {
            this.dir = dir;
            this.name = name;
            return this;
        }

        public Request setDestination(File dir, String name) {
            return setDestination(dir.getAbsolutePath(), name);
        }

        public Request setVisibleInDownloadsUi(boolean visible) {
            return this;
        }

        public Request setNotificationVisibility(int visibility) {
            return this;
        }

        public Request setClickAction(int action) {
            return this;
        }

        public Request setTitle(String title) {
            return this;
        }

        public Request setMimeType(String type) {
            return this;
        }

        public Request setAllowedNetworkTypes(int types) {
            return this;
        }
    }

    public static class Query {
        long id = -1;

        public Query setFilterById(long id) {
            this.id = id;
            return this;
        }
    }

    /** Starts the download; answers its id, or -1 when the request has no destination. */
    public synchronized long enqueue(Request request) {
        if (request.dir == null || request.name == null) return -1;
        long id = nextId++;
        DownloadInfo info = new DownloadInfo();
        info.id = id;
        info.url = request.uri.toString();
        info.localPath = new File(request.dir, request.name).getAbsolutePath();
        info.status = STATUS_PENDING;
        info.sync();
        infos.put(id, info);
        if (pool == null) pool = Executors.newFixedThreadPool(Math.max(1, config.maxConcurrentDownloads));
        post(id, l -> {
            if (l instanceof DownloadListener) ((DownloadListener) l).onCreated(id);
        });
        running.put(id, pool.submit(() -> run(info)));
        return id;
    }

    private void run(DownloadInfo info) {
        long id = info.id;
        File target = new File(info.localPath);
        int attempts = Math.max(1, config.maxRetryCount);
        for (int attempt = 1; ; attempt++) {
            set(info, STATUS_RUNNING, 0);
            post(id, l -> {
                if (l instanceof DownloadListener) ((DownloadListener) l).onStarted(id);
                if (l instanceof SimpleDownloadListener) ((SimpleDownloadListener) l).onStart(id);
                if (l instanceof o_2) ((o_2) l).b(id);
            });
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(info.url).openConnection();
                conn.setConnectTimeout(config.connectTimeout * 1000);
                conn.setReadTimeout(config.readTimeout * 1000);
                int code = conn.getResponseCode();
                if (code != 200) throw new java.io.IOException("HTTP " + code);
                info.totalBytes = conn.getContentLengthLong();
                target.getParentFile().mkdirs();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[16384];
                    long done = 0;
                    for (int n; (n = in.read(buf)) > 0; ) {
                        if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
                        out.write(buf, 0, n);
                        done += n;
                        info.currentBytes = done;
                        info.sync();
                        DownloadInfo snapshot = copy(info);
                        post(id, l -> {
                            if (l instanceof DownloadListener) ((DownloadListener) l).onProgress(snapshot);
                            if (l instanceof SimpleDownloadListener) ((SimpleDownloadListener) l).onProgress(snapshot);
                            if (l instanceof o_2) ((o_2) l).a(snapshot);
                        });
                    }
                }
                if (info.totalBytes <= 0) info.totalBytes = info.currentBytes;
                info.filePath = info.localPath;
                info.fileSize = info.currentBytes;
                set(info, STATUS_SUCCESSFUL, 200);
                DownloadInfo done = copy(info);
                post(id, l -> {
                    if (l instanceof DownloadListener) ((DownloadListener) l).onSuccess(done);
                    if (l instanceof SimpleDownloadListener) ((SimpleDownloadListener) l).onSuccess(done);
                    if (l instanceof o_2) ((o_2) l).b(done);
                });
                return;
            } catch (InterruptedException e) {
                target.delete();
                set(info, STATUS_PAUSED, 0);
                return;
            } catch (Exception e) {
                target.delete();
                if (attempt < attempts && !Thread.currentThread().isInterrupted()) continue;
                info.reason = info.statusCode = info.errorCode = conn == null ? -1 : responseCode(conn);
                set(info, STATUS_FAILED, info.errorCode);
                DownloadInfo failed = copy(info);
                post(id, l -> {
                    if (l instanceof DownloadListener) ((DownloadListener) l).onFailed(failed);
                    if (l instanceof SimpleDownloadListener) ((SimpleDownloadListener) l).onFailed(failed);
                    if (l instanceof o_2) ((o_2) l).e(failed);
                });
                return;
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
    }

    private static int responseCode(HttpURLConnection conn) {
        try {
            return conn.getResponseCode();
        } catch (Exception e) {
            return -1;
        }
    }

    private synchronized void set(DownloadInfo info, int status, int code) {
        info.status = status;
        if (code != 0) info.statusCode = code;
        info.sync();
    }

    private static DownloadInfo copy(DownloadInfo i) {
        DownloadInfo c = new DownloadInfo();
        c.id = i.id;
        c.url = i.url;
        c.localPath = i.localPath;
        c.filePath = i.filePath;
        c.currentBytes = i.currentBytes;
        c.totalBytes = i.totalBytes;
        c.fileSize = i.fileSize;
        c.status = i.status;
        c.reason = i.reason;
        c.errorCode = i.errorCode;
        c.statusCode = i.statusCode;
        c.sync();
        return c;
    }

    interface Call {
        void on(Object listener);
    }

    private void post(long id, Call call) {
        main.post(() -> {
            List<Object> targets;
            synchronized (this) {
                targets = new ArrayList<>(globalListeners);
                List<Object> own = listeners.get(id);
                if (own != null) targets.addAll(own);
            }
            for (Object l : targets) call.on(l);
        });
    }

    /** A cursor of one row ("status", "local_uri") for the queried download. */
    public synchronized Cursor query(Query query) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "status", "local_uri"});
        DownloadInfo info = infos.get(query.id);
        if (info != null) {
            cursor.addRow(new Object[]{info.id, info.status, Uri.fromFile(new File(info.localPath)).toString()});
        }
        return cursor;
    }

    /** Stops the download; its file is dropped and it counts as paused. */
    public synchronized void stop(long id) {
        Future<?> f = running.remove(id);
        if (f != null) f.cancel(true);
    }

    public void cancel(long id) {
        stop(id);
    }

    public void remove(long[] ids) {
        remove(false, ids);
    }

    public void remove(long id) {
        remove(false, new long[]{id});
    }

    public synchronized void remove(boolean deleteFile, long[] ids) {
        for (long id : ids) {
            stop(id);
            DownloadInfo info = infos.remove(id);
            if (deleteFile && info != null) new File(info.localPath).delete();
            post(id, l -> {
                if (l instanceof DownloadListener) ((DownloadListener) l).onDeleted(id);
            });
        }
    }

    public synchronized void registerListener(DownloadListener listener) {
        globalListeners.add(listener);
    }

    public synchronized void registerListener(long id, Object listener) {
        listeners.computeIfAbsent(id, k -> new ArrayList<>()).add(listener);
    }

    public synchronized void unregisterListener(long id) {
        listeners.remove(id);
    }
}
