package quanodor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.belsaren.quanodor.free.CameraApp;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The junk scan: walks the shared storage and the app's own caches on a worker thread and sorts
 * what it finds into the junk groups (1001 cache, 1002 ad files, 1003 installer APKs, 1005 logs and
 * temporary files, 1006 big files, 1007 files left behind by removed apps). The callback hears,
 * on the main thread, the progress (type 13, the percent of folders done, with the folder), one
 * result per group that holds files, each group's end, and the end of the scan (type 30, 100).
 */
public class RubbishScanner {

    public static final int TYPE_CACHE = 1001;
    public static final int TYPE_AD = 1002;
    public static final int TYPE_APK = 1003;
    public static final int TYPE_MORE = 1005;
    public static final int TYPE_BIG_FILE = 1006;
    public static final int TYPE_RESIDUAL = 1007;
    public static final int PROGRESS_FILES = 13;
    public static final int PROGRESS_DONE = 30;

    /** A file at least this big (50 MB) counts as a big file. */
    private static final long BIG_FILE_SIZE = 50L * 1024 * 1024;
    private static final int MAX_DEPTH = 12;
    private static final int[] GROUPS = {TYPE_CACHE, TYPE_AD, TYPE_APK, TYPE_MORE, TYPE_BIG_FILE, TYPE_RESIDUAL};

    public abstract static class ScanCallback {
        public void onScanStart() {
        }

        public void onScanResult(ScanResult result) {
        }

        public void onGroupScanned(int groupId) {
        }

        public void onScanProgress(String scanTips, int type, long fraction) {
        }
    }

    /** One junk group: its files and their total size. */
    public static class ScanResult {
        public final int type;
        public long size;
        public long count;
        public final List<File> files = new ArrayList<>();

        ScanResult(int type) {
            this.type = type;
        }
    }

    private static final RubbishScanner INSTANCE = new RubbishScanner();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ScanCallback callback;
    private volatile boolean scanning;

    public static RubbishScanner getInstance() {
        return INSTANCE;
    }

    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    public boolean isScanning() {
        return scanning;
    }

    /** Starts a scan; a call while one runs does nothing. */
    public synchronized void startScan() {
        if (scanning) return;
        scanning = true;
        final Context context = CameraApp.getAppContext();
        post(ScanCallback::onScanStart);
        new Thread(() -> {
            try {
                scan(context);
            } finally {
                scanning = false;
                post(c -> c.onScanProgress("", PROGRESS_DONE, 100));
            }
        }, "rubbish-scan").start();
    }

    private void scan(Context context) {
        Map<Integer, ScanResult> results = new LinkedHashMap<>();
        for (int group : GROUPS) results.put(group, new ScanResult(group));
        List<File> roots = new ArrayList<>();
        addRoot(roots, context.getCacheDir());
        addRoot(roots, context.getExternalCacheDir());
        File storage = Environment.getExternalStorageDirectory();
        File[] top = storage == null ? null : storage.listFiles();
        if (top != null) {
            for (File f : top) addRoot(roots, f);
        }
        PackageManager pm = context.getPackageManager();
        for (int i = 0; i < roots.size(); i++) {
            File root = roots.get(i);
            walk(root, 0, false, false, results, pm, context.getPackageName());
            final String tip = root.getAbsolutePath();
            final long percent = (i + 1) * 100L / roots.size();
            post(c -> c.onScanProgress(tip, PROGRESS_FILES, percent));
        }
        for (ScanResult result : results.values()) {
            if (result.count > 0) post(c -> c.onScanResult(result));
            post(c -> c.onGroupScanned(result.type));
        }
    }

    private static void addRoot(List<File> roots, File dir) {
        if (dir != null && dir.exists() && !roots.contains(dir)) roots.add(dir);
    }

    /**
     * inCache: under a cache folder (or an app's own cache); residual: under the data folder of an
     * app that is no longer installed.
     */
    private void walk(File file, int depth, boolean inCache, boolean residual, Map<Integer, ScanResult> results,
                      PackageManager pm, String ownPackage) {
        if (file.isDirectory()) {
            if (depth > MAX_DEPTH) return;
            if (depth > 0 && file.equals(CameraApp.getAppContext().getExternalCacheDir())) return;
            String name = file.getName().toLowerCase(Locale.US);
            boolean cache = inCache || name.equals("cache") || name.equals(".cache") || name.equals("caches")
                    || name.equals(".thumbnails") || file.equals(CameraApp.getAppContext().getCacheDir());
            boolean left = residual || isRemovedAppFolder(file, pm, ownPackage);
            File[] children = file.listFiles();
            if (children == null) return;
            for (File child : children) walk(child, depth + 1, cache, left, results, pm, ownPackage);
            return;
        }
        ScanResult result = results.get(groupOf(file, inCache, residual));
        if (result == null) return;
        result.size += file.length();
        result.count++;
        result.files.add(file);
    }

    /** A folder Android/data/<package> or Android/obb/<package> of an app not installed here. */
    private static boolean isRemovedAppFolder(File dir, PackageManager pm, String ownPackage) {
        File parent = dir.getParentFile();
        File grand = parent == null ? null : parent.getParentFile();
        if (grand == null || !grand.getName().equalsIgnoreCase("Android")) return false;
        if (!parent.getName().equals("data") && !parent.getName().equals("obb")) return false;
        if (dir.getName().equals(ownPackage)) return false;
        try {
            pm.getPackageInfo(dir.getName(), 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    private static int groupOf(File file, boolean inCache, boolean residual) {
        String name = file.getName().toLowerCase(Locale.US);
        if (residual) return TYPE_RESIDUAL;
        if (inCache) return TYPE_CACHE;
        if (name.endsWith(".apk")) return TYPE_APK;
        String parent = file.getParentFile() == null ? "" : file.getParentFile().getName().toLowerCase(Locale.US);
        if (parent.equals("ads") || parent.equals(".ads") || parent.equals("adcache") || parent.equals(".adcache")) {
            return TYPE_AD;
        }
        if (name.endsWith(".log") || name.endsWith(".tmp") || name.endsWith(".temp")) return TYPE_MORE;
        if (file.length() >= BIG_FILE_SIZE) return TYPE_BIG_FILE;
        return 0;
    }

    private interface Call {
        void on(ScanCallback callback);
    }

    private void post(Call call) {
        mainHandler.post(() -> {
            ScanCallback current = callback;
            if (current != null) call.on(current);
        });
    }
}
