/*
 * Reads and writes the sp_subscribe preference file through SpHelper. It holds the last reward
 * time, a watched flag for each reward type, the cutout guide count and date, and whether the UGC
 * agreement was accepted. When a key is absent, each getter returns its default: 0, 0L or false.
 */
package quanodor

import android.content.Context

object SubscribePrefs {
    
    /**
     * The cutout date and UGC agreement accessors read their keys through these getters, not
     * through literal strings.
     */
    private var ugcAgreementKey = "key_ugc_agreement_enable"
    private var cutoutGuideKey = "key_cutout_guide_date"
    
    fun getUgcAgreementKey(): String {
        return ugcAgreementKey
    }
    
    fun getCutoutGuideKey(): String {
        return cutoutGuideKey
    }
    
    fun getSubscribeRewardDate(context: Context): Long {
        return SpHelper.getLong("sp_subscribe", context, "key_subscribe_reward_date", 0L)
    }
    
    fun markSubscribeRewardDate(context: Context) {
        // Stores the current wall-clock time in milliseconds. getSubscribeRewardDate reads it back
        // and returns 0 if it was never marked.
        SpHelper.putLong("sp_subscribe", context, "key_subscribe_reward_date", System.currentTimeMillis())
    }
    
    fun setWatchRewardFlag(context: Context, rewardType: Int, value: Boolean) {
        // Each reward type has its own key; for example, type 2 uses key_subscribe_watch_reward_2.
        SpHelper.putBoolean("sp_subscribe", context, "key_subscribe_watch_reward_$rewardType", value)
    }
    
    fun hasWatchedReward(context: Context, rewardType: Int): Boolean {
        return SpHelper.getBoolean("sp_subscribe", context, "key_subscribe_watch_reward_$rewardType", false)
    }
    
    fun getCutoutGuideTimes(context: Context): Int {
        return SpHelper.getInt("sp_subscribe", context, "key_cutout_guide_times", 0)
    }
    
    fun getCutoutGuideDate(context: Context): Long {
        return SpHelper.getLong("sp_subscribe", context, getCutoutGuideKey(), 0L)
    }
    
    fun setCutoutGuideTimes(context: Context, count: Int) {
        SpHelper.putInt("sp_subscribe", context, "key_cutout_guide_times", count)
    }
    
    fun setCutoutGuideDate(context: Context, date: Long) {
        SpHelper.putLong("sp_subscribe", context, getCutoutGuideKey(), date)
    }
    
    fun hasUgcAgreement(context: Context): Boolean {
        return SpHelper.getBoolean("sp_subscribe", context, getUgcAgreementKey(), false)
    }
    
    fun acceptUgcAgreement(context: Context) {
        // Only ever writes true, and no method in this object resets the flag.
        SpHelper.putBoolean("sp_subscribe", context, getUgcAgreementKey(), true)
    }
}
