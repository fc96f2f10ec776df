/*
 * Int codes 0 to 2 for the cut-out page state, tagged only in source.
 */
package com.fennomex.camera.lite.cutout.ui

@Retention(AnnotationRetention.SOURCE)
annotation class CutOutPageState {
    companion object {
        const val PAGE_STATE_NORMAL = 0//正常状态
        const val PAGE_STATE_CUTOUT_ACTIVITY = 1//切换到抠图页面
        const val PAGE_STATE_REUSE_ACTIVITY = 2//编辑页复用抠图页面
    }
}
