/*
 * Draws one circle in the square whose side is the smaller of the view's width and height, at that
 * square's centre. Colour and ring radii come from XML and can be changed later through
 * setContentBackgroundColor. When the view is selected and the radii form a valid ring, it draws a
 * filled inner disc plus a stroked ring. Otherwise it draws a single filled disc.
 */
package defPackage

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.apus.camera.text.R

/**
 * 圆圈展示
 */
class ColorCircleView : View {

    /**
     * Passes defStyleAttr 0 to the full constructor, so only the XML attributes and the theme
     * supply values.
     */
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Reads the TextColorView styleable; a missing colour falls back to transparent, and
        // missing radii fall back to 0 px.
        val array = context.obtainStyledAttributes(attrs, R.styleable.TextColorView, defStyleAttr, 0)
        contentBackgroundColor = array.getColor(R.styleable.TextColorView_content_background, Color.TRANSPARENT)
        innerRadius = array.getDimensionPixelSize(R.styleable.TextColorView_circular_ring_inner_radius, 0)
        outerRadius = array.getDimensionPixelSize(R.styleable.TextColorView_circular_ring_outer_radius, 0)
        array.recycle()

        fillPaint = Paint()
        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true
        fillPaint.color = contentBackgroundColor

        strokePaint = Paint()
        strokePaint.style = Paint.Style.STROKE
        strokePaint.isAntiAlias = true
        strokePaint.color = contentBackgroundColor
        // The stroke width equals the ring's thickness, e.g. inner 20 px and outer 30 px give 10
        // px; it is computed once here.
        strokePaint.strokeWidth = (outerRadius - innerRadius).toFloat()

    }

    /**
     * Both paints are updated so the selected and unselected drawings use the same new colour.
     */
    fun setContentBackgroundColor(color: Int) {
        contentBackgroundColor = color
        fillPaint.color = contentBackgroundColor
        strokePaint.color = contentBackgroundColor
    }

    private var contentBackgroundColor: Int = 0

    private var innerRadius: Int = 0

    private var outerRadius: Int = 0

    private lateinit var fillPaint: Paint

    private lateinit var strokePaint: Paint


    override fun onDraw(canvas: Canvas) {

        // cX and cY hold the same value, so the circle is centred at half the smaller side on both
        // axes.
        val cX = Math.min(height, width)
        val cY = Math.min(height, width)
        val r = cX / 2f
        // Used as a diameter: a 100x80 view with 10 px padding gives cX 80 and maxRadius 60, so
        // the plain disc has radius 30 at (40, 40).
        val maxRadius = cX - Math.max(paddingStart, paddingEnd) * 2

        // The clamp is stored in the field, so it still applies on later draws.
        if (outerRadius > maxRadius) {
            outerRadius = maxRadius
        }

        // The ring is drawn only when inner is less than outer and outer is non-zero; otherwise
        // the plain disc is drawn.
        if (innerRadius < outerRadius && outerRadius != 0) {
            if (isSelected) {
                canvas?.drawCircle(r, cY / 2f, innerRadius.toFloat(), fillPaint)
                // The stroke is centred on this radius: inner 20, outer 30 and stroke 10 give 25 +
                // 5 = 30, so the ring covers radii 25 to 35.
                canvas?.drawCircle(r, cY / 2f, (innerRadius + outerRadius) / 2f + strokePaint.strokeWidth / 2, strokePaint)
            } else {
                canvas?.drawCircle(r, cY / 2f, maxRadius / 2f, fillPaint)
            }
        } else {
            canvas?.drawCircle(r, cY / 2f, maxRadius / 2f, fillPaint)
        }
        super.onDraw(canvas)
    }
}
