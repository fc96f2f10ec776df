package quanodor

/** One segment of an M3U8 playlist: its URL and its length in seconds. */
data class M3u8Piece(val url: String, val duration: Float)
