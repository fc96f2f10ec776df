/*
 * Keeps a process-wide cache of device media read from MediaStore through MediaUtils: pictures,
 * videos, albums, the chosen album's item paths and pictures, and the last month's pictures.
 * Queries run on a dedicated "gallery" HandlerThread. load() either notifies listeners at once
 * from a filled cache or sends a numbered message, which handleMessage answers by querying and
 * storing the result. Listener notifications are always delivered on the main thread. A content
 * observer on the image and video collections merges bursts of changes into one full reload, and a
 * first full reload is posted shortly after construction.
 */
package quanodor;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.ArrayMap;

import com.belsaren.quanodor.free.CameraApp;
import com.belsaren.quanodor.gallery.listener.GalleryActionListener;
import com.belsaren.quanodor.gallery.model.AlbumItem;
import com.belsaren.quanodor.gallery.model.GalleryEvent;
import com.belsaren.quanodor.gallery.model.Picture;
import com.belsaren.quanodor.gallery.model.Video;
import com.belsaren.quanodor.gallery.utils.MediaUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Gallery Data Manager
 * Handle system media data fetch and caching.
 */
public class GalleryDataManager implements Handler.Callback {


    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    private static volatile GalleryDataManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These two collection URIs are the ones the observer watches, including their descendants.
     */
    private static final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    // Cache data
    private List<Picture> pictures;
    private List<Video> videos;
    private List<AlbumItem> albums;
    /**
     * Paths in the album named by albumId. They are dropped when an ALBUMEPICTURE request switches
     * to another album.
     */
    private List<String> albumItems;
    private List<Picture> recentPictures;
    /**
     * Replaced only by message 6, for the album id carried in that message's Bundle.
     */
    private List<Picture> albumPictures;
    /**
     * Reloaded on every ALLPHOTOS request, because load never answers that event from the cache.
     */
    private List<Picture> allPictures;

    /**
     * Keyed by name, so registering an existing name replaces the earlier listener.
     */
    private ArrayMap<String, GalleryActionListener> listeners;

    /**
     * Set to CameraApp's global context in registerObserver, which the constructor calls right
     * after starting the worker thread.
     */
    private Context context;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * 0 means no album is chosen. While it is 0, reloadAll and ALL dispatch skip album items.
     */
    private long albumId = 0;
    private GalleryObserver observer;


    /**
     * Double-checked locking: the lock is taken only while no instance exists yet, and the second
     * check stops two threads from both constructing one.
     */
    public static GalleryDataManager getInstance() {
        if (instance == null) {
            synchronized (GalleryDataManager.class) {
                if (instance == null) {
                    instance = new GalleryDataManager();
                }
            }
        }
        return instance;
    }

    private GalleryDataManager() {
        pictures = null;
        videos = null;
        albums = null;
        albumItems = null;
        recentPictures = null;
        albumPictures = null;
        allPictures = null;
        initThread();
        listeners = new ArrayMap<>();
        registerObserver();
    }

    /**
     * A null listener or an empty name is ignored.
     */
    public void registerListener(String name, GalleryActionListener listener) {
        if (listener == null || name.isEmpty()) {
            return;
        }
        listeners.put(name, listener);
    }

    public void unregisterListener(String name) {
        if (name.isEmpty()) {
            return;
        }
        listeners.remove(name);
    }

    /**
     * Also called by the observer to restart a dead worker thread. In both cases the first full
     * load (message 8) is sent 200 ms later through the main handler.
     */
    private void initThread() {
        handlerThread = new HandlerThread("gallery");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
        mainHandler.postDelayed(() -> scheduleRefresh(), 200);
    }

    /**
     * Triggers the initial load on the worker thread.
     */
    private void scheduleRefresh() {
        Message msg = handler.obtainMessage(8);
        handler.sendMessage(msg);
    }

    /**
     * ALL is expanded into PHOTO, ALBUMSET, ALBUMITEM (only while albumId is non-zero) and
     * RECENTPHOTOS, sent to each listener in that order. Any other event is passed on unchanged.
     */
    private void dispatchToListeners(GalleryEvent event) {
        for (Map.Entry<String, GalleryActionListener> listener : listeners.entrySet()) {
            if (event == GalleryEvent.ALL) {
                listener.getValue().onGalleryEvent(GalleryEvent.PHOTO);
                listener.getValue().onGalleryEvent(GalleryEvent.ALBUMSET);
                if (albumId != 0) {
                    listener.getValue().onGalleryEvent(GalleryEvent.ALBUMITEM);
                }
                listener.getValue().onGalleryEvent(GalleryEvent.RECENTPHOTOS);

            } else {
                listener.getValue().onGalleryEvent(event);
            }
        }


    }

    /**
     * Work that finishes on the worker thread posts its dispatch to the main looper. Calls already
     * on the main thread dispatch synchronously.
     */
    private synchronized void notifyListeners(GalleryEvent event) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(() -> dispatchChange(event));
        } else {
            dispatchToListeners(event);
        }
    }

    private void dispatchChange(GalleryEvent event) {
        dispatchToListeners(event);
    }

    private long lastChangeTime = 0;
    private boolean scheduled = false;
    /**
     * Debounce: the runnable re-posts itself every 300 ms until 600 ms have passed with no change,
     * then sends message 4. Example: changes at t=0 and t=500. The runnable runs at 600 (100 ms
     * since the last change), at 900 (400 ms) and at 1200 (700 ms), where it sends the reload.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (new Date().getTime() - lastChangeTime < 600) {
                handler.postDelayed(refreshRunnable, 300);
            } else {
                Message msg = handler.obtainMessage(4);
                handler.sendMessage(msg);
                // Cleared only after the reload is sent, so changes that arrive before this point
                // extend the wait instead of posting a second runnable.
                scheduled = false;
            }
        }
    };

    /**
     * Records the time of the latest change and arms the runnable only once per burst, 600 ms out.
     */
    private void scheduleChange() {
        lastChangeTime = new Date().getTime();
        if (!scheduled) {
            handler.postDelayed(refreshRunnable, 600);
            scheduled = true;
        }
    }

    /**
     * Subtracts one month from now with the default lenient Calendar. In January, month -1 rolls
     * back to December of the previous year.
     */
    private long getOneMonthAgoMillis() {
        Date date = new Date();
        Calendar calendar = Calendar
                .getInstance();
        calendar.setTime(date);
        int curMonthValue = calendar.get(Calendar.MONTH);
        calendar.set(Calendar.MONTH, curMonthValue - 1);
        return calendar.getTime().getTime();
    }

    /**
     * Handles the codes the main switch does not: 6 loads one album's pictures using the id in the
     * message Bundle, and 7 loads all pictures.
     */
    private void handleAlbumMessage(Message msg) {
        switch (msg.what) {
            case 6: {
                if (msg.getData() != null) {
                    long id = msg.getData().getLong("albumID");
                    albumPictures = MediaUtils.getBucketPictures(context, id);
                    notifyListeners(GalleryEvent.ALBUMEPICTURE);
                }
                break;
            }
            case 7:
                allPictures = MediaUtils.getPictureList(context);
                notifyListeners(GalleryEvent.ALLPHOTOS);
                break;

            default:
                break;
        }
    }

    /**
     * 1:load pictures
     * 2:load albums
     * 3:load album items
     * 4:screenshot
     * 5:load recent pictures
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        switch (msg.what) {
            case 1:
                pictures = MediaUtils.getImagePictures(context);
                notifyListeners(GalleryEvent.PHOTO);
                break;
            case 2:
                albums = MediaUtils.getAlbums(context);
                notifyListeners(GalleryEvent.ALBUMSET);
                break;
            case 3:
                albumItems = MediaUtils.getBucketPicturePaths(context, albumId);
                notifyListeners(GalleryEvent.ALBUMITEM);
                break;
            // Code 9 loads videos.
            case 9:
                videos = MediaUtils.loadVideos(context);
                notifyListeners(GalleryEvent.VIDEO);
                break;
            // Code 4 is the debounced change from the observer: a screenshot check followed by a
            // full reload.
            case 4:
                ScreenshotNotifier.getInstance().checkScreenshotsAndNotify(getLooper());
                reloadAll();
                break;
            case 5:
                // Converted to seconds before it is passed to the recent-pictures query.
                long timeline = getOneMonthAgoMillis() / 1000;
                recentPictures = MediaUtils.getRecentPictures(context, timeline, false);
                notifyListeners(GalleryEvent.RECENTPHOTOS);
                break;
            // Code 8 is the first load after the thread starts: a new-picture check followed by a
            // full reload.
            case 8:
                ScreenshotNotifier.getInstance().checkNewPictures(getLooper());
                reloadAll();
                break;

            default:
                handleAlbumMessage(msg);
                break;
        }
        return true;
    }

    /**
     * Refreshes pictures, albums, videos, album items (when an album is chosen) and recent
     * pictures in turn, then sends a single ALL event. allPictures and albumPictures are not
     * refreshed here.
     */
    private void reloadAll() {
        pictures = MediaUtils.getImagePictures(context);
        albums = MediaUtils.getAlbums(context);
        videos = MediaUtils.loadVideos(context);
        if (albumId != 0) {
            albumItems = MediaUtils.getBucketPicturePaths(context, albumId);
        }
        long timeline = getOneMonthAgoMillis() / 1000;
        recentPictures = MediaUtils.getRecentPictures(context, timeline, false);
        onThreadStarted(getInstance().getLooper());
        notifyListeners(GalleryEvent.ALL);

    }


    /**
     * Synchronized so that the albumId checks and updates below do not interleave between callers.
     * A cache hit notifies at once, on the main thread if the caller is already there.
     */
    public synchronized void load(GalleryEvent event, long albumId) {
        if (handler == null) {
            handler = new Handler(handlerThread.getLooper(), this);
        }
        Message msg;
        switch (event) {
            case VIDEO:
                if (isEmptyCollection(videos)) {
                    msg = handler.obtainMessage(9);
                    handler.sendMessage(msg);
                } else {
                    notifyListeners(GalleryEvent.VIDEO);
                }
                break;
            case PHOTO:
                if (isEmptyCollection(pictures)) {
                    msg = handler.obtainMessage(1);
                    handler.sendMessage(msg);
                } else {
                    notifyListeners(GalleryEvent.PHOTO);
                }
                break;
            case ALBUMSET:
                if (isEmptyCollection(albums)) {
                    msg = handler.obtainMessage(2);
                    handler.sendMessage(msg);
                } else {
                    notifyListeners(GalleryEvent.ALBUMSET);
                }
                break;
            case ALBUMITEM:
                // Reloads when the cache is empty or a different album is asked for. The new id is
                // stored before sending, because message 3 reads albumId rather than the message.
                if (isEmptyCollection(albumItems) || this.albumId != albumId) {
                    this.albumId = albumId;
                    msg = handler.obtainMessage(3);
                    handler.sendMessage(msg);
                } else {
                    notifyListeners(GalleryEvent.ALBUMITEM);
                }
                break;
            case ALLPHOTOS: {
                msg = handler.obtainMessage(7);
                handler.sendMessage(msg);
                break;
            }
            case ALBUMEPICTURE: {
                // Switching albums drops the old item paths, so a later ALBUMITEM request reloads
                // them for the new album.
                if (this.albumId != albumId) {
                    albumItems = null;
                }
                this.albumId = albumId;
                msg = handler.obtainMessage(6);
                Bundle bt = new Bundle();
                // The Bundle key must match the one case 6 reads.
                bt.putLong("albumID", albumId);
                msg.setData(bt);
                handler.sendMessage(msg);
                break;
            }

            case RECENTPHOTOS:
                if (isEmptyCollection(recentPictures)) {
                    msg = handler.obtainMessage(5);
                    handler.sendMessage(msg);
                } else {
                    notifyListeners(GalleryEvent.RECENTPHOTOS);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Never returns null. Each video is duplicated with copy(), so callers cannot change the
     * cached elements.
     */
    public List<Video> getVideos() {
        List<Video> ret;
        if (isEmptyCollection(videos)) {
            ret = new ArrayList<>();
        } else {
            ret = new ArrayList<>(videos.size());
            for (Video v : videos) {
                ret.add(v.copy());
            }
        }
        return ret;
    }

    public List<Picture> getPictures() {
        List<Picture> ret;
        if (isEmptyCollection(pictures)) {
            ret = new ArrayList<>();
        } else {
            ret = new ArrayList<>(pictures.size());
            for (Picture p : pictures) {
                ret.add(p.copy());
            }
        }
        return ret;
    }

    public List<AlbumItem> getAlbums() {
        List<AlbumItem> ret;
        if (isEmptyCollection(albums)) {
            ret = new ArrayList<>();
        } else {
            ret = new ArrayList<>(albums.size());
            for (AlbumItem a : albums) {
                ret.add(a.copy());
            }
        }
        return ret;
    }

    public List<Picture> getRecentPictures() {
        List<Picture> ret;
        if (isEmptyCollection(recentPictures)) {
            ret = new ArrayList<>();
        } else {
            ret = new ArrayList<>(recentPictures.size());
            for (Picture p : recentPictures) {
                // Sets the time on the cached picture before copying it, so both the cache and the
                // copy carry the added time.
                p.setTime(p.getAddedTime());
                ret.add(p.copy());
            }
        }
        return ret;
    }


    /**
     * Returns the cached list itself, which may be null before the first album load.
     */
    public List<String> getAlbumItems() {

        return albumItems;
    }

    public List<Picture> getAlbumPictures() {
        return albumPictures;
    }




    /**
     * Queries MediaStore directly on the caller's thread and bypasses every cache.
     */
    public Picture getPicture(String filePath) {

        return MediaUtils.getPictureByPath(context, filePath);
    }


    /**
     * Tells NewPhotoNotifier after each full reload. The looper argument is not read.
     */
    private void onThreadStarted(Looper looper) {

        NewPhotoNotifier.getInstance().notifyListener();
    }


    /**
     * Re-reads the global context on every call, but registers the observer only once, for both
     * the image and the video URI.
     */
    public void registerObserver() {

        if (context != CameraApp.getGlobalContext()) {
            context = CameraApp.getGlobalContext();
        }
        if (observer == null) {
            observer = new GalleryObserver(this);
            context.getContentResolver().registerContentObserver(imageUri,
                    true,
                    observer);
            context.getContentResolver().registerContentObserver(videoUri,
                    true,
                    observer);
        }
    }


    /**
     * Holds the manager through a weak reference. It is built with a null Handler, so onChange is
     * not posted to any looper of this class.
     */
    private static class GalleryObserver extends ContentObserver {

        private WeakReference<GalleryDataManager> owner;

        GalleryObserver(GalleryDataManager owner) {
            super(null);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (owner.get() == null) {
                return;
            }
            GalleryDataManager dataManager = owner.get();
            // A dead worker thread is restarted, which also schedules the full load. Otherwise the
            // change joins the debounce.
            if (!dataManager.handlerThread.isAlive()) {
                dataManager.initThread();
            } else {
                dataManager.scheduleChange();
            }
        }
    }

    /**
     * Returns null only if no worker thread was ever created.
     */
    Looper getLooper() {
        if (handlerThread != null) {
            return handlerThread.getLooper();
        }
        return null;
    }


    private boolean isEmptyCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }


}
