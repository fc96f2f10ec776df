/*
 * Marker annotation kept only in source, not in compiled classes.
 */
package com.ellevan.bean

@Retention(AnnotationRetention.SOURCE)
annotation class TextAnimationMode
