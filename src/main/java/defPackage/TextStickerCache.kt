/*
 * Process-wide holder for one text sticker's data and bitmap; both start null.
 */
package defPackage

import android.graphics.Bitmap
import com.belsaren.quanodor.free.text.model.CustomTextInfo

/**
 * 保存文字贴纸的图片和数据
 */
object TextStickerCache {

    var textInfo: CustomTextInfo? = null

    var bitmap: Bitmap? = null
}
