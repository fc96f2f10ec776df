/*
 * Draws two horizontal and two vertical lines at thirds, over the full screen or over a centered
 * sub-region. setAspectRatio stores a mode and an AspectRatio and requests a redraw. onDraw sizes
 * the region from the cached display size, the height left above getBottomBarHeight() and the
 * ratio's a() and b() values.
 */
package defPackage

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Size
import android.view.View
import androidx.core.content.ContextCompat
import com.ptu.photoeditor.R
import com.belsaren.quanodor.free.model.AspectRatio
import com.fennomex.camera.lite.utils.ScreenSizeUtils
import quanodor.ScreenUtils

class GridOverlayView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var aspectRatio: AspectRatio? = null
    private var aspectMode = 0

    private val paintLazy: Lazy<Paint> = lazy { Paint() }
    private val paint by paintLazy

    /**
     * These lazies sit above init because init reads displaySize and paint; the screen size is
     * read once per view.
     */
    private val heightOutFilterLazy: Lazy<Int> = lazy { displaySize.height - ScreenLayoutUtils.getBottomBarHeight() }
    private val heightOutFilter by heightOutFilterLazy

    private val displaySizeLazy: Lazy<Size> = lazy {
        Size(ScreenSizeUtils.getScreenSize().x, ScreenSizeUtils.getScreenSize().y)
    }
    private val displaySize by displaySizeLazy

    private var gridWidth: Int
    private var gridHeight: Int

    private var offsetX: Int = 0
    private var offsetY: Int = 0

    init {
        gridWidth = displaySize.width
        gridHeight = displaySize.height
        initPaint()
    }

    fun setAspectRatio(aspectMode: Int, aspectRatio: AspectRatio?) {
        this.aspectMode = aspectMode
        this.aspectRatio = aspectRatio
        postInvalidate()
    }

    private fun initPaint() {
        paint.color = ContextCompat.getColor(context, R.color.color_66ffffff)
        paint.isAntiAlias = true
        paint.strokeWidth = ScreenUtils.dpToPx(context, 1f)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The view always measures to the full display size, whatever specs the parent passes.
        setMeasuredDimension(displaySize.width, displaySize.height)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        gridWidth = displaySize.width
        gridHeight = displaySize.height

        val ratio = aspectRatio
        // Mode 0, a null ratio, or a ratio equal to AspectRatio.a of the display dimensions takes
        // the full-screen branch.
        if (aspectMode != 0 && ratio != null &&
            ratio != AspectRatio.a(displaySize.width, displaySize.height)
        ) {
            //裁剪区域小于屏幕区域，按照宽度来绘制区域
            //否则按照高度绘制区域
            if (gridWidth < heightOutFilter * ratio.a() / ratio.b()) {
                // This uses integer math. With width 1080, heightOutFilter 1800, a() 3 and b() 4,
                // 1800*3/4 = 1350 exceeds 1080, so gridHeight = 1080*4/3 = 1440 and offsetY =
                // (1800-1440)/2 = 180.
                gridHeight = gridWidth * ratio.b() / ratio.a()
                offsetX = 0
                offsetY = (heightOutFilter - gridHeight) / 2
            } else {
                // With a() 9 and b() 16, 1800*9/16 truncates to 1012, which is under 1080, so the
                // region is 1012 by 1800 and offsetX = (1080-1012)/2 = 34.
                gridWidth = heightOutFilter * ratio.a() / ratio.b()
                gridHeight = heightOutFilter
                offsetX = (displaySize.width - gridWidth) / 2
                offsetY = 0
            }
        } else {
            gridWidth = displaySize.width
            gridHeight = displaySize.height
            offsetX = 0
            offsetY = 0
        }
        // Thirds are computed in float; for a 1440-high region at offsetY 180, the horizontal
        // lines fall at y 660 and 1140.
        canvas?.drawLine(
            offsetX.toFloat(), (gridHeight / 3.toFloat()) + offsetY,
            offsetX + gridWidth.toFloat(), (gridHeight / 3.toFloat()) + offsetY, paint
        )
        canvas?.drawLine(
            offsetX.toFloat(), (gridHeight / 3.toFloat()) * 2 + offsetY,
            offsetX + gridWidth.toFloat(), (gridHeight / 3.toFloat()) * 2 + offsetY, paint
        )
        canvas?.drawLine(
            (gridWidth / 3.toFloat()) + offsetX, offsetY.toFloat(),
            (gridWidth / 3.toFloat()) + offsetX, offsetY + gridHeight.toFloat(), paint
        )
        canvas?.drawLine(
            (gridWidth / 3.toFloat()) * 2 + offsetX, offsetY.toFloat(),
            (gridWidth / 3.toFloat()) * 2 + offsetX, offsetY + gridHeight.toFloat(), paint
        )
    }
}
