package defPackage

import com.ptu.photoeditor.R
import quanodor.AppContext

/**
 * The text and font of the picker's name and social watermarks: the text is what the user wrote
 * for it (WatermarkManager.getContent), written in the first font of R.array.fontName.
 */
object FontNameHelper {
    fun getFontId(id: String): Int = 0

    fun getFontName(id: String): String = WatermarkManager.getContent(id) ?: ""

    fun getDefaultName(): String = AppContext.getContext().getString(R.string.watermark_default_name)
}
