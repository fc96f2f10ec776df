package quanodor

/**
 * A saved picture as the editors hand it on: the file path and the id/URL it was cached or
 * shared under (the photo editor's result id, the puzzle editor's share URL).
 */
class ShareContent2(val path: String, val shareUrl: String?) {
    fun getResultId(): String? = shareUrl
}
