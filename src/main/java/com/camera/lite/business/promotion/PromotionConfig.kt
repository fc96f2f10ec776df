/*
 * Reads promotion settings from the "camera_promotion.prop" settings group and supplies defaults
 * when a key is absent. Every property is a getter, so each access reads the store again and a
 * changed value applies on the next read. PromotionManager uses requestUrl both for the request
 * and for the cache key, and uses requestInterval, in minutes, to throttle refreshes.
 */
package com.camera.lite.business.promotion

import quanodor.ApiConfig
import defPackage.SettingsStore

object PromotionConfig {

    private const val GROUP_NAME = "camera_promotion.prop"

    /**
     * 获取base url
     */
    private val baseUrl: String
        get() = ApiConfig.getBaseUrl()

    /**
     * 获取配置参数
     */
    private val promotionPath: String
        get() = SettingsStore.getStringByGroup(GROUP_NAME, "path.ace.promotion.info", "ace/getBannerInfo")!!

    /**
     * 获取 url 地址
     */
    val requestUrl: String
        get() = baseUrl + promotionPath

    /**
     * 获取 request_interval_time 时间间隔
     */
    val requestInterval: Int
        get() = SettingsStore.getIntByGroup(GROUP_NAME, "request_interval_time", 60)

    /**
     * 获取banner最小显示时间间隔
     */
    val displayInterval: Int
        get() = SettingsStore.getIntByGroup(GROUP_NAME, "d_min_display_interval_time", 60)

    /**
     * 获取banner最大展示次数
     */
    val maxDisplayCount: Int
        get() = SettingsStore.getIntByGroup(GROUP_NAME, "d_max_display_count", 1)

    /**
     * d_cover_show 为 1 时启用
     */
    val isCoverShow: Boolean
        get() = SettingsStore.getIntByGroup(GROUP_NAME, "d_cover_show", 0) == 1

    /**
     * 获取 feed_start_param，超出 1..20 时取 3
     */
    val feedStartParam: Int
        get() {
            val result = SettingsStore.getIntByGroup(GROUP_NAME, "feed_start_param", 3)
            // Values outside 1..20 fall back to the default: 0 or 25 give 3, while 7 stays 7.
            return if (result < 1 || result > 20) 3 else result
        }

    /**
     * 获取 feed_interval_param，超出 1..20 时取 5
     */
    val feedIntervalParam: Int
        get() {
            val result = SettingsStore.getIntByGroup(GROUP_NAME, "feed_interval_param", 5)
            // Same clamp as feedStartParam: 21 yields 5.
            return if (result < 1 || result > 20) 5 else result
        }

    /**
     * 获取 feed_max_display_count，超出 1..99 时取 2
     */
    val feedMaxDisplayCount: Int
        get() {
            val result = SettingsStore.getIntByGroup(GROUP_NAME, "feed_max_display_count", 2)
            // A configured 150 exceeds 99 and yields 2.
            return if (result < 1 || result > 99) 2 else result
        }

}
