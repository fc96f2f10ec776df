package defPackage

import android.view.View

/**
 * Scales both axes equally around the view's pivot, which defaults to its centre.
 */
fun View.setScale(s: Float) {
    scaleX = s
    scaleY = s
}
