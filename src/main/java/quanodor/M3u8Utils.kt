/*
 * Helpers for an m3u8 download whose progress and piece list are kept as JSON text in a remark
 * string. parseDownloadingState reads back the five keys that buildDownloadingJson writes, and
 * getCurrentIndex and getDownloadingUrl build on it. buildPieceListJson stores the pieces under
 * "pieceList", parsePieceList decodes them, and clearPieceList blanks them. The rest formats
 * millisecond durations, detects m3u8 by MIME type or URL, and passes file writing to
 * M3u8FileWriter.
 */
package quanodor

import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import kotlin.math.ceil

class M3u8Utils {

    companion object {

        fun getCurrentIndex(remark: String?): Int {
            val downloadingState = parseDownloadingState(remark)
            // -1 means no readable state, including a null or malformed remark.
            return downloadingState?.currentIndex ?: -1
        }

        fun parseDownloadingState(remark: String?): M3u8DownloadingState? {
            return try {
                // A null remark throws here, as does a missing key or a wrong type; the catch
                // turns every such failure into null.
                val jsonObject = JSONObject(remark!!)
                val downloadingUrl = jsonObject.getString("downloadingUrl")
                val downloadPath = jsonObject.getString("downloadPath")
                val downloadedByte = jsonObject.getLong("downloadedByte")
                val currentIndex = jsonObject.getInt("currentIndex")
                val totalPieceNum = jsonObject.getInt("totalPieceNum")
                M3u8DownloadingState(
                    downloadingUrl,
                    downloadPath,
                    downloadedByte,
                    currentIndex,
                    totalPieceNum
                )
            } catch (e: Exception) {
                null
            }
        }

        @Throws(JSONException::class)
        fun buildDownloadingJson(
            downloadingUrl: String,
            downloadPath: String,
            downloadedByte: Long,
            currentIndex: Int,
            totalNum: Int
        ): String {
            val jsonObject = JSONObject()
            jsonObject.put("downloadingUrl", downloadingUrl)
            jsonObject.put("downloadPath", downloadPath)
            jsonObject.put("downloadedByte", downloadedByte)
            jsonObject.put("currentIndex", currentIndex)
            jsonObject.put("totalPieceNum", totalNum)
            return jsonObject.toString()
        }

        @Throws(JSONException::class)
        fun buildPieceListJson(pieceList: List<M3u8Piece>?): String {
            if (pieceList == null) {
                return ""
            }
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            for (piece in pieceList) {
                val pieceUrl = piece.url
                val duration = piece.duration
                // The duration is stored as text, e.g. 9.5f becomes "9.5"; parsePieceList turns it
                // back with toFloat.
                val durationString = duration.toString()
                val pieceObj = JSONObject()
                pieceObj.put("pieceUrl", pieceUrl)
                pieceObj.put("pieceDuration", durationString)
                jsonArray.put(pieceObj)
            }
            // The array goes in as its string form, so the value is a JSON string holding an
            // array; parsePieceList therefore parses twice.
            jsonObject.put("pieceList", jsonArray.toString())
            return jsonObject.toString()
        }

        /**
         * 解析分片URL列表
         */
        @Throws(JSONException::class)
        fun parsePieceList(remark: String?): M3u8ListBean {
            // A null or empty remark gives an empty bean rather than an exception.
            if (TextUtils.isEmpty(remark)) {
                return M3u8ListBean(ArrayList())
            }
            val jsonObject = JSONObject(remark!!)
            val pieceListStr = jsonObject.getString("pieceList")
            // After clearPieceList the stored value is "", and parsing that text here throws
            // JSONException.
            val jsonArray = JSONArray(pieceListStr)
            val pieceList: MutableList<M3u8Piece> = ArrayList()
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray[i] as JSONObject
                val pieceUrl = obj.getString("pieceUrl")
                val duration = obj.getString("pieceDuration")
                // Non-numeric text throws NumberFormatException, not JSONException.
                val durationValue: Float = duration.toFloat()
                pieceList.add(M3u8Piece(pieceUrl, durationValue))
            }
            return M3u8ListBean(pieceList)
        }

        @Throws(JSONException::class)
        fun clearPieceList(remark: String): String {
            val jsonObject = JSONObject(remark)
            // Other keys such as the download state are kept; only the piece list is replaced.
            jsonObject.put("pieceList", "")
            return jsonObject.toString()
        }

        //[region] 格式化时长

        /**
         * 格式化时长
         *
         * @param duration 时长，单位毫秒
         * @return 格式化后的时长
         */
        fun formatDuration(duration: Long): String {
            // 向上取整
            var duration = duration
            // Rounds up to whole seconds, e.g. 61001 ms becomes 62 s.
            duration = ceil(duration * 1f / 1000).toLong()
            val sb = StringBuilder()
            // 秒
            sb.append(
                String.format(
                    ":%02d",
                    (duration % 60).toInt()
                )
            )
            // A zero minute count prints "0" without hours but "00" when hours follow, so 5 s
            // gives "0:05" and 3600 s gives "1:00:00"; other minutes are two digits, so 62 s gives
            // "01:02".
            duration /= 60
            // 分
            sb.insert(
                0, if (duration % 60 == 0L) if (duration > 59) "00" else "0" else String.format(
                    "%02d", (duration % 60).toInt()
                )
            )
            duration /= 60
            // 时
            if (duration != 0L) {
                sb.insert(0, "$duration:")
            }
            return sb.toString()
        }


        //[endregion]

        fun isM3u8Mime(mime: String?, url: String?): Boolean {
            var mime = mime
            var url = url
            var isMatch = false
            if (!TextUtils.isEmpty(mime)) {
                // Both sides are lowercased, so the MIME comparison ignores case.
                mime = mime!!.lowercase(Locale.getDefault())
                isMatch = (TextUtils.equals(
                    mime,
                    "application/x-mpegURL".lowercase(Locale.getDefault())
                )
                        || TextUtils.equals(
                    mime,
                    "application/vnd.apple.mpegURL".lowercase(Locale.getDefault())
                ))
            }
            if (!TextUtils.isEmpty(url)) {
                url = url!!.lowercase(Locale.getDefault())
                // The substring test matches "m3u8" anywhere in the URL, including the query, and
                // sets true even when the MIME type did not match.
                if (url.contains("m3u8")) {
                    isMatch = true
                }
            }
            return isMatch
        }

        /**
         * 将M3U8分片列表写入文件
         *
         * @param filePath 文件路径
         * @param m3u8List 分片列表
         */
        fun writeM3u8File(filePath: String, m3u8List: List<M3u8Piece>): Boolean {
            // Returns the result of M3u8FileWriter.write unchanged.
            return M3u8FileWriter().write(filePath, m3u8List)
        }

        fun getDownloadingUrl(remark: String?): String? {
            val downloadingState = parseDownloadingState(remark)
            return downloadingState?.downloadingUrl
        }
    }
}
