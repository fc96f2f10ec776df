/*
 * Horizontal tab label that inflates its own layout and shows a page title plus an optional count
 * badge. The setters look up the inflated child views on every call, so they work only after
 * construction has inflated the layout.
 */
package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ptu.photoeditor.R
import quanodor.LikeCountFormatter

class ArtifactTabView @JvmOverloads constructor(context: Context,
                                                attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet) {
    fun setTitle(pageTitle: CharSequence?) {
        findViewById<TextView>(com.fennomex.camera.lite.R.id.my_artifact_title).text = pageTitle
    }

    fun setCount(count: Int) {
        // Counts below 1, including zero and negatives, hide the badge instead of showing a
        // number.
        if (count < 1) {
            findViewById<TextView>(com.fennomex.camera.lite.R.id.my_artifact_num).visibility = View.GONE
        } else {
            findViewById<TextView>(com.fennomex.camera.lite.R.id.my_artifact_num).text = LikeCountFormatter.formatCount(count)
            findViewById<TextView>(com.fennomex.camera.lite.R.id.my_artifact_num).visibility = View.VISIBLE
        }
    }

    fun setTitleTextSize(textSize: Float) {
        // The value is applied in scaled pixels, as TextView.textSize does.
        findViewById<TextView>(com.fennomex.camera.lite.R.id.my_artifact_title)?.let {
            it.textSize = textSize
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_mark_item_tab, this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        orientation = HORIZONTAL
    }
}
