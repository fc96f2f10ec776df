/*
 * Holds one use of a template and converts to and from StickerInfo.
 */
package quanodor

import com.fennomex.camera.lite.utils.TemplateStore
import java.io.File

data class TemplateUseRecord(
    val autoId: Long = 0,
    var templateId: String? = null,
    var templateName: String? = null,
    var categoryId: String? = null,
    var categoryName: String? = null,
    var zipUrl: String? = null,
    var coverUrl: String? = null,
    var finishFilePath: String? = null,
    var templateWidth: Int = 0,
    var templateHeight: Int = 0,
    val createTime: Long = System.currentTimeMillis(),
    var remark: String? = null
) {
    /**
     * autoId and createTime keep their defaults (0 and the current time); categoryId is stored as
     * text.
     */
    constructor(template: StickerInfo) : this() {
        this.templateId = template.id
        this.templateName = template.title
        this.categoryId = template.categoryId.toString()
        this.categoryName = template.topicName
        this.zipUrl = template.downloadUrl
        this.coverUrl = template.thumbnailUrl
        this.templateWidth = template.width
        this.templateHeight = template.height
    }

    /**
     * Null fields become "" or 0, and the zip path points to "template.zip" in the template's
     * local directory. A non-numeric categoryId makes toInt throw NumberFormatException.
     */
    fun toTemplate(): StickerInfo {
        val info = StickerInfo(
            templateId ?: "",
            categoryId?.toInt() ?: 0,
            categoryName ?: "",
            0,
            "",
            templateName ?: "",
            "",
            zipUrl ?: "",
            coverUrl ?: "",
            true,
            TemplateStore.getTemplateDir(templateId ?: "") + File.separator + "template.zip",
            MaterialType.LOCAL,
            0
        )
        info.width = templateWidth
        info.height = templateHeight
        return info
    }
}
