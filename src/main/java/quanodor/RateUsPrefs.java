/*
 * Static helpers over the "AceRateUs" SharedPreferences file in private mode, storing and reading
 * the rate-us counters, timestamps and flags that RateUsChecker consults. Getters return a fixed
 * default when a key is absent: 0, 0L or false. Writes go through apply(), which updates the
 * in-memory values at once and saves to disk in the background.
 */
package quanodor;

import android.content.Context;

public class RateUsPrefs {

    /**
     * 存储一个long类型的值到指定文件名的shareprefence中
     */
    public static void putLongInPrefs(Context context, String fileName, String key, long value) {
        // Unlike the other helpers, this one takes the file name, so a value can land outside
        // "AceRateUs" and then cannot be seen by the getters here.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    /**
     * 存储一个long类型的值到rateusshareprefence中
     */
    public static void putRateUsLong(Context context, String key, long value) {
        putLongInPrefs(context, "AceRateUs", key, value);
    }

    /**
     * 是否打开过RateUs
     */
    public static boolean hasOpenedRateUs(Context context) {
        return RateUsPrefs.getBoolPref(context, "l_g_r_has_o", false);
    }

    /**
     * 通过share保存showCount
     */
    public static void setShowCount(Context context, int count) {
        // Writes the same key that getShowCount reads, so the two must stay in step.
        context.getSharedPreferences("AceRateUs", Context.MODE_PRIVATE)
                .edit()
                .putInt("key_s_t_c_c", count)
                .apply();
    }

    /**
     * 从share中取showCount
     */
    public static int getShowCount(Context context) {
        return RateUsPrefs.getIntPref(context, "key_s_t_c_c", 0);
    }

    /**
     * 通过share保存promptCount
     */
    public static void setPromptCount(Context context, int count) {
        context.getSharedPreferences("AceRateUs", Context.MODE_PRIVATE)
                .edit()
                .putInt("key_s_t_p_c", count)
                .apply();
    }

    /**
     * 从share中取promptCount
     */
    public static int getPromptCount(Context context) {
        return RateUsPrefs.getIntPref(context, "key_s_t_p_c", 0);
    }

    /**
     * 获得上次点击消失的时间
     */
    public static long getLastDismissTime(Context context) {
        // A missing dismissal time reads as 0L, which RateUsChecker treats as long ago.
        return RateUsPrefs.getLongPref(context, "key_r_u_d_m", 0L);
    }

    /**
     * rateus消失的次数
     */
    public static int getDismissCount(Context context) {
        return getIntPref(context, "key_r_u_d_c", 0);
    }

    /**
     * 上次打开的版本号
     */
    public static int getLastVersion(Context context) {
        // This class has no dedicated setter for this key or for the dismiss and opened keys;
        // setIntPref and putRateUsLong accept any key.
        return getIntPref(context, "key_r_u_v_u", 0);
    }

    /**
     * 获取rateusshareprefence中的int值
     */
    public static int getIntPref(Context context, String key, int defaultValue) {
        // The stored type must match the getter: SharedPreferences throws ClassCastException when,
        // for example, an int key is read with getLong.
        return context.getSharedPreferences("AceRateUs", Context.MODE_PRIVATE)
                .getInt(key, defaultValue);
    }

    /**
     * 存int值到rateusshareprefence中
     */
    public static void setIntPref(Context context, String key, int value) {
        context.getSharedPreferences("AceRateUs", Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply();
    }

    /**
     * 获取rateusshareprefence中的long值
     */
    public static long getLongPref(Context context, String key, long defaultValue) {
        return context.getSharedPreferences("AceRateUs", Context.MODE_PRIVATE)
                .getLong(key, defaultValue);
    }

    /**
     * 获取rateusshareprefence中的boolean值
     */
    public static boolean getBoolPref(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences("AceRateUs", Context.MODE_PRIVATE)
                .getBoolean(key, defaultValue);
    }
}
