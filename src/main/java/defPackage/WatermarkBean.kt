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
) : StickerInfo("", "", MaterialType.NORMAL)
