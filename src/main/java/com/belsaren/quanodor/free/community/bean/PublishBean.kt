/*
 * Collects what a user is about to publish (a template image, a video or a list of images, plus
 * text, location and permission) and passes it between Android components as a Parcelable.
 * updateFromRecord fills it from a stored PublishRecord by type code, and getValidationError
 * reports the content kind using the same codes 2, 5 and 6. Parcel writes and reads must keep one
 * field order.
 */
package com.belsaren.quanodor.free.community.bean

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import quanodor.PublishRecord

/**
 * uniqueId defaults to a fresh random UUID, so each new bean gets its own identifier unless one is
 * passed in or copied from a record.
 */
data class PublishBean(var uniqueId: String = UUID.randomUUID().toString(), var imagePathList: ArrayList<String>? = null, var videoPath: String? = null, var videoPreviewPath: String? = null, var templateImagePath: String? = null, var templateNoWatermarkImagePath: String? = null, var templateZipPath: String? = null, var templateId: String? = null, var resourceId: String? = null, var content: String? = null, var canRemake: Boolean = false, var location: String? = null, var permission: Int = 0, var templateUrl: String? = null, var deleteImage: Boolean = false, var from: String? = null) : Parcelable {

    /**
     * Returns the kind of content set on this bean: template image, video or image list.
     */
    fun getValidationError(): Int {
        var errorType = PublishBean.VALIDATION_ERROR_NONE
        // Checks run in priority order, with blank paths counted as absent: a bean with both a
        // template image and a video returns 2, and images are reported only when neither path is
        // set.
        if (!templateImagePath.isNullOrBlank()) {
            errorType = PublishBean.VALIDATION_ERROR_TYPE_TEMPLATE
        } else if (!videoPath.isNullOrBlank()) {
            errorType = PublishBean.VALIDATION_ERROR_TYPE_VIDEO
        } else if (imagePathList != null && !imagePathList!!.isEmpty()) {
            errorType = PublishBean.VALIDATION_ERROR_TYPE_POST
        }
        return errorType
    }


    fun setImagePath(imagePath: String) {
        // Replaces any existing list with a new one holding just this path.
        this.imagePathList = arrayListOf(imagePath)
    }

    fun updateFromRecord(record: PublishRecord) {
        this.uniqueId = record.uniqueId
        // Only the branch for the record's type is written, so fields of other kinds keep their
        // previous values, and an unknown type sets none of them.
        when (record.type) {
            2 -> {
                // For template records, imageList holds the template image path itself.
                templateImagePath = record.imageList
                templateZipPath = record.zipPath
                templateId = record.templateId
                resourceId = record.resourceId
                canRemake = record.canRemake == 1
            }
            6 -> {
                imagePathList = parseImagePathList(record.imageList)
            }
            5 -> {
                videoPath = record.videoPath
                // For video records, imageList is reused as the preview image path.
                videoPreviewPath = record.imageList
            }
        }
        // These three fields are copied whatever the record type.
        content = record.content
        location = record.location
        permission = record.permission
    }

    /**
     * Expects a JSON array of strings: ["a.jpg","b.jpg"] gives a two-element list, while null,
     * blank or malformed input gives null rather than an empty list.
     */
    private fun parseImagePathList(json: String?): ArrayList<String>? {
        if (json.isNullOrBlank()) {
            return null
        }
        return try {
            val jsonArray = JSONArray(json)
            ArrayList<String>().apply {
                for (i in 0 until jsonArray.length()) {
                    add(jsonArray.getString(i))
                }
            }
        } catch (e: JSONException) {
            null
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uniqueId)
        // Writes a 1/0 presence flag, then the size, then each path, so an empty list (1, 0) stays
        // distinct from null (0).
        imagePathList?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { path ->
                parcel.writeString(path)
            }
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        // This order must match the reads in createFromParcel exactly; adding or moving a field
        // means changing both.
        parcel.writeString(videoPath)
        parcel.writeString(videoPreviewPath)
        parcel.writeString(templateImagePath)
        parcel.writeString(templateNoWatermarkImagePath)
        parcel.writeString(templateZipPath)
        parcel.writeString(templateId)
        parcel.writeString(resourceId)
        parcel.writeString(content)
        parcel.writeInt(if (canRemake) 1 else 0)
        parcel.writeString(location)
        parcel.writeInt(permission)
        parcel.writeString(templateUrl)
        parcel.writeInt(if (deleteImage) 1 else 0)
        parcel.writeString(from)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the companion is exposed as the static CREATOR field that Android's
     * Parcelable machinery looks up.
     */
    companion object CREATOR : Parcelable.Creator<PublishBean> {

        const val VALIDATION_ERROR_NONE = 0
        const val VALIDATION_ERROR_TYPE_TEMPLATE = 2
        const val VALIDATION_ERROR_TYPE_VIDEO = 5
        const val VALIDATION_ERROR_TYPE_POST = 6

        override fun createFromParcel(parcel: Parcel): PublishBean {
            // Arguments are positional and follow both the constructor and the write order; a
            // missing uniqueId becomes an empty string.
            return PublishBean(
                    parcel.readString() ?: "",

                    run {
                        var list: ArrayList<String>? = null
                        // Mirrors the presence flag from writeToParcel; a null path inside the
                        // list is read back as an empty string.
                        if (parcel.readInt() != 0) {
                            val arrayLength = parcel.readInt()
                            list = ArrayList(arrayLength)
                            for (j in 0 until arrayLength) {
                                list.add(parcel.readString() ?: "")
                            }
                        }
                        list
                    },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<PublishBean?> {
            return arrayOfNulls(size)
        }
    }

}
