/*
 * Formats times, dates, counts, names and URLs for display. formatRelativeTime picks a localized
 * "ago" phrase from the elapsed milliseconds and hands times in the future or older than a week to
 * formatDate. Both read strings and the month-name array from app resources through
 * CommunityManager's context, so that context must be available before they are called.
 */
package quanodor

import android.content.Context
import android.net.Uri
import com.belsaren.quanodor.free.community.CommunityManager
import com.belsaren.quanodor.free.community.R
import java.util.Calendar

fun formatRelativeTime(time: Long): String {
    val context = CommunityManager.getContext()
    val diff = System.currentTimeMillis() - time
    var formatRelativeTime = ""
    when {
        // Times more than one second ahead or more than 604800000 ms (seven days) old show as a
        // date. Exactly seven days still reaches the last branch as "7 days ago", and up to one
        // second ahead counts as a moment ago.
        diff < -1000 || diff > 604800000L -> {
            formatRelativeTime = formatDate(context, time, true)
        }
        diff < 60000L -> {
            formatRelativeTime = context.getString(R.string.moment_ago)
        }
        diff < 3600000L -> {
            // Integer division rounds down, e.g. diff 150000 ms gives 2 minutes.
            formatRelativeTime =
                String.format(context.getString(R.string.mins_ago), diff / 60000L)
        }
        diff < 86400000L -> {
            formatRelativeTime =
                String.format(context.getString(R.string.hours_ago), diff / 3600000L)
        }
        diff <= 604800000L -> {
            formatRelativeTime =
                String.format(context.getString(R.string.days_ago), diff / 86400000L)
        }
    }
    return formatRelativeTime
}

fun formatDate(context: Context, timeMillis: Long, withYear: Boolean = false): String {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = timeMillis
    // Calendar.MONTH is zero-based, so March is 2, becomes month 3, and indexes the array back at
    // position 2.
    val month = calendar[Calendar.MONTH] + 1
    val day = calendar[Calendar.DAY_OF_MONTH]
    val year = calendar[Calendar.YEAR]
    var monthName = context.resources.getStringArray(R.array.month_short_name)[month - 1]
    monthName += "."
    return if (withYear) {
        val now = Calendar.getInstance()
        now.timeInMillis = System.currentTimeMillis()
        val curYear = now[Calendar.YEAR]
        if (curYear != year) {
            "" + day + ' ' + monthName + ' ' + year
        } else {
            "" + day + ' ' + monthName
        }
    } else {
        // Without the year flag, the day and the month name are split across two lines.
        day.toString() + "\n" + monthName
    }
}

/**
 * A null time gives 0 rather than a year.
 */
fun getYear(timeMillis: Long?): Int {
    return if (timeMillis != null) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMillis
        calendar[Calendar.YEAR]
    } else {
        0
    }
}

// Compact count text: thousands as "k", ten-thousands as "w"
fun formatCount(count: Int): String {
    var formatCount = ""
    when {
        count < 1000 -> {
            formatCount = count.toString()
        }
        // For example, 1500 gives "1.5k", while 99999 rounds to "100.0k". From 100000 on, the
        // count is divided by 10000, so 123456 gives "12.3w". String.format uses the default
        // locale, so the decimal mark can differ.
        1000 <= count && 100000 > count -> {
            formatCount = String.format("%.1f", count / 1000f) + "k"
        }
        else -> {
            formatCount = String.format("%.1f", count / 10000f) + "w"
        }
    }
    return formatCount
}

fun truncate(name: String, length: Int = 20): String {
    // A name exactly as long as the limit is cut too, so 20 characters become the same 20 plus
    // "...".
    return if (name.length >= length) {
        name.substring(0, length) + "..."
    } else {
        name
    }
}

fun isHttpUrl(url: String): Boolean {
    var result = false
    try {
        val uri = Uri.parse(url)
        val scheme = uri.scheme
        // The scheme is compared ignoring case. A missing scheme or any parse exception leaves the
        // result false.
        result = "https".equals(scheme, true) || "http".equals(scheme, true)
    } catch (e: Exception) {

    }
    return result
}

fun String.getUrlSuffix(missingDefaultSuffix: String): String {
    var result = missingDefaultSuffix
    try {
        val uri = Uri.parse(this)
        uri.lastPathSegment?.let {
            // Only the last path segment is searched, so the query is ignored. "a/b/clip.mp4"
            // gives "mp4", and a segment with no dot gives the default.
            it.substringAfterLast(".", missingDefaultSuffix)?.let {
                result = it
            }
        }
    } catch (e: Exception) {

    }
    return result
}
