/*
 * Immutable holder for one banner's six nullable string fields, with equality and hashing over all
 * six, so two instances built from the same data compare equal and collapse together as set
 * members or map keys.
 */
package com.fennomex.camera.lite.utils

class BannerItem(val id: String?, val deepLink: String?, val title: String?, val imgUrl: String?, val percent: String?, val buttonContent: String?) {
    override fun toString(): String {
        return "id = $id,deepLink = $deepLink,title = $title,id = $id,imgUrl = $imgUrl,percent = $percent,buttonContent = $buttonContent"
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else {
            (other is BannerItem
                    && id == other.id
                    && deepLink == other.deepLink
                    && title == other.title
                    && imgUrl == other.imgUrl
                    && percent == other.percent
                    && buttonContent == other.buttonContent)
        }
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a nullable receiver yields 0 for null, so missing fields hash as 0
        // instead of throwing; the 31 multiplier mixes the fields in order.
        var result = id.hashCode()
        result = 31 * result + deepLink.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + imgUrl.hashCode()
        result = 31 * result + percent.hashCode()
        result = 31 * result + buttonContent.hashCode()
        return result
    }
}
