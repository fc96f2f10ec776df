package quanodor

/** Where an M3U8 download stands: the segment being fetched, the target file, bytes so far, and the segment counts. */
data class M3u8DownloadingState(
    val downloadingUrl: String,
    val downloadPath: String,
    val downloadedByte: Long,
    val currentIndex: Int,
    val totalPieceNum: Int
)
