package quanodor

import android.content.Context

/**
 * What the save-complete page adds to a picture it hands to another app: the app's description and
 * its store link (both from the square settings), and whether the in-app post entry shows
 * (the community switch).
 */
object ShareTextProvider {
    fun shouldAppendShareText(): Boolean = getShareLink().isNotEmpty()

    fun getShareTag(context: Context): String = (SquareConfig.getAppDescription(context) ?: "") + " "

    fun getShareLink(): String = SquareConfig.getShareLink()

    fun isPostEnabled(): Boolean = isPrimaryFlagEnabled()
}
