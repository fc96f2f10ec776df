package quanodor

/**
 * Draws the crop region's showRect outline over the input, then blends that with the original
 * image.
 */
open class RectEffect : MultiPassEffect() {
    private val mesh = MeshBuffer()

    /**
     * The mesh is added after the base nodes, so setup and resize reach it together with the rest.
     */
    override fun registerNodes() {
        super.registerNodes()
        nodes.add(mesh)
    }

    override fun applyTime(time: Float) {
        super.applyTime(time)
        // This replaces the flag that setup took from comboData, so showRect.enable controls
        // rendering.
        enabled = comboData.layers.cropRegion.showRect.enable
        val l = comboData.layers.cropRegion.showRect.centerX
        val t = comboData.layers.cropRegion.showRect.centerY
        val w = comboData.layers.cropRegion.showRect.width
        val h = comboData.layers.cropRegion.showRect.height
        // Center and size become edges. Example: centerX 100 and width 40 give left 80 and right
        // 120.
        val left = (l - w / 2).toFloat()
        val right = (l + w / 2).toFloat()
        val bottom = (t - h / 2).toFloat()
        val top = (t + h / 2).toFloat()
        // The corner order here must match the texture coordinate order set below.
        quadVertices.setPosition(RectQuad(Vector2(left, bottom), Vector2(right, bottom), Vector2(left, top), Vector2(right, top)).translate(width, height))

        val left2 = comboData.layers.cropRegion.touchRect.centerX
        val top2 = comboData.layers.cropRegion.touchRect.centerY
        val w2 = comboData.layers.cropRegion.touchRect.width
        val h2 = comboData.layers.cropRegion.touchRect.height
        // Example: centerX 50 and width 20 on a 200-wide surface give left 40, which is 0.2 as a
        // coordinate.
        val left3 = (left2 - w2 / 2).toFloat()
        val right3 = (left2 + w2 / 2).toFloat()
        val bottom3 = (top2 - h2 / 2).toFloat()
        // Width and height come from resize; at zero, these divisions give infinite or NaN
        // coordinates.
        val top3 = (top2 + h2 / 2).toFloat()
        // Texture coordinates are normalized and flipped vertically
        quadVertices.setTextureCoords(
            floatArrayOf(
                left3 / width, 1f - top3 / height,
                right3 / width, 1f - top3 / height,
                left3 / width, 1f - bottom3 / height,
                right3 / width, 1f - bottom3 / height
            )
        )

        mesh.setVertices(quadVertices.vertexBuffer())
        mesh.setColor(comboData.layers.cropRegion.showRect.color)
        mesh.setLineWidth(comboData.layers.cropRegion.showRect.lineWidth)

        texCoords.setBlendMode(comboData.layers.blend.mode)
        texCoords.setAmount(comboData.layers.blend.amount)
    }

    /**
     * Runs four passes, and each pass writes a fresh frame, so no pass reads the frame it draws
     * into.
     */
    override fun render(texID: IntArray, texWidth: Int, texHeight: Int) {
        // When disabled, the input texture passes through unchanged.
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
        // Blends the untouched input with the outlined result.
        process(texCoords, intArrayOf(texID[0], res.outFboTexId), res)
        // As the last pass, it leaves fboIndex on its frame, so outputTexId reads that frame.
        process(fboPass, intArrayOf(res.outFboTexId), res, true)

        outputTexId = res.outFboTexId
    }
}
