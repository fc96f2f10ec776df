/*
 * Finds pictures containing faces among today's new pictures and the DCIM pictures, running the
 * query and face detection on bolts background tasks and telling listeners on the UI thread.
 * load() queries once, keeps that result, and passes it to scanPictures. Where a portrait record
 * exists, scanPictures uses the saved or previously scanned face result and runs face detection
 * only for the rest. Listeners get throttled progress notices during the scan and a final one with
 * loaded set, after which face and non-face results are saved through DeviceUtils. Three atomic
 * flags guard the cycle: loading, loaded and cancelled.
 */
package quanodor;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import bolts.Task;

import com.belsaren.quanodor.free.CameraApp;
import com.belsaren.quanodor.free.portrait.database.PortraitBean;
import com.belsaren.quanodor.gallery.listener.PictureLoadListener;
import com.belsaren.quanodor.gallery.model.Picture;
import com.belsaren.quanodor.gallery.utils.MediaUtils;
import com.fennomex.camera.lite.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 照片加载功能， 在后台线程加载所有照片后，通知调用者
 */
public class PictureLoader {


    /**
     * Once set, scanning stops and notifications are dropped until resume clears it.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Set only when a scan completes. After that, load() just re-notifies listeners.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Stops a second load from starting while one is running. Cleared by completion or cancel.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    // 照片保存在当前 list 中
    private List<Picture> pictures = Collections.synchronizedList(new ArrayList<>());
    // 所有照片（不区分是否有面部）都要保存在  scanedPictures， 避免重复扫面部
    private List<Picture> scannedPictures = Collections.synchronizedList(new ArrayList<Picture>());
    /**
     * The query result, reused once it is non-empty, so a load restarted after cancel skips
     * querying again.
     */
    private List<Picture> cachedPictures;
    /**
     * A plain list created lazily. Dispatch reads it on the UI thread.
     */
    private List<PictureLoadListener> listeners;

    public void load() {
        if (loading.get()) {
            return;
        }
        if (loaded.get()) {
            notifyLoaded();
            return;
        }
        loading.set(true);
        // The query runs in the background, and processResult runs on the background executor, so
        // the scan and the database sync both stay off the UI thread.
        Task.callInBackground(this::loadPictures)
                .continueWith(this::processResult, Task.BACKGROUND_EXECUTOR);
    }

    private List loadPictures() throws Exception {
        if (cachedPictures != null && !cachedPictures.isEmpty()) {
            return cachedPictures;
        }
        List<Picture> pictures = queryPictures();
        cachedPictures = Collections.synchronizedList(pictures);
        return pictures;
    }

    /**
     * Builds the portrait lookup list for the scan: the saved portraits, overlaid with the
     * previous scan's results when there are any.
     */
    private Object processResult(Task task) throws Exception {
        if (isCancelled()) {
            return null;
        }
        List<PortraitBean> selectedBeans = new ArrayList<>(DeviceUtils.getSavedPortraits());
        if (scannedPictures != null && !scannedPictures.isEmpty()) {
            List<Picture> deletedScanedPictures = new ArrayList<>(scannedPictures);
            // Pictures kept as faces by the last scan are marked true, and scanned pictures no
            // longer kept are marked false. Equal entries in the saved list are removed and then
            // re-added, so the newer scan results win.
            List<PortraitBean> scanedPictureBeans = DeviceUtils.toPortraitBeans(pictures, true);
            deletedScanedPictures.removeAll(pictures);
            List<PortraitBean> deletedScanedPictureBeans = DeviceUtils.toPortraitBeans(deletedScanedPictures, false);
            scanedPictureBeans.addAll(deletedScanedPictureBeans);
            selectedBeans.removeAll(scanedPictureBeans);
            selectedBeans.addAll(scanedPictureBeans);
        }
        scanPictures(selectedBeans, (List) task.getResult(), new LoadCallback() {
            @Override
            public void onRefresh() {
                notifyLoaded();
            }

            @Override
            public void onComplete() {
                // The flags are set before notifying, so listeners receive loaded as true in this
                // final notice.
                loaded.set(true);
                loading.set(false);
                notifyLoaded();
                syncPictures();
            }
        });
        return null;
    }

    /**
     * Returns a snapshot copy, so callers can iterate it while the scan keeps changing the live
     * list.
     */
    public List<Picture> getPictures() {
        if (pictures != null) {
            return new ArrayList<>(pictures);
        }
        return Collections.emptyList();
    }

    /**
     * Iterating a synchronized list needs the caller to hold its lock. Every entry with the given
     * path is removed, and true is returned even if none matched.
     */
    public boolean removePicture(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // 大多数情况，该集合不会大，所以这里遍历删除，不考虑过多复杂度
        synchronized (pictures) {
            Iterator<Picture> pictureIterator = pictures.iterator();
            while (pictureIterator.hasNext()) {
                if (path.equals(pictureIterator.next().path)) {
                    pictureIterator.remove();
                }
            }
        }
        return true;
    }


    /**
     * Clearing loading lets a later resume start a fresh load.
     */
    public void cancel() {
        if (!cancelled.get()) {
            cancelled.set(true);
            loading.set(false);
        }
    }


    /**
     * Acts only if cancelled. If loading or loaded is set, it just re-notifies; otherwise it
     * starts load() again, which reuses the kept query result.
     */
    public void resume() {
        if (cancelled.get()) {
            cancelled.set(false);
            if (loaded == null || loaded.get()) {
                notifyLoaded();
                return;
            }
            if (loading == null || loading.get()) {
                notifyLoaded();
                return;
            }
            load();
        }
    }

    public void addListener(PictureLoadListener l) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(l);
    }

    private interface LoadCallback {
        void onRefresh();

        void onComplete();
    }

    /**
     * Nothing is sent while cancelled. Listeners run on the UI thread and receive loaded as false
     * for progress notices and true after completion.
     */
    private void notifyLoaded() {
        if (isCancelled()) {
            return;
        }
        Task.call(this::dispatchLoaded, Task.UI_THREAD_EXECUTOR);
    }

    private Void dispatchLoaded() throws Exception {
        if (listeners != null && loaded != null) {
            for (PictureLoadListener l : listeners) {
                l.onPicturesLoaded(loaded.get());
            }
        }
        return null;
    }

    /**
     * Rebuilds both result lists from scratch. A picture is kept as a face if its portrait record
     * says so; with no record, face detection decides. Every visited picture goes into
     * scannedPictures. Returning early on cancel means onComplete is not called.
     */
    private void scanPictures(List<PortraitBean> list, List<Picture> data, LoadCallback callback) {
        if (isCancelled()) {
            return;
        }
        if (data == null || data.isEmpty()) {
            callback.onComplete();
            return;
        }
        pictures.clear();
        scannedPictures.clear();
        // 自上次刷新以来识别到的照片数
        int paths = 0;
        // Starting at 0 makes the first found face trigger a refresh at once. Example: faces found
        // at 100, 300 and 700 ms refresh at 100 and at 700 (600 ms apart), but not at 300 (only
        // 200 ms later).
        long now = 0;
        for (Picture picture : data) {
            if (isCancelled()) {
                break;
            }
            PortraitBean portraitBean = DeviceUtils.findPortraitBean(list, picture);
            if (portraitBean != null) {
                if (portraitBean.getHasFace()) {
                    ++paths;
                    if (pictures != null) {
                        pictures.add(picture);
                    }
                }
            } else {
                if (isPictureValid(picture)) {
                    ++paths;
                    if (pictures != null) {
                        pictures.add(picture);
                    }
                }
            }
            scannedPictures.add(picture);
            if (paths >= 1 && Math.abs(System.currentTimeMillis() - now) >= 500) {
                now = System.currentTimeMillis();
                callback.onRefresh();
                paths = 0;
            }
        }
        if (!isCancelled()) {
            callback.onComplete();
        }
    }

    /**
     * Any exception during detection counts as no face. One device model, matched by its
     * Build.MODEL string, uses its own detection routine.
     */
    private boolean isPictureValid(Picture picture) {
        try {
            if (TextUtils.equals(Build.MODEL, "m2 note")) {
                return DeviceUtils.detectFaceForM2Note(picture);
            } else {
                return DeviceUtils.detectFace(picture);
            }
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Merges pictures added since local midnight with the DCIM scan, and each picture equal to one
     * in the scan appears once. Example: today [A, B] and scan [B, C] give [A, B, C].
     */
    private List<Picture> queryPictures() {
        Context context = CameraApp.getGlobalContext();
        List<Picture> shortcuts = MediaUtils.getPicturesAddedSince(context, getTodayStartSeconds());
        ArrayList<Picture> scans = MediaUtils.queryPictures(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_DCIM);
        List<Picture> pictures = new ArrayList<>(shortcuts);
        pictures.removeAll(scans);
        pictures.addAll(scans);
        return pictures;
    }

    /**
     * Deleted pictures are those scanned but not kept as faces. On the main thread the save moves
     * to a background task; otherwise it runs inline.
     */
    private void syncPictures() {
        if (pictures == null || scannedPictures == null) {
            return;
        }

        ArrayList<Picture> deletedPictures = new ArrayList<>(scannedPictures);
        ArrayList<Picture> scanedPictures = new ArrayList<>(pictures);
        deletedPictures.removeAll(scanedPictures);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Task.callInBackground(() -> syncToDatabase(scanedPictures, deletedPictures));
        } else {
            DeviceUtils.savePortraits(scanedPictures, deletedPictures);
            DeviceUtils.saveFaceCount(scanedPictures.size());
        }
    }

    private static Void syncToDatabase(ArrayList<Picture> scanedPictures, ArrayList<Picture> deletedPictures) throws Exception {
        DeviceUtils.savePortraits(scanedPictures, deletedPictures);
        DeviceUtils.saveFaceCount(scanedPictures.size());
        return null;
    }

    private boolean isCancelled() {
        return cancelled == null || cancelled.get();
    }


    /**
     * Local midnight of the current day, in seconds since the epoch.
     */
    private long getTodayStartSeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0); //小时 0-23
        calendar.set(Calendar.MINUTE, 0); //分钟
        calendar.set(Calendar.SECOND, 0); //秒
        calendar.set(Calendar.MILLISECOND, 0); //毫秒
        return calendar.getTimeInMillis() / 1000;
    }


}
