/*
 * Maps a text alignment code to Android Gravity flags: 1 right, 2 center, anything else including
 * null left, vertically centered.
 */
package quanodor

import android.view.Gravity

/**
 * 根据文本的gravity值转换为实际的gravity值
 *
 * @param gravity 文本的gravity值
 * @return 实际的gravity值
 */
fun toGravity(gravity: Int?): Int {
    var g = Gravity.LEFT or Gravity.CENTER_VERTICAL
    when (gravity) {
        0 -> g = Gravity.LEFT or Gravity.CENTER_VERTICAL
        1 -> g = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        2 -> g = Gravity.CENTER
    }
    return g
}
