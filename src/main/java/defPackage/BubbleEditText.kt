/*
 * Shows editable text with an optional rounded "bubble" painted behind it, and can render that
 * text and bubble into a bitmap. A colour set through setColor becomes the text colour when the
 * bubble is off; when it is on, it fills the bubble and the text turns black or white to contrast
 * with it. onLayout and onTextChanged both rebuild lineBounds and firstLineBounds, and draw and
 * captureBitmap read them through drawBubble. Right-to-left text gets one plain rounded rectangle
 * over the whole view, and other multi-line text gets an outline that steps in to a shorter last
 * line.
 */
package defPackage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import quanodor.RtlChecker
import quanodor.ScreenUtils

class BubbleEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {
    /**
     * The setter reapplies currentColor, because turning the bubble on or off changes whether that
     * colour means text or bubble.
     */
    var backgroundVisible = false
        set(visible) {
            field = visible
            applyColor(currentColor)
            invalidate()
        }
    /**
     * Assigning this property directly applies nothing; setColor stores the value and also applies
     * it.
     */
    var currentColor = Color.WHITE
    /**
     * Starts at 0, so the bubble paint is transparent until a colour is applied while
     * backgroundVisible is true.
     */
    private var bgColor = 0
    /**
     * 12dp corner radius, also used as the threshold deciding whether the outline gets straight
     * segments between its curves.
     */
    private val radius = ScreenUtils.dp2px(this.context, 12f).toFloat()
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Last line's box widened by the padding, or the whole view when hasSpecialChars is true;
     * rebuilt by updateBounds.
     */
    private var lineBounds = Rect()
    /**
     * Box covering every line above the last, zeroed when there is only one line.
     */
    private var firstLineBounds = Rect()

    // temp path
    private val backgroundPath by lazy { Path() }
    /**
     * True when the text contains right-to-left characters, which makes updateBounds and
     * drawBubble fall back to one full-size rectangle.
     */
    private var hasSpecialChars = false

    init {
        initPaint()
    }

    private fun initPaint() {
        bgPaint.color = bgColor
        bgPaint.style = Paint.Style.FILL
    }

    /**
     * The size is clamped to at least 1x1 because Bitmap.createBitmap rejects zero sizes, for
     * example before the first layout.
     */
    fun captureBitmap(): Bitmap {
        val w = Math.max(width, 1)
        val h = Math.max(lineHeight * lineCount + paddingTop + paddingBottom, 1)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Turns on antialiasing and bitmap filtering for everything drawn on this canvas.
        canvas.drawFilter = PaintFlagsDrawFilter(
            0,
            Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        )
        // The view's paint takes the text colour only while the view draws itself.
        paint.color = currentTextColor
        // Only the bubble and a fresh StaticLayout of the text are drawn, so no cursor, hint or
        // selection appears in the bitmap.
        drawText(canvas)

        return bitmap
    }

    private fun drawText(canvas: Canvas) {
        // The bubble is painted before the text so the text lands on top.
        if (backgroundVisible && !text.isNullOrBlank()) {
            drawBubble(canvas)
        }
        canvas.save()
        // Moves the origin to the text area so the layout, which starts at 0,0, matches the
        // position of the on-screen text.
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        clearComposingText() //去掉文字底部的下划线
        // The layout wraps at the same width as the view's text area, so its lines break where the
        // on-screen lines do.
        val realWidth = this.width - paddingLeft - paddingRight
        // From API 23 the builder is used; older versions use the constructor with spacing
        // multiplier 1, extra spacing 0 and font padding included.
        val staticLayout = if (Build.VERSION.SDK_INT >= 23) {
            StaticLayout.Builder.obtain(
                java.lang.String.valueOf(text), 0, text?.length ?: 0, paint, realWidth
            ).build()
        } else {
            StaticLayout(
                text, paint, realWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true
            )
        }
        staticLayout.draw(canvas)
        canvas.restore()
    }

    /**
     * Example with radius 24px: if firstRect.right is 500 and lastRect.right is 300, rightDiff is
     * 200 and gap is 24, so a straight bottom edge runs from x 476 to 324 before curving down into
     * the last line. With rightDiff 30, gap becomes 15 and the two curves meet without a straight
     * part. updateBounds clips the last line to the upper block, so rightDiff is never negative.
     */
    private fun drawBubble(canvas: Canvas?) {
        if (hasSpecialChars || lineCount < 2) {
            canvas?.drawRoundRect(RectF(lineBounds), radius, radius, bgPaint)
            return
        }

        val firstRect = RectF(firstLineBounds)
        val lastRect = RectF(lineBounds)
        val rightDiff = firstRect.right - lastRect.right

        // Rounded outline around the upper lines, stepping in to the shorter last line
        backgroundPath.reset()

        // The outline runs clockwise from the left edge one radius below the top: top-left corner,
        // top edge, top-right corner, then down the right side of the upper block.
        backgroundPath.moveTo(firstRect.left, firstRect.top + radius)
        backgroundPath.cubicTo(
            firstRect.left,
            firstRect.top + radius,
            firstRect.left,
            firstRect.top,
            firstRect.left + radius,
            firstRect.top
        )

        backgroundPath.lineTo(firstRect.right - radius, firstRect.top)
        backgroundPath.cubicTo(
            firstRect.right - radius,
            firstRect.top,
            firstRect.right,
            firstRect.top,
            firstRect.right,
            firstRect.top + radius
        )

        backgroundPath.lineTo(firstRect.right, firstRect.bottom - radius)
        // When the step is narrower than two radii, both inner curves use half of it so that they
        // meet exactly.
        val gap = if (rightDiff < 2 * radius) rightDiff / 2 else radius
        backgroundPath.cubicTo(
            firstRect.right,
            firstRect.bottom - gap,
            firstRect.right,
            firstRect.bottom,
            firstRect.right - gap,
            firstRect.bottom
        )

        if (rightDiff > 2 * radius) {
            backgroundPath.lineTo(lastRect.right + gap, firstRect.bottom)
        }

        // updateBounds makes firstRect.bottom equal lastRect.top, so this curve turns from the
        // upper block's bottom edge down onto the last line's right edge.
        backgroundPath.cubicTo(
            lastRect.right + gap,
            firstRect.bottom,
            lastRect.right,
            lastRect.top,
            lastRect.right,
            lastRect.top + gap
        )
        // A straight right edge is drawn only when the last line is taller than two radii;
        // otherwise the corner curves start at once.
        if (lastRect.height() > 2 * radius) {
            backgroundPath.lineTo(lastRect.right, lastRect.bottom - radius)
        }
        backgroundPath.cubicTo(
            lastRect.right,
            lastRect.bottom - radius,
            lastRect.right,
            lastRect.bottom,
            lastRect.right - radius,
            lastRect.bottom
        )

        if (lastRect.width() > 2 * radius) {
            backgroundPath.lineTo(lastRect.left + radius, lastRect.bottom)
        }
        // After the bottom-left corner, close() draws the straight left edge back up to the
        // starting point.
        backgroundPath.cubicTo(
            lastRect.left + radius,
            lastRect.bottom,
            lastRect.left,
            lastRect.bottom,
            lastRect.left,
            lastRect.bottom - radius
        )

        backgroundPath.close()
        canvas?.drawPath(backgroundPath, bgPaint)
    }

    /**
     * Stores, applies and redraws in one call.
     */
    fun setColor(color: Int) {
        currentColor = color
        applyColor(currentColor)
        invalidate()
    }

    private fun applyColor(color: Int) {
        if (backgroundVisible) {
            setTextBackgroundColor(color)
        } else {
            setTextColor(color)
        }
    }

    /**
     * A white bubble gets black text, and any other non-zero colour gets white text. 0 leaves the
     * text colour as it is and makes the bubble transparent.
     */
    private fun setTextBackgroundColor(value: Int) {
        if (value == Color.WHITE) {
            setTextColor(Color.BLACK)
        } else if (value != 0) {
            setTextColor(Color.WHITE)
        }
        bgColor = value
        bgPaint.color = bgColor
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        if (text != null) {
            // Puts the cursor at the end of any text that is set.
            setSelection(text.length)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Width and layout are known only after layout, so the bubble bounds are rebuilt here.
        updateBounds()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

        // The flag is set first because updateBounds reads it. The bounds are rebuilt here as well
        // as in onLayout, since typing that keeps the view's size runs no layout pass.
        hasSpecialChars = RtlChecker.containsRtlText(java.lang.String.valueOf(text))
        updateBounds()
    }

    private fun updateBounds() {
        if (hasSpecialChars) {
            lineBounds = Rect(0, 0, width, lineHeight * lineCount + paddingBottom + paddingTop)
            return
        }
        val lastLineWidth = if (layout != null) layout.getLineWidth(lineCount - 1).toInt() else return
        getLineBounds(lineCount - 1, lineBounds)
        getLineBounds(0, firstLineBounds)
        lineBounds.right = lastLineWidth + paddingLeft
        expandByPadding(lineBounds)
        // Multi-line case: the upper block runs down to the top of the last line, the two boxes
        // share that edge, and the last line is never wider than the block above it.
        if (lineCount > 1) {
            lineBounds.top += paddingTop
            firstLineBounds.bottom = lineBounds.top
            expandByPadding(firstLineBounds)
            lineBounds.top += paddingBottom
            lineBounds.right = Math.min(firstLineBounds.right, lineBounds.right)
        } else {
            firstLineBounds.left = 0
            firstLineBounds.top = 0
            firstLineBounds.right = 0
            firstLineBounds.bottom = 0
        }
    }

    private fun expandByPadding(rect: Rect) {
        rect.left -= paddingLeft
        rect.top -= paddingTop
        rect.right += paddingRight
        rect.bottom += paddingBottom
    }

    override fun draw(canvas: Canvas) {
        if (background != null) {
            // Any background drawable is dropped on every draw, so only the bubble shows behind
            // the text.
            background = null
        }
        if (backgroundVisible && !text.isNullOrBlank()) {
            // The bubble goes under super.draw so the text and cursor are painted over it.
            drawBubble(canvas)
        }
        super.draw(canvas)
    }
}
