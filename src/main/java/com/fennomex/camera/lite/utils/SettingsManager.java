/*
 * Keeps the user's camera, storage, screenshot and guide choices in the private "camera_settings"
 * preferences file, reached through one lazily built instance on the app's global context. Boolean
 * getters default to false through getBoolean unless they read the preferences directly with a
 * default of true, as the SD card dialog, auto mirror, new high resolution, screenshots and red
 * dot do. Writes go through apply. The home, session state and session flag fields live only in
 * memory and are never written to the file.
 */
package com.fennomex.camera.lite.utils;

import android.content.Context;
import android.content.SharedPreferences;
import com.belsaren.quanodor.free.CameraApp;

/** The camera and app settings the user chooses, kept in SharedPreferences. */
public class SettingsManager {

    private static SettingsManager instance;
    private final SharedPreferences prefs;
    /**
     * These three are set for the current process only; they start as false or 0 again when the
     * process is restarted.
     */
    private boolean homeActivity;
    private int sessionState;
    private boolean sessionFlag;

    private SettingsManager(Context context) {
        prefs = context.getSharedPreferences("camera_settings", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two first callers on different threads cannot each build an instance;
     * CameraApp.getGlobalContext must already return a context at the first call.
     */
    public static synchronized SettingsManager getInstance() {
        if (instance == null) instance = new SettingsManager(CameraApp.getGlobalContext());
        return instance;
    }

    /**
     * A key never written reads as false; a setting that should start as true must read the
     * preferences with its own default instead.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * apply updates the in-memory values at once and writes the file in the background, so a read
     * right after this call already sees the new value.
     */
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    // storage
    public boolean isSaveToSdCard() { return getBoolean("save_to_sd_card"); }
    public void setSaveToSdCard(boolean v) { putBoolean("save_to_sd_card", v); }
    /**
     * Needs both the user's choice and a non-empty detected card path, so a removed card turns
     * this false while save_to_sd_card stays true.
     */
    public boolean isExternalSdCardEnabled() { return isSaveToSdCard() && !AppPaths.sdCardPath.isEmpty(); }
    public boolean shouldShowSdCardDialog() { return prefs.getBoolean("show_sd_card_dialog", true); }
    public void setShowSdCardDialog(boolean v) { putBoolean("show_sd_card_dialog", v); }
    public boolean isSdCardCheckPending() { return getBoolean("sd_card_check_pending"); }
    public void setSdCardCheckPending(boolean v) { putBoolean("sd_card_check_pending", v); }
    /**
     * The storage changed (PromptRefreshReceiver: a card came or went; null when the new card is
     * not known yet): the settings page checks the SD card again on its next start.
     */
    public void update(String sdCardPath) { setSdCardCheckPending(true); }

    // camera
    public int getTimer() { return getInt("timer", 0); }
    public int getFlashMode() { return getInt("flash_mode", 0); }
    public void setFlashMode(int mode) { putInt("flash_mode", mode); }
    /** The saved crop of the camera, or null when none was chosen yet. */
    public quanodor.CropType getCropType() {
        String name = prefs.getString("crop_type", null);
        // valueOf throws IllegalArgumentException when the stored name matches no CropType
        // constant.
        return name == null ? null : quanodor.CropType.valueOf(name);
    }
    /**
     * The type must not be null, since name() is called on it.
     */
    public void setCropType(quanodor.CropType type) { prefs.edit().putString("crop_type", type.name()).apply(); }
    public void setTimer(int seconds) { putInt("timer", seconds); }
    public void setFrontCamera(boolean v) { putBoolean("front_camera", v); }
    public int getShootMode() { return getInt("shoot_mode", 0); }
    /**
     * 100 until the user picks a quality.
     */
    public int getImageQuality() { return getInt("image_quality", 100); }
    public void setImageQuality(int quality) { putInt("image_quality", quality); }
    /** How a camera photo is saved: its JPEG quality. */
    public int getSaveConfig() { return getImageQuality(); }
    public boolean isFrontCamera() { return getBoolean("front_camera"); }
    /**
     * No key of its own: the back camera is whatever is not the front one.
     */
    public boolean isBackCamera() { return !isFrontCamera(); }
    public boolean isAutoMirror() { return prefs.getBoolean("auto_mirror", true); }
    public void setAutoMirror(boolean v) { putBoolean("auto_mirror", v); }
    public boolean isHighResolution() { return getBoolean("high_resolution"); }
    public void setHighResolution(boolean v) { putBoolean("high_resolution", v); }
    public boolean isHighResolutionNew() { return prefs.getBoolean("high_resolution_new", true); }
    public void setHighResolutionNew(boolean v) { putBoolean("high_resolution_new", v); }
    /**
     * The same stored flag as high_resolution; high_resolution_new is a separate key that starts
     * as true.
     */
    public boolean isHdMode() { return isHighResolution(); }

    // screenshots
    public boolean isScreenShotsEnabled() { return prefs.getBoolean("screenshots", true); }
    public boolean isScreenshotEnabled() { return isScreenShotsEnabled(); }
    public void setScreenShotsEnabled(boolean v) { putBoolean("screenshots", v); }

    // guides and red dots
    public boolean shouldShowRedDot() { return prefs.getBoolean("red_dot", true); }
    public void setRedDotShown(boolean v) { putBoolean("red_dot", v); }
    public boolean isTipShown() { return getBoolean("tip_shown"); }
    /**
     * tip_shown is cleared here and set again by onGalleryOpened, so the guide shows until the
     * gallery is next opened.
     */
    public void resetGuideFlag() { putBoolean("tip_shown", false); }
    public void onGalleryOpened() { putBoolean("tip_shown", true); }

    // this run
    public void setIsHomeActivity(boolean v) { homeActivity = v; }
    public void setSessionState(int state) { sessionState = state; }
    public void setSessionFlag(boolean flag) { sessionFlag = flag; }
}
