package quanodor

import android.content.Context

class UnsplashMaterialParser(
    context: Context
) : AbstractResourceParser<MaterialInfo>(context) {
    override fun build(bean: ResourceBean): MaterialInfo {
        return toMaterialInfo(bean)
    }

    /**
     * previewUrl feeds both the preview and banner URLs, and res becomes the origin URL.
     * UNSPLASH_TOPIC_ID serves as both the material type and the topic id.
     */
    fun toMaterialInfo(unsplashBean: ResourceBean): MaterialInfo {
        val material = MaterialInfo()
        material.id = unsplashBean.id
        material.description = unsplashBean.desc
        material.title = unsplashBean.title
        material.previewUrl = unsplashBean.previewUrl
        material.bannerUrl = unsplashBean.previewUrl
        material.originUrl = unsplashBean.res
        material.author = unsplashBean.author
        material.materialType = UNSPLASH_TOPIC_ID
        material.isLocal = unsplashBean.isLocal
        material.localPath = unsplashBean.filePath
        material.topicId = UNSPLASH_TOPIC_ID
        material.topicName = "Unsplash"
        return material
    }
}
