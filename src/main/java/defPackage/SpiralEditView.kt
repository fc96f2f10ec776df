/*
 * Shows a photo letterboxed in the view with a movable spiral overlay on top, optionally cut by a
 * subject mask so the subject stays in front of the spiral. `setSourceBitmap` sets the photo and
 * either uses it as its own mask or starts segmentation. `generateMask` and `setRegMask` then
 * build the mask in the background and install it on the UI thread. `setSpiral` decodes the
 * overlay bitmaps and places them, one- and two-finger gestures edit the shared `matrix`, and
 * `onDraw` and `renderToBitmap` composite in the same order. `renderToBitmap` rescales the
 * view-space matrix to the photo's pixel size. `setSpiral` reads `drawRect`, so it gives a centred
 * result only after `onDraw` has run for the current photo.
 */
package defPackage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import bolts.Continuation
import bolts.Task
import java.util.concurrent.Callable
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

class SpiralEditView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * While null, or titled "Original", only the photo is drawn.
     */
    private var spiral: SpiralResource? = null

    /**
     * The segmented subject, or the photo itself in scene mode; it stays null until segmentation
     * succeeds.
     */
    private var baseBitmap: Bitmap? = null
    private var maskBitmap: Bitmap? = null

    /**
     * Both are decoded from files in `setSpiral` and recycled by `hide`.
     */
    private var spiralFront: Bitmap? = null
    private var spiralBack: Bitmap? = null

    private var touchX = 0f
    private var touchY = 0f

    /**
     * 1 means a one-finger drag, 2 means a two-finger scale and rotate, and -1 means no gesture is
     * active until the next `ACTION_DOWN`.
     */
    private var touchMode = 1
    private var startAngle = 0f
    private var startDistance = 0f

    /**
     * A point in overlay-bitmap coordinates that lands on the centre of `drawRect` after the
     * initial translation; mapped through `matrix`, it gives the rotation pivot.
     */
    private var offsetX = 0f
    private var offsetY = 0f

    private val point = FloatArray(2)
    private val center = PointF()

    /**
     * Where the photo sits inside the view; an empty rect makes the next `onDraw` recompute it.
     */
    private val drawRect = Rect()
    private val srcRect = Rect()

    private val paint = Paint()
    private val dstAtopMode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
    private val dstOverMode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)

    private val matrix = Matrix()
    private val savedMatrix = Matrix()
    /**
     * Scratch values shared by `getMatrixScale` and `renderToBitmap`, so each overwrites what the
     * other left.
     */
    private val matrixValues = FloatArray(9)

    /**
     * Turns the segmentation result into a red alpha mask; yields null when no pixel is clearly opaque.
     */
    class MaskBuilder(private val baseBitmap: Bitmap, private val maskBitmap: Bitmap?) : Callable<Bitmap?> {
        override fun call(): Bitmap? {
            return createMask()
        }

        private fun createMask(): Bitmap? {
            // The array is sized by the base bitmap but filled with the mask's rows, so the mask
            // must not be larger than the base. With no mask, every pixel stays 0 and the result
            // is null.
            val pixels = IntArray(baseBitmap.width * baseBitmap.height)
            if (maskBitmap != null) {
                maskBitmap.getPixels(pixels, 0, maskBitmap.width, 0, 0, maskBitmap.width, maskBitmap.height)
            }
            var valid = false
            for (i in pixels.indices) {
                val alpha = Color.alpha(pixels[i])
                if (alpha > 200) {
                    valid = true
                }
                // Alpha up to 20 becomes fully transparent, and anything higher keeps its alpha in
                // pure red. For example, 15 becomes 0 and 120 stays 120.
                pixels[i] = if (alpha > 20) Color.argb(alpha, 255, 0, 0) else Color.argb(0, 255, 0, 0)
            }
            return if (!valid) {
                null
            } else {
                Bitmap.createBitmap(pixels, baseBitmap.width, baseBitmap.height, Bitmap.Config.ARGB_8888)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val base = baseBitmap ?: return
        // Fits the photo inside the view, preserving aspect ratio. For a 1000x800 view and a
        // 2000x1000 photo, the ratio is 0.5 < 0.8, so dy = (800 - 500) / 2 = 150 and the rect is
        // (0, 150, 1000, 650).
        if (drawRect.isEmpty) {
            val ratio = base.height * 1f / base.width
            val h = bottom - top
            val w = right - left
            if (1f * h / w <= ratio) {
                val dx = ((w - h / ratio) / 2).toInt()
                drawRect.set(dx, 0, w - dx, h)
            } else {
                val dy = ((h - w * ratio) / 2).toInt()
                drawRect.set(0, dy, w, h - dy)
            }
        }
        paint.reset()
        canvas.drawColor(Color.WHITE)
        // An offscreen layer confines the blend modes below to the photo stack, so they never mix
        // with the white background.
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        canvas.drawBitmap(base, srcRect, drawRect, paint)
        val current = spiral ?: return
        if (current.title == "Original") {
            return
        }
        val mask = maskBitmap
        if (mask != null) {
            // `DST_ATOP` trims the photo to the mask's opaque area, and `DST_OVER` then makes the
            // following draws land behind that cut-out subject.
            paint.xfermode = dstAtopMode
            canvas.drawBitmap(mask, srcRect, drawRect, paint)
            paint.xfermode = dstOverMode
        }
        canvas.save()
        // Clipping keeps the overlay inside the photo's area.
        canvas.clipRect(drawRect)
        spiralFront?.let {
            // Drawn with `DST_OVER`, so it goes under what is already there, while `spiralBack` is
            // drawn with default blending over everything.
            canvas.drawBitmap(it, matrix, paint)
        }
        spiralBack?.let {
            canvas.drawBitmap(it, matrix, null)
        }
        canvas.restore()
        // Draws the whole photo behind the stack again, filling in the background outside the
        // subject.
        if (maskBitmap != null) {
            canvas.drawBitmap(base, srcRect, drawRect, paint)
        }
        canvas.restoreToCount(layer)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Each move replays from this snapshot, so offsets are relative to the gesture
                // start and do not accumulate.
                savedMatrix.set(matrix)
                touchX = event.x
                touchY = event.y
                touchMode = 1
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                savedMatrix.set(matrix)
                touchMode = 2
                startDistance = calcDistance(event)
                startAngle = calcAngle(event)
            }
            MotionEvent.ACTION_MOVE -> {
                when (touchMode) {
                    1 -> {
                        matrix.set(savedMatrix)
                        matrix.postTranslate(event.x - touchX, event.y - touchY)
                        invalidate()
                    }
                    2 -> {
                        val scale = calcDistance(event) / startDistance
                        // The rotation since the second finger touched down; for example, 30° at
                        // start and 75° now rotate by 45°.
                        val dAngle = (calcAngle(event) - startAngle) % 360
                        updateCenter(event)
                        matrix.set(savedMatrix)
                        point[0] = offsetX
                        point[1] = offsetY
                        // The pivot is wherever the `offsetX`/`offsetY` point currently lies on
                        // screen.
                        matrix.mapPoints(point)
                        matrix.postRotate(dAngle, point[0], point[1])
                        // The scale is read from both the scale and skew terms, so rotation does
                        // not change it.
                        val currentScale = Math.abs(getMatrixScale(matrix))
                        // Enlarging is allowed only below 5 and shrinking only above 0.2, measured
                        // on that scale.
                        if ((scale > 1 && currentScale < 5f) || (scale < 1 && currentScale > 0.2f)) {
                            matrix.postScale(scale, scale, center.x, center.y)
                        }
                        invalidate()
                    }
                }
            }
            else -> {
                // Up, cancel and pointer-up all end the gesture, so after one of two fingers
                // lifts, nothing moves until a new `ACTION_DOWN`. Mode 2 therefore always has two
                // pointers, as `updateCenter` needs.
                touchMode = -1
                return false
            }
        }
        return true
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun setSourceBitmap(bitmap: Bitmap, isSceneMode: Boolean) {
        // Passing the current photo again changes nothing, keeping the mask and the layout.
        if (baseBitmap != bitmap) {
            baseBitmap = bitmap
            drawRect.setEmpty()
            srcRect.setEmpty()
            srcRect.set(0, 0, bitmap.width, bitmap.height)
            // Outside scene mode the old mask is dropped before segmentation starts; in scene mode
            // the photo's own alpha serves as the mask.
            if (!isSceneMode) {
                maskBitmap = null
                generateMask()
            } else {
                maskBitmap = bitmap
            }
        }
    }

    /**
     * Clearing `spiral` makes a later `setSpiral` with the same resource decode again instead of
     * returning early.
     */
    fun hide() {
        visibility = View.GONE
        spiralFront?.recycle()
        spiralFront = null
        spiralBack?.recycle()
        spiralBack = null
        matrix.reset()
        matrixValues.fill(0f)
        spiral = null
    }

    fun setSpiral(spiral: SpiralResource) {
        // An equal resource returns early and keeps the current position.
        if (this.spiral == spiral) return
        this.spiral = spiral
        spiralFront = BitmapFactory.decodeFile(spiral.backPath)
        spiralBack = BitmapFactory.decodeFile(spiral.frontPath)
        matrix.reset()
        matrixValues.fill(0f)
        val bitmap = spiralFront ?: spiralBack
        bitmap?.let {
            // Centres the overlay in the view, then records which overlay point sits at the photo
            // centre.
            val dx = (width - it.width) / 2f
            val dy = (height - it.height) / 2f
            matrix.postTranslate(dx, dy)
            offsetX = drawRect.centerX() - dx
            offsetY = drawRect.centerY() - dy
        }
        // Starts at 80 % size around the view centre.
        matrix.postScale(0.8f, 0.8f, width / 2f, height / 2f)
        invalidate()
    }

    fun renderToBitmap(): Bitmap? {
        if (spiralFront == null && spiralBack == null) return null
        val base = baseBitmap ?: return null
        val result = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
                ?: return null
        val canvas = Canvas(result)
        paint.reset()
        val layer = canvas.saveLayer(0f, 0f, base.width * 1f, base.height * 1f, null)
        canvas.drawBitmap(base, 0f, 0f, paint)
        val mask = maskBitmap
        if (mask != null) {
            paint.xfermode = dstAtopMode
            canvas.drawBitmap(mask, 0f, 0f, paint)
            paint.xfermode = dstOverMode
        }
        canvas.save()
        // Converts view pixels to photo pixels; it needs `drawRect` from a prior `onDraw`. For
        // example, a 2000-px photo in a 1000-px rect gives ratio 2, so a translation of 300 with
        // left 0 becomes 600.
        val ratio = base.width * 1f / drawRect.width()
        matrix.getValues(matrixValues)
        val scaleX = matrixValues[Matrix.MSCALE_X] * ratio
        val translateX = (matrixValues[Matrix.MTRANS_X] - drawRect.left) * ratio
        val translateY = (matrixValues[Matrix.MTRANS_Y] - drawRect.top) * ratio
        val skewX = matrixValues[Matrix.MSKEW_X] * ratio
        val skewY = matrixValues[Matrix.MSKEW_Y] * ratio
        matrixValues[Matrix.MSCALE_X] = scaleX
        // `MSCALE_Y` can take the X value because gestures only apply uniform scale and rotation,
        // which keep both diagonal terms equal.
        matrixValues[Matrix.MSCALE_Y] = scaleX
        matrixValues[Matrix.MTRANS_X] = translateX
        matrixValues[Matrix.MTRANS_Y] = translateY
        matrixValues[Matrix.MSKEW_X] = skewX
        matrixValues[Matrix.MSKEW_Y] = skewY
        // This writes into a separate matrix, leaving the one used by onDraw and touch untouched.
        val exportMatrix = Matrix()
        exportMatrix.setValues(matrixValues)
        spiralFront?.let {
            canvas.drawBitmap(it, exportMatrix, paint)
        }
        spiralBack?.let {
            canvas.drawBitmap(it, exportMatrix, null)
        }
        canvas.restore()
        if (maskBitmap != null) {
            canvas.drawBitmap(base, 0f, 0f, paint)
        }
        canvas.restoreToCount(layer)
        return result
    }

    private fun generateMask() {
        val base = baseBitmap ?: return
        ImageSegmenter.segment(base) { success, _, mask ->
            if (success && base === baseBitmap) {
                setRegMask(mask)
            }
        }
    }

    private fun setRegMask(mask: Bitmap?) {
        baseBitmap?.let {
            val base = it
            val rawMask = mask
            // The mask pixels are built off the UI thread, and the continuation runs on the UI
            // thread, where fields and invalidation are touched.
            Task.callInBackground(MaskBuilder(base, rawMask)).continueWith(Continuation<Bitmap?, Unit> { task ->
                val out = task.result ?: return@Continuation
                // Rechecked because the photo may have changed while the mask was building.
                if (baseBitmap !== base) return@Continuation
                // With alpha, the photo is kept only where the mask is opaque (`DST_IN`), so
                // `maskBitmap` holds a cut-out of the photo; the temporary mask is then recycled.
                if (out.hasAlpha()) {
                    Bitmap.createBitmap(out.width, out.height, Bitmap.Config.ARGB_8888)?.let { bitmap ->
                        paint.reset()
                        val canvas = Canvas(bitmap)
                        canvas.drawBitmap(base, 0f, 0f, paint)
                        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                        canvas.drawBitmap(out, 0f, 0f, paint)
                        maskBitmap = bitmap
                        out.recycle()
                        postInvalidate()
                    }
                } else {
                    maskBitmap = out
                    postInvalidate()
                }
            }, Task.UI_THREAD_EXECUTOR)
        }
    }

    /**
     * Uses pointers 0 and 1 and returns 0 when fewer than two are down.
     */
    private fun calcDistance(event: MotionEvent): Float {
        var distance = 0f
        if (event.pointerCount >= 2) {
            val x = event.x.toDouble() - event.getX(1).toDouble()
            val y = event.y.toDouble() - event.getY(1).toDouble()
            distance = sqrt((x.pow(2) + y.pow(2))).toFloat()
        }
        return distance
    }

    private fun calcAngle(event: MotionEvent): Float {
        var angle = 0f
        if (event.pointerCount >= 2) {
            val x = event.x.toDouble() - event.getX(1).toDouble()
            val y = event.y.toDouble() - event.getY(1).toDouble()
            // `atan2` yields degrees in [-180, 180], so the `% 360` in `onTouchEvent` leaves
            // differences in (-360, 360).
            angle = Math.toDegrees(atan2(y, x)).toFloat()
        }
        return angle
    }

    private fun getMatrixScale(matrix: Matrix): Float {
        matrix.getValues(matrixValues)
        val sx = matrixValues[Matrix.MSCALE_X]
        val ky = matrixValues[Matrix.MSKEW_Y]
        // Combines the X scale and Y skew terms; for example, scale 2 rotated 90° gives sx = 0 and
        // ky = 2, so the result is 2.
        return sqrt(sx * sx + ky * ky)
    }

    private fun updateCenter(event: MotionEvent) {
        val x = event.getX(0) + event.getX(1)
        val y = event.getY(0) + event.getY(1)
        // The midpoint of the first two pointers is the pinch scaling pivot.
        center.set(x / 2, y / 2)
    }
}
