/*
 * Typed accessors for per-unit ad settings, built on ConfigFieldMap with the constants of PickUNID
 * and the prefix "PICK_U_NAD_". Each method forms a name from the unit id and a suffix; unit 3
 * with "_ENABLE", for example, looks up the field PICK_U_NAD_3_ENABLE. It then range-checks the
 * int read from SettingsStore and substitutes a default.
 */
package quanodor;

import com.belsaren.quanodor.free.pid.PickUNID;

public class NadConfig extends ConfigFieldMap {

    private static NadConfig instance;

    private NadConfig() {
        super(PickUNID.class, "PICK_U_NAD_");
    }

    public static NadConfig getInstance() {
        if (instance == null) {
            synchronized (NadConfig.class) {
                if (instance == null) {
                    instance = new NadConfig();
                }
            }
        }
        return instance;
    }


    public String getStrategy(int unitID) {
        return getString(unitID + "_STRATEGY");
    }

    /**
     * Unit 4 defaults to disabled and every other unit to enabled; only a stored value of exactly
     * 1 counts as enabled.
     */
    public boolean isEnable(int unitId) {
        int defalut;
        if (unitId == 4) {
            defalut = 0;
        } else {
            defalut = 1;
        }
        return getInt(unitId + "_ENABLE", defalut) == 1;
    }
    public long getRequestInterval(int unitId) {
        int interval = getInt(unitId + "_REQUEST_INTERVAL", 0);
        // The setting is in seconds: 30 gives 30000 ms, while any negative value is replaced by
        // 1800 s, giving 1800000 ms.
        return (interval < 0 ? 1800 : interval) * 1000L;
    }

    public int getShowMaxNum(int unitId) {
        int showMaxNum = getInt(unitId + "_SHOW_MAX_NUM", 99);
        return showMaxNum < 0 ? 99 : showMaxNum;
    }

    public boolean isAdEnabled(int unitId) {
        int enable = getInt(unitId + "_ENABLE", 1);
        if (enable < 0 || enable > 1){
            enable = 1;
        }
        return enable == 1;
    }

    public long getRequestIntervalMs(int unitId) {
        long interval = getInt(unitId + "_REQUEST_INTERVAL", 0);
        // Unlike getRequestInterval, a negative or oversized value becomes 0 here rather than 1800
        // seconds.
        if (interval < 0 || interval > 999999) interval = 0;
        return interval * 1000L;
    }

    public int getGalleryStartLine(int unitId) {
        int startLine = getInt(unitId + "_GALLERY_START_LINE", 4);
        if (startLine > 999 || startLine < 1){
            return 4;
        }
        return startLine;

    }

    public int getGalleryIntervalLine(int unitId) {
        int intervalLine= getInt(unitId + "_GALLERY_INTERVAL_LINE", 8);
        if (intervalLine > 999 || intervalLine < 1){
            return 8;
        }
        return intervalLine;
    }


    /**
     * Unit 7 defaults to one ad per batch and other units to five; values below 1 fall back to
     * that default.
     */
    public int getBatchRequestSize(int unitId) {
        int defaultValue = 5;
        if (unitId == 7){
            defaultValue = 1;
        }
        int keyValue = getInt(unitId + "_BATCH_REQUEST_SIZE", defaultValue);
        if (keyValue < 1){
            return defaultValue;
        }
        return keyValue;
    }


    public boolean isBreakSplashEnable(int unitId) {
        int enable = getInt(unitId + "_BREAK_SPLASH_ENABLE", 1);
        if (enable < 0 || enable > 1){
            enable = 1;
        }
        return enable == 1;
    }
}
