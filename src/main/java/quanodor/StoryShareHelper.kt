/*
 * Share and promotional-dialog helpers for the story feature, kept as top-level functions.
 * handleShareDeeplink turns a share deeplink's query parameters into a share screen launch and a
 * tracked event. showStoryDialog hands off to checkAndShowDialog, which on a main-thread coroutine
 * runs a chain of checks and returns at the first that fails before showing
 * AgreementDialogFragment. Per-day show counts and the per-item deep-link flag are kept in the
 * story_share_pref preferences file.
 */
@file:JvmName("StoryShareHelper")

package quanodor

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.fennomex.camera.lite.statistics.StatisticsEvents
import defPackage.SnsShareActivity
import java.util.Calendar
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

private var dialogShown = false
private val mainScope by lazy { MainScope() }

//分享功能
fun handleShareDeeplink(context: Context, deeplinkUrl: String): Boolean {
    // Any URL without this prefix is left unhandled and reported with false.
    if (!deeplinkUrl.startsWith("share://story")) return false
    val uri = Uri.parse(deeplinkUrl)
    val title = uri.getQueryParameter("title")
    val summary = uri.getQueryParameter("summary")
    val imageUrl = uri.getQueryParameter("imageUrl")
    val shareUrl = uri.getQueryParameter("shareUrl")
    val shortUrl = uri.getQueryParameter("shortUrl")
    // A missing query parameter appears as the text null, since the string template renders null
    // that way.
    val text = "$title, $summary $shortUrl"
    SnsShareActivity.Builder.create("deeplink")
        .setText(text)
        .setImagePath(imageUrl)
        .setShareLink(shareUrl)
        .startActivity(context)
    //分享弹窗来源打点为deeplink
    StatisticsEvents.trackSourcedEvent("share_dialog", "deeplink")
    return true
}

//分享弹窗显示
fun showStoryDialog(
    activity: FragmentActivity,
    templateId: Long,
    isOnLinkDialog: Boolean,
    fromDialog: String?
) {
    // The checks run inside a launched coroutine, so this returns before any decision to show is
    // made.
    checkAndShowDialog(activity, templateId, isOnLinkDialog, fromDialog)
}

private fun checkAndShowDialog(
    activity: FragmentActivity,
    templateId: Long,
    isOnLinkDialog: Boolean, fromDialog: String?
) {
    mainScope.launch(Dispatchers.Main) {
        val activityClickItemId = StoryActivityPrefs.getActivityClickItemId()
        // The stored id is compared as text with templateId, e.g. templateId 42 must match the
        // string "42".
        if (activityClickItemId != "$templateId") return@launch
        if (!StoryActivityPrefs.isStoryActivityEnabled()) return@launch
        //过滤重复的deepLink
        if (isOnLinkDialog) {
            // Once a deep-link dialog has been confirmed for this item, this flag keeps it from
            // showing again.
            val deepLinkRecord = storySp.getBoolean(
                "${activityClickItemId}_deep_link_join",
                false
            )
            if (deepLinkRecord) return@launch
        }
        val activityStartTime = StoryActivityPrefs.getActivityStartTime()
        val activityEndTime = StoryActivityPrefs.getActivityEndTime()
        val currentTime = System.currentTimeMillis()
        // The dialog is shown only when start <= now <= end.
        if (activityStartTime > currentTime
            || activityEndTime < currentTime
        ) return@launch
        if (!isOnLinkDialog) {
            //弹窗控制参数
            val showDialogRecord =
                storySp.getString("show_dialog_last_record", "")
            val displayTimesPerDay = StoryActivityPrefs.getActivityDisplayLimit()
            var lastTimes = 0
            var currentWeek = 0
            // A limit of zero or less stops the non-deep-link dialog from ever showing.
            if (displayTimesPerDay <= 0) return@launch
            if (!showDialogRecord.isNullOrBlank()) {
                // The record has the form "<millis>-<count>", as written below; the count is the
                // number of shows on the recorded day.
                val lastTime = showDialogRecord.split("-")
                val lastRecordTime = lastTime[0].toLong()
                currentWeek = calendarDayKey(currentTime)
                val lastWeek = calendarDayKey(lastRecordTime)
                lastTimes = lastTime[1].toInt()
                // When the current day is earlier than the recorded one, nothing is shown.
                if (currentWeek < lastWeek) return@launch
                //限制次数
                if (currentWeek == lastWeek
                    && lastTimes >= displayTimesPerDay
                ) return@launch
                // On a new day the count restarts, so with a limit of 2 a record "T-2" from
                // yesterday allows a show, which then writes "now-1".
                if (currentWeek != lastWeek) lastTimes = 0
                //月底和年初 当前时间-上次记录时间<显示优先级时长(小时) 不显示
                val diffTime = abs(currentTime - lastRecordTime)
                // Hours are truncated by integer division, so 23 h 59 min counts as 23 and is
                // still blocked by a priority of 24.
                if (diffTime / 1000 / 60 / 60 < StoryActivityPrefs.getActivityDisplayPriority()) return@launch
            }
            // The record is written before the dialog appears, whether or not it is later
            // confirmed.
            storySp.edit()
                .putString(
                    "show_dialog_last_record",
                    "$currentTime-${lastTimes + 1}"
                ).apply()
        }
        val dialog = AgreementDialogFragment().apply {
            //deep_link_join弹窗去掉弹窗控制参数
            setConfirmCallback {
                // For deep-link dialogs the flag is stored only on confirm, so leaving without
                // confirming lets the dialog show again.
                if (isOnLinkDialog) {
                    storySp.edit()
                        .putBoolean(
                            "${activityClickItemId}_deep_link_join",
                            true
                        ).apply()
                } else {
                    dialogShown = true
                }
            }
            setSource(fromDialog)
        }
        dialog.show(activity.supportFragmentManager, "storyActivities")
        StatisticsEvents.trackCategorizedResult(
            name = "operation_entrance",
            fromSource = fromDialog,
            category = "christmas",
            type = "dialog"
        )
    }
}

private fun calendarDayOfMonth(currentTime: Long) =
    Calendar.getInstance()?.run {
        timeInMillis = currentTime
        get(Calendar.DAY_OF_MONTH)
    } ?: 0

/**
 * Gives year * 1000 + day of year, e.g. day 45 of year Y gives Y * 1000 + 45; since day of year
 * stays below 1000, later days always give larger keys.
 */
private fun calendarDayKey(time: Long) =
    Calendar.getInstance().run {
        timeInMillis = time
        get(Calendar.YEAR) * 1000 + get(Calendar.DAY_OF_YEAR)
    }

/**
 * Opens the same preferences file name that StoryRepository uses.
 */
private val storySp by lazy {
    AppContext.getContext().getSharedPreferences(
        "story_share_pref",
        Context.MODE_PRIVATE
    )
}
