/*
 * Holds one template category with its templates and the item size fitted for display. It can
 * cross Android process or component boundaries as a Parcelable. writeToParcel and
 * createFromParcel must use the same field order, because a Parcel is read back strictly in
 * sequence.
 */
package com.fennomex.camera.lite.home.template.model

import android.os.Parcel
import android.os.Parcelable
import quanodor.StickerInfo

data class TemplateCategory(
    val categoryId: Long = 0L,
    val categoryName: String = "",
    val templates: List<StickerInfo>?,
    var itemFitWidth: Int = 0,
    var itemFitHeight: Int = 0
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeLong(categoryId)
            writeString(categoryName)
            // A 1 or 0 flag comes before the list so the reader can rebuild null rather than an
            // empty list. Each StickerInfo is written as a Serializable, and the reader casts it
            // back.
            if (templates != null) {
                writeInt(1)
                writeInt(templates.size)
                templates.forEach { writeSerializable(it) }
            } else
                writeInt(0)
            writeInt(itemFitWidth)
            writeInt(itemFitHeight)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TemplateCategory> {
        override fun createFromParcel(parcel: Parcel): TemplateCategory {
            val categoryId = parcel.readLong()
            // The name is always written from a non-null String, so the non-null assertion matches
            // what writeToParcel stores.
            val categoryName = parcel.readString()!!
            val templates = if (parcel.readInt() != 0) {
                val count = parcel.readInt()
                ArrayList<StickerInfo>(count).apply {
                    repeat(count) {
                        add(parcel.readSerializable() as StickerInfo)
                    }
                }
            } else
                null
            val itemFitWidth = parcel.readInt()
            val itemFitHeight = parcel.readInt()
            return TemplateCategory(categoryId, categoryName, templates, itemFitWidth, itemFitHeight)
        }

        override fun newArray(size: Int): Array<TemplateCategory?> = arrayOfNulls(size)
    }
}
