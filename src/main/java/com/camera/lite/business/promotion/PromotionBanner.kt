/*
 * Parses one promotion banner from a server JSON object, decides through isValid whether it may be
 * shown, and routes a tap through handleClick to a web page, deep link, app market or Instagram
 * profile depending on operationType. PromotionRequester builds these from each entry of the
 * response "list" and keeps only the valid ones. The same check runs again when cached JSON is
 * reparsed. createDefault builds a local placeholder without any JSON.
 */
package com.camera.lite.business.promotion

import android.content.Context
import android.text.TextUtils
import com.fennomex.camera.lite.business.InstagramHelper
import com.fennomex.camera.lite.business.MissionRegistry
import com.fennomex.camera.lite.AppHelper
import com.fennomex.camera.lite.business.R
import com.fennomex.camera.lite.utils.FileUtils2
import com.fennomex.camera.lite.utils.MarketUtils
import org.json.JSONObject
import quanodor.DeepLinkNavigator
import quanodor.WebLauncher
import java.io.Serializable

/**
 * 推广Banner数据
 */
class PromotionBanner(jsonObject: JSONObject?) : Serializable {

    /**
     * Passes null, so every JSON-derived field below starts as null, supportUgc as false and
     * backgroundColor as "#000000"; only createDefault uses it.
     */
    private constructor() : this(null)

    // ---------------------------------------------------------------- Fields

    val activityId: Int? = jsonObject?.optInt("bannerActivityId")
    var title: String? = jsonObject?.optString("title")
    var bannerUrl: String? = jsonObject?.optString("bannerUrl")
    val icon: String? = jsonObject?.optString("icon")
    private val language: String? = jsonObject?.optString("language")
    val description: String? = jsonObject?.optString("des")

    var operationType: Int? = jsonObject?.optInt("operationType")
    private val link: String? = jsonObject?.optString("link")
    var buttonText: String? = jsonObject?.optString("buttonText")
    private val publishStart: Long? = jsonObject?.optLong("publishStart")
    private val publishEnd: Long? = jsonObject?.optLong("publishEnd")

    /** supportUGC 为 2 时表示支持 */
    var supportUgc: Boolean = jsonObject?.optInt("supportUGC") == 2
    private val vipOnly: Int? = jsonObject?.optInt("vipOnly")
    /**
     * A missing "ratio" gives NaN from optDouble, not null, so callers must test for NaN.
     */
    val ratio: Float? = jsonObject?.optDouble("ratio")?.toFloat()

    /**
     * banner背景色，格式不合法时为 #000000
     */
    var backgroundColor: String = jsonObject?.optString("color")
        ?.takeIf { """^#[0-9a-fA-F]{6}$""".toRegex().matches(it) }
        ?: "#000000"

    // ---------------------------------------------------------------- Method

    fun isValid(): Boolean {
        // Rejects, in order: a null type (only the placeholder), a type outside 0..5, an empty
        // link, a banner outside its publish window, and a UGC banner when MissionRegistry has no
        // callback or the callback reports disabled.
        val type = operationType ?: return false
        if (type !in 0..5) {
            return false
        }
        if (TextUtils.isEmpty(link)) {
            return false
        }
        if (!isInPublishWindow()) {
            return false
        }
        return if (supportUgc) {
            MissionRegistry.callback?.isEnabled() ?: false
        } else {
            true
        }
    }

    /**
     * 是否在发布窗口内
     */
    private fun isInPublishWindow(): Boolean {
        // Bounds are compared with the current time divided by 1000, so they are epoch seconds.
        // With start 1000 and end 2000, a current time of 1500 s passes, while 999 s or 2001 s
        // fail. A JSON banner missing both fields reads 0 and 0 and fails the start >= end check.
        val start = publishStart
        val end = publishEnd

        if (start == null || end == null) {
            return true
        }
        if (start >= end) {
            return false
        }
        if (start > System.currentTimeMillis() / 1000) {
            return false
        }
        return end >= System.currentTimeMillis() / 1000
    }

    /**
     * 根据操作类型打开banner目标
     */
    fun handleClick(context: Context, fromSource: String) {
        // Types 3 and 4 pass isValid but do nothing here. For types 0 and 1, a null link becomes
        // an empty string.
        when (operationType) {
            0 -> WebLauncher.openLink(context, description, link ?: EMPTY)
            1 -> DeepLinkNavigator.navigate(link ?: EMPTY, context, fromSource)
            2 -> MarketUtils.openMarket(context, link)
            5 -> {
                // Nothing opens when no username can be extracted from the link.
                val userName = InstagramHelper.extractUsername(link)
                if (!TextUtils.isEmpty(userName)) {
                    InstagramHelper.openInstagramProfile(context, userName)
                }
            }
        }
    }

    // ---------------------------------------------------------------- Factories

    companion object {

        // ---------------------------------------------------------------- Private Constants

        private const val EMPTY = ""

        // ---------------------------------------------------------------- Public

        /**
         * 创建用于占位的banner
         */
        fun createDefault(): PromotionBanner {
            // The link stays null, so this placeholder fails isValid; its image is a drawable
            // resource URI.
            val banner = PromotionBanner()
            banner.apply {
                title = "Tutorial"
                bannerUrl = FileUtils2.getResourceUri(AppHelper.getAppContext(), R.drawable.a_logo_home_banner_bg).toString()
                buttonText = "Check Now"
                supportUgc = false
                operationType = 0
                backgroundColor = "#000000"
            }
            return banner
        }
    }

    // ---------------------------------------------------------------- Methods

    /**
     * ugc类型
     *
     * @return bool
     */
    fun isUgc(): Boolean = operationType == 2

    /** vipOnly 为 1 时只给会员看（首页 banner 对其他用户隐藏） */
    fun isVipOnly(): Boolean = vipOnly == 1
}
