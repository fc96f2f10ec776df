/*
 * Tracks a gift pack that runs over days counted from the first call to getDayIndex, which stores
 * the current time; later calls turn the elapsed time into a day index. That index selects a day
 * key and a per-day opened flag, and together they decide whether the pack should show. isEnabled
 * returns false, so shouldShowGiftPack also returns false for every context. The mode and day
 * images come from V5PublicIDHelper, while the first-day time, the opened flags and the receive
 * count persist in sp_gift_pack.
 */
package com.fennomex.camera.lite.utils

import android.content.Context
import quanodor.isPrimaryFlagEnabled
import quanodor.SpHelper
import quanodor.TimeHelper
import quanodor.V5PublicIDHelper

object GiftPackHelper {
    enum class GiftPackMode {
        MODE_FIRST,
        MODE_BACK
    }

    /**
     * Read once when the object is initialized, so later changes to the helper's value are not
     * seen here.
     */
    private val modeConfig: Int = V5PublicIDHelper.getGiftPackMode()

    val giftPackImgDay1: String
        get() = V5PublicIDHelper.getGiftPackIMGDay1()
    val giftPackImgDay2: String
        get() = V5PublicIDHelper.getGiftPackIMGDay2()
    val giftPackImgDay3: String
        get() = V5PublicIDHelper.getGiftPackIMGDay3()

    // The gift pack is switched off for every context.
    fun isEnabled(context: Context): Boolean {
        return false
    }

    val mode: GiftPackMode
        get() = when (modeConfig) {
            0 -> GiftPackMode.MODE_FIRST
            1 -> GiftPackMode.MODE_BACK
            else -> GiftPackMode.MODE_BACK
        }

    /**
     * The first call stores now and returns 0; if the clock is earlier than the stored time, the
     * result is also 0.
     */
    fun getDayIndex(context: Context): Int {
        val appContext = context.applicationContext
        val firstDayMills = SpHelper.getLong("sp_gift_pack", appContext, "key_first_day_mills", 0L)
        if (firstDayMills == 0L) {
            SpHelper.putLong("sp_gift_pack", appContext, "key_first_day_mills", System.currentTimeMillis())
        } else if (System.currentTimeMillis() >= firstDayMills) {
            return TimeHelper.daysBetween(System.currentTimeMillis(), firstDayMills).toInt()
        }
        return 0
    }

    fun getDayKey(context: Context): String {
        // Indexes 0 to 2 map to day_1 to day_3; any later index maps to day_other.
        return when (getDayIndex(context)) {
            0 -> "day_1"
            1 -> "day_2"
            2 -> "day_3"
            else -> "day_other"
        }
    }

    fun isGiftOpenedToday(context: Context): Boolean {
        val dayIndex = getDayIndex(context)
        // The key includes the day index, so each day has its own flag; for example, index 0 uses
        // key_gift_opened_0.
        val key = "key_gift_opened_" + dayIndex
        return SpHelper.getBoolean("sp_gift_pack", context.applicationContext, key, false)
    }

    fun markGiftOpened(context: Context) {
        val dayIndex = getDayIndex(context)
        val key = "key_gift_opened_" + dayIndex
        SpHelper.putBoolean("sp_gift_pack", context.applicationContext, key, true)
    }

    fun shouldShowGiftPack(context: Context): Boolean {
        // The primary flag overrides everything else and hides the pack.
        if (isPrimaryFlagEnabled()) {
            return false
        }
        return if (!isEnabled(context)) {
            false
        } else {
            // Only indexes 0 to 2 qualify, and only while that day's flag is unset.
            getDayIndex(context) <= 2 && !isGiftOpenedToday(context)
        }
    }

    fun getAlreadyReceiveCount(context: Context): Int {
        return SpHelper.getInt("sp_gift_pack", context.applicationContext, "key_already_receive_count", 0)
    }

    fun incrementReceiveCount(context: Context) {
        val next = getAlreadyReceiveCount(context) + 1
        SpHelper.putInt("sp_gift_pack", context.applicationContext, "key_already_receive_count", next)
    }
}
