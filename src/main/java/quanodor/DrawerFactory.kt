/*
 * Chooses a drawer from the options type: 2 gives RectDrawer, 4 gives WormDrawer, and any other
 * value gives CircleDrawer.
 */
package quanodor

object DrawerFactory {
    fun createDrawer(indicatorOptions: IndicatorOptions):Drawer {
        when (indicatorOptions.type) {
            2 -> return  RectDrawer(indicatorOptions)
            4 -> return WormDrawer(indicatorOptions)
        }
        return CircleDrawer(indicatorOptions)
    }
}
