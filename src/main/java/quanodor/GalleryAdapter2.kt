/*
 * Drives a RecyclerView over a mixed list in which String entries become header rows and Picture
 * entries become image tiles loaded through Glide. The caller replaces the whole list with
 * setItems. getItemViewType picks a row type from each entry's runtime class, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then casts the entry to the
 * type that layout expects. Taps and long presses on tiles go to the GalleryCallback set through
 * setItemListener, along with the tile's adapter position.
 */
package quanodor

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belsaren.quanodor.gallery.model.Picture
import java.lang.ref.WeakReference

class GalleryAdapter2(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context: Context = context
    private val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    /**
     * Holds headers and pictures in display order; the view type at each position depends on the
     * runtime class of its entry.
     */
    private val items: ArrayList<Any?> = ArrayList<Any?>()

    private var itemListener: GalleryCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            val holderView: View = inflater.inflate(com.ptu.photoeditor.R.layout.item_gallery_timeline_header_view, parent, false)
            return TitleViewHolder(holderView)
        } else {
            val holderView: View = inflater.inflate(com.ptu.photoeditor.R.layout.item_gallery_timeline_normal_view, parent, false)
            return PictureViewHolder(holderView, this)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is TitleViewHolder) {
            holder.bindTitle(item as String)
        } else if (holder is PictureViewHolder) {
            holder.bindPicture(item as Picture)
        }
    }

    /**
     * String maps to 1 (header) and Picture to 2 (tile); any other entry gets the base default,
     * which onCreateViewHolder also sends to the tile branch.
     */
    override fun getItemViewType(position: Int): Int {
        val item: Any? = items[position]
        if (item is Picture) {
            return 2
        } else if (item is String) {
            return 1
        }

        return super.getItemViewType(position)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is PictureViewHolder) {
            (holder as PictureViewHolder).recycle()
        }
    }

    fun setItemListener(itemListener: GalleryCallback) {
        this.itemListener = itemListener
    }

    /**
     * Replaces the list wholesale and redraws every row, so callers pass the full sequence each
     * time rather than a change.
     */
    fun setItems(dataList: List<Any?>) {
        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Returns null instead of throwing for positions outside the list, such as the -1 a holder
     * reports when it is not bound.
     */
    fun getItem(position: Int): Any? {
        if (position >= 0 && position < items.size) {
            return items[position]
        }
        return null
    }

    fun isHeaderPosition(position: Int): Boolean {
        return getItemViewType(position) == 1
    }

    private fun isActivityFinishing(): Boolean {
        val context = context
        if (context is Activity) {
            return context.isFinishing
        }
        return false
    }

    private class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(com.ellevan.edit.R.id.titleView)

        fun bindTitle(title: String) {
            titleView.setText(title)
        }
    }

    private class PictureViewHolder(view: View, adapter: GalleryAdapter2) :
        RecyclerView.ViewHolder(view) {

        private val imageView: ImageView =  view.findViewById(com.ellevan.edit.R.id.image_view)

        /**
         * Held weakly so that a tile's click listeners do not keep the adapter alive; once the
         * adapter is collected, clicks are silently dropped.
         */
        val adapterRef: WeakReference<GalleryAdapter2> = WeakReference<GalleryAdapter2>(adapter)

        init {
            imageView.setOnClickListener {  v: View? ->
                val galleryAdapter = adapterRef.get()
                galleryAdapter?.itemListener?.onItemClick(view, adapterPosition)
            }

            imageView.setOnLongClickListener {  v: View? ->
                val galleryAdapter = adapterRef.get()
                galleryAdapter?.itemListener?.onItemLongClick(view, adapterPosition)
                // Returning false reports the long press as not consumed.
                false
            }
        }

        fun recycle() {

        }

        fun bindPicture(picture: Picture) {
            val galleryAdapter = adapterRef.get()
            // Skips the Glide request when the adapter's context is an Activity that is finishing;
            // if the adapter is already gone, loading still proceeds.
            if (galleryAdapter?.isActivityFinishing() == true) {
                return
            }
            // Loads the picture's image source cropped to fill the tile, with no transition
            // animation, and shows a fallback drawable on error.
            Glide.with(itemView.context).load(picture.getImageSource())
                .centerCrop()
                .error(com.ellevan.edit.R.drawable.image_background)
                .dontAnimate()
                .into(imageView)
        }
    }
}
