/*
 * An OpenGL surface view turns editing requests into RenderOperation objects and queues them on a
 * RenderEngine that it owns. The requests cover blend modes, masks, colour adjustments, filters,
 * rectangles, layer order, removal and export. Each request builds a fresh operation, sets its
 * type and its target (a layer index, the background or the watermark), fills either the base or
 * the mask branch of a new RenderLayer plus matching flags in ops(), then sends it through
 * pushLayerOperation. init() must run first to set up EGL, install the engine and wire its
 * listeners, which relay finished operations to the attached StickerLayerView and exported bitmaps
 * to exportBitmapCallback. resume and release switch the engine's running state, and detaching
 * from the window releases it.
 */
package defPackage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import com.camera.lite.business.filter.LutLoader
import com.fennomex.camera.lite.sticker.layer.MaskLayer
import quanodor.BaseGLSurfaceView
import quanodor.BitmapSaver
import quanodor.BlendMode2
import quanodor.EditRendererBean
import quanodor.EffectBean
import quanodor.FilterRenderer
import quanodor.LayerBitmap
import quanodor.LayerTarget
import quanodor.MatrixChangeListener
import quanodor.OperationType
import quanodor.RectQuad
import quanodor.RenderEngine
import quanodor.RenderLayer
import quanodor.RenderOperation
import quanodor.TransitionType
import java.util.ArrayList

/**
 * In most setters a position of -1 means the background layer; any other value is passed on as a
 * layer index.
 */
class LayerSurfaceView : BaseGLSurfaceView {
    /**
     * Fixed at false, so every Log call guarded by this field or by DEBUG is skipped at runtime.
     */
    private val debugEnabled: Boolean = false

    val DEBUG: Boolean get() = debugEnabled

    /**
     * The only engine this view talks to; every operation built below is enqueued here and drawn
     * on the GL thread it drives.
     */
    private val renderer: RenderEngine = RenderEngine()
    /**
     * Overlay view that gets the engine's finished operations through applyLayerStates and is
     * invalidated after watermark and layer-flag changes.
     */
    var layerOperation: StickerLayerView? = null

    /**
     * Replaced by each export call, so only the callback passed to the most recent exportLayers or
     * exportLayer call receives the next exported bitmap.
     */
    var exportBitmapCallback: RenderEngine.BitmapExportCallback? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * The engine is told about the new size only when the bounds actually changed, for example
     * left 0 and right 1080 give a width of 1080; the GL argument is null because this call comes
     * from layout, not from the GL thread.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (debugEnabled) {
            Log.e("PUGLSurfaceTextureView", "onLayout changed:${changed} ")
        }
        if (changed) {
            renderer.onSurfaceChanged(null, right - left, bottom - top)
        }
    }

    fun init() {
        if (debugEnabled) {
            Log.e("PUGLSurfaceTextureView", "init")
        }
        // Context version 2 and the config chooser must be set before setRenderer, which is why
        // they come first in init.
        setEGLContextClientVersion(2)
        setEGLConfigChooser(8, 8, 8, 8, 16, 8)
        setRenderer(renderer)
        // Mode 0 draws only when asked, so nothing appears until requestRender is called, which
        // pushLayerOperation does after each enqueue.
        setRenderMode(0)
        // Keeps the EGL context, and with it the engine's uploaded textures, alive across pause so
        // they need not be rebuilt on resume.
        setPreserveEGLContextOnPause(true)

        renderer.setRenderListener(object : RenderEngine.RenderListener {
            override fun onRequestRender() {
                // Draws at once and again 500 ms later, so a state change that completes after the
                // first frame still reaches the screen.
                requestRender()
                postDelayed({ requestRender() }, 500)
            }

            override fun onFinished(operation: ArrayList<RenderOperation>) {
                if (DEBUG) {
                    Log.e("PUGLSurfaceTextureView", "onFinished operation:${operation.size} ")
                }
                // Hands the processed operations to the overlay so its layer state matches what
                // was rendered; nothing happens if no overlay is attached.
                layerOperation?.applyLayerStates(operation)
            }
        })

        renderer.setBitmapExportCallback(object : RenderEngine.BitmapExportCallback {
            override fun onFinish(bitmap: Bitmap?) {
                // Forwards to whichever callback is stored at the time the export finishes, which
                // may be null.
                exportBitmapCallback?.onFinish(bitmap)
            }
        })
    }

    fun setGLBackgroundColor(color: FloatArray) {
        renderer.setBackgroundColor(color)
    }

    /**
     * The flag selects the export type: true exports all layers with the watermark, false exports
     * them without it.
     */
    fun exportLayers(isHasWaster: Boolean, exportCallback: RenderEngine.BitmapExportCallback?) {
        this.exportBitmapCallback = exportCallback
        val operation = RenderOperation()
        if (isHasWaster) {
            operation.setType(OperationType.ExportAllLayers)
        } else {
            operation.setType(OperationType.ExportAllLayersWithoutWatermark)
        }
        pushLayerOperation(operation)
    }

    /**
     * Exports one layer by index, always without the watermark; the result arrives later through
     * exportBitmapCallback.
     */
    fun exportLayer(index: Int, exportCallback: RenderEngine.BitmapExportCallback?) {
        this.exportBitmapCallback = exportCallback
        val operation = RenderOperation()
        operation.setType(OperationType.ExportOneLayerWithoutWatermark)
        operation.setLayerIndex(index)
        pushLayerOperation(operation)
    }

    fun setLayerOperationView(layerOperationView: StickerLayerView?) {
        this.layerOperation = layerOperationView
        // Each matrix change of the overlay becomes a background rectangle update; null rectangles
        // are ignored.
        layerOperationView?.setOnMatrixChangeListener(object : MatrixChangeListener {
            override fun onMatrixChanged(rectF: RectF?) {
                if (rectF != null) {
                    if (DEBUG) {
                        Log.e("PUGLSurfaceTextureView", "updateBackgroundRect rectF:${rectF}")
                    }
                    updateBackgroundRect(rectF)
                }
            }
        })
    }

    fun clearGlLayers() {
        if (DEBUG) {
            Log.e("PUGLSurfaceTextureView", "clearGlLayer:")
        }
        val operation = RenderOperation()
        // A single RemoveAllCommon operation; which layers count as common is decided by the
        // engine.
        operation.setType(OperationType.RemoveAllCommon)
        pushLayerOperation(operation)
    }

    /**
     * isForeground chooses the branch: true writes the blend mode and intensity into the mask
     * parameters and enables the mask adjust flags, while false does the same on the base branch.
     */
    fun setLayerBlendMode(position: Int, blendMode: PorterDuff.Mode?, intensity: Float, isForeground: Boolean) {
        if (DEBUG) {
            Log.e("PUGLSurfaceTextureView", "index:$position ,blendMode:$blendMode ,process:$intensity")
        }

        val operation = RenderOperation()
        operation.setLayer(RenderLayer())
        operation.setType(OperationType.Modify)

        if (position == -1) {
            operation.setTarget(LayerTarget.Background)
        } else {
            operation.setLayerIndex(position)
        }
        if (isForeground) {
            // The adjust op is locked, active and enabled together, matching the fields set on the
            // layer in the same branch.
            operation.ops().maskOp().adjust().setLocked(true)
            operation.ops().maskOp().adjust().setActive(true)
            operation.ops().maskOp().adjust().setEnabled(true)
            operation.layer()?.let {
                it.params().mask().blendMode().setEnabled(true)
                it.params().mask().blendMode().setBlendMode(blendMode)
                it.params().mask().blendMode().setValue(intensity)
            }
        } else {
            operation.ops().baseOp().adjust().setLocked(true)
            operation.ops().baseOp().adjust().setActive(true)
            operation.ops().baseOp().adjust().setEnabled(true)
            operation.layer()?.let {
                it.params().base().blendMode().setEnabled(true)
                it.params().base().blendMode().setBlendMode(blendMode)
                it.params().base().blendMode().setValue(intensity)
            }
        }
        pushLayerOperation(operation)
    }

    /**
     * Only the mask type and the mask op's active flag are set; every other mask parameter in the
     * new RenderLayer keeps its default.
     */
    fun setLayerMaskType(position: Int, maskLayer: MaskLayer?, maskType: TransitionType) {
        if (DEBUG) {
            Log.e("PUGLSurfaceTextureView", "onGLMaskTypeChange index:$position ,maskType:$maskType")
            Log.e("PUGLSurfaceTextureView", "onGLMaskTypeChange maskLayer:$maskLayer")
        }
        val operation = RenderOperation()
        operation.setLayer(RenderLayer())
        operation.setType(OperationType.Modify)

        if (position == -1) {
            operation.setTarget(LayerTarget.Background)
        } else {
            operation.setLayerIndex(position)
        }
        operation.ops().maskOp().setActive(true)
        val layer = operation.layer()
        layer?.params()?.mask()?.setMaskType(maskType)
        pushLayerOperation(operation)
    }


    /**
     * Always targets the background, whatever layers exist; setLayerRenderer sends the same values
     * to a single layer.
     */
    fun setRendererBean(bean: EditRendererBean, maskLayer: MaskLayer?) {
        if (DEBUG) {
            Log.e("PUGLSurfaceTextureView", "rendererBean:$bean, maskLayer:$maskLayer")
        }

        val operation = RenderOperation()
        operation.setLayer(RenderLayer())
        operation.setType(OperationType.Modify)
        operation.setTarget(LayerTarget.Background)

        applyRendererParams(operation, bean, maskLayer)

        pushLayerOperation(operation)
    }

    /**
     * Public entry for callers that build their own RenderOperation; it goes through the same
     * queue-and-redraw path as every setter.
     */
    public fun pushOperation(operation: RenderOperation) {
        pushLayerOperation(operation)
    }

    /**
     * 应用渲染器参数到指定操作
     */
    private fun applyRendererParams(
            operation: RenderOperation,
            bean: EditRendererBean,
            maskLayer: MaskLayer?
    ) {
        // 根据蒙版是否存在选择操作层
        val target = if (maskLayer != null) {
            // 启用前景层的过滤器
            operation.ops().maskOp().colorAdjust().flags().setLocked(true)
            // A mask layer selects the mask branch, and the if expression also returns mask() as
            // the parameter group to fill. All eight colour-adjust slots are locked and activated,
            // but only the bitmap slot is enabled here; the others are enabled or disabled below
            // according to the bean.
            operation.ops().maskOp().colorAdjust().flags().setActive(true)
            operation.ops().maskOp().colorAdjust().blend().setLocked(true)
            operation.ops().maskOp().colorAdjust().blend().setActive(true)
            operation.ops().maskOp().colorAdjust().geometry().setLocked(true)
            operation.ops().maskOp().colorAdjust().geometry().setActive(true)
            operation.ops().maskOp().colorAdjust().bitmap().setLocked(true)
            operation.ops().maskOp().colorAdjust().bitmap().setActive(true)
            operation.ops().maskOp().colorAdjust().bitmap().setEnabled(true)
            operation.ops().maskOp().colorAdjust().shader().setLocked(true)
            operation.ops().maskOp().colorAdjust().shader().setActive(true)
            operation.ops().maskOp().colorAdjust().cartoon().setLocked(true)
            operation.ops().maskOp().colorAdjust().cartoon().setActive(true)
            operation.ops().maskOp().colorAdjust().lut().setLocked(true)
            operation.ops().maskOp().colorAdjust().lut().setActive(true)
            operation.ops().maskOp().colorAdjust().filters().setLocked(true)
            operation.ops().maskOp().colorAdjust().filters().setActive(true)

            // Yields null when the operation has no layer, in which case the flags are still set
            // but no values are written.
            operation.layer()?.params()?.mask()
        } else {
            // 启用背景层的过滤器
            operation.ops().baseOp().colorAdjust().flags().setLocked(true)
            // Same flag set as the mask branch, applied to the base op so the values below land on
            // the base parameters.
            operation.ops().baseOp().colorAdjust().flags().setActive(true)
            operation.ops().baseOp().colorAdjust().blend().setLocked(true)
            operation.ops().baseOp().colorAdjust().blend().setActive(true)
            operation.ops().baseOp().colorAdjust().geometry().setLocked(true)
            operation.ops().baseOp().colorAdjust().geometry().setActive(true)
            operation.ops().baseOp().colorAdjust().bitmap().setLocked(true)
            operation.ops().baseOp().colorAdjust().bitmap().setActive(true)
            operation.ops().baseOp().colorAdjust().bitmap().setEnabled(true)
            operation.ops().baseOp().colorAdjust().shader().setLocked(true)
            operation.ops().baseOp().colorAdjust().shader().setActive(true)
            operation.ops().baseOp().colorAdjust().cartoon().setLocked(true)
            operation.ops().baseOp().colorAdjust().cartoon().setActive(true)
            operation.ops().baseOp().colorAdjust().lut().setLocked(true)
            operation.ops().baseOp().colorAdjust().lut().setActive(true)
            operation.ops().baseOp().colorAdjust().filters().setLocked(true)
            operation.ops().baseOp().colorAdjust().filters().setActive(true)

            operation.layer()?.params()?.base()
        }

        // 更新操作层的颜色参数
        if (target != null) {
            // 亮度参数
            if (bean.brightness == 1f) {
                // Each adjustment goes into a fixed slot of target.adjust(): brightness in flags,
                // contrast in blend, saturation in geometry, temperature in bitmap, sharpen in
                // shader, exposure in cartoon, blur in lut and grain in filters. The engine must
                // read them from the same slots. A neutral value disables its slot, and the check
                // is exact float equality.
                target.adjust().flags().setEnabled(false)
            } else {
                target.adjust().flags().setEnabled(true)
                // Brightness is centred on 1 and halved: 1.4 gives 0.2 and 0.6 gives -0.2.
                val brightnessValue = (bean.brightness - 1) * 1f * 0.5f
                target.adjust().flags().setValue(brightnessValue)
            }

            // 对比度参数
            if (bean.contrast == 1f) {
                // Contrast is neutral at 1 and is passed through unchanged when enabled.
                target.adjust().blend().setEnabled(false)
            } else {
                target.adjust().blend().setEnabled(true)
                target.adjust().blend().setValue(bean.contrast)
            }

            // 饱和度参数
            if (bean.saturation == 1f) {
                // Saturation is neutral at 1 and is passed through unchanged.
                target.adjust().geometry().setEnabled(false)
            } else {
                target.adjust().geometry().setEnabled(true)
                target.adjust().geometry().setValue(bean.saturation)
            }

            // 色温参数
            if (bean.temperature == 0f) {
                target.adjust().bitmap().setEnabled(false)
            } else {
                target.adjust().bitmap().setEnabled(true)
                // The temperature (neutral 0) is written to both value and extra value.
                target.adjust().bitmap().setValue(bean.temperature)
                // Setting both fields keeps them equal, so a later temperature of 0.3 updates both
                // to 0.3.
                target.adjust().bitmap().setExtraValue(bean.temperature)
            }

            // 锐度参数
            if (bean.sharpen == 1f) {
                target.adjust().shader().setEnabled(false)
            } else {
                target.adjust().shader().setEnabled(true)
                // The mask branch receives the raw value while the base branch receives it centred
                // on 0; for sharpen 1.5, mask gets 1.5 and base gets 0.5.
                target.adjust().shader().setValue(if (maskLayer != null) bean.sharpen else bean.sharpen - 1)
            }

            // 曝光度参数
            if (bean.exposure == 1f) {
                // Exposure is neutral at 1 and sent centred on 0; 1.3 becomes 0.3.
                target.adjust().cartoon().setEnabled(false)
            } else {
                target.adjust().cartoon().setEnabled(true)
                target.adjust().cartoon().setValue(bean.exposure - 1)
            }

            // 模糊参数
            if (bean.blur == 0f) {
                target.adjust().lut().setEnabled(false)
            } else {
                target.adjust().lut().setEnabled(true)
                // Blur 0 disables the slot. Otherwise the value falls as blur rises: blur 0.5
                // gives (1 - 0.25) * 0.5 = 0.375 and blur 1 gives 0.25.
                target.adjust().lut().setValue((1 - bean.blur * 0.5f) * 0.5f)
            }

            // 颗粒参数
            if (bean.grain == 0f) {
                target.adjust().filters().setEnabled(false)
            } else {
                target.adjust().filters().setEnabled(true)
                // Grain is halved, so 0.8 is sent as 0.4.
                target.adjust().filters().setValue(bean.grain * 0.5f)
            }
        }
    }

    /**
     * The index is always used as a layer index; unlike the blend and mask setters, -1 is not
     * mapped to the background here.
     */
    fun setLayerRenderer(bean: EditRendererBean, index: Int, maskLayer: MaskLayer?) {
        if (DEBUG) {
            Log.e("PUGLSurfaceTextureView", "index:$index ,rendererBean:$bean, maskLayer:$maskLayer")
        }

        val operation = RenderOperation()
        operation.setLayer(RenderLayer())
        operation.setType(OperationType.Modify)
        operation.setLayerIndex(index)

        applyRendererParams(operation, bean, maskLayer)

        pushLayerOperation(operation)
    }

    /**
     * Converts the overlay rectangle through RectQuad.translate using the view's current width and
     * height, then sets it as the background's base bitmap rect. Only the base geometry op is
     * enabled, with no lock.
     */
    private fun updateBackgroundRect(rectF: RectF) {
        val rectQuad = RectQuad()
        rectQuad.setRect(rectF)
        // width and height are 0 before the first layout, so a call before layout passes zero
        // sizes to translate.
        val scaledQuad = rectQuad.translate(width.toFloat(), height.toFloat())

        val operation = RenderOperation()
        operation.setLayer(RenderLayer())
        operation.setTarget(LayerTarget.Background)
        operation.setType(OperationType.Modify)
        operation.ops().baseOp().geometry().setEnabled(true)
        operation.layer()?.params()?.base()?.bitmap()?.setRect(scaledQuad)
        pushLayerOperation(operation)
    }

    fun setLayerRect(position: Int, rectQuad: RectQuad, resizePosition: Int, matrix: Matrix?) {
        applyLayerRect(position, rectQuad, resizePosition, matrix, false)
    }

    fun setLayerRectFlipped(position: Int, rectQuad: RectQuad, resizePosition: Int, matrix: Matrix?) {
        applyLayerRect(position, rectQuad, resizePosition, matrix, true)
    }

    /**
     * Two indices are involved: the operation targets resizePosition, while the RenderLayer
     * carries position as its own index. flip chooses whether the rectangle goes to the mask
     * bitmap or the base bitmap, and the geometry op of the same branch is enabled.
     */
    private fun applyLayerRect(position: Int, rectQuad: RectQuad, resizePosition: Int, matrix: Matrix?, flip: Boolean) {
        val operation = RenderOperation()
        operation.setLayer(RenderLayer())
        operation.setType(OperationType.Modify)
        operation.setLayerIndex(resizePosition)
        operation.setMatrix(matrix)
        if (flip) {
            operation.ops().maskOp().geometry().setEnabled(true)
        } else {
            operation.ops().baseOp().geometry().setEnabled(true)
        }
        operation.layer()?.let {
            it.setIndex(position)
            if (flip) {
                it.params().mask().bitmap().setRect(rectQuad)
            } else {
                it.params().base().bitmap().setRect(rectQuad)
            }
        }
        pushLayerOperation(operation)
    }

    /**
     * Writes the rectangle into the background's mask bitmap, not its base bitmap, and locks and
     * enables the mask geometry op so the engine applies it.
     */
    fun setBackgroundRect(position: Int, rectQuad: RectQuad, matrix: Matrix?) {
        val operation = RenderOperation()
        operation.setLayer(RenderLayer())
        operation.setType(OperationType.Modify)
        operation.setTarget(LayerTarget.Background)
        operation.setMatrix(matrix)
        operation.layer()?.let {
            it.params().mask().bitmap().setEnabled(true)
            it.params().mask().bitmap().setRect(rectQuad)
            it.setIndex(position)
        }
        operation.ops().maskOp().geometry().setLocked(true)
        operation.ops().maskOp().geometry().setEnabled(true)
        pushLayerOperation(operation)
    }

    /**
     * The watermark rectangle goes into the base branch with base geometry enabled but not locked,
     * unlike setBackgroundRect.
     */
    fun setWatermarkRect(position: Int, rectQuad: RectQuad, matrix: Matrix?) {
        val operation = RenderOperation()
        operation.setLayer(RenderLayer())
        operation.setType(OperationType.Modify)
        operation.setTarget(LayerTarget.Watermark)
        operation.setMatrix(matrix)
        operation.ops().baseOp().geometry().setEnabled(true)
        operation.layer()?.let {
            it.params().base().bitmap().setRect(rectQuad)
            it.setIndex(position)
        }
        pushLayerOperation(operation)
    }

    /**
     * true keeps the layer but clears and disables its mask bitmap, with mask geometry locked and
     * active; false sends a Remove for the index. Only the enabled path maps -1 to the background;
     * the remove path passes -1 on as a layer index.
     */
    fun setLayerEnabled(index: Int, enabled: Boolean) {
        val operation = RenderOperation()
        if (enabled) {
            operation.setLayer(RenderLayer())
            operation.setLayerIndex(index)
            if (index == -1) {
                operation.setTarget(LayerTarget.Background)
            }
            operation.setType(OperationType.Modify)
            operation.layer()?.let {
                it.params().mask().bitmap().setBitmap(null)
                it.params().mask().bitmap().setEnabled(false)
            }
            operation.ops().maskOp().geometry().setLocked(true)
            operation.ops().maskOp().geometry().setActive(true)
        } else {
            operation.setLayer(RenderLayer())
            operation.setLayerIndex(index)
            operation.setType(OperationType.Remove)
        }
        pushLayerOperation(operation)
    }

    /**
     * Disables the watermark's base bitmap, locks base geometry, then redraws the overlay so both
     * views update in the same call.
     */
    fun invalidateWatermark() {
        val operation: RenderOperation = RenderOperation()
        operation.setLayer(RenderLayer())
        operation.layer()?.params()?.base()?.bitmap()?.setEnabled(false)
        operation.setType(OperationType.Modify)
        operation.setTarget(LayerTarget.Watermark)
        operation.ops().baseOp().geometry().setLocked(true)
        pushLayerOperation(operation)
        layerOperation?.invalidate()
    }

    /**
     * Writes value into the base bitmap's active flag of the layer at resizePosition and marks
     * base geometry visible; the overlay is redrawn afterwards.
     */
    fun setLayerFlag(value: Boolean, resizePosition: Int) {
        val operation: RenderOperation = RenderOperation()
        operation.setLayer(RenderLayer())
        operation.layer()?.params()?.base()?.bitmap()?.setActive(value)
        operation.ops().baseOp().geometry().setVisible(true)
        operation.setLayerIndex(resizePosition)
        operation.setType(OperationType.Modify)
        pushLayerOperation(operation)
        layerOperation?.invalidate()
    }

    /**
     * Runs the filter on the calling thread and sends the result as a cartoon bitmap.
     * hasLayerSource picks the mask branch instead of the base branch. Null filter data turns the
     * cartoon and LUT off and returns at once. The cartoon bitmap and the LUT are kept exclusive:
     * enabling one here disables the other, as setLayerFilter does in reverse.
     */
    fun setLayerCartoonFilter(index: Int, hasLayerSource: Boolean, filter: EffectBean?) {
        if (DEBUG) {
            Log.e("PUGLSurfaceTextureView", "setLayerCartoonFilter index:$index")
            Log.e("PUGLSurfaceTextureView", "setLayerCartoonFilter maskLayer:$hasLayerSource")
            Log.e("PUGLSurfaceTextureView", "setLayerCartoonFilter filter:$filter")
        }
        val operation: RenderOperation = RenderOperation()
        operation.setLayer(RenderLayer())
        operation.setType(OperationType.Modify)
        operation.setLayerIndex(index)
        // The layer index is set before this check, so for -1 the operation carries both index -1
        // and the background target.
        if (-1 == index) {
            operation.setTarget(LayerTarget.Background)
        }

        val filterData = filter?.filterData
        if (filterData == null) {
            if (hasLayerSource) {
                operation.layer()?.let {
                    it.params().mask().cartoon().setEnabled(false)
                    it.params().mask().lut().setEnabled(false)
                }
                operation.ops().maskOp().filters().setLocked(true)
                operation.ops().maskOp().shader().setLocked(true)
            } else {
                // Clearing path: both cartoon and LUT are disabled, and the filters and shader ops
                // are locked so the engine applies the change.
                operation.layer()?.let { it ->
                    it.params().base().cartoon().setEnabled(false)
                    it.params().base().lut().setEnabled(false)
                }
                operation.ops().baseOp().filters().setLocked(true)
                operation.ops().baseOp().shader().setLocked(true)
            }
            pushLayerOperation(operation)
            return
        }
        val resultBitmap: Bitmap?
        val sourceBitmap: Bitmap?
        if (-1 == index) {
            // The source is read straight from the engine's current state. For a layer, the
            // element at index is cast with as, which throws if it is not a LayerBitmap or if the
            // index is out of range.
            sourceBitmap = this.renderer.background().bitmap()
        } else {
            sourceBitmap = (this.renderer.layers().get(index) as LayerBitmap).bitmap()
        }
        if (sourceBitmap != null) {
            // When BitmapSaver reports the bitmap as unsupported, the method returns and no
            // operation is queued, so the layer keeps its previous filter.
            val needPreProcess = BitmapSaver.isUnsupported(sourceBitmap)
            if (DEBUG) {
                Log.e("PUGLSurfaceTextureView", "setLayerCartoonFilter, needPreProcess:$needPreProcess ")
            }
            if (needPreProcess) {
                return
            }
            // The FilterRenderer is created, used once and released within this call, so each call
            // pays for its own setup.
            val filterRenderer = FilterRenderer()
            filterRenderer.initialize(sourceBitmap)
            resultBitmap = filterRenderer.applyFilter(filterData)
            filterRenderer.release()
            if (DEBUG) {
                Log.e("PUGLSurfaceTextureView", "setLayerCartoonFilter, bitmapResult:$resultBitmap are null")
            }
            // A null result also returns without queuing anything.
            if (resultBitmap == null) {
                return
            }
            if (hasLayerSource) {
                operation.layer()?.let {
                    it.params().mask().cartoon().setEnabled(true)
                    it.params().mask().cartoon().setBitmap(resultBitmap)
                    it.params().mask().lut().setEnabled(false)
                }
                // The filters op is locked and activated for the new cartoon bitmap, and shader is
                // locked so the LUT disable above takes effect.
                operation.ops().maskOp().filters().setLocked(true)
                operation.ops().maskOp().filters().setActive(true)
                operation.ops().maskOp().shader().setLocked(true)

            } else {
                operation.layer()?.let {
                    it.params().base().cartoon().setEnabled(true)
                    it.params().base().cartoon().setBitmap(resultBitmap)
                    it.params().base().lut().setEnabled(false)
                }
                operation.ops().baseOp().filters().setLocked(true)
                operation.ops().baseOp().filters().setActive(true)
                operation.ops().baseOp().shader().setLocked(true)
            }
            pushLayerOperation(operation)
        } else if (DEBUG) {
            Log.e("PUGLSurfaceTextureView", "setLayerCartoonFilter filter:" + filter + ", bitmap0:" + sourceBitmap + " are null")
        }
    }

    /**
     * isMask chooses the mask or base branch. The cartoon bitmap is always disabled, and a null
     * LUT bitmap disables the LUT; otherwise the LUT gets the bitmap with value as its strength.
     * The shader op is set active, locked and inverted, and filters is locked so the cartoon
     * disable is applied.
     */
    fun setLayerFilter(index: Int, isMask: Boolean, bitmap: Bitmap?, value: Float, shaderSource: String?) {
        if (DEBUG) {
            Log.e("PUGLSurfaceTextureView", "setLayerFilter index:$index ,bitmap:$bitmap")
            Log.e("PUGLSurfaceTextureView", "setLayerFilter maskLayer:$isMask ,intensity:$value")
            Log.e("PUGLSurfaceTextureView", "setLayerFilter shaderCode:$shaderSource")
        }
        val operation = RenderOperation()
        operation.setLayer(RenderLayer())
        if (-1 == index) {
            operation.setTarget(LayerTarget.Background)
        } else {
            operation.setLayerIndex(index)
        }

        operation.setType(OperationType.Modify)
        if (isMask) {
            operation.layer()?.let {
                it.params().mask().cartoon().setEnabled(false)
                if (bitmap == null) {
                    it.params().mask().lut().setEnabled(false)
                } else {
                    it.params().mask().lut().setBitmap(bitmap)
                    it.params().mask().lut().setEnabled(true)
                    it.params().mask().lut().setStrength(value)
                }
            }
            operation.ops().maskOp().shader().setActive(true)
            operation.ops().maskOp().shader().setLocked(true)
            operation.ops().maskOp().shader().setInverted(true)
            operation.ops().maskOp().filters().setLocked(true)
        } else {
            operation.layer()?.let {
                it.params().base().cartoon().setEnabled(false)
                if (bitmap == null) {
                    it.params().base().lut().setEnabled(false)
                } else {
                    it.params().base().lut().setBitmap(bitmap)
                    it.params().base().lut().setEnabled(true)
                    it.params().base().lut().setStrength(value)
                }
            }
            operation.ops().baseOp().shader().setActive(true)
            operation.ops().baseOp().shader().setLocked(true)
            operation.ops().baseOp().shader().setInverted(true)
            operation.ops().baseOp().filters().setLocked(true)
        }
        pushLayerOperation(operation)
    }

    /**
     * A Switch operation that carries both indices; the engine performs the reordering, and the
     * overlay learns of it through onFinished.
     */
    fun swapLayer(currentIndex: Int, swapIndex: Int) {
        val operation: RenderOperation = RenderOperation()
        operation.setLayer(RenderLayer())
        operation.setLayerIndex(currentIndex)
        operation.setType(OperationType.Switch)
        operation.setSwapIndex(swapIndex)
        pushLayerOperation(operation)
    }

    /**
     * Same as the base-branch path of setLayerFilter, fixed to the background target: the cartoon
     * is off, and the LUT is on with the given strength only when a bitmap is given.
     */
    fun setBackgroundFilter(lutFilter: Bitmap?, intensity: Float, shaderCode: String?) {
        if (DEBUG) {
            Log.e("PUGLSurfaceTextureView", "setBackgroundFilter shaderCode:$shaderCode")
        }
        val operation: RenderOperation = RenderOperation()
        operation.setLayer(RenderLayer())
        operation.setType(OperationType.Modify)
        operation.setTarget(LayerTarget.Background)

        operation.layer()?.let {
            it.params().base().cartoon().setEnabled(false)
            if (lutFilter == null) {
                it.params().base().lut().setEnabled(false)
            } else {
                it.params().base().lut().setBitmap(lutFilter)
                it.params().base().lut().setEnabled(true)
                it.params().base().lut().setStrength(intensity)
            }
        }
        operation.ops().baseOp().shader().setActive(true)
        operation.ops().baseOp().shader().setLocked(true)
        operation.ops().baseOp().shader().setInverted(true)
        operation.ops().baseOp().filters().setLocked(true)
        pushLayerOperation(operation)
    }

    /**
     * The cartoon is disabled. When the inherited bitmap property is null, the filters slot is
     * disabled; otherwise the beauty1.CUBE asset is loaded through LutLoader and filters is
     * enabled at the given strength. The lut op is active, locked and enabled either way.
     */
    fun setBackgroundLUT3dFilter(intensity: Float) {
        val operation: RenderOperation = RenderOperation()
        operation.setLayer(RenderLayer())
        operation.setType(OperationType.Modify)
        operation.setTarget(LayerTarget.Background)
        operation.layer()?.let {
            it.params().base().cartoon().setEnabled(false)
            if (this.bitmap == null) {
                it.params().base().filters().setEnabled(false)
            } else {
                LutLoader.loadLutFromAssets("beauty1.CUBE", this.context)
                it.params().base().filters().setEnabled(true)
                it.params().base().filters().setStrength(intensity)
            }
        }

        operation.ops().baseOp().lut().setActive(true)
        operation.ops().baseOp().lut().setLocked(true)
        operation.ops().baseOp().lut().setEnabled(true)
        pushLayerOperation(operation)
    }

    /**
     * Installs a mask on the background: bitmap, rectangle and transition type, blended Normal at
     * full strength 1. It also turns on the mask geometry op and the mask adjust op and activates
     * the mask op itself, so the engine picks up all of these in one operation.
     */
    fun setBackgroundMask(newBitmap: Bitmap, quad: RectQuad, maskLayerData: TransitionType) {
        val operation: RenderOperation = RenderOperation()
        operation.setLayer(RenderLayer())
        operation.setType(OperationType.Modify)
        operation.setTarget(LayerTarget.Background)
        operation.layer()?.let {
            it.params().mask().bitmap().setEnabled(true)
            it.params().mask().bitmap().setBitmap(newBitmap)
            it.params().mask().bitmap().setEnabled(true)
            it.params().mask().bitmap().setRect(quad)
            it.params().mask().setMaskType(maskLayerData)
            it.params().mask().blendMode().setEnabled(true)
            it.params().mask().blendMode().setBlendMode(BlendMode2.Normal)
            it.params().mask().blendMode().setValue(1f)
        }
        operation.ops().maskOp().geometry().setActive(true)
        operation.ops().maskOp().geometry().setLocked(true)
        operation.ops().maskOp().geometry().setEnabled(true)
        operation.ops().maskOp().setActive(true)
        operation.ops().maskOp().adjust().setLocked(true)
        operation.ops().maskOp().adjust().setActive(true)
        operation.ops().maskOp().adjust().setEnabled(true)
        pushLayerOperation(operation)
    }

    /**
     * Same mask setup as setBackgroundMask, but aimed at a layer index; here -1 is not mapped to
     * the background.
     */
    fun setLayerMask(index: Int, newBitmap: Bitmap, quad: RectQuad, maskLayerData: TransitionType) {
        if (DEBUG) {
            Log.e("PUGLSurfaceTextureView", "setLayerMask index:$index ,bitmap:$newBitmap")
            Log.e("PUGLSurfaceTextureView", "setLayerMask rect:$quad ,maskType:$maskLayerData")
        }
        val operation: RenderOperation = RenderOperation()
        operation.setLayer(RenderLayer())
        operation.setLayerIndex(index)
        operation.setType(OperationType.Modify)
        operation.layer()?.let {
            it.params().mask().bitmap().setBitmap(newBitmap)
            it.params().mask().bitmap().setEnabled(true)
            it.params().mask().bitmap().setRect(quad)
            it.params().mask().setMaskType(maskLayerData)
            it.params().mask().blendMode().setEnabled(true)
            it.params().mask().blendMode().setBlendMode(BlendMode2.Normal)
            it.params().mask().blendMode().setValue(1f)
        }
        operation.ops().maskOp().geometry().setActive(true)
        operation.ops().maskOp().geometry().setLocked(true)
        operation.ops().maskOp().geometry().setEnabled(true)
        operation.ops().maskOp().setActive(true)
        operation.ops().maskOp().adjust().setLocked(true)
        operation.ops().maskOp().adjust().setActive(true)
        operation.ops().maskOp().adjust().setEnabled(true)
        pushLayerOperation(operation)
    }

    /**
     * Sends the caller's RenderLayer as given, which may be null, so the caller decides which
     * watermark fields are filled. Base geometry is active, locked and enabled, and the overlay is
     * redrawn.
     */
    fun setWatermarkLayer(layer: RenderLayer?) {
        val operation: RenderOperation = RenderOperation()
        operation.setLayer(layer)
        operation.setType(OperationType.Modify)
        operation.setTarget(LayerTarget.Watermark)
        operation.ops().baseOp().geometry().setActive(true)
        operation.ops().baseOp().geometry().setLocked(true)
        operation.ops().baseOp().geometry().setEnabled(true)
        pushLayerOperation(operation)
        layerOperation?.invalidate()
    }

    /**
     * Every operation passes through here: it is queued on the engine, then a frame is requested,
     * because mode 0 draws only on request.
     */
    private fun pushLayerOperation(operation: RenderOperation) {
        if (debugEnabled) {
            Log.i("PUGLSurfaceTextureView", "pushLayerOperation:${operation.describe()}")
        }
        renderer.enqueue(operation)
        requestRender()
    }

    /**
     * Sets the engine's running flag back on after release or a pause.
     */
    fun resume() {
        renderer.setRunning(true)
    }

    /**
     * The running flag is cleared before release so the engine stops taking work before its
     * resources are freed.
     */
    fun release() {
        renderer.setRunning(false)
        renderer.release()
    }

    /**
     * Detaching from the window always releases the engine, so a view that is attached again needs
     * resume before it renders.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }
}
