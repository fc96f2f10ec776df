/*
 * Maps each ResourceBean from the shared parser onto a MaterialInfo fixed to the Unsplash topic:
 * res becomes origin, and previewUrl fills both preview and banner.
 */
package quanodor

import android.content.Context

class UnsplashMaterialParser(
    context: Context
) : AbstractResourceParser<MaterialInfo>(context) {
    override fun build(bean: ResourceBean): MaterialInfo {
        return toMaterialInfo(bean)
    }

    fun toMaterialInfo(unsplashBean: ResourceBean): MaterialInfo {
        val material = MaterialInfo()
        material.id = unsplashBean.id
        material.des = unsplashBean.desc
        material.title = unsplashBean.title
        material.preview = unsplashBean.previewUrl
        material.banner = unsplashBean.previewUrl
        material.origin = unsplashBean.res
        material.author = unsplashBean.author
        // type and topicId both take UNSPLASH_TOPIC_ID (2000000), so every Unsplash material lands
        // in one topic whatever the JSON's own type field holds.
        material.type = UNSPLASH_TOPIC_ID
        material.isLocal = unsplashBean.isLocal
        material.localPath = unsplashBean.filePath
        material.topicId = UNSPLASH_TOPIC_ID
        material.topicName = "Unsplash"
        return material
    }
}
