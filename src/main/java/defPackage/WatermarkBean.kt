package defPackage

import quanodor.MaterialType
import quanodor.StickerInfo

/**
 * 水印实体类
 */
data class WatermarkBean(
    val dataType: WatermarkType,
    val iconResId: Int = 0,
    val iconPreviewResId: Int = 0,
    val unlockType: AdMode = AdMode.NONE
) : StickerInfo("", "", MaterialType.NORMAL) {
    /** The picker's key of the watermark: its id. */
    val key: String
        get() = id

    /** The kind, as the picker names it. */
    val type: WatermarkType
        get() = dataType

    /** The name of the picker's group (tab) it is listed under. */
    var group: String = ""
}
