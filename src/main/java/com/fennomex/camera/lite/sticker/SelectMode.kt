/*
 * Integer codes for what a selection targets: nothing, a sticker or the background.
 */
package com.fennomex.camera.lite.sticker

@Retention(AnnotationRetention.SOURCE)
annotation class SelectMode {
    companion object {
        const val NONE = 0x00
        const val SELECT_STICKER = 0x01
        const val SELECT_BACKGROUND = 0x02
    }
}
