package quanodor

import java.io.File
import kotlin.math.ceil

/** Writes segments as an M3U8 (HLS) playlist file. */
class M3u8FileWriter {
    /** False when the file cannot be written. */
    fun write(filePath: String, pieces: List<M3u8Piece>): Boolean {
        val target = pieces.maxOfOrNull { it.duration } ?: 0f
        val text = StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:${ceil(target).toInt()}\n")
        for (piece in pieces) {
            text.append("#EXTINF:${piece.duration},\n${piece.url}\n")
        }
        text.append("#EXT-X-ENDLIST\n")
        return try {
            val file = File(filePath)
            file.parentFile?.mkdirs()
            file.writeText(text.toString())
            true
        } catch (e: Exception) {
            false
        }
    }
}
