/*
 * Integer codes for mission kinds. NO_SUPPORT is Int.MAX_VALUE, far from the 0–4 range used by
 * real types.
 */
package com.fennomex.camera.lite.business

/**
 * 任务类型
 */
@Retention(AnnotationRetention.SOURCE)
internal annotation class MissionType {
  companion object {
    const val CUT_OUT = 0
    const val COLLAGE = 1
    const val CAMERA = 2
    const val EDIT = 3
    const val REUSE = 4
    internal const val NO_SUPPORT = 0x7fffffff
  }
}
