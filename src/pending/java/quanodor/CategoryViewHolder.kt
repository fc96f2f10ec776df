/*
 * Holds a category row's title view, which is null if the layout lacks that id.
 */
package quanodor

import android.view.View
import android.widget.TextView
import com.ptu.photoeditor.R
import com.fennomex.camera.base.BaseListAdapter

class CategoryViewHolder(v: View) : BaseListAdapter.BaseViewHolder(v) {
    val titleView: TextView? = v.findViewById(R.id.tv_category_title)
}
