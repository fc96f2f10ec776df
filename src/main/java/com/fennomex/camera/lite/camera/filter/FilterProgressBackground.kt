/*
 * Int codes for the filter progress bar background: 1 is white, 2 is black.
 */
package com.fennomex.camera.lite.camera.filter

/**
 * 滤镜进度条的背景 枚举ID
 */
annotation class FilterProgressBackground {
    companion object {
        /**
         *
         * 纯白色的背景
         */
        const val WHITE = 1
        /**
         *
         * 纯黑色的背景
         */
        const val BLACK = 2
    }
}
