package com.core.graphics.filter

/**
 * This class wraps the GPUImage JNI Library.
 */
object GPUImageNativeLibrary {

    /**
     * Implemented in native code; its library must be loaded before any call here.
     */
    external fun YUVCompose(cameraYuv: IntArray, rajawaliYuv: IntArray, newYuv: IntArray)

    external fun YUVtoARBG(yuv: ByteArray, width: Int, height: Int, out: IntArray)

    external fun YUVtoRBGA(yuv: ByteArray, width: Int, height: Int, out: IntArray)

}
