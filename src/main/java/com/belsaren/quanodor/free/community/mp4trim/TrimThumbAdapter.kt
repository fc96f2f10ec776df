/*
 * Supplies a RecyclerView with TrimThumb items; each row's root width is set from the item's
 * itemWidth and its bitmap is shown. setThumbs replaces the whole list. refreshItem redraws a
 * single row, and updateLastItem gives the last row lastItemWidth. itemWidth and lastItemWidth are
 * fields the caller sets; computeTotalWidth reads these fields rather than the per-item widths.
 */
package com.belsaren.quanodor.free.community.mp4trim

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.gallery.R

class TrimThumbAdapter : RecyclerView.Adapter<TrimThumbAdapter.ThumbHolder>() {

    private val thumbList = ArrayList<TrimThumb>()

    var itemWidth: Int = 0
    var lastItemWidth: Int = 0


    override fun onBindViewHolder(holder: ThumbHolder, position: Int) {
        bindHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbHolder {
        return createHolder(parent, viewType)
    }

    /**
     * Returns the backing list itself rather than a copy, so edits to items only show after
     * refreshItem.
     */
    fun getThumbList(): List<TrimThumb> {
        return thumbList
    }


    /**
     * With 10 items, itemWidth 100 and lastItemWidth 40, the result is 9*100+40 = 940; an empty
     * list gives 1.
     */
    fun computeTotalWidth(): Int {
        if (itemCount <= 0) {
            return 1
        }
        return (itemCount - 1) * itemWidth + lastItemWidth
    }

    fun refreshItem(position: Int) {
        notifyItemChanged(position)
    }

    // The last thumbnail uses its own width.
    fun updateLastItem() {
        // lastIndex is size-1, which is always below itemCount; for an empty list lastOrNull is
        // null and nothing happens.
        if (thumbList.lastIndex < itemCount) {
            val trimThumb = thumbList.lastOrNull()
            trimThumb?.let {
                it.itemWidth = lastItemWidth
                notifyItemChanged(thumbList.lastIndex)
            }
        }
    }


    fun setThumbs(thumbs: List<TrimThumb>) {
        thumbList.clear()
        thumbList.addAll(thumbs)
        // Rebinds every row after the list is replaced.
        notifyDataSetChanged()
    }

    fun createHolder(parent: ViewGroup, viewType: Int): ThumbHolder {
        return ThumbHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_trimmer_item, parent, false))
    }

    override fun getItemCount(): Int {
        return thumbList.size
    }

    fun bindHolder(holder: ThumbHolder, position: Int) {
        holder.bind(thumbList[position])
    }

    inner class ThumbHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val thumbView = itemView.findViewById<ImageView>(R.id.iv_bitmap)
        private val rootLayout = itemView.findViewById<LinearLayout>(R.id.ll_root)


        fun bind(trimThumb: TrimThumb) {
            // Changes the inflated layout params in place before setting the bitmap.
            rootLayout.layoutParams.width = trimThumb.itemWidth
            thumbView.setImageBitmap(trimThumb.thumb)
        }
    }
}
