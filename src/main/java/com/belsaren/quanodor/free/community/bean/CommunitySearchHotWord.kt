/*
 * Carries one search suggestion, a numeric type and a word, read from the JSON keys "type" and
 * "word" or restored from a Parcel. Only the word has a getter, but type still takes part in
 * equality, hashing and parceling.
 */
package com.belsaren.quanodor.free.community.bean

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class CommunitySearchHotWord(
    private var type: Int = 0,
    private var word: String? = null
) : Parcelable {

    /**
     * For a present json, missing keys give type 0 and an empty word rather than null, as optInt
     * and optString return.
     */
    constructor(json: JSONObject?): this() {
        json?.run {
            type = optInt("type")
            word = optString("word")
        }
    }

    fun getWord() = word

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true

            other is CommunitySearchHotWord -> type == other.type && word == other.word

            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (word?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CommunitySearchHotWord(type=$type, word=$word)"
    }

    /**
     * Writes the int before the string, and HotWordCreator reads them back in that same order.
     */
    override fun writeToParcel(parcel: Parcel, parcelWriteFlag: Int) {
        parcel.run {
            writeInt(type)
            writeString(word)
        }
    }

    class HotWordCreator : Parcelable.Creator<CommunitySearchHotWord> {

        override fun createFromParcel(source: Parcel): CommunitySearchHotWord {
            source.run {
                return CommunitySearchHotWord(readInt(), readString())
            }
        }

        override fun newArray(size: Int): Array<CommunitySearchHotWord?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<CommunitySearchHotWord> = HotWordCreator()
    }

}
