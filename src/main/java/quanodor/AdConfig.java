/*
 * Maps the app's ad slot names to configured platform placement ids and to per-slot strategy
 * strings. A single process-wide instance is built on the application context, with
 * "hulk_ads_config.prop" handed to BaseConfig. Both lookups send each slot through a string switch
 * to a property key passed to getProperty. Several slot names share one key, so they always
 * resolve to the same value, and a slot name outside the switch yields an empty string.
 */
package quanodor;

import android.content.Context;
import android.text.TextUtils;

/**
 * An adapter which provides relationships between ad id and builtin ad id.
 */

public class AdConfig extends BaseConfig implements AdConfigSource {
    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully built instance that
     * another thread published.
     */
    private static volatile AdConfig instance;

    private AdConfig(Context context) {
        super(context, "hulk_ads_config.prop");
    }

    /**
     * Double-checked locking: the unlocked check keeps later calls cheap, and the locked re-check
     * stops two racing first callers from building two instances. Only the first caller's context
     * is used; contexts passed afterwards are ignored.
     */
    public static AdConfig getInstance(Context context) {
        if (AdConfig.instance == null) {
            synchronized (AdConfig.class) {
                if (AdConfig.instance == null) {
                    // The application context is stored instead of the caller's, so a singleton
                    // that outlives an Activity does not keep that Activity reachable.
                    AdConfig.instance = new AdConfig(context.getApplicationContext());
                }
            }
        }

        return AdConfig.instance;
    }

    @Override
    public String getTag() {
        return "356014";
    }

    /**
     * 根据不同的adid替换为不同渠道的平台id
     *
     * @param adId 广告位ID
     * @return 平台ID或者空
     */
    @Override
    public String getAdId(String adId) {
        // Null or empty input returns an empty string before the switch, which would otherwise
        // throw NullPointerException on a null string.
        if (TextUtils.isEmpty(adId)) {
            return "";
        }
        // Stays empty for any slot name not listed below, so callers must treat an empty result as
        // no placement.
        String ret = "";
        switch (adId) {
            // The top and non-top collage feed slots share one key, so setting
            // collage_feed_native_ad_pid changes both; the second argument is passed as the
            // default value.
            case "QUANODOR2_CollageFeedsTop_NativeBanner_250_VC57":
            case "QUANODOR2_CollageFeeds_NativeBanner_250_VC57":
                ret = getProperty("collage_feed_native_ad_pid", "1140012910");
                break;
            case "QUANODOR2_CollageFuctionDown_Inter_VC57":
                ret = getProperty("collage_done_inter_ad_pid", "1140012935");
                break;
            case "QUANODOR2_EditFeeds_NativeBanner_250_VC57":
            case "QUANODOR2_EditFeedsTop_NativeBanner_250_VC57":
                ret = getProperty("gallery_feed_native_ad_pid", "1140012910");
                break;
            case "QUANODOR2_EditFuctionDown_Inter_VC57":
                ret = getProperty("edit_done_inter_ad_pid", "1140012935");
                break;
            case "QUANODOR2_CutFuctionDown_Inter_VC57":
                ret = getProperty("cutedit_done_inter_ad_pid", "1140012935");
                break;
            case "QUANODOR2_LibraryFeedsTop_NativeBanner_250_VC57":
                ret = getProperty("library_feed_top_native_ad_pid", "1140012912");
                break;
            case "QUANODOR2_LibraryFeeds_NativeBanner_250_VC57":
                ret = getProperty("library_feed_other_native_ad_pid", "1140012912");
                break;
            case "QUANODOR2_DetailsFeedsTop_NativeBanner_250_VC57":
                ret = getProperty("library_detail_native_ad_pid", "1140012912");
                break;
            // Four slots (home feed top and other, plus result top and feeds) all read
            // home_feed_native_ad_pid, so one property controls them together.
            case "QUANODOR2_HomeFeeds_Native_VC57":
            case "QUANODOR2_HomeFeedsTop_Native_VC57":
            case "QUANODOR2_ResultTop_Native_VC92":
            case "QUANODOR2_ResultFeeds_Native_VC92":
                ret = getProperty("home_feed_native_ad_pid", "1140012912");
                break;
            case "QUANODOR2_TemplateDetails_NativeBanner_250_VC104":
                ret = getProperty("template_detail_native_ad_pid", "1140012939");
                break;
            case "QUANODOR2_TemplateFeeds_Native_VC110":
                ret = getProperty("home_template_feed_other_native_ad_pid", "1140012933");
                break;
            case "QUANODOR2_TemplateFeedsTop_Native_VC110":
                ret = getProperty("home_template_feed_top_native_ad_pid", "1140012914");
                break;
            case "QUANODOR2_Result_NativeBanner_50_VC92":
                // This slot alone has an empty default, so unless the property is set it returns
                // an empty id, just like an unknown slot.
                ret = getProperty("compete_banner_ad_pid", "");
                break;
            case "QUANODOR2_ResultRemoveDialog_NativeBanner_50_VC88":
                ret = getProperty("compete_remove_water_mark_dialog_banner_ad_pid", "1140012921");
                break;
            case "QUANODOR2_CutPayTemplate_Reward_VC46":
                ret = getProperty("cut_play_rewarded_ad_pid", "1140012916");
                break;
            // Matching is case-sensitive, so this mixed-case name must be passed exactly as
            // written; an all-caps spelling would fall through to default.
            case "QuanoDor2_ResSave_Rewarded":
                ret = getProperty("ressave_rewarded_ad_pid", "1140012918");
                break;
            case "QUANODOR2_AICut_Reward_VC46":
                ret = getProperty("res_ai_cut_rewarded_ad_pid", "1140012938");
                break;
            case "QUANODOR2_GROW_OLD_Reward_VC8":
                ret = getProperty("bbpt_grow_old_play_rewarded_ad_pid", "1140013030");
                break;
            // The CN_ slots follow a different naming pattern but resolve the same way.
            case "CN_Gallery_Native_Flow_0000":
                ret = getProperty("gallery_native_flow_ad_pid", "1140012913");
                break;
            case "CN_Clean_Trash_Banner_0001":
                ret = getProperty("clean_trash_banner_ad_pid", "1140012919");
                break;
            case "CN_Clean_Trash_Interstitial_0002":
                ret = getProperty("clean_trash_interstitial_ad_pid", "1140012920");
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * 根据广告位ID读取配置的广告策略
     *
     * @param adId 广告位ID
     * @return 广告策略或者空
     */
    @Override
    public String getFallbackAdId(String adId) {
        // Returns the strategy string for a slot, using the same slot grouping as getAdId but with
        // an empty default for every key, so an unset strategy and an unknown slot both give an
        // empty string. There is no empty check before the switch, so a null adId throws
        // NullPointerException here.
        String ret = "";
        switch (adId) {
            case "QUANODOR2_CollageFeedsTop_NativeBanner_250_VC57":
            case "QUANODOR2_CollageFeeds_NativeBanner_250_VC57":
                ret = getProperty("collage_feed_native_ad_strategy", "");
                break;
            case "QUANODOR2_CollageFuctionDown_Inter_VC57":
                ret = getProperty("collage_done_inter_ad_strategy", "");
                break;
            case "QUANODOR2_EditFeeds_NativeBanner_250_VC57":
            case "QUANODOR2_EditFeedsTop_NativeBanner_250_VC57":
                ret = getProperty("gallery_feed_native_ad_strategy", "");
                break;
            case "QUANODOR2_EditFuctionDown_Inter_VC57":
                ret = getProperty("edit_done_inter_ad_strategy", "");
                break;
            case "QUANODOR2_CutFuctionDown_Inter_VC57":
                ret = getProperty("cutedit_done_inter_ad_strategy", "");
                break;
            case "QUANODOR2_LibraryFeedsTop_NativeBanner_250_VC57":
                ret = getProperty("library_feed_top_native_ad_strategy", "");
                break;
            case "QUANODOR2_LibraryFeeds_NativeBanner_250_VC57":
                ret = getProperty("library_feed_other_native_ad_strategy", "");
                break;
            case "QUANODOR2_DetailsFeedsTop_NativeBanner_250_VC57":
                ret = getProperty("library_detail_native_ad_strategy", "");
                break;
            case "QUANODOR2_HomeFeeds_Native_VC57":
            case "QUANODOR2_HomeFeedsTop_Native_VC57":
            case "QUANODOR2_ResultTop_Native_VC92":
            case "QUANODOR2_ResultFeeds_Native_VC92":
                // The grouping mirrors getAdId: these four slots share
                // home_feed_native_ad_strategy.
                ret = getProperty("home_feed_native_ad_strategy", "");
                break;
            case "QUANODOR2_TemplateDetails_NativeBanner_250_VC104":
                ret = getProperty("template_detail_native_ad_strategy", "");
                break;
            case "QUANODOR2_TemplateFeeds_Native_VC110":
                ret = getProperty("home_template_feed_other_native_ad_strategy", "");
                break;
            case "QUANODOR2_TemplateFeedsTop_Native_VC110":
                ret = getProperty("home_template_feed_top_native_ad_strategy", "");
                break;
            case "QUANODOR2_Result_NativeBanner_50_VC92":
                ret = getProperty("compete_banner_ad_strategy", "");
                break;
            case "QUANODOR2_ResultRemoveDialog_NativeBanner_50_VC88":
                ret = getProperty("compete_remove_water_mark_dialog__banner_ad_strategy", "");
                break;
            case "QUANODOR2_CutPayTemplate_Reward_VC46":
                ret = getProperty("cut_play_rewarded_ad_strategy", "");
                break;
            case "QuanoDor2_ResSave_Rewarded":
                ret = getProperty("ressave_rewarded_ad_strategy", "");
                break;
            case "QUANODOR2_AICut_Reward_VC46":
                ret = getProperty("res_ai_cut_rewarded_ad_strategy", "");
                break;
            case "QUANODOR2_GROW_OLD_Reward_VC8":
                ret = getProperty("bbpt_grow_old_play_rewarded_ad_strategy", "");
                break;
            case "CN_Gallery_Native_Flow_0000":
                ret = getProperty("gallery_native_flow_ad_strategy", "");
                break;
            case "CN_Clean_Trash_Banner_0001":
                ret = getProperty("clean_trash_banner_ad_strategy", "");
                break;
            case "CN_Clean_Trash_Interstitial_0002":
                ret = getProperty("clean_trash_interstitial_ad_strategy", "");
                break;
            default:
                break;
        }
        return ret;
    }

}
