/*
 * Compiles a vertex shader and a fragment shader from source and links them into a GLES 3.1
 * program. Failures return 0 instead of throwing, and every call needs a GL context current on the
 * calling thread. Logging runs only when DEBUG is true.
 */
package quanodor

import android.opengl.GLES31
import android.util.Log

internal object GlShaderUtils
{
    private const val DEBUG = false
    private const val TAG = "jdoe"

    // Returns the shader handle, or 0 when creation or compilation fails. A shader that fails to
    // compile is deleted before returning, so the caller never holds a broken handle.
    private fun compileShader(shaderType: Int, source: String): Int
    {
        var shader = GLES31.glCreateShader(shaderType)
        if (shader != 0) {
            GLES31.glShaderSource(shader, source)
            GLES31.glCompileShader(shader)

            val compiled = intArrayOf(0)
            GLES31.glGetShaderiv(shader, GLES31.GL_COMPILE_STATUS, compiled, 0)
            if (compiled[0] == 0) {
                if (DEBUG) {
                    Log.e(TAG, "$TAG shader compile error")
                    Log.e(TAG, "$TAG shader compile log:" + GLES31.glGetShaderInfoLog(shader))
                }

                GLES31.glDeleteShader(shader)
                shader = 0
            } else {
                if (DEBUG) {
                    Log.w(TAG, "$TAG shader compile ok = " + shader)
                }
            }
        } else {
            if (DEBUG) {
                Log.e(TAG, "$TAG shader glCreateShader error = 0")
            }
        }
        return shader
    }

    // Both shaders are compiled before the program is created. A shader that failed arrives here
    // as 0 and is attached anyway, which makes the link fail, so the result is 0.
    fun linkProgram(vertexString: String, fragmentString: String): Int
    {
        val vertexShader = compileShader(GLES31.GL_VERTEX_SHADER, vertexString)
        val fragmentShader = compileShader(GLES31.GL_FRAGMENT_SHADER, fragmentString)
        val programId = GLES31.glCreateProgram()
        if (DEBUG) {
            Log.d(TAG, "$TAG PUGLShaderUtils glCreateProgram: $programId")
        }

        if (programId != 0) {
            GLES31.glAttachShader(programId, vertexShader)
            GLES31.glAttachShader(programId, fragmentShader)
            GLES31.glLinkProgram(programId)
            val linked = intArrayOf(0)
            GLES31.glGetProgramiv(programId, GLES31.GL_LINK_STATUS, linked, 0)
            // The link status is compared against GL_TRUE. On failure the program is deleted, so
            // the caller gets either a linked id or 0.
            if (linked[0] != GLES31.GL_TRUE) {
                if (DEBUG) {
                    Log.e(TAG, "$TAG PUGLShaderUtils Could not link program: ")
                }
                GLES31.glDeleteProgram(programId)
                return 0
            } else {
                if (DEBUG) {
                    Log.w(TAG, "$TAG PUGLShaderUtils link program ok")
                }
            }
        } else {
            if (DEBUG) {
                Log.e(TAG, "$TAG PUGLShaderUtils glCreateProgram id = 0, failed ")
            }
        }

        return programId
    }

    // GL ignores a delete of id 0, so the 0 returned by a failed link can be passed here.
    fun deleteProgram(programId: Int)
    {
        GLES31.glDeleteProgram(programId)
    }
}
