/*
 * Passes measure and draw through to a drawer that DrawerFactory builds from the options, and
 * onLayout does nothing. updateOptions builds a fresh drawer, so new options take effect only from
 * that call on, and the caller should measure again before drawing.
 */
package quanodor

import android.graphics.Canvas

class DrawerDelegate(indicatorOptions: IndicatorOptions) : Drawer {
    private lateinit var drawer: Drawer
    init {
       initDrawer(indicatorOptions)
    }

    private fun initDrawer(indicatorOptions: IndicatorOptions) {
        drawer = DrawerFactory.createDrawer(indicatorOptions)
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        //do noting
    }

    override fun measure(width: Int, height: Int): AbstractDrawer.Size2 {
        return  drawer.measure(width, height)
    }

    override fun draw(canvas: Canvas) {
        drawer.draw(canvas)
    }

    fun updateOptions(indicatorOptions: IndicatorOptions) {
        initDrawer(indicatorOptions)
    }

}
