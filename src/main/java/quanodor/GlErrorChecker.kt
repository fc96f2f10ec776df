/*
 * Reads glGetError after GL calls and logs the error with a stack trace only when DEBUG is true.
 * With DEBUG false, the pending error is just read and discarded.
 */
package quanodor

import android.opengl.GLES31
import android.util.Log

object GlErrorChecker {
    private const val DEBUG = false

    fun checkError(code: Int) {
        checkError(code.toString() + "")
    }

    // Errors are only logged when DEBUG is on.
    @JvmStatic
    fun checkError(code: String, silenceIgnore: Boolean = false) {
        val error = GLES31.glGetError()
        // silenceIgnore skips logging, but the error flag has already been read and cleared above.
        if (error > 0 && !silenceIgnore) {
            if (DEBUG) {
                Log.e("jdoe", "code " + code + " jdoe gl error = " + error)
                logStackTrace()
            }
        }
    }

    private fun logStackTrace() {
        if (DEBUG) {
            val trace = Thread.currentThread().stackTrace
            for (traceElement in trace) {
                Log.i("stackTrace", "jdoe " + traceElement.className + " || " + traceElement.methodName + "," + traceElement.lineNumber)
            }
        }
    }
}
