/*
 * Draws a photo wrapped in a decorative border built from eight pieces cut out of a frame image.
 * setSourceBitmap stores the photo, scaled into bounds derived from the screen size. showFrame
 * then decodes the frame image on a background thread. It sets the output size, slices four
 * corners and four edge tiles into pieces, and posts an invalidate. On the next draw, onDraw fits
 * a destination rect to the view, and composeFrame paints the pieces and the photo into
 * resultBitmap and recycles the pieces. showFrame reads mainBitmap for its scale, so the photo
 * should be set first.
 */
package defPackage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import bolts.Task
import quanodor.ScreenUtils
import kotlin.math.ceil
import kotlin.math.min

class FrameView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    private var resultBitmap: Bitmap? = null
    private var mainBitmap: Bitmap? = null
    /**
     * Output size in pixels, set in showFrame; inside this class these fields shadow the View's
     * own width and height, so onDraw measures the view with right-left and bottom-top.
     */
    private var width = 0
    private var height = 0
    /**
     * Indices 0 to 3 are corners and 4 to 7 are edge tiles; showFrame fills the list and
     * composeFrame consumes and clears it.
     */
    private var pieces = ArrayList<Bitmap>(8)

    private val dstRect = Rect()
    private val srcRect = Rect()
    private val paint = Paint()

    /**
     * DST_OVER paints new pixels only behind existing ones, so pieces drawn earlier win wherever
     * they overlap later ones.
     */
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
    private var maxWidth = 0
    private var maxHeight = 0
    private var minWidth = 0
    private var minHeight = 0

    private var frame: PhotoFrame? = null

    /**
     * Set on the background thread while pieces are being cut, so onDraw does not compose from a
     * half-filled list.
     */
    private var loading = false

    init {
        initSizes()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val bitmap = resultBitmap
        // Composition is lazy: the first draw after the pieces are ready builds resultBitmap, and
        // later draws reuse it.
        if (bitmap == null || dstRect.isEmpty || srcRect.isEmpty) {
            if (pieces.isNotEmpty() && !loading) {
                if (dstRect.isEmpty) {
                    // Letterboxes the output aspect inside the view; e.g. output 1000x1500 gives
                    // ra 1.5, and a 600x800 view has 1.33 <= 1.5, so margin = (600 - 533) / 2 = 33
                    // on each side.
                    val ra = height * 1.0f / width
                    val margin: Int
                    val vh = bottom - top
                    val vw = right - left
                    if (vh * 1.0f / vw <= ra) {
                        margin = ((vw - vh / ra) / 2).toInt()
                        dstRect.set(left + margin, top, right - margin, bottom)
                    } else {
                        margin = ((vh - vw * ra) / 2).toInt()
                        dstRect.set(left, top + margin, right, bottom - margin)
                    }
                }
                // composeFrame empties pieces, so once resultBitmap is cleared nothing is drawn
                // until showFrame cuts the pieces again.
                composeFrame()
                resultBitmap?.also { b ->
                    canvas.drawBitmap(b, srcRect, dstRect, null)
                }
            }
            return
        }
        canvas.drawBitmap(bitmap, srcRect, dstRect, null)
    }

    fun setSourceBitmap(bmp: Bitmap) {
        if (mainBitmap == bmp) {
            return
        }
        var bitmap = bmp
        // Only one rule applies, checked in order; e.g. a 3000-wide photo with maxWidth 2160
        // becomes 2160 wide, with its height scaled by 2160/3000.
        if (bitmap.width > maxWidth) {
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, bitmap.height * maxWidth / bitmap.width, false)
        } else if (bitmap.height > maxHeight) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width * maxHeight / bitmap.height, maxHeight, false)
        } else if (bitmap.width < minWidth && bitmap.height < minHeight) {
            bitmap = Bitmap.createScaledBitmap(bitmap, minWidth, bitmap.height * minWidth / bitmap.width, false)
        }
        mainBitmap = bitmap
        // Forces recomposition with the new photo on the next draw, provided pieces are still
        // present.
        resultBitmap = null
    }

    fun reset() {
        visibility = View.GONE
        // Frees the composed bitmap; detachBitmap instead leaves it alive and returns it to the
        // caller.
        resultBitmap?.recycle()
        resultBitmap = null
        frame = null
    }

    fun showFrame(photoFrame: PhotoFrame) {
        if (frame == photoFrame) {
            return
        }
        resultBitmap = null
        frame = photoFrame
        // This id hides the view and loads no frame.
        if (photoFrame.frameId == 1500000) {
            visibility = View.GONE
            return
        } else if (visibility != View.VISIBLE){
            visibility = View.VISIBLE
        }
        Task.callInBackground {
            var bitmap = photoFrame.bitmap
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(photoFrame.filePath)
            }
            if (bitmap != null) {
                loading = true
                var scale = 1.0f
                mainBitmap?.also {
                    // Maps the frame image's width onto the photo's shorter side; e.g. a 1200x900
                    // photo with a 300-wide frame image gives scale 3, and borders [20,30,20,30]
                    // give 1320x1080. Without a photo, scale stays 1 and width and height keep
                    // their earlier values.
                    scale = min(it.width, it.height) * 1.0f / bitmap.width
                    width = (it.width +
                            photoFrame.borderSize[0] * scale +
                            photoFrame.borderSize[2] * scale).toInt()
                    height = (it.height +
                            photoFrame.borderSize[1] * scale +
                            photoFrame.borderSize[3] * scale).toInt()
                    srcRect.set(0, 0, width, height)
                    dstRect.setEmpty()
                }
                val matrix = Matrix()
                matrix.setScale(scale, scale)
                pieces.clear()
                // top left 0
                pieces.add(Bitmap.createBitmap(bitmap, 0, 0, photoFrame.cutPosition[1], photoFrame.cutPosition[0], matrix, false))
                // top right 1
                pieces.add(Bitmap.createBitmap(bitmap, photoFrame.cutPosition[1] + photoFrame.tileSize[1], 0,
                    (bitmap.width - photoFrame.cutPosition[1] - photoFrame.tileSize[1]), photoFrame.cutPosition[2], matrix, false))
                // bottom right 2
                pieces.add(Bitmap.createBitmap(bitmap, photoFrame.cutPosition[3] + photoFrame.tileSize[3],
                    photoFrame.cutPosition[2] + photoFrame.tileSize[2],
                    (bitmap.width - photoFrame.cutPosition[3] - photoFrame.tileSize[3]),
                    (bitmap.height - photoFrame.cutPosition[2] - photoFrame.tileSize[2]), matrix, false))
                // bottom left 3
                pieces.add(Bitmap.createBitmap(bitmap, 0, photoFrame.cutPosition[0] + photoFrame.tileSize[0],
                    photoFrame.cutPosition[3], (bitmap.height - photoFrame.cutPosition[0] - photoFrame.tileSize[0]), matrix, false))

                // left tile 4
                pieces.add(Bitmap.createBitmap(bitmap, 0, photoFrame.cutPosition[0], photoFrame.borderSize[0], photoFrame.tileSize[0], matrix, false))
                // top tile 5
                pieces.add(Bitmap.createBitmap(bitmap, photoFrame.cutPosition[1], 0, photoFrame.tileSize[1], photoFrame.borderSize[1], matrix, false))
                // right tile 6
                pieces.add(Bitmap.createBitmap(bitmap, bitmap.width - photoFrame.borderSize[2], photoFrame.cutPosition[2], photoFrame.borderSize[2], photoFrame.tileSize[2], matrix, false))
                // bottom tile 7
                pieces.add(Bitmap.createBitmap(bitmap, photoFrame.cutPosition[3], bitmap.height - photoFrame.borderSize[3],
                        photoFrame.tileSize[3], photoFrame.borderSize[3], matrix, false))

                // The decoded source is dropped, so a later showFrame of this frame decodes it
                // again from filePath.
                bitmap.recycle()
                photoFrame.bitmap = null
                loading = false
                postInvalidate()
            }
        }
    }

    fun detachBitmap(): Bitmap? {
        visibility = View.GONE
        // Clearing frame lets a later showFrame with the same frame run again instead of returning
        // early.
        frame = null
        return resultBitmap
    }

    private fun initSizes() {
        val point = ScreenUtils.getScreenSize(context)
        point?.also {
            maxWidth = it.x * 2
            maxHeight = it.y * 2
            minWidth = it.x / 3
            minHeight = it.y / 3
        }
    }

    private fun composeFrame() {
        // A new ARGB_8888 bitmap starts fully transparent, which lets the DST_OVER draws below
        // fill in only the uncovered areas.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        resultBitmap = bitmap

        val canvas = Canvas(bitmap)
        val rightLen = width * 1.0f
        val bottomLen = height * 1.0f
        // top left 0
        var left = 0f
        var top = 0f
        // The first corner is drawn plainly; every later draw uses DST_OVER and lands behind it.
        canvas.drawBitmap(pieces[0], left, top, null)
        // top right 1
        paint.xfermode = xfermode
        left = rightLen - pieces[1].width
        top = 0f
        canvas.drawBitmap(pieces[1], left, top, paint)
        // bottom left 3
        left = 0f
        top = bottomLen - pieces[3].height
        canvas.drawBitmap(pieces[3], left, top, paint)
        // bottom right 2
        left = rightLen - pieces[2].width
        top = bottomLen - pieces[2].height
        canvas.drawBitmap(pieces[2], left, top, paint)

        // top and bottom tiles
        val topLen = (width - pieces[0].width - pieces[1].width) * 1.0f
        // Rounds the tile count up to cover the whole gap; e.g. a 1000 px gap with 90 px tiles
        // needs 12 tiles, and the overhang of the last tile hides behind the corner drawn earlier.
        for (i in 0 until ceil(topLen / pieces[5].width).toInt()) {
            // top
            left = pieces[0].width + i * pieces[5].width * 1.0f
            top = 0f
            canvas.drawBitmap(pieces[5], left, top, paint)
            // bottom
            left = pieces[3].width + i * pieces[7].width * 1.0f
            top = bottomLen - pieces[7].height
            canvas.drawBitmap(pieces[7], left, top, paint)
        }
        // left and right tiles
        val leftLen = (height - pieces[0].height - pieces[3].height) * 1.0f
        for (i in 0 until ceil(leftLen / pieces[4].height).toInt()) {
            // left
            left = 0f
            top = pieces[0].height + i * pieces[4].height * 1.0f
            canvas.drawBitmap(pieces[4], left, top, paint)
            // right
            left = rightLen - pieces[6].width
            // Right tiles start below the top-right corner, which can differ in height from the
            // top-left one.
            top = pieces[1].height + i * pieces[6].height * 1.0f
            canvas.drawBitmap(pieces[6], left, top, paint)
        }
        // main bitmap inside the border
        mainBitmap?.also {
            left = pieces[4].width * 1.0f
            top = pieces[5].height * 1.0f
            // The photo sits inside the left and top borders, and DST_OVER keeps it behind the
            // border wherever the two overlap.
            canvas.drawBitmap(it, left, top, paint)
        }

        // Recycling here means each showFrame supports exactly one composition.
        pieces.forEach {
            it.recycle()
        }
        pieces.clear()
    }

}
