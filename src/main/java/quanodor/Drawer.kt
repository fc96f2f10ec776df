package quanodor

import android.graphics.Canvas

/** Draws a page indicator from its IndicatorOptions: measures its size, then draws it. */
interface Drawer {
    fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {}

    fun measure(width: Int, height: Int): AbstractDrawer.Size2

    fun draw(canvas: Canvas)
}
