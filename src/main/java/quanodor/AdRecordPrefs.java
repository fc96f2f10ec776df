/*
 * Stores ad display bookkeeping in the private SharedPreferences file "ad_record": timestamps
 * under fixed or caller-chosen keys, per-day counters, and a clamped session counter. Daily
 * counters are saved as the string "timestampMillis,count" and are trusted only when
 * DateCompareUtil.isSameDay puts the saved timestamp on the same calendar day as now. Otherwise
 * they read back as 0 and restart at 1 on the next increment. Writes use apply(), so the in-memory
 * value changes at once and the disk write happens later.
 */
package quanodor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Description：广告记录
 **/
public class AdRecordPrefs {
    /**
     * Upper bound for the session counter; getSessionNum and addSessionNum clamp to the range 0 to
     * maxShowCount. It is a mutable static, so changing it changes the clamp for every later call.
     */
    public static int maxShowCount = 100;
    public static int defaultCount = 20;
    /**
     * Key names for entries in the ad_record file.
     */
    public static String keyRecordTime = "_k_a_r_l_t";
    public static String keyShowCount = "_k_a_d_c";
    public static String keyDailyRecord = "_k_a_d_l_t";
    public static String keyHashMap = "h_m_a_p_l_i_i_p";

    public static String keyLastTime = "_k_i_a_d_l_t";
    public static String keyHistoryTime = "_k_e_2_h_i_a_d_l_t";

    /**
     * Returns defVal when the key has never been written.
     */
    public static long readLong(Context context, String key, long defVal) {
        SharedPreferences prefers = context.getSharedPreferences("ad_record", Context.MODE_PRIVATE);
        return prefers.getLong(key, defVal);
    }

    public static void saveCurrentTime(Context context, String key) {
        long current = System.currentTimeMillis();
        SharedPreferences prefers = context.getSharedPreferences("ad_record", Context.MODE_PRIVATE);
        prefers.edit().putLong(key, current).apply();
    }

    /**
     * 保存上一次广告的时间
     */
    public static void saveLastTime(Context context) {
        // Same effect as saveCurrentTime(context, keyLastTime).
        long current = System.currentTimeMillis();
        SharedPreferences prefers = context.getSharedPreferences("ad_record", Context.MODE_PRIVATE);
        prefers.edit().putLong(keyLastTime, current).apply();
    }

    /**
     * 获取上一次广告的时间
     */
    public static long getLastTime(Context context) {
        SharedPreferences prefers = context.getSharedPreferences("ad_record", Context.MODE_PRIVATE);
        // A result of 0 means no ad time has been saved yet.
        return prefers.getLong(keyLastTime, 0);
    }

    public static long getHistoryTime(Context context) {
        SharedPreferences prefers = context.getSharedPreferences("ad_record", Context.MODE_PRIVATE);
        return prefers.getLong(keyHistoryTime, 0);
    }

    public static String readString(Context context, String key) {
        SharedPreferences prefers = context.getSharedPreferences("ad_record", Context.MODE_PRIVATE);
        return prefers.getString(key, null);
    }

    /**
     * Returns the stored count only if the value has exactly two comma-separated parts and its
     * timestamp falls on today. A missing value, wrong shape, earlier day or non-numeric count all
     * give 0. Example: "t,3" with t from earlier today gives 3; with t from yesterday it gives 0.
     */
    public static int getDailyCount(Context context, String key) {
        String dailyCount = readString(context, key);
        if (TextUtils.isEmpty(dailyCount)) {
            return 0;
        }
        String[] split = dailyCount.split(",");
        if (split.length != 2) {
            return 0;
        }
        boolean sameDay = DateCompareUtil.isSameDay(Long.parseLong(split[0]), System.currentTimeMillis());
        if (!sameDay) {
            return 0;
        } else {
            try {
                return Integer.parseInt(split[1]);
            } catch (NumberFormatException nfe) {
                return 0;
            }
        }
    }

    public static int getSessionNum(Context context) {
        // Read through SpHelper from the same ad_record file under "k_s_e_n". A stored value out
        // of range, such as 150 or -2, is reported as 100 or 0.
        int ret = SpHelper.getInt("ad_record", context, "k_s_e_n", 0);
        if (ret > maxShowCount) {
            ret = maxShowCount;
        }
        if (ret < 0) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Adds num, which may be negative, to the clamped current value and stores the result clamped
     * again: stored 98 plus 5 saves 100, and stored 3 plus -10 saves 0.
     */
    public static void addSessionNum(Context context, int num) {
        int ret = getSessionNum(context);
        ret += num;
        if (ret < 0) {
            ret = 0;
        }
        ret = ret > maxShowCount ? maxShowCount : ret;
        SpHelper.putInt("ad_record", context, "k_s_e_n", ret);
    }

    /**
     * Bumps today's counter under sessionNumKey, then stores the current time under lastTimeKey;
     * the two writes are separate apply() calls.
     */
    public static void recordShow(Context context, String sessionNumKey, String lastTimeKey) {
        long current = System.currentTimeMillis();
        SharedPreferences prefers = context.getSharedPreferences("ad_record", Context.MODE_PRIVATE);
        incrementCount(context, sessionNumKey);
        prefers.edit().putLong(lastTimeKey, current).apply();
    }

    /**
     * Starts from 0 and adopts the stored count only when the saved timestamp is today. An
     * unparsable timestamp is left as 0, which is not today, so the count restarts. The new value
     * always carries the current time: "t,3" from today becomes "now,4", and any older or
     * malformed value becomes "now,1".
     */
    public static void incrementCount(Context context, String key) {
        long current = System.currentTimeMillis();
        int count = 0;
        SharedPreferences prefers = context.getSharedPreferences("ad_record", Context.MODE_PRIVATE);
        String ret = prefers.getString(key, null);
        if (!TextUtils.isEmpty(ret)) {
            String[] split = ret.split(",");
            if (split.length == 2) {
                long daily = 0;
                try {
                    daily = Long.parseLong(split[0]);
                } catch (NumberFormatException nfe) {

                }
                if (DateCompareUtil.isSameDay(current, daily)) {
                    count = Integer.parseInt(split[1]);
                }
            }
        }
        prefers.edit().putString(key, current + "," + (count + 1)).apply();
    }
}
