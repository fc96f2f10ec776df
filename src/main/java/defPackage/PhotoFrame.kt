/*
 * Holds one downloadable photo frame's metadata, built either from a JSON entry or from bare ids
 * and a name. The JSON path reads the fields, works out a local frame file under FrameManager's
 * zip path and records whether that file already exists. loadBitmap later decodes that file into
 * bitmap.
 */
package defPackage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.util.Arrays
import org.json.JSONObject

class PhotoFrame(json: JSONObject?, val groupId: Int, val groupName: String) {

    var frameId = 0

    var name: String? = null

    var previewUrl: String? = null

    var zipUrl: String? = null

    var filePath: String? = null

    var needPay = false

    /**
     * Stays true unless a non-blank zipUrl points at a frame file that does not exist yet, so
     * frames with no zip URL count as downloaded.
     */
    var alreadyDownload = true

    var downloadProgress = -1

    var type = 0

    var iconStatus = 0

    var bitmap: Bitmap? = null

    /**
     * Each instance gets its own copy of these default arrays.
     */
    var borderSize = intArrayOf(70, 70, 70, 70)

    var cutPosition = intArrayOf(315, 315, 315, 315)

    var tileSize = intArrayOf(10, 10, 10, 10)

    init {
        if (null != json) {
            // Missing keys give 0 or an empty string through optInt and optString, and needPay is
            // true only when isPayed is exactly 1.
            frameId = json.optInt("id")
            name = json.optString("name")
            previewUrl = json.optString("previewUrl")
            zipUrl = json.optString("zipUrl")
            needPay = json.optInt("isPayed") == 1
            iconStatus = json.optInt("iconStatus")
            if (!zipUrl.isNullOrBlank()) {
                val path = FrameManager.getFrameZipPath(zipUrl ?: "")
                File(path, "frame").let {
                    filePath = it.absolutePath
                    alreadyDownload = it.exists()
                }
            }
        }
    }

    /**
     * Passing null JSON skips all the parsing in init, so only the ids and name are set and every
     * other field keeps its default.
     */
    constructor(groupId: Int, groupName: String, frameId: Int, name: String) : this(null, groupId, groupName) {
        this.frameId = frameId
        this.name = name
    }

    /**
     * Returns true when decoding produced a bitmap; a null decode result leaves bitmap null and
     * returns false, and any thrown exception also returns false.
     */
    fun loadBitmap() = try {
        bitmap = BitmapFactory.decodeFile(filePath)
        null != bitmap
    } catch (e: Exception) {
        false
    }

    override fun toString(): String {
        return "PhotoFrame(groupId=$groupId, groupName='$groupName', frameId=$frameId, name=$name, previewUrl=$previewUrl, frameZipUrl=$zipUrl, frameFilePath=$filePath, needPay=$needPay, isAlreadyDownload=$alreadyDownload, downloadProgress=$downloadProgress, type=$type, iconStatus=$iconStatus, borderSize=${Arrays.toString(borderSize)}, cutPosition=${Arrays.toString(cutPosition)}, tileSize=${Arrays.toString(tileSize)})"
    }
}
