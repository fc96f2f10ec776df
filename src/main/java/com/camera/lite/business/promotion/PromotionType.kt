/*
 * Integer codes for where a promotion is shown, from 0 to 6. The annotation is kept at runtime.
 */
package com.camera.lite.business.promotion

@Retention(AnnotationRetention.RUNTIME)
internal annotation class PromotionType {
    companion object {
        const val HOME_BANNER = 0
        const val STORE_BANNER = 1
        const val COURSE_BANNER = 2
        const val TAG_PROMOTION = 3
        const val DIALOG_PROMOTION = 4
        const val FEED_PROMOTION = 5
        const val CREATE_PROMOTION = 6
    }
}
