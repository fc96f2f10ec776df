/*
 * Decides text direction from the first character that has a strong or explicit direction class,
 * scanning from the start. An LTR letter, LTR embedding or LTR override gives false. An RTL or
 * Arabic letter, RTL embedding or RTL override gives true. Null input, or text made only of
 * neutral characters, gives false.
 */
package quanodor

object RtlChecker {

    /**
     * 按第一个强方向字符判断文本是否从右向左
     */
    fun containsRtlText(text: String?): Boolean {
        // 如果文本为null，返回false
        if (text == null) {
            return false
        }
        var i = 0
        val length: Int = text.length
        while (i < length) {
            val rtlByteInt = Character.getDirectionality(text[i]).toInt()
            if (rtlByteInt == Character.DIRECTIONALITY_LEFT_TO_RIGHT.toInt()) {
                break
            }
            when (rtlByteInt) {
                Character.DIRECTIONALITY_RIGHT_TO_LEFT.toInt(), Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC.toInt() -> return true
                Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING.toInt(), Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE.toInt() -> return false
                Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING.toInt(), Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE.toInt() -> return true
            }
            i++
        }
        return false
    }
}
