/*
 * Describes a topic by its two classify ids, its topic id, its name and a recommend flag, as an
 * immutable value with field-by-field equality. It also has a Parcelable form: the Parcel
 * constructor reads the five fields in the order writeToParcel writes them, and CREATOR lets
 * Android rebuild instances from a parcel.
 */
package com.belsaren.quanodor.materialugc.bean

import android.os.Parcel
import android.os.Parcelable

class TopicBean(
    val classifyOneId: Long,
    val classifyTwoId: Long,
    val topicId: Long,
    val topicName: String,
    val recommend: Boolean
) : Parcelable {


    /**
     * The order must match writeToParcel: three longs, a string, then a byte. A null name reads as
     * "", and any non-zero byte reads as true.
     */
    constructor(src: Parcel) : this(
        src.readLong(), //classifyOneId
        src.readLong(), //classifyTwoId
        src.readLong(), //topicId
        src.readString() ?: "",//topicName
        0.toByte() != src.readByte()//recommend
    )

    /**
     * Every write is a safe call, so a null dest writes nothing.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeLong(classifyOneId)
        dest?.writeLong(classifyTwoId)
        dest?.writeLong(topicId)
        dest?.writeString(topicName)
        dest?.writeByte(if (recommend) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return (this === other
                || (other is TopicBean
                && this.classifyOneId == other.classifyOneId
                && this.classifyTwoId == other.classifyTwoId
                && this.topicId == other.topicId
                && this.topicName == other.topicName
                && this.recommend == other.recommend))
    }

    /**
     * Mixes the same five fields that equals compares, using 31 as the multiplier, so equal topics
     * hash alike; recommend adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = classifyOneId.hashCode()
        result = 31 * result + classifyTwoId.hashCode()
        result = 31 * result + topicId.hashCode()
        result = 31 * result + topicName.hashCode()
        result = 31 * result + if (recommend) 1 else 0
        return result
    }

    override fun toString(): String {
        return "TopicBean(classifyOneId=$classifyOneId, classifyTwoId=$classifyTwoId, topicId=$topicId, topicName=$topicName, recommend=$recommend)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TopicBean> =
            object : Parcelable.Creator<TopicBean> {

                override fun createFromParcel(source: Parcel): TopicBean {
                    return TopicBean(source)
                }

                override fun newArray(size: Int): Array<TopicBean?> {
                    return arrayOfNulls(size)
                }
            }

    }
}
