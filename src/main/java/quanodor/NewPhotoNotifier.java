/*
 * Keeps a list of the pictures added to the media store since a check time stored in shared
 * preferences, leaving out those under the DCIM camera folder. When the shared instance is created
 * it reads the stored time: if none is stored it saves the current time and starts with an empty
 * list, otherwise it loads the pictures added since that time. notifyListener refreshes the list
 * and then calls the listener on the UI thread. resetLastTime moves the check time to now and
 * empties the list; all times are in seconds.
 */
package quanodor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import bolts.Task;

import com.belsaren.quanodor.free.CameraApp;
import com.belsaren.quanodor.gallery.model.Picture;
import com.belsaren.quanodor.gallery.utils.MediaUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class NewPhotoNotifier {
    private final boolean DEBUG = false;
    private final String TAG = "";
    /**
     * The context is set when the fields initialize, before the constructor body runs, which
     * readLastTime relies on.
     */
    private Context context = CameraApp.getGlobalContext();
    private final String prefsName = "AceNofity";
    /**
     * The preferences file is shared with ScreenshotNotifier, which stores its values under other
     * keys.
     */
    private final String lastPhotoTimeKey = "LastNewPhotoTime";

    private long lastCheckTime = 0;
    private NewPhotoListener listener;

    private List<Picture> newPictures = null;

    public interface NewPhotoListener {
        void onNewPhoto();
    }

    public NewPhotoNotifier() {

        newPictures = new ArrayList<>();

        lastCheckTime = readLastTime();

        if (lastCheckTime == -1) {
            lastCheckTime = new Date().getTime() / 1000;
            saveLastTime(lastCheckTime);
        } else {
            loadNewPictures();
        }
    }

    public void setListener(NewPhotoListener l) {
        listener = l;
    }

    /**
     * Double-checked locking; volatile means other threads see the instance only after its
     * construction has finished.
     */
    private static volatile NewPhotoNotifier instance = null;

    public static NewPhotoNotifier getInstance() {
        if (instance == null) {
            synchronized (NewPhotoNotifier.class) {
                if (instance == null) {
                    instance = new NewPhotoNotifier();
                }
            }
        }

        return instance;
    }

    /**
     * Queries pictures dated from lastCheckTime to now and replaces the list contents.
     * lastCheckTime is not advanced here, so repeated calls keep returning the same pictures plus
     * any new ones until resetLastTime is called.
     */
    public void loadNewPictures() {
        long end = new Date().getTime() / 1000;
        List<Picture> pictures = null;

        if (lastCheckTime <= end) {
            pictures = MediaUtils.getPicturesBetween(context, lastCheckTime, end);
        } else { // saved time lies in the future; reset it to now.
            lastCheckTime = end;
            saveLastTime(lastCheckTime);
        }

        newPictures.clear();
        // skip pictures from the DCIM camera folder.
        if (pictures != null) {
            for (Picture item : pictures) {
                if (item != null && item.getPath() != null && item.getPath().length() > 0) {
                    // Matching ignores case and checks for a substring, so any path that contains
                    // dcim/camera/ anywhere is dropped.
                    String path = (Environment.DIRECTORY_DCIM + "/Camera/").toLowerCase();
                    if ((item.getPath().toLowerCase()).contains(path)) {
                        continue;
                    } else {
                        newPictures.add(item);
                    }
                }
            }
        }
    }

    public boolean hasNewPictures() {
        return (newPictures
                .size() > 0);
    }

    /**
     * Returns the live list, which the next loadNewPictures clears and refills; resetLastTime puts
     * in a new list instead, so references taken earlier keep the old contents.
     */
    public List<Picture> getNewPictures() {
        return newPictures;
    }

    private long readLastTime() {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getLong(lastPhotoTimeKey, -1);
    }

    private void saveLastTime(long time) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefs.edit().putLong(lastPhotoTimeKey, time).apply();
    }

    public void notifyListener() {
        loadNewPictures();
        // The pictures are loaded on the calling thread first, and only the listener call is
        // posted to the UI thread.
        Task.call(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (listener != null) {
                    listener.onNewPhoto();
                }

                return true;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void resetLastTime() {
        lastCheckTime = new Date().getTime() / 1000;
        saveLastTime(lastCheckTime);

        newPictures = new ArrayList<>();
    }
}
