/*
 * Sets a view's horizontal and vertical scale to one value.
 */
package defPackage

import android.view.View

fun View.setScale(scale: Float) {
    scaleX = scale
    scaleY = scale
}
