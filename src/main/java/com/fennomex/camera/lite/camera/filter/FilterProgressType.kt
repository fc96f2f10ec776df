/*
 * Int codes for the filter progress mode: 0 is a single filter, 1 is mixed.
 */
package com.fennomex.camera.lite.camera.filter

annotation class FilterProgressType {
    companion object {
        /**
         * 单一滤镜
         */
        const val FILTER_PROGRESS_SINGLE = 0
        /**
         * 混合滤镜
         */
        const val FILTER_PROGRESS_DOUBLE = 1
    }
}
