/*
 * Turns message-center JSON objects into typed message beans and formats message timestamps for
 * display. Each parser reads fields with the org.json opt getters, so a missing key yields empty
 * text, 0 or false instead of throwing, and a nullable string field gets empty text rather than
 * null. The parsers keep no state and can be called in any order. Like and follow messages carry
 * the other user's icon string from the JSON, while every other message gets the bell drawable id
 * as its icon.
 */
package com.belsaren.quanodor.free.square.bean

import com.fennomex.camera.lite.AppHelper
import com.fennomex.camera.lite.square.R
import com.fennomex.camera.lite.utils.LocaleUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

/** The message center's parsers, one a message type (SquareMessageApi calls them by this name). */
object MessageParser {

/**
 * Formats [time] as a date, replacing it with "today" or "yesterday" when it falls on one of those days.
 */
private fun formatRelativeDate(time: Long): String {
    // Zero means no timestamp, so it shows as empty text rather than the epoch date.
    if (time == 0L) {
        return ""
    }

    // The pattern has day precision only, so equal formatted strings mean the same calendar day;
    // month abbreviations follow LocaleUtils.getLocale().
    val dateFormat = SimpleDateFormat("MMM dd, yyyy", LocaleUtils.getLocale())

    val today = dateFormat.format(Date())
    // DateFormat.format(Object) accepts the Long directly as epoch milliseconds.
    var result = dateFormat.format(time)
    // Yesterday is now minus one calendar day in the default time zone, formatted with the same
    // pattern for a string comparison.
    val beforeCal = Calendar.getInstance()
    beforeCal.add(Calendar.DATE, -1)
    val yesterday = dateFormat.format(beforeCal.time)
    // Today is checked first; a time from earlier today formats to the same string as now and
    // becomes the localized today text.
    if (today != null && today == result) {
        result = AppHelper.getAppContext().getString(R.string.today_text)
    } else if (yesterday != null && yesterday == result) {
        result = AppHelper.getAppContext().getString(R.string.yesterday_text)
    }
    return result
}

/**
 * Public wrapper that delegates unchanged to formatRelativeDate.
 */
fun formatDate(time: Long): String {
    return formatRelativeDate(time)
}

/**
 * isCert is true only when the JSON value is exactly 1, so 0, 2 or a missing key all give false; a
 * missing artifactId becomes 0L.
 */
fun parseLikePostMessage(jsonObject: JSONObject): LikePostMessage {
    val msgTitle = jsonObject.optString("msgTitle")
    val supaNo = jsonObject.optString("supaNo")
    val userName = jsonObject.optString("userName")
    val userIcon = jsonObject.optString("userIcon")
    val isCert = 1 == jsonObject.optInt("isCert", 0)
    val artifactId = jsonObject.optLong("artifactId")
    val thumbUrl = jsonObject.optString("thumbUrl")
    // The JSON key is msgContent, not messageContent.
    val messageContent = jsonObject.optString("msgContent")
    // Arguments are positional and follow the constructor order, so userIcon goes before userName
    // although it is read after it.
    return LikePostMessage(
        msgTitle,
        supaNo,
        userIcon,
        userName,
        isCert,
        messageContent,
        artifactId,
        thumbUrl
    )
}

/**
 * Same reads as parseLikePostMessage, except that materialId replaces artifactId.
 */
fun parseLikeMaterialMessage(jsonObject: JSONObject): LikeMaterialMessage {

    val msgTitle = jsonObject.optString("msgTitle")
    val supaNo = jsonObject.optString("supaNo")
    val userName = jsonObject.optString("userName")
    val userIcon = jsonObject.optString("userIcon")
    val isCert = 1 == jsonObject.optInt("isCert", 0)
    val materialId = jsonObject.optLong("materialId")
    val thumbUrl = jsonObject.optString("thumbUrl")
    val messageContent = jsonObject.optString("msgContent")
    return LikeMaterialMessage(
        msgTitle,
        supaNo,
        userIcon,
        userName,
        isCert,
        messageContent,
        materialId,
        thumbUrl
    )
}

fun parseFollowMessage(jsonObject: JSONObject): FollowMessage {

    val msgTitle = jsonObject.optString("msgTitle")
    val supaNo = jsonObject.optString("supaNo")
    val userIcon = jsonObject.optString("userIcon")
    val userName = jsonObject.optString("userName")
    val isCert = 1 == jsonObject.optInt("isCert", 0)
    val messageContent = jsonObject.optString("msgContent")
    // followStatus is passed through as a raw int, 0 when absent.
    val followStatus = jsonObject.optInt("followStatus")
    return FollowMessage(
        msgTitle,
        supaNo,
        userIcon,
        userName,
        isCert,
        messageContent,
        followStatus
    )
}

fun parseAwardsMessage(jsonObject: JSONObject): AwardsMessage {

    val msgTitle = jsonObject.optString("msgTitle")
    val prizeName = jsonObject.optString("prizeName")
    // prizePic gets empty text, not null, when the key is missing, although the field is nullable.
    val prizePic = jsonObject.optString("prizePic")
    val activityId = jsonObject.optLong("activityId")
    val activityName = jsonObject.optString("activityName")
    val messageContent = jsonObject.optString("msgContent")
    // Award JSON carries no sender icon, so the bell drawable id is used.
    val senderIcon = R.drawable.square_message_bell

    return AwardsMessage(
        msgTitle,
        senderIcon,
        prizeName,
        prizePic,
        activityId,
        activityName,
        messageContent
    )
}

/**
 * Builds a PostPassedMessage from the artifact id, thumbnail and text, with the bell icon.
 */
fun parseArtifactMessage(jsonObject: JSONObject): PostPassedMessage {

    val msgTitle = jsonObject.optString("msgTitle")
    val artifactId = jsonObject.optLong("artifactId")
    val thumbUrl = jsonObject.optString("thumbUrl")
    val messageContent = jsonObject.optString("msgContent")
    val senderIcon = R.drawable.square_message_bell
    return PostPassedMessage(msgTitle, senderIcon, messageContent, artifactId, thumbUrl)
}

fun parseMaterialPassedMessage(jsonObject: JSONObject): MaterialPassedMessage {

    val msgTitle = jsonObject.optString("msgTitle")
    val materialId = jsonObject.optLong("materialId")
    val thumbUrl = jsonObject.optString("thumbUrl")
    val messageContent = jsonObject.optString("msgContent")
    val senderIcon = R.drawable.square_message_bell

    return MaterialPassedMessage(msgTitle, senderIcon, messageContent, materialId, thumbUrl)
}

fun parseTopListMessage(jsonObject: JSONObject): RankMessage {

    val msgTitle = jsonObject.optString("msgTitle")
    val topListId = jsonObject.optLong("topListId")
    // topListType is copied as a raw int, 0 when absent, without interpretation.
    val topListType = jsonObject.optInt("topListType")
    val topListName = jsonObject.optString("topListName")
    val messageContent = jsonObject.optString("msgContent")
    val senderIcon = R.drawable.square_message_bell

    return RankMessage(
        msgTitle,
        senderIcon,
        messageContent,
        topListId,
        topListType,
        topListName
    )
}

/**
 * Reads only the title and text; the result is a VipPassedMessage.
 */
fun parseSimpleMessage(jsonObject: JSONObject): VipPassedMessage {

    val msgTitle = jsonObject.optString("msgTitle")
    val messageContent = jsonObject.optString("msgContent")
    val senderIcon = R.drawable.square_message_bell
    return VipPassedMessage(msgTitle, senderIcon, messageContent)
}

fun parseRemarkMessage(jsonObject: JSONObject): VipRejectMessage {

    val msgTitle = jsonObject.optString("msgTitle")
    val messageContent = jsonObject.optString("msgContent")
    // Same as parseSimpleMessage plus the remark field, which becomes empty text when missing.
    val remark = jsonObject.optString("remark")
    val senderIcon = R.drawable.square_message_bell
    return VipRejectMessage(msgTitle, senderIcon, messageContent, remark)
}

/**
 * Reads only the title and text into an AccountMessage with the bell icon.
 */
fun parseAccountMessage(jsonObject: JSONObject): AccountMessage {

    val msgTitle = jsonObject.optString("msgTitle")
    val messageContent = jsonObject.optString("msgContent")
    val senderIcon = R.drawable.square_message_bell
    return AccountMessage(msgTitle, senderIcon, messageContent)
}

fun createUpgradeMessage(): UpgradeMessage {
    // Needs no JSON and passes a string resource id, not resolved text.
    return UpgradeMessage(R.drawable.square_message_bell, R.string.square_upgrade_message_des)
}
}
