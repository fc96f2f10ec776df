/*
 * Runs a periodic check that may show a screenshot floating window or a notification about new
 * pictures, and also uploads gallery statistics. checkScreenshotsAndNotify uploads statistics once
 * the upload interval has passed, then looks for a screenshot added in the last ten seconds; the
 * new-picture check is skipped only when screenshots are enabled and that screenshot check returns
 * true. checkNewPictures collects pictures added since a stored time outside the camera and
 * screenshots albums, posts a notification on the UI thread, and schedules itself again through a
 * Handler message. All timestamps live in shared preferences, in seconds except the upload time,
 * which is in milliseconds.
 */
package quanodor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import bolts.Task;

import com.ellevan.edit.R;
import com.belsaren.quanodor.free.CameraApp;
import com.belsaren.quanodor.gallery.model.Picture;
import com.belsaren.quanodor.gallery.utils.MediaUtils;
import com.fennomex.camera.lite.statistics.CameraJmLogger;
import com.fennomex.camera.lite.statistics.CameraLogger;
import com.fennomex.camera.lite.statistics.StatisticsEvents;
import com.fennomex.camera.lite.utils.NotificationUtil;
import com.fennomex.camera.lite.utils.ScreenUtils2;
import com.fennomex.camera.lite.utils.SettingsManager;
import com.fennomex.camera.lite.utils.SystemUtils;

import defPackage.CutoutEditActivity;
import defPackage.ScreenShotActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class ScreenshotNotifier implements Handler.Callback {
    private final boolean DEBUG = false;
    private final String TAG = "";
    private Context context = CameraApp.getGlobalContext();
    private final String timeKey = "time";

    /**
     * Both values are refreshed from NotificationConfig on each checkNewPictures call and read
     * later by scheduleNext.
     */
    private long intervalSeconds = 0;
    private boolean notifyEnabled = false;
    private Handler handler;

    private static volatile ScreenshotNotifier instance = null;

    public static ScreenshotNotifier getInstance() {
        if (instance == null) {
            synchronized (ScreenshotNotifier.class) {
                if (instance == null) {
                    instance = new ScreenshotNotifier();
                }
            }
        }

        return instance;
    }

    public ScreenshotNotifier() {

    }

    /**
     * Nothing happens, not even rescheduling, unless notifications are enabled and a full interval
     * has passed since the stored time. For example, with a 30-minute interval (1800 s), a last
     * check 1000 s ago queries nothing; at 1800 s the query runs, the stored time moves to now,
     * and the next check is scheduled 1800 s later.
     */
    public void checkNewPictures(Looper looper) {
        long last = getLastTime();
        long now = System.currentTimeMillis() / 1000;

        // -1 means no time was saved yet; start counting from now.
		// this can only happen when app run for the first time.
        if (last == -1) {
            saveLastTime(now);
            last = now;
        }

        notifyEnabled =
                NotificationConfig.getInstance(context).isEnabled();
        intervalSeconds =
                NotificationConfig.getInstance(context).getTimeIntervalMinutes() * 60L;

		// this app did not run for a while(last <-> now), need to notify if not below min interval
		// and now - last >= min interval
        if (notifyEnabled == true
                && now - last >= intervalSeconds) {
            // Pictures with a null bucket name are skipped, and the camera and screenshots albums
            // are excluded without regard to case.
            List<Picture> pictures = MediaUtils
                    .getPicturesAddedSince(context, last);

            final List<Picture> newShots = new ArrayList<>();
            for(Picture item : pictures) {
                if (item == null) {
                    continue;
                }

                String name = item.getBucketName();
                if (name == null) {
                    continue;
                }

                if (! "camera".equalsIgnoreCase(name) && ! "screenshots".equalsIgnoreCase(name)) {
                    newShots.add(item);
                }
            }

            // The stored time advances even when no picture qualifies, so the same pictures are
            // not counted again on a later check.
            saveLastTime(new Date().getTime() / 1000);

            if (newShots.size() > 0) {
                Task.call(new Callable<Void>() {
                    public Void call() throws Exception {
                        getInstance().showNotification(context, newShots);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            // Queues a delayed message that comes back into checkNewPictures through
            // handleMessage, using GalleryDataManager's looper.
            scheduleNext(looper);
        }
    }

	public void checkScreenshotsAndNotify(Looper looper) {
		uploadGalleryStats();
		boolean isForeground = ScreenUtils2.isAppForeground(context);
        if ((SettingsManager.getInstance().isScreenshotEnabled()
                && checkScreenshot(isForeground, isScreenshotSupported()))) {
			return;
		}

		checkNewPictures(looper);
	}

	/**
	 * Uploads gallery statistics once the configured interval has passed since the last upload.
	 */
	public void uploadGalleryStats(){
		if(!UploadConfig.getInstance(CameraApp.getGlobalContext()).isEnabled()) return;
		long nowTime = System.currentTimeMillis();
		// Times here are in milliseconds, so the interval in seconds is multiplied by 1000; with
		// no stored time (-1) the difference is the whole current time plus one.
		if(nowTime - getLastUploadTime() <= UploadConfig.getInstance(CameraApp.getGlobalContext()).getIntervalSeconds() * 1000){
			return;
		}else{
			// The time is saved before the query, so an empty result still waits a full interval.
			// This save uses commit, which writes synchronously, while the other saves use apply.
			saveLastUploadTime(nowTime);
			// fillDateBounds fills the array in place; if the first slot is still negative
			// afterwards, nothing is logged. Slot 0 is logged as pic_count_l and slot 1 as
			// last_time_l.
			long[] Date_range = {-1, -1};
			MediaUtils.fillDateBounds(CameraApp.getGlobalContext(), Date_range);
			if(Date_range[0] >= 0){
				Bundle bundle = new Bundle();
				bundle.putLong("pic_count_l", Date_range[0]); // pic_count
				bundle.putLong("last_time_l", Date_range[1]); // last_time
				CameraJmLogger.logBundle(67273845, bundle);
			}
		}
	}

	/**
	 * Looks only at pictures added in the last 10 seconds and after the last screenshot found, and
	 * takes the first one in a screenshot folder. The result is true only when the app is in the background on an unsupported ROM,
	 * after the floating window is shown.
	 */
	private boolean checkScreenshot(boolean isScreen, boolean isSupport) {
		// Times are in seconds. Because now is saved as the last screenshot time once one is
		// found, the test addTime > last keeps the same screenshot from being reported twice. For
		// example, a screenshot added 4 s ago with the last time 60 s back qualifies, but on the
		// next pass within 10 s it is not newer than last.
		long last = getLastScreenshotsTime();
		long now = System.currentTimeMillis() / 1000;
		final List<Picture> screenshots = MediaUtils.getPicturesAddedSince(context, now - 10);

		Picture currScreen = null;
		for(int i = 0; i < screenshots.size(); i++) {
			long addTime = screenshots.get(i).getDate().getTime() / 1000;
			if(addTime > last && addTime <= now && isScreenshotDir(screenshots.get(i).getBucketName())) {
				currScreen = screenshots.get(i);
				screenshots.clear();
				break;
			}
		}

		if(currScreen != null) {
			saveLastScreenshotsTime(now);
			// Every foreground case ends in false, so the new-picture check still runs; the only
			// added effect is an event recorded when the cutout editor is on top.
			if (isScreen) {
				// Compared by class name until CutoutEditActivity builds.
				boolean isEdit = ScreenUtils.isActivityOnTop(CutoutEditActivity.class, context);
				if (isScreen && isEdit){
					StatisticsEvents.trackSimpleEvent("screenshot");
				} else {
					return false;
				}
			} else if (isSupport){
				return false;
			} else {
				ScreenShotActivity.showFloatingWindow(context, currScreen.getPath());
				Bundle bundle = new Bundle();
				bundle.putString("name_s", "screenshot_window_ui");
				CameraLogger.logBundle(67240565, bundle);
				// returning true skips the new-photo notification check.
				return true;
			}
		}
		return false;
	}

    /**
     * The accepted album names depend on SystemUtils.isScreenShotsUnsupported(). When it is true,
     * screenshot and screenshots match without regard to case, and one more name must match
     * exactly; otherwise only screenshots matches.
     */
    private boolean isScreenshotDir(String name) {
        if (SystemUtils.isScreenShotsUnsupported()) {
            return "截屏".equals(name) || "screenshot".equalsIgnoreCase(name) ||
					"screenshots".equalsIgnoreCase(name);
        } else {
            return "screenshots".equalsIgnoreCase(name);
        }
    }

	/**
	 * Returns the same SystemUtils flag that isScreenshotDir tests.
	 */
	private boolean isScreenshotSupported(){
		return SystemUtils.isScreenShotsUnsupported();
	}

    /**
     * A value of -1 means nothing has been stored yet.
     */
    private long getLastTime() {
        SharedPreferences prefs = context.getSharedPreferences("AceNofity", Context.MODE_PRIVATE);
        return prefs.getLong(timeKey, -1);
    }

    private void saveLastTime(long time) {
        SharedPreferences prefs = context.getSharedPreferences("AceNofity", Context.MODE_PRIVATE);
        prefs.edit().putLong(timeKey, time).apply();
    }

    private long getLastScreenshotsTime() {
        SharedPreferences prefs = context.getSharedPreferences("AceNofity", Context.MODE_PRIVATE);
        return prefs.getLong("LastScreenshotsTime", -1);
    }

    private void saveLastScreenshotsTime(long time) {
        SharedPreferences prefs = context.getSharedPreferences("AceNofity", Context.MODE_PRIVATE);
        prefs.edit().putLong("LastScreenshotsTime", time).apply();
    }

	private long getLastUploadTime() {
		SharedPreferences prefs = context.getSharedPreferences("AceNofity", Context.MODE_PRIVATE);
		return prefs.getLong("LastUploadGalleryTime", -1);
	}

	private void saveLastUploadTime(long time) {
		SharedPreferences prefs = context.getSharedPreferences("AceNofity", Context.MODE_PRIVATE);
		prefs.edit().putLong("LastUploadGalleryTime", time).commit();
	}

    /**
     * The handler is created once, with the looper from the first scheduling call, and later
     * loopers are ignored. Each qualifying check queues another message, so triggers that overlap
     * can leave several checks pending.
     */
    private void scheduleNext(Looper looper) {
        if (notifyEnabled) {
            if (handler == null){
                handler = new Handler(looper, this);
            }
            Message message = handler.obtainMessage(5);
            handler.sendMessageDelayed(message, intervalSeconds * 1000);
        }
    }

    /**
     * The count is passed both as a number and into the title's format string.
     */
    private void showNotification(final Context context, List<Picture> pictures) {
        int count = pictures.size();

        if (count > 0) {
            NotificationUtil.showNewPhotoNotification(count,
                    String.format(context.getString(R.string.gallery_new_photos_title), count),
                    context.getString(R.string.gallery_new_photos_context), pictures);
        }
    }

    /**
     * Only message code 5, the one scheduleNext sends, starts a check; returning false lets the
     * Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (message != null && message.what == 5) {
            checkNewPictures(GalleryDataManager.getInstance().getLooper());
        }

        return false;
    }
}
