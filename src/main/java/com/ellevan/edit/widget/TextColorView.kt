/*
 * Draws a circular colour swatch whose look depends on styled attributes, the selected state and a
 * default flag. init reads the fill colour, the inner and outer ring radii and isDefault, and
 * builds a fill paint and a stroke paint that share the colour. onDraw fits the circle inside the
 * smaller side minus padding. When a valid ring is configured, a selected swatch draws a smaller
 * dot with a ring around it, and a default swatch adds an outline. setContentBackgroundColor and
 * setDefault only update state and do not trigger a redraw themselves.
 */
package com.ellevan.edit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.apus.camera.text.R

import kotlin.math.max
import kotlin.math.min

class TextColorView @JvmOverloads constructor(context: Context, attrSet: AttributeSet? = null, defStyle: Int = 0) : View(context, attrSet, defStyle) {
    private var contentBackgroundColor: Int = 0
    private var innerRadius = 0
    private var outerRadius = 0
    private var isDefault = false
    private val fillPaint: Paint
    private val ringPaint: Paint
    private var defaultPaint: Paint? = null

    init {
        val attributes = context.obtainStyledAttributes(attrSet, R.styleable.TextColorView, defStyle, 0)
        contentBackgroundColor = attributes.getColor(R.styleable.TextColorView_content_background, Color.TRANSPARENT)
        innerRadius = attributes.getDimensionPixelSize(R.styleable.TextColorView_circular_ring_inner_radius, 0)
        outerRadius = attributes.getDimensionPixelSize(R.styleable.TextColorView_circular_ring_outer_radius, 0)
        isDefault = attributes.getBoolean(R.styleable.TextColorView_is_default, false)
        attributes.recycle()
        fillPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = contentBackgroundColor
        }
        ringPaint = Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            color = contentBackgroundColor
            // The ring's thickness is the gap between the two radii and is computed once here.
            strokeWidth = (outerRadius - innerRadius).toFloat()
        }
        updateDefaultPaint()
    }

    fun setDefault(default: Boolean) {
        this.isDefault = default
        updateDefaultPaint()
    }

    /**
     * The outline paint is created only when the flag is true and is never cleared, so the
     * non-null assertions in onDraw hold whenever isDefault is true.
     */
    private fun updateDefaultPaint() {
        if (isDefault) {
            defaultPaint = Paint().apply {
                style = Paint.Style.STROKE
                isAntiAlias = true
                color = Color.parseColor("#c5c5c5")
                strokeWidth = 2f
            }
        }
    }

    fun setContentBackgroundColor(color: Int) {
        contentBackgroundColor = color
        fillPaint.color = contentBackgroundColor
        ringPaint.color = contentBackgroundColor
    }


    override fun onDraw(canvas: Canvas?) {
        // The circle is centred in the top-left square of side min(width, height), not in the
        // middle of the view.
        val validSize = min(height, width)
        val size = validSize
        val centerX = size / 2f
        val centerY = size / 2f
        // Uses the larger horizontal padding on both sides. For example, size 80 with padding 10
        // and 6 gives spaceSize 20 and radius 30.
        val spaceSize = max(paddingStart, paddingEnd) * 2
        val radius = (size - spaceSize) / 2f

        // Clamps the outer radius to the padded diameter, and the stored value keeps the clamped
        // radius for later draws.
        if (outerRadius > size - spaceSize) {
            outerRadius = (size - spaceSize)
        }
        // With no usable ring (inner not below outer, or outer zero) the view draws just a plain
        // filled disc.
        if (innerRadius >= outerRadius || outerRadius == 0) {
            canvas?.drawCircle(centerX, centerY, radius, fillPaint)
        } else {
            if (isSelected) {
                canvas?.drawCircle(centerX, centerY, innerRadius.toFloat(), fillPaint)
            } else {
                canvas?.drawCircle(centerX, centerY, (size - spaceSize) / 2f, fillPaint)
            }
            if (isSelected) {
                // For inner 20, outer 30 and stroke 10 the stroke centre is at 25 + 5 = 30, so the
                // ring spans 25 to 35.
                canvas?.drawCircle(centerX, centerY, (outerRadius + innerRadius) / 2f + (ringPaint.strokeWidth / 2f), if (isDefault) defaultPaint!! else ringPaint)
            }
            // The default outline is drawn at the full padded radius whether or not the swatch is
            // selected.
            if (isDefault) {
                canvas?.drawCircle(centerX, centerY, (size - spaceSize) / 2f, defaultPaint!!)
            }
        }
        super.onDraw(canvas)
    }
}
