/*
 * Describes one downloadable spiral, effects or mask material built from server JSON and mapped
 * onto StickerInfo. The main constructor also works out where the material's local files lie and
 * whether they exist. Effects and masks use a single png beside the local zip path, while spirals
 * use back and front files inside that path. verifyFiles checks an effects or mask file against
 * its md5 and deletes it on a mismatch. hasLocalImages checks that the files decode as images.
 * progress is -1 except while a download runs.
 */
package defPackage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils

import java.io.File

import org.json.JSONObject

import quanodor.ByteEncoder
import quanodor.MaterialType
import quanodor.StickerInfo

class SpiralResource : StickerInfo {

    /**
     * With a null json, the id, name, zip URL and preview URL all become empty strings.
     */
    constructor(json: JSONObject?, pid: Int, groupName: String, resourceType: ViewType = ViewType.SPIRAL)
            : super(json?.optString("id") ?: "",
            pid,
            groupName,
            0,
            "",
            json?.optString("name") ?: "",
            "",
            json?.optString("zipUrl") ?: "",
            json?.optString("previewUrl") ?: "",
            false,
            "",
            when (resourceType) {
                // The list kind decides the material type that later checks depend on.
                ViewType.SPIRAL -> MaterialType.NORMAL
                ViewType.EFFECTS -> MaterialType.EFFECTS
                ViewType.MASK -> MaterialType.MASK
            },
            0) {
        if (json != null) {
            val isPayed = json.optInt("isPayed")
            // Only isPayed == 1 locks the item; a missing key reads as 0 and leaves it unlocked.
            this.isUnlocked = isPayed != 1
            iconStatus = json.optInt("iconStatus")
            fileMd5 = json.optString("fileMd5")
            // With a blank download URL no paths are set, so backPath and frontPath stay null.
            if (!downloadUrl.isBlank()) {
                if (resourceType == ViewType.EFFECTS || resourceType == ViewType.MASK) {
                    // For example, a local zip path P gives the file P.png; filePath is set only
                    // when that file already exists.
                    val frontFile = File(SpiralRepository.getLocalZipPath(downloadUrl) + ".png")
                    frontPath = frontFile.absolutePath
                    checked = frontFile.exists()
                    if (checked) {
                        filePath = frontFile.absolutePath
                    }
                } else {
                    // For spirals the local zip path is treated as a directory that holds the back
                    // and front files.
                    val backFile = File(SpiralRepository.getLocalZipPath(downloadUrl), "back")
                    val frontFile = File(SpiralRepository.getLocalZipPath(downloadUrl), "front")
                    backPath = backFile.absolutePath
                    frontPath = frontFile.absolutePath
                    // Either file being present counts as checked.
                    checked = backFile.exists() || frontFile.exists()
                }
            }
        }
    }

    /**
     * Builds a local entry. A null json leaves the download URL empty, and checked is forced
     * true.
     */
    constructor(groupId: Int, groupName: String, spiralId: Int, name: String) : this(null, groupId, groupName) {
        // Set after delegation, so they overwrite the empty id and name that the null json gave.
        this.id = spiralId.toString()
        this.title = name
        this.checked = true
    }

    /**
     * Assigned only in the main constructor.
     */
    var backPath: String? = null
        private set
    var frontPath: String? = null
        private set

    /**
     * -1 means no download is running; the holders show the overlay for any other value.
     */
    var progress: Int = -1

    var downloaded = false


    /**
     * Returns false only when an effects or mask file exists and a non-empty fileMd5 differs from
     * its digest. That file is then deleted and checked cleared. A missing file or empty fileMd5
     * returns true.
     */
    fun verifyFiles(): Boolean {
        if (!downloadUrl.isBlank()) {
            if (stickerType == MaterialType.EFFECTS || stickerType == MaterialType.MASK) {
                val frontFile = File(filePath)
                if (frontFile.exists()) {
                    // A null hash becomes "", so it still counts as a mismatch against any
                    // non-empty fileMd5.
                    val md5 = ByteEncoder.computeFileHash(frontFile) ?: ""
                    if (!TextUtils.isEmpty(fileMd5) && md5 != fileMd5) {
                        frontFile.delete()
                        checked = false
                        return false
                    }
                }
            }
        }
        return true
    }


    /**
     * Decodes the local files and recycles the bitmaps at once; the result is true when at least
     * one decodes, and an exception thrown while decoding gives false.
     */
    fun hasLocalImages(): Boolean {
        var back: Bitmap? = null
        var front: Bitmap? = null
        try {
            // Effects and masks have only a front file; spirals try both.
            if (stickerType == MaterialType.EFFECTS || stickerType == MaterialType.MASK) {
                if (!frontPath.isNullOrBlank()) {
                    front = BitmapFactory.decodeFile(frontPath)
                }
            } else {
                if (!backPath.isNullOrBlank()) {
                    back = BitmapFactory.decodeFile(backPath)
                }
                if (!frontPath.isNullOrBlank()) {
                    front = BitmapFactory.decodeFile(frontPath)
                }
            }
            val result: Boolean = back != null || front != null
            if (back != null) {
                back.recycle()
            }
            if (front != null) {
                front.recycle()
            }
            return result
        } catch (e: Exception) {
            return false
        }
    }
}
