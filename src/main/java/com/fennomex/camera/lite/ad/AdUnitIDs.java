/*
 * Named ad unit id strings, plus a few integer slot indexes, declared as constants so callers use
 * these names instead of writing the strings. They are compile-time constants, which lets
 * StarkPositionIdProp.getLimitFor use one as a switch case label.
 */
package com.fennomex.camera.lite.ad;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention drops uses of this annotation at compile time; the constants are still inlined
 * wherever they are referenced.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AdUnitIDs {


    /**
     * The letter case of each prefix is part of the value, and string comparison is
     * case-sensitive, so these must be used exactly as written.
     */
    String ID_RES_SAVE_DONE_REWARD_VIDEO_AD = "QuanoDor2_ResSave_Rewarded_Group";
    String ID_RES_SAVE_REWARD_VIDEO_AD = "QuanoDor2_ResSave_Rewarded";

    String ID_CUT_PAY_TEMPLATE_DETAIL_REWARD_VIDEO_AD = "QUANODOR2_TemplateUnlock_Reward_VC105";

    String ID_RES_STORY_SAVE_REMOVE_WATERMARK_REWARD_VIDEO_AD = "QUANODOR2_StoryUnMark_Reward_VC40";
    String ID_SUBSCRIBE_REWARD_VIDEO_AD = "QUANODOR2_1DayPremium_Reward_VC68";
    String ID_CREDIT_GROUP_DONE_REWARD_VIDEO_AD = "CCC-InApp-Group-RewVideoDone-0061";
    String ID_GIFT_PACK_DAY1_REWARD_VIDEO_AD = "QuanoDor2_GiftResDay1_Reward_VC111";
    String ID_GIFT_PACK_DAY2_REWARD_VIDEO_AD = "QuanoDor2_GiftResDay2_Reward_VC111";
    String ID_GIFT_PACK_DAY3_REWARD_VIDEO_AD = "QuanoDor2_GiftResDay3_Reward_VC111";
    String ID_HOME_SUBSCRIBE_AI_CUTOUT_REWARD_VIDEO_AD = "QUANODOR2_AICutStore_Reward_VC117";
    String ID_HOME_SUBSCRIBE_TEMPLATE_REWARD_VIDEO_AD = "QUANODOR2_TemplateUnlockStore_Reward_VC117";
    /**
     * StarkPositionIdProp.getLimitFor gives this unit a fixed limit of 20; every other unit uses
     * the remote limit.
     */
    String ID_HOME_SUBSCRIBE_EXPERIENCE_REWARD_VIDEO_AD = "QUANODOR2_1DayPremiumStore_Reward_VC117";
    String ID_RES_STORY_UNLOCK_REWARD_VIDEO_AD = "QUANODOR2_StoryPayTemplate_Reward_VC40";
    String ID_RES_AI_CUT_REWARD_VIDEO_AD = "QUANODOR2_AICut_Reward_VC46";
    String ID_CUT_PAY_TEMPLATE_REWARD_VIDEO_AD = "QUANODOR2_CutPayTemplate_Reward_VC46";

    /**
     * Cache pool units for native banners, interstitials and native ads; all the strings in this
     * type are distinct, so each name addresses its own unit.
     */
    String ID_CACHE_POOL_250_NATIVE_BANNER = "QUANODOR2_Group_HomeTop_NativeBanner_250_VC57";
    String ID_CACHE_POOL_50_NATIVE_BANNER = "QUANODOR2_Group_NativeBanner_50_VC57";
    String ID_CACHE_POOL_FEEDS_NATIVE_BANNER = "QUANODOR2_Group_Feeds_NativeBanner_VC57";
    String ID_CACHE_POOL_FEEDS_TOP_NATIVE_BANNER = "QUANODOR2_Group_FeedsTop_NativeBanner_VC57";
    String ID_CACHE_POOL_FUNCTION_BACK_INTERSTITIAL = "QUANODOR2_Group_FuctionBack_Inter_VC57";
    String ID_CACHE_POOL_FUNCTION_DOWN_INTERSTITIAL = "QUANODOR2_Group_FuctionDown_Inter_VC57";
    String ID_CACHE_POOL_HOME_FEEDS_NATIVE = "QUANODOR2_Group_HomeFeeds_Native_VC57";
    String ID_CACHE_POOL_HOME_FEEDS_TOP_NATIVE = "QUANODOR2_HomeFeedsTop_Native_VC57";
    /**
     * Differs from ID_ACECAM_REWARD_VIDEO_FILL_NATIVE_INTERS only by the Group_ part, so the two
     * are easy to mix up.
     */
    String ID_CACHE_POOL_REWARD_VIDEO_FILL_INTERSTITIAL = "QUANODOR2_Group_RewardBackup_Inter_VC49";
    /**
     * Each INDEX_ constant sits next to the ID_ constant of the same name; the four index values
     * 24, 7, 3 and 4 are all different.
     */
    int INDEX_ACECAM_REWARD_VIDEO_FILL_NATIVE_INTERS = 24;
    String ID_ACECAM_REWARD_VIDEO_FILL_NATIVE_INTERS = "QUANODOR2_RewardBackup_Inter_VC49";
    String ID_GROW_OLD_REWARD_VIDEO_AD = "QUANODOR2_GROW_OLD_Reward_VC8";

    int INDEX_GALLERY_DETAIL_FLOW_NATIVE = 7;
    String ID_GALLERY_DETAIL_FLOW_NATIVE = "QUANODOR2_AlbumDetailFeeds_Native_0007";


    /**
     * Cut pool units grouped by price and placement; the numeric endings are part of each value,
     * not indexes.
     */
    String ID_CACHE_POOL_CUT_LOW_PRICE_NATIVE_0001 = "QUANODOR2_Group_LowFrequency_Native_003";
    String ID_CACHE_POOL_CUT_HIGH_PRICE_NATIVE_0001 = "QUANODOR2_Group_HomePage_Native_001";
    String ID_CACHE_POOL_CUT_HIGH_PRICE_NATIVE_0002 = "QUANODOR2_Group_HighFrequency_Banner_006";
    String ID_CACHE_POOL_CUT_HIGH_PRICE_INTERSTITIAL_0001 = "QUANODOR2_Group_FunctionDone_Interstitial_007";
    String ID_CACHE_POOL_CUT_INFORMATION_FLOW_HIGH_PRICE_NATIVE = "QUANODOR2_Group_PhotoAlbumFeeds_Native_004";
    String ID_CACHE_POOL_CUT_ID_PHOTO_FLOW_NATIVE = "QUANODOR2_Group_PhotoOptimization_Native_011";
    String ID_CACHE_POOL_CUT_ID_HOME_FLOW_NATIVE = "QUANODOR2_Group_HomePageFeeds_Native_005";
    String ID_CACHE_POOL_CUT_ID_PHOTO_FUNCTION_CLICK_INTERSTITIAL = "QUANODOR2_Group_FunctionClick_Interstitial_012";

    int INDEX_ACECAM_MALLDOWNLOAD_INTERS = 3;
    String ID_ACECAM_MALLDOWNLOAD_INTERS = "QUANODOR2_MallDownLoad_Native_0003";

    int INDEX_ACECAM_PHOTOS_PREVIEW = 4;
    String ID_ACECAM_PHOTOS_PREVIEW = "QUANODOR2_PhotoDetails_Native_0004";

}
