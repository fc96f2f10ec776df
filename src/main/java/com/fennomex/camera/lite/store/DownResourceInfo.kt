/*
 * Pairs a StickerInfo with a mutable list position and progress value.
 */
package com.fennomex.camera.lite.store

import quanodor.StickerInfo

data class DownResourceInfo(var position: Int, val stickerInfo: StickerInfo, var progress: Int)
