/*
 * Shows a list of up to ten image paths, followed by a placeholder entry that acts as an add
 * button. setItems and removeItem keep that placeholder at the end whenever fewer than ten entries
 * remain. Its marker string sits among the real paths, so getItems returns it too. Each holder
 * loads a real path with Glide or shows a fixed icon for the placeholder, and passes clicks, long
 * clicks and delete taps to one shared listener. A Boolean payload in a partial bind only changes
 * the delete button and leaves the image as it is.
 */
package com.fennomex.camera.lite.materialugc

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlin.jvm.JvmStatic

class PreviewAdapter : RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder>() {

    private val items = mutableListOf<String>()
    /**
     * Read only when a holder is created, so setListener should run before the first layout;
     * holders created earlier keep the listener they were given.
     */
    private var listener: OnPreviewActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {
        return create(parent.context, listener)
    }

    override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
        holder.bind(items[position])
        // A full bind always asks for the delete button, but setDeleteVisible still hides it for
        // the placeholder.
        holder.setDeleteVisible(true)
    }

    override fun onBindViewHolder(holder: PreviewViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the first payload is read, and a payload that is not a Boolean leaves the holder
        // unchanged; an empty payload list falls back to the full bind.
        if (payloads.isNotEmpty()) {
            val payload = payloads[0]
            if (payload is Boolean) {
                holder.setDeleteVisible(payload)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getItemCount() = items.size

    fun setItems(list: List<String>?) {
        items.clear()
        if (list != null) {
            items.addAll(list)
        }
        // Example: 7 paths give 8 entries with the placeholder last, while 10 or more paths get no
        // placeholder; a null list yields only the placeholder.
        if (items.size < 10) {
            items.add(MORE_IMAGE_MARK)
        }
        notifyDataSetChanged()
    }

    fun getItems(): List<String> = items

    fun setListener(listener: OnPreviewActionListener?) {
        this.listener = listener
    }

    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
        //删除item，如果size小于10，需要添加more item，展示添加按钮
        if (items.size < 10 && !items.contains(MORE_IMAGE_MARK)) {
            items.add(MORE_IMAGE_MARK)
            notifyItemInserted(items.size - 1)
        }
    }

    interface OnPreviewActionListener {
        fun onItemClick(view: View)
        fun onItemLongClick(view: View)
        fun onDeleteClick(view: View)
        fun onMoreClick(view: View)
    }

    class PreviewViewHolder(itemView: View, val listener: OnPreviewActionListener?) : RecyclerView.ViewHolder(itemView) {

        private val previewImg: ImageView = itemView.findViewById(R.id.preview_img)
        private val deleteButton: View = itemView.findViewById(R.id.preview_delete)
        private var localPath: String? = null

        fun bind(localPath: String) {
            // Rebinding the same path skips both the image load and the listener setup, so the
            // ones from the earlier bind stay in effect.
            if (localPath == this.localPath) {
                return
            }
            this.localPath = localPath
            if (localPath == MORE_IMAGE_MARK) {
                showMoreButton()
            } else {
                Glide.with(previewImg.context).load(localPath).centerCrop().into(previewImg)
            }

            // Whether a click counts as a more click or an item click depends on the path captured
            // at bind time.
            itemView.setOnClickListener {
                if (localPath == MORE_IMAGE_MARK) {
                    listener?.onMoreClick(itemView)
                } else {
                    listener?.onItemClick(itemView)
                }
            }
            itemView.setOnLongClickListener {
                listener?.onItemLongClick(itemView)
                true
            }

            deleteButton.setOnClickListener {
                listener?.onDeleteClick(itemView)
            }
        }

        fun setDeleteVisible(reset: Boolean) {
            if (localPath == MORE_IMAGE_MARK) {
                deleteButton.visibility = View.GONE
            } else {
                deleteButton.visibility = if (reset) View.VISIBLE else View.GONE
            }
        }

        private fun showMoreButton() {
            previewImg.scaleType = ImageView.ScaleType.CENTER_INSIDE
            previewImg.setImageDrawable(previewImg.resources.getDrawable(R.drawable.mugc_pic_preview_more_icon));
        }
    }

    companion object {
        // placeholder entry that shows the "add more" button
        private const val MORE_IMAGE_MARK = "#more_tab"

        @JvmStatic
        fun create(context: Context, listener: OnPreviewActionListener?): PreviewViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.mugc_layout_pic_preview_item, null)
            return PreviewViewHolder(view, listener)
        }
    }
}
