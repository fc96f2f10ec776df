/*
 * Integer codes for AdsorptionOrientation: four axis values (none, horizontal, vertical, cross)
 * followed by four edges and four corners, each a distinct value from 0x0 to 0xb.
 */
package com.fennomex.camera.lite.sticker.layer

@Retention(AnnotationRetention.SOURCE)
annotation class AdsorptionOrientation {
    companion object {
        const val NONE = 0x0
        const val HORIZONTAL = 0x1
        const val VERTICAL = 0x2
        const val CROSS = 0x3

        /**
         * The edge and corner codes continue from 0x4, so they never collide with the axis codes
         * above.
         */
        const val LEFT = 0x4
        const val TOP = 0x5
        const val RIGHT = 0x6
        const val BOTTOM = 0x7
        const val LEFT_TOP = 0x8
        const val LEFT_BOTTOM = 0x9
        const val RIGHT_TOP = 0xa
        const val RIGHT_BOTTOM = 0xb
    }
}
