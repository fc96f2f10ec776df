/*
 * A singleton configuration object built on BaseConfig with the file name ad_control_id.prop, plus
 * lookups for ad show limits and position ids. getInstance creates it once with double-checked
 * locking; later calls return the same object whatever context they pass. getLimitFor is static
 * and needs no instance. getPositionId reads from AdConfigProvider, not from this object's own
 * file.
 */
package com.fennomex.camera.lite.ad;

import android.content.Context;

import quanodor.AdConfigProvider;
import quanodor.BaseConfig;
import quanodor.RemoteConfig;

public class StarkPositionIdProp extends BaseConfig {


    /**
     * volatile lets threads that read the field outside the lock see a fully constructed object.
     */
    private static volatile StarkPositionIdProp instance;

    private StarkPositionIdProp(Context context) {
        super(context, "ad_control_id.prop");
    }

    public static StarkPositionIdProp getInstance(Context context) {
        if (instance == null) {
            synchronized (StarkPositionIdProp.class) {
                if (instance == null) {
                    // Only the application context reaches the BaseConfig constructor, never the
                    // caller's own context.
                    instance = new StarkPositionIdProp(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static int getLimitFor(String key) {
        // A switch on a String throws NullPointerException for a null key. Only the home subscribe
        // experience reward unit gets the fixed limit 20; every other key, unknown ones included,
        // gets the remote show limit.
        switch (key) {
            case AdUnitIDs.ID_HOME_SUBSCRIBE_EXPERIENCE_REWARD_VIDEO_AD:
                return 20;
            default:
                return RemoteConfig.getAdShowLimit();
        }
    }


    public String getPositionId(@KEY String key) {
        return AdConfigProvider.getInstance().getAdId(key);
    }

    /**
     * Key strings for position id entries; every value here is distinct, so each constant
     * addresses its own entry.
     */
    public @interface KEY {
        String ID_CACHE_SAVE_RES_REWARD_VIDEO_PID = "id.ca.sa.re.re.vi.pos";
        String ID_CACHE_SAVE_RES_REWARD_DETAIL_VIDEO_PID = "id.ca.sa.re.re.de.vi.pos";
        String ID_CACHE_BACKUP_REWARD_VIDEO_PID = "id.ca.bak.r.v.pos";
        String POS_ID_TEST = "test";
        String ID_CACHE_POOL_CUT_HIGH_PRICE_REWARD_PID = "id.ca.po.c.h.p.r.pos";
        String ID_CACHE_POOL_CUT_LOW_PRICE_NATIVE_PID = "id.ca.po.c.l.p.n.pos";
        String ID_CACHE_POOL_CUT_HIGH_PRICE_NATIVE_PID = "id.ca.po.c.h.p.n.pos";
        String ID_CACHE_POOL_CUT_HIGH_PRICE_NATIVE_PID_TWO = "id.ca.po.c.h.p.n.pos.t";
        String ID_CACHE_POOL_CUT_HIGH_PRICE_PAGE_DONE_NATIVE_PID = "id.ca.po.c.h.p.n.p.d.pos";
        String ID_CACHE_POOL_CUT_FUNCTION_CLICK_INTERSTITIAL_PID = "id.ca.po.c.f.c.i.pos";
        String ID_CACHE_POOL_CUT_HIGH_PRICE_INTERSTITIAL_PID = "id.ca.po.c.h.p.i.pos";
        String ID_CACHE_POOL_CUT_INFORMATION_FLOW_HIGH_PRICE_NATIVE_PID = "id.ca.po.c.i.f.h.n.pos";
        String ID_CACHE_POOL_CUT_HOME_FLOW_HIGH_PRICE_NATIVE_PID = "id.ca.po.c.h.f.h.n.pos";
        String ID_CACHE_POOL_CUT_PHOTO_FLOW_FIRST_HIGH_PRICE_NATIVE_PID = "id.ca.po.c.f.f.f.h.n.pos";
        String ID_CACHE_POOL_250_NATIVE_BANNER_PID = "id.ca.po.250.nb.pos";
        String ID_CACHE_POOL_50_NATIVE_BANNER_PID = "id.ca.po.50.nb.pos";
        String ID_CACHE_POOL_FEEDS_NATIVE_BANNER_PID = "id.ca.po.f.nb.pos";
        String ID_CACHE_POOL_FEEDS_TOP_NATIVE_BANNER_PID = "id.ca.po.f.t.nb.pos";
        String ID_CACHE_POOL_FUNCTION_BACK_INTERSTITIAL_PID = "id.ca.po.f.b.i.pos";
        String ID_CACHE_POOL_FUNCTION_DOWN_INTERSTITIAL_PID = "id.ca.po.f.d.i.pos";
        String ID_CACHE_POOL_HOME_FEEDS_NATIVE_PID = "id.ca.po.h.f.n.pos";
        String ID_CACHE_POOL_HOME_FEEDS_TOP_NATIVE_PID = "id.ca.po.h.f.t.n.pos";
        String ID_GIFT_PACK_DAY1_REWARD_VIDEO_PID = "id.gi.pa.da1.re.vi.pos";
        String ID_GIFT_PACK_DAY2_REWARD_VIDEO_PID = "id.gi.pa.da2.re.re.vi.pos";
        String ID_GIFT_PACK_DAY3_REWARD_VIDEO_PID = "id.gi.pa.da3.re.re.vi.pos";
        String ID_HOME_SUBSCRIBE_EXPERIENCE_REWARD_VIDEO_PID = "id.ho.su.ex.re.vi.pos";
        String ID_HOME_SUBSCRIBE_TEMPLATE_REWARD_VIDEO_PID = "id.ho.su.tem.re.vi.pos";
        String ID_HOME_SUBSCRIBE_AI_CUTOUT_REWARD_VIDEO_PID = "id.ho.su.ai.cu.re.vi.pos";
    }

}
