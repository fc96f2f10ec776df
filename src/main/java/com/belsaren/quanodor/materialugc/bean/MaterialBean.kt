/*
 * Holds one user-made material shown in a feed. It can be built from a server JSON object, from
 * explicit values, or from an id alone, and it moves between screens as a Parcelable. Its
 * SquareCallback overrides let a like action change iLike, likeTimes and the likePeoples url list
 * in place. toMaterialInfo converts it to a MaterialInfo, and getTabId, getLogTag and getLogExtra
 * give the session, strategy and recommendation id for logging. The parcel constructor and
 * writeToParcel must read and write the fields in the same order.
 */
package com.belsaren.quanodor.materialugc.bean

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.belsaren.quanodor.ugc.bean.SquareCallback
import com.belsaren.quanodor.ugc.bean.User
import org.json.JSONArray
import org.json.JSONObject
import quanodor.MaterialInfo

class MaterialBean : Parcelable, SquareCallback {

    var materialId: Long = 0L
    var iLike: Boolean = false // 是否点赞
    var title: String = ""
    var desc: String = ""
    var whRatio: Double = 0.0       // 宽高比例
        private set
    var bannerUrl: String = ""          // 展示图
        private set
    var previewUrl: String = ""         // 预览图
        private set
    private var originUrl: String = ""       // 原图
    var classifyOne: Long = 0L
    var classifyTwo: Long = 0L          // 分类 id
        private set
    var classifyTwoName: String = ""    // 分类名称
        private set
    var topicId: Long = 0L              // 专题 id
        private set
    var topicName: String = ""  // 专题名称
        private set
    private var stickerType: Int = 0
    var price: Int = 0
        private set
    /**
     * Nullable; it is parcelled with writeValue, so a null position survives the round trip.
     */
    var position: Int? = 0
    var author: User? = null              // 作者信息
        private set
    var strategy: String? = null
        private set
    var sessionId: Long = 0
    private var dataSource: Int = 0
    var recommendId: String? = ""
        private set
    var likeTimes: Long = 0
    /**
     * Defaults to -1 here and in the value constructor, but the JSON constructor uses 1 when
     * "status" is absent.
     */
    var checkStatus: Int = -1
        private set

    var tag: Any? = null
    /**
     * A val with no initializer, so every constructor must assign it exactly once.
     */
    val likePeoples: MutableList<String>


    /**
     * Assigns every field directly; the trailing defaulted parameters let callers leave out the
     * author, logging ids, status, tag and liker list.
     */
    constructor(
        id: Long,
        title: String,
        desc: String,
        whRatio: Double,
        bannerUrl: String,
        previewUrl: String,
        originUrl: String,
        classifyOne: Long,
        classifyTwo: Long,
        classifyTwoName: String,
        topicId: Long,
        topicName: String,
        stickerType: Int,
        price: Int,
        mine: Boolean,
        iLike: Boolean,
        likeTimes: Long,
        dataSource: Int,
        author: User? = null,
        strategy: String? = null,
        sessionId: Long = 0L,
        recommendId: String? = null,
        checkStatus: Int = -1,
        tag: Any? = null,
        likePeoples: MutableList<String> = ArrayList()
    ) {
        materialId = id
        this.title = title
        this.desc = desc
        this.whRatio = whRatio
        this.bannerUrl = bannerUrl
        this.previewUrl = previewUrl
        this.originUrl = originUrl
        this.classifyOne = classifyOne
        this.classifyTwo = classifyTwo
        this.classifyTwoName = classifyTwoName
        this.topicId = topicId
        this.topicName = topicName
        this.stickerType = stickerType
        this.price = price
        this.mine = mine
        this.iLike = iLike
        this.likeTimes = likeTimes
        this.dataSource = dataSource
        this.author = author
        this.strategy = strategy
        this.sessionId = sessionId
        this.recommendId = recommendId
        this.checkStatus = checkStatus
        this.tag = tag
        this.likePeoples = likePeoples
    }

    /**
     * The keys id, c1, c2 and tp are read with getLong, so a missing or non-numeric value throws
     * JSONException; all other keys fall back to defaults.
     */
    constructor(dataJson: JSONObject) {
        materialId = dataJson.getLong("id")
        title = dataJson.optString("ti")
        desc = dataJson.optString("de")
        whRatio = dataJson.optDouble("ra", -1.0)  // 宽高比例
        bannerUrl = dataJson.optString("ba")      // 展示图
        previewUrl = dataJson.optString("pv")     // 预览图
        originUrl = dataJson.optString("or")           // 原图
        classifyOne = dataJson.getLong("c1")
        classifyTwo = dataJson.getLong("c2")          // 分类 id
        classifyTwoName = dataJson.optString("c2nm")  // 分类名称
        topicId = dataJson.getLong("tp")              // 专题 id
        topicName = dataJson.optString("tpnm")        // 专题名称
        stickerType = dataJson.optInt("st", 0)
        price = dataJson.optInt("pr", 0)
        // mine and il are int flags where only 1 means true, so 0, 2 or a missing key all give
        // false.
        mine = dataJson.optInt("mine", 0) == 1
        iLike = dataJson.optInt("il", 0) == 1
        likeTimes = dataJson.optLong("ln", 0)
        dataSource = dataJson.optInt("ds", 0)
        checkStatus = dataJson.optInt("status", 1)
        likePeoples = ArrayList()

        val authorJson = dataJson.optJSONObject("aut") // 作者信息
        if (null != authorJson)
            author = User(authorJson)
        // When these keys are absent they become empty strings, not null.
        strategy = dataJson.optString("strategy", "")
        recommendId = dataJson.optString("recId", "")

        // Each element of l_hps is added in array order; without the array, the list stays empty.
        val hpJsonArray:JSONArray? = dataJson.optJSONArray("l_hps")
        if(null != hpJsonArray) {
            likePeoples.clear()
            for(i in 0 until hpJsonArray.length()) {
                val hpUrl = hpJsonArray.getString(i)
                likePeoples.add(hpUrl)
            }
        }
    }

    /**
     * Builds a placeholder that carries only the id, with -1 for the ratio and the classify and
     * topic ids, empty strings, zero counts and false flags.
     */
    constructor(id: Long) : this(id, "", "", -1.0, "", "", "", -1L, -1L, "", -1L, "", 0, 0, false, false, 0L, 0)

    /**
     * The false initializer runs before each constructor body, so the value that constructor
     * assigns is the one that stays.
     */
    var mine = false
    fun toMaterialInfo(): MaterialInfo {
        // Ids are narrowed with toInt, which keeps only the low 32 bits, so a topicId of
        // 4294967297 becomes 1. A null author gives an empty name.
        return MaterialInfo(
            id = materialId.toString(),
            type = classifyOne.toInt(),
            title = title,
            des = desc,
            author = author?.getUserName() ?: "",
            preview = previewUrl,
            banner = bannerUrl,
            origin = originUrl,
            topicId = topicId.toInt(),
            topicName = topicName,
            stickerType = stickerType,
            price = price,
            dataSource = dataSource
        )
    }


    /** The material id, as the feed's impression log keeps it. */
    val id: Long
        get() = materialId

    /** The feed's logs: the page session, the strategy and the recommendation id. */
    fun getTabId() = sessionId

    fun getLogTag() = strategy

    fun getLogExtra() = recommendId ?: ""

    /**
     * SquareCallback's timestamp is answered with the material id.
     */
    override fun getTimestamp(): Long {
        return materialId
    }

    /**
     * true marks the material as liked and false clears the mark.
     */
    override fun setSuccess(success: Boolean) {
        iLike = success
    }

    /**
     * The code is added to the count, so likeTimes 5 with errCode -1 becomes 4.
     */
    override fun setErrCode(errCode: Int) {
        likeTimes += errCode.toLong()
    }

    /**
     * Inserts the url only when it is non-null and not already present; index must lie in 0..size,
     * or add throws IndexOutOfBoundsException.
     */
    override fun setError(index: Int, hpUrl: String?) {
        if(hpUrl != null && !likePeoples.contains(hpUrl))
            likePeoples.add(index, hpUrl)

    }

    /**
     * Removes only the first match; a url that is not in the list leaves it unchanged.
     */
    override fun setMessage(hpUrl: String?) {
        if (hpUrl != null) likePeoples.remove(hpUrl)
    }

    override fun toString(): String {
        return "MaterialBean(id=$materialId,iLike='$iLike', title='$title', desc='$desc', whRatio=$whRatio, bannerUrl='$bannerUrl', previewUrl='$previewUrl', originUrl='$originUrl', classifyOne=$classifyOne, classifyTwo=$classifyTwo, classifyTwoName='$classifyTwoName', topicId=$topicId, topicName='$topicName', stickerType=$stickerType, price=$price, author=$author)"
    }

    /**
     * Reads in exactly the order writeToParcel writes. Null strings become "" except strategy and
     * recommendId, which stay nullable, and likePeoples starts empty.
     */
    constructor(parcel: Parcel) {
        materialId = parcel.readLong()
        title = parcel.readString() ?: ""
        desc = parcel.readString() ?: ""
        whRatio = parcel.readDouble()
        bannerUrl = parcel.readString() ?: ""
        previewUrl = parcel.readString() ?: ""
        originUrl = parcel.readString() ?: ""
        classifyOne = parcel.readLong()
        classifyTwo = parcel.readLong()
        classifyTwoName = parcel.readString() ?: ""
        topicId = parcel.readLong()
        topicName = parcel.readString() ?: ""
        stickerType = parcel.readInt()
        price = parcel.readInt()
        // Any non-zero byte reads as true.
        mine = parcel.readByte() != 0.toByte()
        iLike = parcel.readByte() != 0.toByte()
        likeTimes = parcel.readLong()
        dataSource = parcel.readInt()
        // Uses User's class loader; a null author written by writeParcelable reads back as null.
        author = parcel.readParcelable(User::class.java.classLoader)
        strategy = parcel.readString()
        sessionId = parcel.readLong()
        recommendId = parcel.readString()
        checkStatus = parcel.readInt()
        likePeoples = ArrayList()
        // readValue returns an Integer or null, and the safe cast keeps null.
        position = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    @SuppressLint("ParcelClassLoader")
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeLong(materialId)
            writeString(title)
            writeString(desc)
            writeDouble(whRatio)  // 宽高比例
            writeString(bannerUrl)      // 展示图
            writeString(previewUrl)     // 预览图
            writeString(originUrl)           // 原图
            writeLong(classifyOne)
            writeLong(classifyTwo)          // 分类 id
            writeString(classifyTwoName)  // 分类名称
            writeLong(topicId)              // 专题 id
            writeString(topicName)        // 专题名称
            writeInt(stickerType)
            writeInt(price)
            writeByte(if (mine) 1.toByte() else 0.toByte())
            writeByte(if (iLike) 1.toByte() else 0.toByte())
            writeLong(likeTimes)
            writeInt(dataSource)
            writeParcelable(author, flags)
            writeString(strategy)
            writeLong(sessionId)
            writeString(recommendId)
            writeInt(checkStatus)
            // writeValue records the type along with the value, which lets readValue rebuild
            // either an Int or null.
            writeValue(position)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each createFromParcel call builds a new MaterialBean; newArray returns an array of nulls of
     * the requested size.
     */
    class MaterialCreator : Parcelable.Creator<MaterialBean> {
        override fun createFromParcel(parcel: Parcel): MaterialBean {
            return MaterialBean(parcel)
        }

        override fun newArray(size: Int): Array<MaterialBean?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR = MaterialCreator()
    }


}
