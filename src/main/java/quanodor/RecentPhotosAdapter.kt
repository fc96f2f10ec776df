/*
 * Binds a list of strings, which are image paths or the "1" and "2" entry markers, into
 * RecentPhotoViewHolder cells. A null item or a holder of another type leaves that cell unbound.
 */
package quanodor

import android.view.ViewGroup
import com.ptu.photoeditor.R
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder

class RecentPhotosAdapter : BaseListAdapter<String>() {

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = getLayoutInflater(parent.context).inflate(R.layout.item_recent_photos, parent, false)
        return RecentPhotoViewHolder(view)
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        val path = getItem(position)
        if (viewHolder is RecentPhotoViewHolder && path != null) {
            viewHolder.bind(path)
        }
    }
}
