/*
 * Sizes an image view from the width it is given: the height follows either a set aspect ratio or
 * the drawable's own proportions, then is capped at the width divided by the max ratio. Until
 * setMaxRatio stores a nonzero value, the default ImageView measuring is used. The chosen height
 * also sets the scale type: top-aligned when capped, centered otherwise. Drawing is skipped while
 * no drawable is set.
 */
package com.belsaren.quanodor.free.community.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

class CommunityImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var ratioWidth = 0f
    private var ratioHeight = 0f
    private var measuredWidth = 0f
    private var itemHeight = 0f
    private var measuredHeight = 0f
    private var maxHeight = 0f
    private var maxRatio = 0f
    private val paint = Paint()

    init {
        paint.isAntiAlias = true
    }

    fun setAspectRatio(ratioWidth: Float, ratioHeight: Float) {
        this.ratioWidth = ratioWidth
        this.ratioHeight = ratioHeight
    }

    fun setMaxRatio(ratio: Float) {
        this.maxRatio = ratio
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec).toFloat()
        // A zero max ratio means no cap, and returning here also keeps the next line from dividing
        // by zero.
        if (maxRatio == 0f) return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example: width 1080 with max ratio 0.75 gives a max height of 1440.
        maxHeight = measuredWidth / maxRatio

        // If either aspect value is zero, the drawable's intrinsic size sets the proportions.
        // Example: width 1080 and a 540x720 drawable give a scale of 2 and a height of 1440. With
        // no drawable, default measuring is used.
        itemHeight = if (ratioWidth == 0f || ratioHeight == 0f) {
            val drawable = drawable ?: return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            val ratio = measuredWidth / drawable.intrinsicWidth.toFloat()
            drawable.intrinsicHeight * ratio
        } else {
            // Example: width 1080 with aspect 4:3 gives 1080 / 4 * 3 = 810.
            measuredWidth / ratioWidth * ratioHeight
        }
        if (maxHeight < itemHeight) {
            // taller than allowed: cap at the max height and align to the top
            scaleType = ImageView.ScaleType.FIT_START
            measuredHeight = maxHeight
        } else {
            //fit
            scaleType = ImageView.ScaleType.FIT_CENTER
            measuredHeight = itemHeight
        }

        setMeasuredDimension(measuredWidth.toInt(), measuredHeight.toInt())
        // The ImageView measure sets the dimensions again, so passing EXACTLY specs makes it
        // settle on the size just computed.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth.toInt(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight.toInt(), MeasureSpec.EXACTLY))
    }

    override fun onDraw(canvas: Canvas) {
        val drawable = drawable ?: return;
        super.onDraw(canvas)
    }
}
