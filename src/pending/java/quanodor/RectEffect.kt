/*
 * Extends the multi-pass chain with a mesh pass driven by the crop region in comboData. The show
 * rectangle decides whether the effect is enabled and where the quad is placed, the touch
 * rectangle picks the sampled part of the texture, and the mesh outlines the quad with the show
 * rectangle's color and line width. Blend mode and amount are also copied from comboData on each
 * applyTime, which must run before render because render relies on the enabled flag and vertices
 * it sets.
 */
package quanodor

open class RectEffect : MultiPassEffect() {
    /**
     * Drawn after the quad and before the blend; registering it lets setup, resize and release
     * reach it.
     */
    private val mesh = MeshBuffer()

    override fun registerNodes() {
        super.registerNodes()
        nodes.add(mesh)
    }

    override fun applyTime(time: Float) {
        super.applyTime(time)
        // Replaces the flag set by setup, so visibility follows showRect on every applyTime call.
        enabled = comboData.layers.cropRegion.showRect.enable
        val centerX = comboData.layers.cropRegion.showRect.centerX
        val centerY = comboData.layers.cropRegion.showRect.centerY
        val w = comboData.layers.cropRegion.showRect.width
        val h = comboData.layers.cropRegion.showRect.height
        // Edges come from center and half size, e.g. center 100 and width 50 give left 75 and
        // right 125.
        val left = (centerX - w / 2).toFloat()
        val right = (centerX + w / 2).toFloat()
        val bottom = (centerY - h / 2).toFloat()
        val top = (centerY + h / 2).toFloat()
        // Corners go bottom-left, bottom-right, top-left, top-right, then through translate with
        // the size set by resize.
        quadVertices.setPosition(RectQuad(Vector2(left, bottom), Vector2(right, bottom), Vector2(left, top), Vector2(right, top)).translate(width, height))

        val touchCenterX = comboData.layers.cropRegion.touchRect.centerX
        val touchCenterY = comboData.layers.cropRegion.touchRect.centerY
        val touchWidth = comboData.layers.cropRegion.touchRect.width
        val touchHeight = comboData.layers.cropRegion.touchRect.height
        // These edges are divided by width and height below, so resize must have set both nonzero;
        // e.g. top 100 on height 400 gives v = 1 - 0.25 = 0.75.
        val touchLeft = (touchCenterX - touchWidth / 2).toFloat()
        val touchRight = (touchCenterX + touchWidth / 2).toFloat()
        val touchBottom = (touchCenterY - touchHeight / 2).toFloat()
        val touchTop = (touchCenterY + touchHeight / 2).toFloat()
        // Texture coordinates are normalized and flipped vertically
        quadVertices.setTextureCoords(
            floatArrayOf(
                touchLeft / width, 1f - touchTop / height,
                touchRight / width, 1f - touchTop / height,
                touchLeft / width, 1f - touchBottom / height,
                touchRight / width, 1f - touchBottom / height
            )
        )

        // Reusing the quad's vertex buffer keeps the outline aligned with the drawn quad.
        mesh.setVertices(quadVertices.vertexBuffer())
        mesh.setColor(comboData.layers.cropRegion.showRect.color)
        mesh.setLineWidth(comboData.layers.cropRegion.showRect.lineWidth)

        // Blend settings are pushed here, not in render, so changes apply from the next applyTime.
        texCoords.setBlendMode(comboData.layers.blend.mode)
        texCoords.setAmount(comboData.layers.blend.amount)
    }

    /**
     * Same chain as the base render but with the mesh inserted second; its output, not the quad's,
     * is the blend's second input.
     */
    override fun render(texID: IntArray, texWidth: Int, texHeight: Int) {
        if (!enabled) {
            outputTexId = texID[0]
            return
        }
        for (i in 0 until frames.size) {
            frames[i].reset()
        }
        if (frames.isEmpty()) {
            val fbo = CategoryChooseView()
            fbo.resize(width, height)
            frames.add(fbo)
        }
        val res = ProcessResult(0, -1)

        process(quadVertices, intArrayOf(texID[0]), res)
        process(mesh, intArrayOf(res.outFboTexId), res)
        process(texCoords, intArrayOf(texID[0], res.outFboTexId), res)
        // Four passes use frames 0 to 3; the pool grows from five to ten after the second pass,
        // when ensureFrames(2) finds too few spare.
        process(fboPass, intArrayOf(res.outFboTexId), res, true)

        outputTexId = res.outFboTexId
    }
}
