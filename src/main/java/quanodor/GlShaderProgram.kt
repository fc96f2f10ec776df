/*
 * Base for shader filters: subclasses override the open getters for sources, name and label, and
 * initProgram links those sources through GlShaderUtils. It stores the returned id and a linked
 * flag, and releaseProgram resets both. Because initProgram reads through the getters, the
 * overrides decide what is linked; the empty sources and "none" label here apply only where
 * nothing overrides them.
 */
package quanodor

import android.util.Log

open class GlShaderProgram {

    private var debugEnabled = false

    private val logTag = "jdoe"

    private val className = javaClass.simpleName

    private val vertexSource = ""

    private val fragmentSource = ""

    // -2 means that no program is linked
    private var programId = -2

    private val label = "none"

    private var linked = false

    open fun getLogTag() = logTag

    open fun getName() = className

    open fun getVertexSource() = vertexSource

    open fun getFragmentSource() = fragmentSource

    open fun getLabel() = label

    open fun setProgramId(id: Int) {
        programId = id
    }

    open fun getProgramId() = programId

    open fun setLinked(value: Boolean) {
        linked = value
    }

    open fun isLinked() = linked

    /**
     * An id above 0 counts as linked; otherwise the id is still stored and linked is left
     * unchanged.
     */
    open fun initProgram() {
        setProgramId(GlShaderUtils.linkProgram(getVertexSource(), getFragmentSource()))
        val linkStatus = if (getProgramId() > 0) {
            "ok"
        } else {
            "not ok"
        }
        if (debugEnabled) {
            Log.w(getLogTag(), "jdoe ${getName()} shader program: ${getProgramId()}, $linkStatus")
        }
        if (getProgramId() > 0) {
            setLinked(true)
        }
    }

    /**
     * Deletes the stored id, then resets it to -2 and clears linked.
     */
    open fun releaseProgram() {
        GlShaderUtils.deleteProgram(getProgramId())
        setProgramId(-2)
        setLinked(false)
    }

}
