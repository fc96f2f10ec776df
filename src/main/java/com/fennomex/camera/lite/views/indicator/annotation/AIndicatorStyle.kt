package com.fennomex.camera.lite.views.indicator.annotation

/**
 * Indicator shape annotation style
 */
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.SOURCE)
internal annotation class AIndicatorStyle
