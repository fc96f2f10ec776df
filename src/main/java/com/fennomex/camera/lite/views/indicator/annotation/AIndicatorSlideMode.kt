package com.fennomex.camera.lite.views.indicator.annotation

/**
 * Indicator slide annotation mode
 */
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.SOURCE)
internal annotation class AIndicatorSlideMode
