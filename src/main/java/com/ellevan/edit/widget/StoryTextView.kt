/*
 * A text widget that stacks a read-only preview TextView and a StoryEditText from an inflated
 * layout, and keeps exactly one of them visible. showEdit and showPreview swap between them,
 * copying the text, the pixel text size and the measured bounds across. In preview mode the text
 * can be auto-sized uniformly between min, max and step pixel sizes taken from dimension
 * resources. In edit mode a text watcher resizes the edit field and this container to the
 * line-based height and then notifies onTextChangeListener. The getters read from whichever child
 * is visible, and the style setters apply to both children so a later mode switch looks the same.
 */
package com.ellevan.edit.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Layout
import android.text.TextPaint
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.graphics.ColorUtils
import androidx.core.widget.TextViewCompat

import com.ellevan.edit.R

import quanodor.toGravity

/***
 *1.动态调整文字自动换行,、
自动算出合适的大小
 *2.实现编辑功能
 */
class StoryTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private lateinit var mTvPreview: TextView
    private lateinit var mTvEditText: StoryEditText
    /**
     * Pixel sizes read once in initViews and used whenever uniform auto-size is enabled on the
     * preview.
     */
    private var maxTextSize = 0
    private var stepTextSize = 0
    private var minTextSize = 0
    /**
     * Last height the watcher applied; showEdit seeds it from the preview height, so a keystroke
     * resizes only when the line-based height really differs.
     */
    private var lastHeight = 0
    private var textChangeListener: (() -> Unit)? = null
    private var layoutSizeChangeListener: ((l: Int, t: Int, r: Int, b: Int) -> Unit)? = null
    /**
     * Fires after every change to the edit field's text, including setText calls made while the
     * preview is showing.
     */
    var onTextChangeListener: (() -> Unit)?
        get() = textChangeListener
        set(value) {
            textChangeListener = value
        }
    /**
     * Fired from onLayout only when the bounds changed, with this container's own left, top, right
     * and bottom.
     */
    var onLayoutSizeChangeListener: ((l: Int, t: Int, r: Int, b: Int) -> Unit)?
        get() = layoutSizeChangeListener
        set(value) {
            layoutSizeChangeListener = value
        }

    init {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.story_text_view, this)
        mTvPreview = findViewById(R.id.tv_preview)
        mTvEditText = findViewById(R.id.et_edit)

        // The widget starts in preview mode with the edit field gone.
        mTvPreview.isClickable = false

        mTvEditText.isClickable = false
        mTvEditText.isLongClickable = false
        mTvEditText.visibility = GONE
        mTvPreview.visibility = VISIBLE

        minTextSize = context.resources.getDimensionPixelSize(R.dimen.story_txt_min_size)
        maxTextSize = context.resources.getDimensionPixelSize(R.dimen.story_txt_max_size)
        stepTextSize = context.resources.getDimensionPixelSize(R.dimen.story_txt_step_size)
        findViewById<StoryEditText>(R.id.et_edit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val lineCount = findViewById<StoryEditText>(R.id.et_edit).lineCount
                val lineHeight = findViewById<StoryEditText>(R.id.et_edit).lineHeight
                // Empty text, or no lines laid out yet, keeps the current heights, so clearing the
                // field leaves the last height in place.
                if (s.isNullOrEmpty() || lineCount == 0) {
                    return
                }
                // With 3 lines at a line height of 40 px this gives 120, and both the edit field
                // and the container become 120 px tall.
                val curHeight = lineCount * lineHeight
                if (curHeight > lastHeight || curHeight < lastHeight) {
                    findViewById<StoryEditText>(R.id.et_edit).layoutParams.apply {
                        height = curHeight
                    }
                    //动态调整整个容器的高度
                    this@StoryTextView.layoutParams.apply {
                        height = curHeight
                    }
                    this@StoryTextView.lastHeight = curHeight
                    findViewById<StoryEditText>(R.id.et_edit).requestLayout()
                }
                if (StoryLog.isDebug) {
                    Log.d(
                        StoryLog.TAG,
                        "lineCount:${lineCount} lineHeight:$lineHeight preHeight:$lastHeight height:${findViewById<StoryEditText>(R.id.et_edit).height}"
                    )
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Runs after the resizing in onTextChanged, so listeners see the updated layout
                // params.
                onTextChangeListener?.invoke()
            }

        })
    }

    /**
     * Sets explicit pixel bounds on the preview and relays out the container so they take effect.
     */
    fun setPreviewSize(w: Int, h: Int) {
        mTvPreview.layoutParams.apply {
            height = h
            width = w
        }
        requestLayout()
    }

    /**
     * Reads the visible child's text, and returns an empty string when neither child is visible.
     */
    val inputText: String
        get() = if (mTvPreview.visibility == VISIBLE) {
            mTvPreview.text?.toString() ?: ""
        } else if (mTvEditText.visibility == VISIBLE) {
            mTvEditText.text?.toString() ?: ""
        } else {
            ""
        }

    val layout: Layout
        get() = if (mTvPreview.visibility == VISIBLE) {
            mTvPreview.layout
        } else mTvEditText.layout

    /**
     * Pixel text size of the visible child, or 0f when neither is visible.
     */
    val fontSize: Float
        get() = if (mTvPreview.visibility == VISIBLE) {
            mTvPreview.textSize
        } else if (mTvEditText.visibility == VISIBLE) {
            mTvEditText.textSize
        } else {
            0f
        }

    val textPaint: TextPaint
        get() = if (mTvPreview.visibility == VISIBLE) {
            mTvPreview.paint
        } else mTvEditText.paint


    /**
     * Turns on uniform auto-size only if it is not already on, with the step as granularity and
     * unit 0, which is TypedValue.COMPLEX_UNIT_PX and matches the pixel resources. Auto-size needs
     * bounded dimensions, so the given width and height become the box the text is fitted into.
     */
    @SuppressLint("WrongConstant")
    fun applyPreviewAutoSize(width: Int, height: Int) {

        if (TextViewCompat.getAutoSizeTextType(mTvPreview) !=
            TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM
        ) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                mTvPreview, minTextSize, maxTextSize,
                stepTextSize,
                0
            )
        }
        //控制最大的宽高
        mTvPreview.layoutParams.apply {
            this.height = height
            this.width = width
        }
        requestLayout()
    }

    /**
     * Also invalidates the visible child, so a redraw request reaches the text that is on screen.
     */
    override fun invalidate() {
        super.invalidate()
        if (mTvPreview.visibility == VISIBLE) {
            mTvPreview.invalidate()
        }
        if (mTvEditText.visibility == VISIBLE) {
            mTvEditText.invalidate()
        }

    }

    /**
     * Does nothing in preview mode. Otherwise it copies the text and current pixel size from the
     * edit field and sizes the preview to the edit field's measured bounds. Auto-size is not
     * enabled here; applyPreviewAutoSize or setTypeface turn it back on.
     */
    fun showPreview() {
        if (mTvPreview.visibility == VISIBLE) {
            return
        } else {
            if (StoryLog.isDebug) {
                Log.d(StoryLog.TAG, "setPreview")
            }
            mTvEditText.isClickable = false
            mTvPreview.text = mTvEditText.text
            mTvPreview.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mTvEditText.textSize
            )

            mTvPreview.layoutParams.apply {
                height = mTvEditText.height
                width = mTvEditText.width
            }
            mTvPreview.visibility = VISIBLE
            mTvEditText.visibility = GONE
        }
    }

    /**
     * When already editing it only refocuses. Otherwise it turns off the preview's auto-size,
     * shows and focuses the edit field, and gives it the preview's measured size and pixel text
     * size.
     */
    fun showEdit() {
        if (mTvEditText.visibility == VISIBLE) {
            focusEditText()
            return
        }
        if (StoryLog.isDebug) {
            Log.d(StoryLog.TAG, "setEdit")
        }
        TextViewCompat.setAutoSizeTextTypeWithDefaults(mTvPreview, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
        mTvEditText.visibility = VISIBLE
        focusEditText()
        mTvEditText.layoutParams.apply {
            height = mTvPreview.height
            width = mTvPreview.width
        }
        // Seeds the watcher's comparison so the first keystroke does not resize needlessly.
        lastHeight = mTvPreview.height
        mTvEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTvPreview.textSize)
        mTvPreview.visibility = GONE
        // This setText runs the text watcher, which resizes and fires onTextChangeListener, and
        // the cursor then goes to the end of the text.
        mTvEditText.setText(mTvPreview.text)
        mTvEditText.setSelection(mTvPreview.text?.length ?: 0

        )


    }

    /**
     * Makes the edit field accept touch focus and take focus now, since initViews left it
     * unclickable.
     */
    private fun focusEditText() {
        mTvEditText.isClickable = true
        mTvEditText.isFocusable = true
        mTvEditText.isFocusableInTouchMode = true
        mTvEditText.requestFocus()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            layoutSizeChangeListener?.invoke(left, top, right, bottom)
        }
        if (StoryLog.isDebug) {
            Log.d(StoryLog.TAG, " text:${mTvPreview.text}  height:$height  width:$width")
            Log.d(
                StoryLog.TAG,
                "changed:$changed top:$top  boottom:$bottom"
            )
        }
    }

    /**
     * Writes the text to both children; the edit field's watcher fires even in preview mode.
     */
    fun setText(string: String) {
        mTvPreview.text = string
        mTvEditText.setText(string)
    }

    /**
     * Alpha is 0–255 and is applied to each child's text colour.
     */
    fun setTextAlpha(alpha: Int) {
        mTvPreview.setTextColor(ColorUtils.setAlphaComponent(mTvPreview.currentTextColor, alpha))
        mTvEditText.setTextColor(ColorUtils.setAlphaComponent(mTvEditText.currentTextColor, alpha))
    }

    /**
     * Takes the size in pixels, the same unit used when text sizes are copied between the two
     * children.
     */
    fun setTextSize(s: Float) {
        mTvPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, s)
        mTvEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, s)
    }

    /**
     * Converts the alignment once with toGravity and applies the same gravity to both children.
     */
    fun setGravity(textAlignment: Int) {
        val gravity = toGravity(textAlignment)
        mTvPreview.gravity = gravity
        mTvEditText.gravity = gravity
    }

    /**
     * Re-enables uniform auto-size on the preview just as applyPreviewAutoSize does, but leaves
     * its bounds unchanged.
     */
    fun setTypeface(tf: Typeface?) {
        if (TextViewCompat.getAutoSizeTextType(mTvPreview) !=
            TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM
        ) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                mTvPreview, minTextSize, maxTextSize,
                stepTextSize,
                0
            )
        }
        mTvPreview.typeface = tf
        mTvEditText.typeface = tf
    }

    fun setTextColor(color: Int) {
        mTvPreview.setTextColor(color)
        mTvEditText.setTextColor(color)
    }

}
