/*
 * Creates, fills, resizes and deletes GL texture objects on the current GL context. Each create
 * function generates one name, binds it, sets its filters and edge clamping, then unbinds it.
 * GlErrorChecker runs after every step with its own code, so a reported error can be traced to one
 * call. updateTexture uploads a Bitmap into an existing 2D texture, and updateTextureBySize
 * allocates empty storage. Both leave that texture bound to GL_TEXTURE_2D, unless updateTexture is
 * told to unbind, so later 2D texture calls act on it.
 */
package quanodor

import android.graphics.Bitmap
import android.opengl.GLES31
import android.opengl.GLUtils
import android.util.Log

internal object GlTextureUtils
{
    private const val DEBUG = false
    private const val TAG = "jdoe"

    fun createTexture2D(): Int
    {
        val textureStorage = IntArray(1)
        GLES31.glGenTextures(1, textureStorage, 0)
        GlErrorChecker.checkError(111)
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, textureStorage[0])
        GlErrorChecker.checkError(222)
        // Nearest minification without mipmaps keeps the texture complete with only level 0
        // present. The GL default minification filter expects a full mip chain.
        GLES31.glTexParameterf(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_MIN_FILTER, GLES31.GL_NEAREST.toFloat())
        GlErrorChecker.checkError(333)
        GLES31.glTexParameterf(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_MAG_FILTER, GLES31.GL_LINEAR.toFloat())
        GlErrorChecker.checkError(444)
        // Clamping makes coordinates outside 0 to 1 repeat the edge texel instead of wrapping
        // around to the opposite side.
        GLES31.glTexParameterf(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_WRAP_S, GLES31.GL_CLAMP_TO_EDGE.toFloat())
        GlErrorChecker.checkError(555)
        GLES31.glTexParameterf(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_WRAP_T, GLES31.GL_CLAMP_TO_EDGE.toFloat())
        GlErrorChecker.checkError(666)
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, 0)
        GlErrorChecker.checkError(888)
        return textureStorage[0]
    }

    fun createTexture3D(): Int
    {
        val textureStorage = IntArray(1)
        GLES31.glGenTextures(1, textureStorage, 0)
        GlErrorChecker.checkError(111)
        GLES31.glBindTexture(GLES31.GL_TEXTURE_3D, textureStorage[0])
        GlErrorChecker.checkError(222)
        GLES31.glTexParameterf(GLES31.GL_TEXTURE_3D, GLES31.GL_TEXTURE_MIN_FILTER, GLES31.GL_NEAREST.toFloat())
        GlErrorChecker.checkError(333)
        GLES31.glTexParameterf(GLES31.GL_TEXTURE_3D, GLES31.GL_TEXTURE_MAG_FILTER, GLES31.GL_LINEAR.toFloat())
        GlErrorChecker.checkError(444)
        GLES31.glTexParameterf(GLES31.GL_TEXTURE_3D, GLES31.GL_TEXTURE_WRAP_S, GLES31.GL_CLAMP_TO_EDGE.toFloat())
        GlErrorChecker.checkError(555)
        GLES31.glTexParameterf(GLES31.GL_TEXTURE_3D, GLES31.GL_TEXTURE_WRAP_T, GLES31.GL_CLAMP_TO_EDGE.toFloat())
        GlErrorChecker.checkError(666)
        // 3D textures have a third wrap axis, R, which needs the same clamp.
        GLES31.glTexParameterf(GLES31.GL_TEXTURE_3D, GLES31.GL_TEXTURE_WRAP_R, GLES31.GL_CLAMP_TO_EDGE.toFloat())
        GlErrorChecker.checkError(777)
        GLES31.glBindTexture(GLES31.GL_TEXTURE_3D, 0)
        GlErrorChecker.checkError(888)
        return textureStorage[0]
    }

    // A null or recycled bitmap is skipped, leaving the texture unchanged. GLUtils.texImage2D
    // takes the format and type from the bitmap and replaces level 0, so a bitmap of a different
    // size resizes the texture.
    fun updateTexture(texId: Int, bitmap: Bitmap?, unbind: Boolean = false)
    {
        if (bitmap == null || bitmap.isRecycled) {
            if (DEBUG) {
                Log.e(TAG, "$TAG updateTexture bitmap is null")
            }
            return
        }
        // Binds to whichever texture unit is currently active. With the default unbind = false the
        // texture stays bound afterwards.
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, texId)
        GLUtils.texImage2D(GLES31.GL_TEXTURE_2D, 0, bitmap, 0)
        if (unbind) {
            GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, 0)
        }
    }

    // Allocates level 0 with no pixel data, so the contents are undefined until something is drawn
    // into it or uploaded. The same format is used as both internal format and pixel format, with
    // unsigned bytes, for example GL_RGBA. Any id of 0 or more is bound, and only negative ids are
    // rejected.
    fun updateTextureBySize(texId: Int, width: Int, height: Int, format: Int)
    {
        if (texId >= 0) {
            GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, texId)
            GLES31.glTexImage2D(GLES31.GL_TEXTURE_2D, 0, format, width, height, 0,
                    format, GLES31.GL_UNSIGNED_BYTE, null)
        } else {
            if (DEBUG) {
                Log.e(TAG, "$TAG PUGLTextureUtils updateTextureBySize tex id < 0")
            }
        }
    }

    // GL ignores a delete of 0 or of an unknown name.
    fun deleteTexture(textureId: Int)
    {
        val textureArray = IntArray(1)
        textureArray[0] = textureId
        GLES31.glDeleteTextures(1, textureArray, 0)
    }
}
