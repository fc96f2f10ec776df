/*
 * Integer codes 0 to 11 for category kinds, held in the companion object of an annotation with
 * source retention, so the annotation exists only at compile time while the constants are inlined.
 */
package com.fennomex.camera.lite.store.kotlin.constant

@Retention(AnnotationRetention.SOURCE)
annotation class CategoryType {
    companion object {
        const val TYPE_CUT = 0
        const val TYPE_CUT_BACKGROUND_GALLERY = 1

        const val TYPE_CUT_FOREGROUND = 2
        const val TYPE_CUT_FOREGROUND_GALLERY = 3

        const val TYPE_STICKER = 4
        const val TYPE_STICKER_WORDS = 5

        const val TYPE_FACE_SWAP = 6

        const val TYPE_ACTIVITY_CLASSIFY = 7
        const val TYPE_ACTIVITY_TOPIC = 8
        const val TYPE_UNSPLASH = 9

        const val TYPE_MINE_STICKER = 10

        const val TYPE_STATUS_BG = 11
    }
}
