/*
 * Reads remote ad configuration through ConfigFieldMap.getInt, building keys from a placement id
 * or string plus a suffix. Most getters replace out-of-range values with their default and convert
 * seconds to milliseconds. The singleton is the source the other ad classes consult for switches,
 * intervals and native layout positions.
 */
package quanodor;

import android.text.TextUtils;

import com.belsaren.quanodor.free.pid.PickCloudAdProp;

public class PickAdConfig extends ConfigFieldMap {

    private static PickAdConfig instance;

    private PickAdConfig () {
        super(PickCloudAdProp.class, "PICK_U_NAD_");
    }

    public static PickAdConfig getInstance() {
        if(instance == null) {
            synchronized (PickAdConfig.class) {
                if(instance == null) {
                    instance = new PickAdConfig();
                }
            }
        }
        return instance;
    }

    public long getInterstitialGlobalInterval() {
        int time = getInt("INTERSTITIAL_GLOBAL_INTERVAL", 60);
        if (time < 0) {
            time = 60;
        }
        // Seconds to milliseconds: the default 60 gives 60000.
        return time * 1000;
    }

    // 是否开启
    public boolean isAdEnabled(int tag) {
        int defEnable = 0;
        if(tag == 38 || tag == 65) {
            defEnable = 0;
        } else {
            defEnable = 1;
        }
        // Any non-zero value counts as on. When nothing is set, ids 38 and 65 default to off and
        // every other id defaults to on.
        int adc = getInt(tag + "_ENABLE",defEnable);
        if (adc != 0) adc = 1;
        return adc == 1;
    }

    /** A slot named by its placement string: on unless configured off. */
    public boolean isAdEnabled(String placement) {
        return getInt(placement + "_ENABLE", 1) != 0;
    }

    /** isAdEnabled(String) under the name the photo editor calls. */
    public boolean isEnabled(String placement) {
        return isAdEnabled(placement);
    }

    // 首次展示的loading动画是否开启
    public boolean isFirstShowLoadingEnabled(int tag) {
        int adc = getInt(tag + "_FIRST_SHOW_LOADING_ENABLE",1);
        if (adc != 0) adc = 1;
        return adc == 1;
    }

    // 首次展示的loading动画等待时间(ms)
    public long getLoadingWaitingTime(int tag) {
        int adc = getInt(tag + "_LOADING_WAITING_TIME",2000);
        // Accepts 1000 to 10000 ms inclusive; a value such as 500 or 12000 falls back to 2000.
        if (adc < 1000 || adc > 10000) {
            adc = 2000;
        }
        return adc;
    }
    // 广告请求间隔
    public long getRequestInterval(int tag) {
        int interval = getInt(tag + "_REQUEST_INTERVAL",180);
        if (interval < 0) {
            interval = 180;
        }
        // 1000L widens to long before multiplying; the default 180 s becomes 180000 ms.
        return interval * 1000L;
    }
    // 广告点击安全期
    public long getSafetyPeriod(int tag) {
        int safetyPeriod = getInt(tag + "_SAFETY_PERIOD",3);
        if (safetyPeriod < 0) {
            safetyPeriod = 3;
        }
        return safetyPeriod * 1000L;
    }
    // 原生广告占位是否显示，默认开启
    public boolean isNativePlaceholderEnabled(int tag) {
        int def = 1;
        int adc =  getInt(tag + "_NATIVE_PLACE_HOLDER_ENABLE", def);
        if (adc < 0 || adc > 1) {
            adc = def;
        }
        return adc == 1;
    }
    // 原生bannner广告的刷新周期，为0时表示关闭
    public long getNativeBannerRefreshInterval(int tag) {
        int def = 0;
        if (tag == 31) {
            def = 10;
        }
        long interval = getInt(tag + "_NATIVE_BANNER_REFRESH_INTERVAL",def);
        // An explicit 0 turns refresh off before any clamping. Non-zero values under 9 fall back
        // to the default, so a stored 5 becomes 10000 ms for id 31 and 0, also off, for other ids.
        if (interval == 0) {
            return 0;
        }
        if (interval < 9) {
            interval = def;
        }
        if (interval >= Integer.MAX_VALUE) {
            interval = def;
        }
        return interval * 1000L;
    }

    // 原生广告点击区域类型，小于0时使用默认值
    public int getNativeBannerClickType(int tag,int def) {
        int type =  getInt(tag + "_NATIVE_BANNER_CLICK_TYPE", def);
        // Only negatives are reset here; ClickableViewsProvider enforces the upper bound of 4.
        if (type < 0) {
            type = def;
        }
        return type;
    }

    // 间隔第几个位置插一条广告(该值都是从1开始计算)
    public int getNativeIntervalParam(int tag) {
        int def;
        if(tag == 65) {
            def = 25;
        } else if (tag == 68) {
            def = 2;
        } else {
            def = 4;
        }
        int intervalParam =  getInt(tag + "_NATIVE_INTERVAL_PARAM", def);
        // Valid range is 1 to 999. The default depends on the id: 25 for 65, 2 for 68 and 4
        // otherwise, so a stored 0 on id 68 yields 2.
        if (intervalParam > 999 || intervalParam < 1) {
            intervalParam = def;
        }
        return intervalParam;
    }

    // 第一条广告插入位置
    public int getNativeStartParam(int tag) {
        int def;
        if(tag == 31 || tag == 65) {
            def = 15;
        } else {
            def = 4;
        }
        int nativeStartParam =  getInt(tag + "_NATIVE_START_PARAM", def);
        // Same 1 to 999 range; ids 31 and 65 default to position 15.
        if (nativeStartParam > 999 || nativeStartParam < 1) {
            nativeStartParam = def;
        }
        return nativeStartParam;
    }

    public boolean getRawValue(String key) {
        if (TextUtils.isEmpty(key))
            return false;

        // The key is upper-cased, so home and HOME read the same PRELOAD_HOME entry; only exactly
        // 1 returns true.
        int performance =  getInt("PRELOAD_" + key.toUpperCase(), 0);
        if (performance < 0 || performance > 1) {
            performance = 0;
        }
        return performance == 1;
    }

    public boolean isMainPagePreloadRewardAdEnabled() {
        int enable = getInt("MAIN_PAGE_PRELOAD_REWARD_AD_ENABLE", 0);
        // Only exactly 1 enables it; unset or out-of-range values mean off.
        if (enable < 0 || enable > 1) {
            enable = 0;
        }
        return enable == 1;
    }

}
