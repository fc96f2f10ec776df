/*
 * Source-only marker for the followState field; it is not kept at runtime.
 */
package com.fennomex.camera.account

@Retention(AnnotationRetention.SOURCE)
annotation class FollowState
