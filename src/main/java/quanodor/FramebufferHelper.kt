/*
 * Wraps GLES 3.1 framebuffer calls: create a framebuffer, attach a 2D texture as color attachment
 * 0, clear it, and delete it together with its texture. Methods that bind a framebuffer rebind 0
 * before returning, so the default framebuffer is bound afterwards.
 */
package quanodor

import android.opengl.GLES31

object FramebufferHelper {

    fun createFramebuffer(): Int {
        val framebuffer = IntArray(1)
        GLES31.glGenFramebuffers(1, framebuffer, 0)
        GlErrorChecker.checkError("glGenFramebuffers")
        return framebuffer[0]
    }

    fun attachTexture(framebuffer: Int, texture: Int) {
        GLES31.glBindFramebuffer(GLES31.GL_FRAMEBUFFER, framebuffer)
        GlErrorChecker.checkError("glBindFramebuffer")
        GLES31.glFramebufferTexture2D(
            GLES31.GL_FRAMEBUFFER, GLES31.GL_COLOR_ATTACHMENT0,
            GLES31.GL_TEXTURE_2D, texture, 0
        )
        GlErrorChecker.checkError("glFramebufferTexture2D")
        GLES31.glBindFramebuffer(GLES31.GL_FRAMEBUFFER, 0)
        GlErrorChecker.checkError("glBindFramebuffer 0")
    }

    /**
     * Deletes the texture too, so the texture name must not be used after this call.
     */
    fun deleteFramebuffer(framebuffer: Int, texture: Int) {
        GLES31.glDeleteTextures(1, intArrayOf(texture), 0)
        GlErrorChecker.checkError("glDeleteTextures")
        GLES31.glDeleteFramebuffers(1, intArrayOf(framebuffer), 0)
        GlErrorChecker.checkError("glDeleteFramebuffers")
    }

    /**
     * The clear color defaults to transparent black, and depth and stencil are cleared as well.
     * Unlike the other methods, no error check follows.
     */
    fun clearFramebuffer(
        framebuffer: Int, red: Float = 0f, green: Float = 0f, blue: Float = 0f,
        alpha: Float = 0f
    ) {
        GLES31.glBindFramebuffer(GLES31.GL_FRAMEBUFFER, framebuffer)
        GLES31.glClearColor(red, green, blue, alpha)
        GLES31.glClear(GLES31.GL_DEPTH_BUFFER_BIT or GLES31.GL_STENCIL_BUFFER_BIT or GLES31.GL_COLOR_BUFFER_BIT)
        GLES31.glBindFramebuffer(GLES31.GL_FRAMEBUFFER, 0)
    }
}
