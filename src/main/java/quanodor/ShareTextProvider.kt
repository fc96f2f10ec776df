package quanodor

import android.content.Context

/**
 * What the save-complete page adds to a picture it hands to another app: the app's description and
 * its store link (both from the square settings), and whether the in-app post entry shows: it
 * posts the picture to the square (MomentUploadActivity), so the square's switch. (The editors
 * open the save page only while the community is off, so the community switch would never show it.)
 */
object ShareTextProvider {
    fun shouldAppendShareText(): Boolean = getShareLink().isNotEmpty()

    fun getShareTag(context: Context): String = (SquareConfig.getAppDescription(context) ?: "") + " "

    fun getShareLink(): String = SquareConfig.getShareLink()

    fun isPostEnabled(): Boolean = SquareConfig.isSquareAvailable()
}
