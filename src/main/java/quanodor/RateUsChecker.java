/*
 * Decides whether the rate-us prompt may appear, using the dismiss and open history stored in
 * RateUsPrefs and the limits from RemoteConfig. The two toggle methods run the same check first
 * and only then flip a stored counter between 0 and 1.
 */
package quanodor;

import android.content.Context;
import android.content.res.Configuration;

import com.belsaren.quanodor.free.CameraApp;

public class RateUsChecker {
    private static RateUsChecker instance = null;
    private static boolean enabled = false;

    private RateUsChecker() {
    }

    public static RateUsChecker getInstance() {
        if (instance == null) {
            synchronized (RateUsChecker.class) {
                if (instance == null) {
                    instance = new RateUsChecker();
                }
            }
        }

        return instance;
    }

    /**
     * rate us是否展示的逻辑
     *
     * @param context Context
     * @return boolean  是否可以展示
     */
    public boolean canShowRateUs(Context context) {
        // The checks run in order and the first failing one returns false: null context,
        // landscape, five or more dismissals, too little time since the last dismissal, then the
        // version rule.
        if (context == null) {
            return false;
        }
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        Context innerContext = context.getApplicationContext();
        int count = RateUsPrefs.getDismissCount(innerContext);
        if (count >= 5) {
            return false;
        }
        long now = System.currentTimeMillis();
        long lastTime = RateUsPrefs.getLastDismissTime(innerContext);
        // 配置时间
        long intervalTime = RemoteConfig.getRateUsIntervalDays() * 86400000L;
        if (now - lastTime < intervalTime) {
            return false;
        }
        boolean hasOpened = RateUsPrefs.hasOpenedRateUs(innerContext);
        int lastCode = RateUsPrefs.getLastVersion(innerContext);
        // 配置版本
        int version = RemoteConfig.getRateUsVersion();
        // Once the prompt has been opened, it stays hidden while the stored version is below the
        // remote one.
        if (hasOpened && lastCode < version) {
            return false;
        }
        return true;
    }

    public void toggleShowCount() {
        if (!canShowRateUs(CameraApp.getGlobalContext())) {
            return;
        }
        int count = RateUsPrefs.getShowCount(CameraApp.getGlobalContext());
        // Flips rather than counts: 0 becomes 1, and any value of 1 or more, such as 3, becomes 0.
        count = count >= 1 ? 0 : 1;
        RateUsPrefs.setShowCount(CameraApp.getGlobalContext(), count);
    }

    public void togglePromptCount() {
        if (!canShowRateUs(CameraApp.getGlobalContext())) {
            return;
        }
        int count = RateUsPrefs.getPromptCount(CameraApp.getGlobalContext());
        count = count >= 1 ? 0 : 1;
        RateUsPrefs.setPromptCount(CameraApp.getGlobalContext(), count);
    }
}
