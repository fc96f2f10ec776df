/*
 * Shows TemplateUseRecord items as UgcItemViewHolder cells and reports a clicked record, with the
 * adapter's isSelectable flag, to the optional listener. When a file path changes, the matching
 * record is updated, redrawn, and passed to TemplateCacheManager on a background task.
 */
package quanodor

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bolts.Task
import com.fennomex.camera.lite.home.template.model.TemplateCacheManager

class TemplateUseAdapter(
    private val listener: TemplateSelectionView?,
    private val isSelectable: Boolean
) : BaseListFragment.BeanAdapter<TemplateUseRecord>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createTemplateHolder(parent, viewType)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindTemplateHolder(holder as UgcItemViewHolder, position)
    }

    override fun onPathChanged(oldPath: String, newPath: String) {
        // Only the first record with the old path is changed; no match returns -1 and nothing
        // happens.
        val pos = items.indexOfFirst {
            it.finishFilePath == oldPath
        }
        if (pos == -1) {
            return
        }
        items[pos].finishFilePath = newPath
        // The list index goes through toAdapterPosition, since the adapter position can differ
        // from it.
        notifyItemChanged(toAdapterPosition(pos))
        Task.callInBackground {
            val id = items[pos]
            TemplateCacheManager.deleteRecord(id)
        }
    }

    override fun setItems(artifacts: List<TemplateUseRecord>) {
    }

    override fun updateItem(id: Long, flag: Boolean) {

    }

    override fun deleteItem(id: Long) {
    }

    fun createTemplateHolder(viewGroup: ViewGroup, viewType: Int): UgcItemViewHolder {
        return UgcItemViewHolder.createViewHolder(viewGroup.context)
    }

    fun bindTemplateHolder(viewholder: UgcItemViewHolder, position: Int) {
        getItem(position)?.let {
            // Builds a "h,<width/height>:1" ratio; for example 1080×1920 gives "h,0.5625:1". A
            // zero height gives Infinity, or NaN when both sides are zero.
            val ratio = "h," + 1f * (it.templateWidth) / it.templateHeight + ":1"
            viewholder.bind(it.finishFilePath ?: "", -1L, false, -1, ratio)
            // The record is kept on the view so the click handler reads it from the tag instead of
            // capturing the position.
            viewholder.itemView.tag = it
            viewholder.itemView.setOnClickListener { v ->
                listener?.setSelected(v.tag as TemplateUseRecord, isSelectable)
            }
        }
    }
}
