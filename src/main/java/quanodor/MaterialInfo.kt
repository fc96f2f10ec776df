/*
 * Holds one material item as a Serializable model. It is built either from plain values or from a
 * JSON object whose classify fields are comma-separated strings, each reduced to a single id or
 * name.
 */
package quanodor

import java.io.Serializable

import org.json.JSONObject

class MaterialInfo(
    var id: String,//素材id
    var type: Int,//素材类型
    var title: String,//素材标题
    var des: String,
    var author: String,//作者
    var preview: String,//预览图
    var banner: String,//banner图
    var origin: String,//原图
    var topicId: Int,//3级标签id
    var topicName: String,//3级标签名称
    val stickerType: Int,
    var price: Int,
    val dataSource: Int,
    var localPath: String? = null,//用户本地素材
    var isSelected: Boolean = false,//用户选中状态
    var isLocal: Boolean = false,
    val unsplashId: String? = null
) : Serializable {
    companion object {
        /**
         * Takes the second entry when there are three or more, else the first: "12,34,56" gives
         * 34, "12" gives 12, and an empty or non-numeric pick gives -1.
         */
        private fun parseClassifyId(classify: String): Int {
            return try {
                val array = classify.split(",")
                //至少三项时取第二项,否则取第一项
                if (array.size >= 3) {
                    array[1].toInt()
                } else {
                    array[0].toInt()
                }
            } catch (e: Exception) {
                -1
            }
        }

        /**
         * Same selection as parseClassifyId but with no number conversion; an empty string splits
         * into one empty entry, which is returned.
         */
        private fun parseClassifyName(title: String): String {
            val array = title.split(",")
            //至少三项时取第二项,否则取第一项
            return if (array.size >= 3) {
                array[1]
            } else {
                array[0]
            }
        }
    }

    /**
     * A null kJson yields id "0", zero numbers, empty strings and topicId -1, because the empty
     * classify string fails to parse.
     */
    constructor(kJson: JSONObject? = null) : this(
            kJson?.optString("materialId") ?: "0",
            kJson?.optInt("materialTypeId") ?: 0,
            kJson?.optString("title") ?: "",
            kJson?.optString("des") ?: "",
            kJson?.optString("author") ?: "",
            kJson?.optString("preview") ?: "",
            kJson?.optString("banner") ?: "",
            kJson?.optString("origin") ?: "",
            MaterialInfo.parseClassifyId(kJson?.optString("classifyList") ?: ""),
            MaterialInfo.parseClassifyName(kJson?.optString("threeClassifyName") ?: ""),
            kJson?.optInt("stickerType") ?: 0,
            kJson?.optInt("price") ?: 0,
            kJson?.optInt("dataSource") ?: 0
            )
}
