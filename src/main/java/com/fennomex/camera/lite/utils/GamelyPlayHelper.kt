/*
 * Loads a JSON asset holding a banner item list and, for each placement type, an enable flag, a
 * day interval and a maximum count, then decides whether a placement may show and which item it
 * should use. loadConfig runs once when the object is first touched, and again whenever
 * onFileUpdated reports a name containing the config file name. parseConfig overwrites the module
 * fields, and parseItems replaces the item list. isEnabled checks that config against persisted
 * state: a shown count and a last-shown time per type, plus a set of shown item ids. A showing
 * only counts against the next isEnabled check after incrementShownCount, recordLastShown and
 * addShownId have been called.
 */
package com.fennomex.camera.lite.utils

import android.content.Context
import android.text.TextUtils
import androidx.collection.ArraySet
import com.belsaren.quanodor.free.CameraApp
import defPackage.SettingsStore
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Random
import org.json.JSONArray
import org.json.JSONObject
import quanodor.AdRecordPrefs
import quanodor.ListUtils
import quanodor.SpHelper
import quanodor.StringUtils2

object GamelyPlayHelper {
    /**
     * Stays null until the first successful parse, then is replaced as a whole on each parse, so
     * readers copy it to a local variable before iterating.
     */
    private var items: MutableList<BannerItem>? = null
    /**
     * Compared with 1 in isTypeEnabled; every flag starts at 0, so all placements are off until
     * the config turns them on.
     */
    private var firstPageEnabled = 0
    private var exitCutoutEnabled = 0
    private var exitAppEnabled = 0
    private var exitGrowOldEnabled = 0
    /**
     * These defaults of 3 only hold until a section is parsed: optInt writes 0 for a missing key,
     * which the 1..99 range check in the getters turns back into 3.
     */
    private var firstPageInterval = 3
    private var firstPageMaxCount = 3
    private var exitCutoutInterval = 3
    private var exitCutoutMaxCount = 3
    private var exitGrowOldInterval = 3
    private var exitGrowOldMaxCount = 3

    /**
     * Runs on first access of the object, so the config is read before any public method can
     * answer.
     */
    init {
        loadConfig()
    }

    fun onFileUpdated(fileName: String) {
        // Reports for other files are ignored, which keeps unrelated updates from re-reading and
        // resetting the config.
        if (TextUtils.isEmpty(fileName) || !StringUtils2.contains(fileName, "gamely_play.json")) {
            return
        }
        loadConfig()
    }

    private fun loadConfig() {
        CameraApp.getContext()
        // An asset that cannot be opened leaves every current value in place.
        val inputStream = try {
            SettingsStore.openAssetStream("gamely_play.json")
        } catch (e: Exception) {
            return
        }
        if (inputStream == null) return
        try {
            val json = readStream(inputStream)
            if (json != null) {
                // A malformed JSON string throws here before parseConfig runs, so the previous
                // config survives intact.
                parseConfig(JSONObject(json))
            }
        } catch (e: Exception) {
            // a broken config keeps the current values
        } finally {
            try {
                // Closed in finally so the stream is released on both the success and the failure
                // path.
                inputStream.close()
            } catch (e: IOException) {
            }
        }
    }

    private fun readStream(inputStream: InputStream): String? {
        val sb = StringBuilder()
        val reader = BufferedReader(InputStreamReader(inputStream))
        // Lines are appended without separators, which JSON tolerates because newlines are only
        // whitespace between tokens.
        while (reader.ready()) {
            sb.append(reader.readLine())
        }
        return sb.toString()
    }

    private fun parseConfig(json: JSONObject?) {
        if (json == null) return

        var banners: JSONArray? = null
        var homePage: JSONObject? = null
        var cutout: JSONObject? = null
        var growOld: JSONObject? = null
        var exitApp: JSONObject? = null

        banners = json.optJSONArray("data")
        homePage = json.optJSONObject("home_page")
        cutout = json.optJSONObject("exit_cutout")
        growOld = json.optJSONObject("exit_grow_old")
        exitApp = json.optJSONObject("exit_app")

        // Each section is applied only when present, so an absent section keeps its previous
        // values, while a present section with a missing key gets 0 for that key.
        if (homePage != null) {
            firstPageEnabled = homePage.optInt("enable")
            firstPageInterval = homePage.optInt("interval_date")
            firstPageMaxCount = homePage.optInt("max_count")
        }
        if (cutout != null) {
            exitCutoutEnabled = cutout.optInt("enable")
            exitCutoutInterval = cutout.optInt("interval_date")
            exitCutoutMaxCount = cutout.optInt("max_count")
        }
        if (growOld != null) {
            exitGrowOldEnabled = growOld.optInt("enable")
            exitGrowOldInterval = growOld.optInt("interval_date")
            exitGrowOldMaxCount = growOld.optInt("max_count")
        }
        // Unlike the other sections, a missing exit_app section resets its flag to 0; exit_app
        // carries no interval or count of its own.
        exitAppEnabled = if (exitApp != null) exitApp.optInt("enable") else 0

        parseItems(banners)
    }

    /**
     * The when covers all four types, so no else branch is needed here, and only the exact value 1
     * counts as enabled.
     */
    fun isTypeEnabled(type: GamelyPlayType): Boolean {
        return when (type) {
            GamelyPlayType.TYPE_FIRST_PAGE -> firstPageEnabled
            GamelyPlayType.TYPE_EXIT_CUTOUT -> exitCutoutEnabled
            GamelyPlayType.TYPE_EXIT_APP -> exitAppEnabled
            GamelyPlayType.TYPE_EXIT_GROW_OLD -> exitGrowOldEnabled
        } == 1
    }

    private fun getIntervalDays(type: GamelyPlayType): Int {
        var days = when (type) {
            GamelyPlayType.TYPE_FIRST_PAGE -> firstPageInterval
            GamelyPlayType.TYPE_EXIT_CUTOUT -> exitCutoutInterval
            GamelyPlayType.TYPE_EXIT_GROW_OLD -> exitGrowOldInterval
            else -> 3
        }
        // Out-of-range values fall back to 3: interval_date 0 or 120 becomes 3, while 45 is kept.
        if (days < 1 || days > 99) {
            days = 3
        }
        return days
    }

    private fun getMaxCount(type: GamelyPlayType): Int {
        var count = when (type) {
            GamelyPlayType.TYPE_FIRST_PAGE -> firstPageMaxCount
            GamelyPlayType.TYPE_EXIT_CUTOUT -> exitCutoutMaxCount
            GamelyPlayType.TYPE_EXIT_GROW_OLD -> exitGrowOldMaxCount
            else -> 3
        }
        if (count < 1 || count > 99) {
            count = 3
        }
        return count
    }

    private fun parseItems(jsonArray: JSONArray?): List<BannerItem> {
        // The list is replaced before parsing; if a later entry throws, the items added before it
        // remain in items even though this call returns an empty list.
        items = ArrayList()
        if (jsonArray == null) {
            return items ?: ListUtils.emptyList()
        }
        try {
            for (i in 0 until jsonArray.length()) {
                // getJSONObject throws on a non-object entry, which ends parsing at that point.
                val json = jsonArray.getJSONObject(i)
                // Any missing field becomes an empty string, so an item can have an empty id.
                val item = BannerItem(
                    json.optString("id", "") ?: "",
                    json.optString("deepLink", "") ?: "",
                    json.optString("title", "") ?: "",
                    json.optString("imgUrl", "") ?: "",
                    json.optString("percent", "") ?: "",
                    json.optString("buttonContent", "") ?: ""
                )
                items?.add(item)
            }
        } catch (e: Exception) {
            return ListUtils.emptyList()
        }
        return items ?: ListUtils.emptyList()
    }

    /**
     * Returns the first item, in config order, whose id is not in the shown set; returns null when
     * there are no items or every id has been shown.
     */
    fun getFirstUnshownItem(context: Context): BannerItem? {
        val itemList = items
        val shownIds = getShownIds(context) ?: ArraySet()
        if (itemList != null) {
            for (item in itemList) {
                if (!ListUtils.contains(shownIds, item.id)) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * Same search as getFirstUnshownItem, but once every id has been shown it picks a random item
     * instead, so it returns null only when the list is missing or empty.
     */
    fun getRandomItem(context: Context): BannerItem? {
        val itemList = items
        val shownIds = getShownIds(context) ?: ArraySet()
        if (itemList != null) {
            for (item in itemList) {
                if (!ListUtils.contains(shownIds, item.id)) {
                    return item
                }
            }
        }
        if (itemList == null || itemList.size < 1) {
            return null
        }
        // nextInt(size) yields an index from 0 to size - 1; for example, with 4 items it yields 0
        // to 3.
        val randIndex = Random().nextInt(itemList.size)
        return itemList[randIndex]
    }

    private fun getShownIds(context: Context): MutableSet<String>? {
        return SpHelper.getStringSet("gamely_play_sp", context, "key_sp_gamely_play_recommend_id")
    }

    /**
     * Reads the stored set, adds the id and writes it back; adding an id that is already there
     * leaves the set unchanged.
     */
    fun addShownId(context: Context, id: String?) {
        if (id == null) return
        var ids = getShownIds(context)
        if (ids == null) {
            ids = ArraySet()
        }
        ids.add(id)
        SpHelper.putStringSet("gamely_play_sp", context, "key_sp_gamely_play_recommend_id", ids)
    }

    /**
     * TYPE_EXIT_APP falls into the else branch, so it shares the first-page counter key.
     */
    private fun getShownCount(context: Context, type: GamelyPlayType): Int {
        val key = when (type) {
            GamelyPlayType.TYPE_FIRST_PAGE -> "key_sp_first_page_count_"
            GamelyPlayType.TYPE_EXIT_CUTOUT -> "key_sp_exit_cutout_count_"
            GamelyPlayType.TYPE_EXIT_GROW_OLD -> "key_sp_exit_grow_old_count_"
            else -> "key_sp_first_page_count_"
        }
        // The count is looked up through AdRecordPrefs under this key prefix and compared with
        // getMaxCount in isEnabled.
        return AdRecordPrefs.getDailyCount(context, key)
    }

    fun incrementShownCount(context: Context, type: GamelyPlayType) {
        val key = when (type) {
            GamelyPlayType.TYPE_FIRST_PAGE -> "key_sp_first_page_count_"
            GamelyPlayType.TYPE_EXIT_CUTOUT -> "key_sp_exit_cutout_count_"
            GamelyPlayType.TYPE_EXIT_GROW_OLD -> "key_sp_exit_grow_old_count_"
            else -> "key_sp_first_page_count_"
        }
        AdRecordPrefs.incrementCount(context, key)
    }

    /**
     * As with the counter, TYPE_EXIT_APP reads the first-page timestamp key.
     */
    private fun getLastShownTime(context: Context, type: GamelyPlayType): Long {
        val key = when (type) {
            GamelyPlayType.TYPE_FIRST_PAGE -> "key_sp_first_page_last_date"
            GamelyPlayType.TYPE_EXIT_CUTOUT -> "key_sp_exit_cutout_last_date"
            GamelyPlayType.TYPE_EXIT_GROW_OLD -> "key_sp_exit_grow_old_last_date"
            else -> "key_sp_first_page_last_date"
        }
        return SpHelper.getLong("gamely_play_sp", context, key, 0L)
    }

    fun recordLastShown(context: Context, type: GamelyPlayType) {
        val key = when (type) {
            GamelyPlayType.TYPE_FIRST_PAGE -> "key_sp_first_page_last_date"
            GamelyPlayType.TYPE_EXIT_CUTOUT -> "key_sp_exit_cutout_last_date"
            GamelyPlayType.TYPE_EXIT_GROW_OLD -> "key_sp_exit_grow_old_last_date"
            else -> "key_sp_first_page_last_date"
        }
        SpHelper.putLong("gamely_play_sp", context, key, System.currentTimeMillis())
    }

    /**
     * The checks run in order: the config flag, then the shown count against the maximum, then the
     * elapsed time against the interval, then whether any unshown item with a non-empty id exists.
     */
    fun isEnabled(context: Context, type: GamelyPlayType): Boolean {
        if (!isTypeEnabled(type)) {
            return false
        }
        val maxCount = getMaxCount(type)
        if (getShownCount(context, type) >= maxCount) {
            return false
        }
        // the configured interval is counted in days
        val interval = getIntervalDays(type) * 1000L * 60 * 60 * 24
        val lastShown = getLastShownTime(context, type)
        // A type that has never been shown has a stored time of 0, so the elapsed time is the
        // whole clock value and this check passes.
        if (System.currentTimeMillis() - lastShown < interval) {
            return false
        }
        // This returns false once every id has been shown, even though getRandomItem would still
        // return an item.
        val item = getFirstUnshownItem(context)
        return item != null && !TextUtils.isEmpty(item.id)
    }

    /**
     * Read from the same gamely_play_sp preferences that hold the shown ids and timestamps.
     */
    val growOldTryCount: Int
        get() = SpHelper.getInt("gamely_play_sp", CameraApp.getContext(), "key_sp_grow_old_try_counts", 0)

    fun incrementGrowOldTry() {
        SpHelper.putInt("gamely_play_sp", CameraApp.getContext(), "key_sp_grow_old_try_counts", growOldTryCount + 1)
    }

    /**
     * The reward is stored as the int 1 or 0 by setGrowOldReward, and any positive value reads as
     * true.
     */
    val hasGrowOldReward: Boolean
        get() = growOldRewardCount > 0

    fun setGrowOldReward(reward: Boolean) {
        SpHelper.putInt("gamely_play_sp", CameraApp.getContext(), "key_sp_grow_old_reward_counts", if (reward) 1 else 0)
    }

    private val growOldRewardCount: Int
        get() = SpHelper.getInt("gamely_play_sp", CameraApp.getContext(), "key_sp_grow_old_reward_counts", 0)
}
