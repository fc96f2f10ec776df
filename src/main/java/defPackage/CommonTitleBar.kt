/*
 * Builds a fixed-height title bar in code: the back icon pinned to the start, the title centred,
 * and the menu icon pinned to the end, all vertically centred in the FrameLayout. The title and
 * menu icon are read once from XML attributes at construction. Callers later change the title,
 * attach click handlers, or swap or hide the menu icon.
 */
package defPackage

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ptu.photoeditor.R

/**
 * The pages' title bar: a back button, the title (attribute app:title) and a menu button (icon
 * app:menuIcon; hidden when there is none).
 */
class CommonTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val backView = ImageView(context)
    private val titleView = TextView(context)
    private val menuView = ImageView(context)

    init {
        // The back and menu buttons are 48dp squares converted to pixels, with a quarter of that
        // as padding on each side; at density 3 that is 144px with 36px of padding.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics).toInt()
        val padding = size / 4
        backView.setImageResource(R.drawable.h5_title_back)
        backView.setPadding(padding, padding, padding, padding)
        addView(backView, LayoutParams(size, size, Gravity.START or Gravity.CENTER_VERTICAL))
        titleView.textSize = 17f
        // The Kotlin literal is a Long because it exceeds Int range; toInt keeps the ARGB bits,
        // giving opaque dark grey text.
        titleView.setTextColor(0xFF222222.toInt())
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        menuView.setPadding(padding, padding, padding, padding)
        addView(menuView, LayoutParams(size, size, Gravity.END or Gravity.CENTER_VERTICAL))

        // The TypedArray is recycled right after the two reads; a missing title attribute yields
        // null, which leaves the title empty.
        val a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar)
        titleView.text = a.getString(R.styleable.CommonTitleBar_title)
        // 0 is the no-resource default, turned into null below so that the menu button starts
        // hidden.
        val menuIcon = a.getResourceId(R.styleable.CommonTitleBar_menuIcon, 0)
        a.recycle()
        setMenuIconRes(if (menuIcon != 0) menuIcon else null)
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    /**
     * Passing null removes the handler.
     */
    fun setBackClickListener(listener: View.OnClickListener?) {
        backView.setOnClickListener(listener)
    }

    fun setMenuClickListener(listener: View.OnClickListener?) {
        menuView.setOnClickListener(listener)
    }

    /** A null icon hides the menu button. */
    fun setMenuIconRes(resId: Int?) {
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        if (resId == null) {
            menuView.visibility = View.GONE
        } else {
            menuView.setImageResource(resId)
            menuView.visibility = View.VISIBLE
        }
    }
}
