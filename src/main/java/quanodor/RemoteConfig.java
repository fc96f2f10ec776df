package quanodor;

import defPackage.SettingsStore;

// Remotely configured values; out-of-range values fall back to the defaults.
public class RemoteConfig {
    /**
     * Any nonzero value turns this on, while most other flags need exactly 1.
     */
    public static boolean isFlagA() {
        return SettingsStore.getInt("UGzNdIX", 1) != 0;
    }

    public static boolean isFlagB() {
        return SettingsStore.getInt("zGYF9kc", 1) == 1;
    }

    /**
     * A value below 1 returns the caller's default, e.g. stored 0 with defaultValue = 3 returns 3.
     * resolveValueB, resolveValueC, resolveValueE, getFrameCacheHours and getTemplateCacheHours follow
     * the same rule.
     */
    public static int resolveValueA(int defaultValue) {
        int value = SettingsStore.getInt("RHfga9Q", defaultValue);
        return value < 1 ? defaultValue : value;
    }

    public static int resolveValueB(int defaultValue) {
        int value = SettingsStore.getInt("IGlYblu", defaultValue);
        return value < 1 ? defaultValue : value;
    }

    public static boolean isFlagC() {
        return SettingsStore.getInt("EGzZxPS", 1) == 1;
    }

    public static boolean isFlagD() {
        return SettingsStore.getInt("HG7oxq2", 1) == 1;
    }

    public static int resolveValueC(int defaultValue) {
        int value = SettingsStore.getInt("FGF3DJ9", defaultValue);
        return value < 1 ? defaultValue : value;
    }

    public static boolean isFlagE() {
        // Any positive value turns this on.
        return SettingsStore.getInt("kPcyj4f", 0) > 0;
    }

    public static int getFrameCacheHours(int defaultValue) {
        int value = SettingsStore.getInt("vPLwcWs", defaultValue);
        return value < 1 ? defaultValue : value;
    }

    public static int resolveValueE(int defaultValue) {
        int value = SettingsStore.getInt("bPcwRgV", defaultValue);
        return value < 1 ? defaultValue : value;
    }

    public static int getTemplateCacheHours(int defaultValue) {
        int value = SettingsStore.getInt("sG0CU8x", defaultValue);
        return value < 1 ? defaultValue : value;
    }

    /**
     * Accepts 0 to 2, so stored 3 or -1 returns 0.
     */
    public static int getModeF() {
        int i = SettingsStore.getInt("Oa8yJxG", 0);
        if (i < 0 || i > 2) {
            return 0;
        }
        return i;
    }

    /**
     * Off by default, as are isFlagH, isFlagY and isFlagAa. The other flags default to on.
     */
    public static boolean isFlagG() {
        return SettingsStore.getInt("5Gm1GC4", 0) == 1;
    }

    public static boolean isFlagH() {
        return SettingsStore.getInt("PHk9KuB", 0) == 1;
    }

    public static String getInstagramName() {
        return SettingsStore.getString("WGJ0o2s", "exampleprofile");
    }

    public static String getFacebookName() {
        return SettingsStore.getString("8H2DWSJ", "examplegallery");
    }

    /**
     * Never below 1, so stored 0 or -5 returns 1.
     */
    public static int getMinCountA() {
        return Math.max(SettingsStore.getInt("XHJmDxN", 1), 1);
    }

    public static int getLimitA() {
        // Returned as stored with no range check, so zero or negative values pass through.
        return SettingsStore.getInt("iHeqWUs", 10);
    }

    public static int getModeM() {
        int i = SettingsStore.getInt("XajMYHP", 1);
        if (i < 0 || i > 1) {
            // Out-of-range values fall back to 1 here, not 0.
            return 1;
        }
        return i;
    }

    public static String getTextA() {
        String string = SettingsStore.getString("FpIqHS", "");
        // A null result becomes "", so getTextA, getTextB and getTextC never return null.
        return string != null ? string : "";
    }

    public static String getTextB() {
        String string = SettingsStore.getString("EHkvF6S", "");
        return string != null ? string : "";
    }

    public static String getTextC() {
        String string = SettingsStore.getString("qHUAxPt", "");
        return string != null ? string : "";
    }

    public static int getModeQ() {
        int i = SettingsStore.getInt("lGUNz0U", 0);
        if (i < 0 || i > 1) {
            return 0;
        }
        return i;
    }

    /**
     * Accepts 1 to 100. getAiCutoutStatsPercent, getAccountStatsPercent and getPermissionStatsPercent
     * also accept 0.
     */
    public static int getPercentA() {
        int i = SettingsStore.getInt("SGbSLUq", 10);
        if (i < 1 || i > 100) {
            return 10;
        }
        return i;
    }

    public static boolean isFlagS() {
        return SettingsStore.getInt("yPR5vFE", 1) == 1;
    }

    public static int getAiCutoutStatsPercent() {
        int i = SettingsStore.getInt("IHi4Bz2", 5);
        if (i < 0 || i > 100) {
            return 5;
        }
        return i;
    }

    public static int getAccountStatsPercent() {
        int i = SettingsStore.getInt("DGwfBwy", 5);
        if (i < 0 || i > 100) {
            return 5;
        }
        return i;
    }

    public static int getPermissionStatsPercent() {
        int i = SettingsStore.getInt("bHmGThC", 1);
        if (i < 0 || i > 100) {
            return 1;
        }
        return i;
    }

    public static boolean isFlagW() {
        return SettingsStore.getInt("ZjTxFh", 1) == 1;
    }

    public static boolean isFlagX() {
        return SettingsStore.getInt("3afuLSj", 1) == 1;
    }

    public static boolean isFlagY() {
        return SettingsStore.getInt("WaCMa3P", 0) == 1;
    }

    public static boolean isFlagZ() {
        return SettingsStore.getInt("YZfaYa", 1) == 1;
    }

    public static boolean isFlagAa() {
        return SettingsStore.getInt("gHua9iz", 0) == 1;
    }

    /**
     * Accepts 1 to 999, e.g. stored 1000 returns 7. The value is widened to long.
     */
    public static long getRateUsIntervalDays() {
        int i = SettingsStore.getInt("3maANl", 7);
        if (i < 1 || i > 999) {
            return 7L;
        }
        return (long) i;
    }

    /**
     * Accepts 1 to 999, and anything else returns 4.
     */
    public static int getRateUsVersion() {
        int i = SettingsStore.getInt("CaAeOrM", 4);
        if (i < 1 || i > 999) {
            return 4;
        }
        return i;
    }

    /** The settings page's What's New row; on unless the remote config turns it off. */
    public static boolean isWhatsNewEnabled() {
        return SettingsStore.getInt("whats_new_enabled", 1) == 1;
    }

    /** The save-complete page's new save-state header with its open-image button; on unless turned off. */
    public static boolean isNewSavePageEnabled() {
        return SettingsStore.getInt("new_save_page_enabled", 1) == 1;
    }

    /** The login dialog's phone row; off unless the remote config turns it on. */
    public static boolean isPhoneLoginEnabled() {
        return SettingsStore.getInt("phone_login_enabled", 0) == 1;
    }

    /** Hours that downloaded lists stay fresh; a value below 1 returns the caller's default. */
    public static int getCacheHours(int defaultValue) {
        int value = SettingsStore.getInt("cache_hours", defaultValue);
        return value < 1 ? defaultValue : value;
    }

    /** Hours the home feed's cached page stays fresh; a value below 1 gives 1. */
    public static int getFeedCacheHours() {
        int i = SettingsStore.getInt("feed_cache_hours", 1);
        return i < 1 ? 1 : i;
    }

    /** The remote show limit of an ad placement (StarkPositionIdProp.getLimitFor), by default AdRecordPrefs.defaultCount. */
    public static int getAdShowLimit() {
        return SettingsStore.getInt("ad_show_limit", AdRecordPrefs.defaultCount);
    }

    /** Remote ad-free: on (1) lets AdFreeChecker answer ad-free without a billing lookup; off unless set. */
    public static boolean isAdFreeEnabled() {
        return SettingsStore.getInt("ad_free_enable", 0) == 1;
    }

    /** Whether the home feed asks for materials beside its templates; off unless the remote config turns it on. */
    public static boolean isMixedFeedEnabled() {
        return SettingsStore.getInt("mixed_feed_enabled", 0) == 1;
    }

    /** Whether saving a result may show the interstitial (SaveFlags.saveFlag); off unless set. */
    public static boolean getSavedFlag() {
        return SettingsStore.getInt("save_interstitial_flag", 0) == 1;
    }

    /** Whether choosing a template may show the interstitial (SaveFlags.selectTemplateFlag). */
    public static boolean getSelectFlag() {
        return SettingsStore.getInt("select_interstitial_flag", 0) == 1;
    }

    /** Face-API uses a new user starts with; below 1 gives the caller's default. */
    public static int resolveDefaultTimes(int i) {
        int i2 = SettingsStore.getInt("face_api_default_times", i);
        return i2 < 1 ? i : i2;
    }

    /** AI cut-outs one rewarded video unlocks; a value below 1 returns the caller's default. */
    public static int getUnlockTimes(int i) {
        int i2 = SettingsStore.getInt("cutout_unlock_times", i);
        return i2 < 1 ? i : i2;
    }

    /** Whether the cutout editor offers blending the cut-out with the background; on unless the remote config turns it off. */
    public static boolean isBlendEnabled() {
        return SettingsStore.getInt("cutout_blend_enabled", 1) == 1;
    }

    /** Whether a locked template may be previewed before it is unlocked; off unless the remote config turns it on. */
    public static boolean isUnlockPreviewEnabled() {
        return SettingsStore.getInt("cutout_unlock_preview_enabled", 0) == 1;
    }

    /** Whether a picked background's template is applied to the cut-out layer at once; on unless the remote config turns it off. */
    public static boolean isAutoApplyEnabled() {
        return SettingsStore.getInt("cutout_auto_apply_enabled", 1) == 1;
    }
}
