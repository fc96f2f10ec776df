/*
 * Keeps one lazily built instance and turns raw settings into the values the splash screen uses.
 */
package com.belsaren.quanodor.free.activity;

import android.content.Context;

import quanodor.BaseConfig;

/**
 * 启动页广告配置，读取 splash_ads_config.prop
 */
public class SplashAdConfig extends BaseConfig {
    private volatile static SplashAdConfig instance = null;

    private SplashAdConfig(Context context) {
        super(context, "splash_ads_config.prop");
    }

    /**
     * Double-checked locking on the volatile field builds the instance once; it keeps the
     * application context, and later context arguments are ignored.
     */
    public static SplashAdConfig getInstance(Context context) {
        if (null == instance) {
            synchronized (SplashAdConfig.class) {
                if (null == instance) {
                    instance = new SplashAdConfig(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getSplashPositionId() {
        return getString("splash_ad_position_id", "");
    }

    public String getSplashStrategy() {
        return getString("splash_ad_strategy", "");
    }

    /**
     * Converts seconds to milliseconds; values below 1 fall back to 3, so 0 gives 3000 and 2 gives
     * 2000.
     */
    public long getRequestTimeoutMillis() {
        int timeout = getInt("splash_ad_request_timeout", 3);
        if (timeout < 1) {
            timeout = 3;
        }
        return 1000L * timeout;
    }

    /**
     * Any nonzero value enables the splash ad.
     */
    public boolean isSplashEnabled() {
        int enabled = getInt("splash_enable", 0);
        return enabled != 0;
    }
}
