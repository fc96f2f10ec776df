/*
 * Runs a fixed chain of render nodes, each drawing into the next framebuffer from a pool of
 * frames, and exposes the last frame's texture as outputTexId. setup must come first to register
 * nodes and create five frames, then resize to size them, then applyTime and render each frame,
 * and release at the end. In render the first node reads the input texture, the second reads both
 * the input and the first result, and the third reads the second result; a ProcessResult carries
 * the next frame index and the last written texture between passes. When disabled, the input
 * texture passes through unchanged.
 */
package quanodor

open class MultiPassEffect : BaseEffect() {
    open var width = 0
    open var height = 0
    open var enabled = false

    /**
     * setup, resize, applyTime and release walk this list in insertion order as filled by
     * registerNodes; render instead names its passes explicitly.
     */
    open val nodes = arrayListOf<RenderNode>()

    open var comboData = ComboData()

    open val frames = arrayListOf<CategoryChooseView>()

    open val quadVertices = SwitchableNode()

    open val texCoords = NormalBlendFilter()

    open val fboPass = FboPass()

    /**
     * Stays -1 until render runs; then holds either the input texture when disabled or the texture
     * of the last frame drawn.
     */
    var outputTexId = -1

    /**
     * Subclasses override this to append extra nodes after calling super, as RectEffect does with
     * its mesh.
     */
    open fun registerNodes() {
        nodes.add(quadVertices)
        nodes.add(texCoords)
        nodes.add(fboPass)
    }

    open fun setup(comboData: ComboData, shaderManager: ShaderProgramManager) {
        registerNodes()
        for (node in nodes) {
            node.setup(shaderManager)
        }
        enabled = comboData.enable
        // Frames are created only when the pool is empty, and stay unsized here until resize runs.
        if (frames.isEmpty()) {
            for (i in 0 until 5) {
                val fbo = CategoryChooseView()
                frames.add(fbo)
            }
        }
    }

    open fun resize(width: Int, height: Int) {
        this.width = width
        this.height = height
        for (frame in frames) {
            frame.resize(width, height)
        }

        for (node in nodes) {
            node.resize(width, height)
        }
    }

    open fun applyTime(time: Float = 0f) {
        for (node in nodes) {
            node.applyTime(time)
        }
    }

    open fun render(texID: IntArray = intArrayOf(-1), texWidth: Int = -1, texHeight: Int = -1) {
        if (!enabled) {
            outputTexId = texID[0]
            return
        }
        // Every frame is reset before the chain starts reusing them from index 0.
        for (i in 0 until frames.size) {
            frames[i].reset()
        }
        // Covers a pool emptied by release; with one frame, the first pass's ensureFrames(1) sees
        // 1 < 5 and adds five more.
        if (frames.isEmpty()) {
            val fbo = CategoryChooseView()
            fbo.resize(width, height)
            frames.add(fbo)
        }
        // Starts at frame 0; outFboTexId remains -1 until the first pass writes.
        val res = ProcessResult(0, -1)

        process(quadVertices, intArrayOf(texID[0]), res)
        // The second pass gets both the original texture and the first pass's output.
        process(texCoords, intArrayOf(texID[0], res.outFboTexId), res)
        // isLast stops the index advancing, so the result stays in the frame just drawn.
        process(fboPass, intArrayOf(res.outFboTexId), res, true)

        outputTexId = res.outFboTexId
    }

    // Adds more frames when fewer than four remain beyond the given index
    private fun ensureFrames(index: Int) {
        // With five frames, index 1 passes since 5 is not below 5, but index 2 fails as 5 < 6 and
        // grows the pool to ten; frames added here are sized immediately.
        if (frames.size < index + 4) {
            for (i in 0 until 5) {
                val fbo = CategoryChooseView()
                fbo.resize(width, height)
                frames.add(fbo)
            }
        }
    }
    
    /**
     * fboIndex is the frame the next pass draws into; outFboTexId is the texture that pass last
     * wrote.
     */
    class ProcessResult(var fboIndex: Int = -1, var outFboTexId: Int = -1) {

    }

    open fun release() {
        for (node in nodes) {
            node.release()
        }
        // Emptying both lists lets a later setup rebuild nodes and recreate five frames.
        nodes.clear()

        for (frame in frames) {
            frame.release()
        }
        frames.clear()
    }

    fun process(node: RenderNode, inputTexID: IntArray, processResult: ProcessResult, isLast: Boolean = false) {
        process(true, node, inputTexID, processResult, isLast)
    }

    /**
     * When the flag is false nothing is drawn and processResult is left as is, so the following
     * pass reads the previous output.
     */
    fun process(boolean: Boolean, node: RenderNode, inputTexID: IntArray, processResult: ProcessResult, isLast: Boolean) {
        if (boolean) {
            // Draws into the current frame's framebuffer, then records that frame's texture as the
            // new output.
            node.render(inputTexID, frames[processResult.fboIndex].frameBufferId())
            processResult.outFboTexId = frames[processResult.fboIndex].textureId()
            if (isLast) return
            ++processResult.fboIndex
            ensureFrames(processResult.fboIndex)
        }
    }
}
