/*
 * Wraps an ordered list of M3u8Piece; equality and hash depend only on that list, so equal pieces
 * in the same order compare equal.
 */
package quanodor

class M3u8ListBean(val pieceList: List<M3u8Piece>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is M3u8ListBean && pieceList == other.pieceList
    }

    override fun hashCode(): Int {
        return pieceList.hashCode()
    }

    override fun toString(): String {
        return "M3U8ListBean(pieceList=$pieceList)"
    }
}
