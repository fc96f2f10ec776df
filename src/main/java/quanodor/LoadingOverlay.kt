/*
 * Shows a full-screen loading indicator over an activity's content area, held in one process-wide
 * instance. getInstance creates that instance with the application context, so the overlay's views
 * are built from it rather than from any one activity. show detaches the view from wherever it
 * currently sits and adds it to the given activity's content view, and hide removes it from that
 * activity again. The view is reused across activities, so show and hide should be called in pairs
 * on the same activity.
 */
package quanodor

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.fennomex.camera.base.R
import java.lang.ref.SoftReference

class LoadingOverlay(context: Context) {

    companion object {
        @Volatile
        private var instance: LoadingOverlay? = null

        /**
         * Uses double-checked locking: the volatile read skips the lock once the instance exists,
         * and the second check inside the lock stops two threads from each creating one.
         */
        @JvmStatic
        fun getInstance(context: Context): LoadingOverlay {
            return instance ?: synchronized(this) {
                instance ?: run {
                    // Stores the application context rather than the caller's, so the singleton
                    // does not keep an activity alive.
                    val appContext = context.applicationContext
                    LoadingOverlay(appContext).also {
                        instance = it
                    }
                }
            }
        }
    }

    private var onShow: (() -> Unit)? = null
    private var onHide: (() -> Unit)? = null

    private val contextRef = SoftReference<Context>(context)

    private val defaultLoadingView by lazy { createLoadingView(context) }

    private val layoutInflate by lazy {
        LayoutInflater.from(context)
    }

    private val lpMatchParent by lazy {
        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
    }

    private val lpWrapContent by lazy {
        LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    private val loadingViews = ArrayList<View>()

    private val maxCount = 10

    // The loading view is built eagerly when the overlay is created
    private var viewRef = SoftReference<View>(defaultLoadingView)

    fun show(activity: Activity) {
        viewRef.get()?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            // A view can have only one parent, so it is removed from its previous parent first.
            // Without that, adding it to a second activity would throw.
            activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)?.addView(it, lpMatchParent)
            onShow?.invoke()
        }
    }

    fun hide(activity: Activity) {
        viewRef.get()?.let {
            // Removes the view only from this activity's content view, so hide must be given the
            // same activity that was passed to show.
            activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)?.removeView(it)
            onHide?.invoke()
        }
    }

    private fun createLoadingView(context: Context): View {
        val progressBar = ProgressBar(context)
        // The indeterminate tint setters exist only from API 21, so older devices keep the default
        // spinner colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.indeterminateTintMode = PorterDuff.Mode.SRC_ATOP
            progressBar.indeterminateTintList = ColorStateList.valueOf(context.resources.getColor(R.color.colorPrimary))
        }

        val textView = TextView(context).apply {
            text = context.getString(R.string.loading)
            // The size is converted to pixels here and set in pixel units, so it is not scaled a
            // second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(context, 8f))
            setPadding(0, dpToPx(context, 6f), 0, 0)
            setTextColor(Color.WHITE)
        }
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.parseColor("#73000000"))
            // Lays out a 48dp spinner above the label inside a 114dp square box, which the
            // transparent outer layout centres on screen.
            addView(progressBar, dpToPx(context, 48f), dpToPx(context, 48f))
            addView(textView, lpWrapContent)
        }
        return LinearLayout(context).apply {
            gravity = Gravity.CENTER
            setBackgroundColor(Color.TRANSPARENT)
            addView(container, dpToPx(context, 114f), dpToPx(context, 114f))
        }
    }

    /**
     * Truncates toward zero. For example, 114dp at density 2.625 is 299.25, which becomes 299px.
     */
    private fun dpToPx(context: Context, dp: Float) : Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
            .toInt()
    }

    /**
     * Returns a float without rounding, because setTextSize accepts fractional pixel sizes.
     */
    private fun spToPx(context: Context, sp: Float) : Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)
    }

}
