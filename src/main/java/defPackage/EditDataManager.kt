package defPackage

import quanodor.CutoutMenuProvider
import quanodor.StickerLayerManager

/**
 * The open cutout page's edit data: its canvas, layers, menu provider and state flag, bound once the
 * canvas is set (init) and let go when the page saves (reset).
 */
object EditDataManager {
    var canvasView: CutoutEditCanvasView? = null
        private set
    var layerManager: StickerLayerManager? = null
        private set
    var menuProvider: CutoutMenuProvider? = null
        private set
    var stateFlag = 0
        private set

    fun init(canvasView: CutoutEditCanvasView?, layerManager: StickerLayerManager?, menuProvider: CutoutMenuProvider?, stateFlag: Int) {
        this.canvasView = canvasView
        this.layerManager = layerManager
        this.menuProvider = menuProvider
        this.stateFlag = stateFlag
    }

    fun reset() {
        init(null, null, null, 0)
    }
}
