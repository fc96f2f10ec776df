/*
 * Shows an album grid of camera tiles and pictures with selection badges, and routes taps to a
 * PhotoPageView listener for preview, camera opening and selection changes. A picture's selection
 * lives in two places: the caller-supplied selectedIds list, whose order gives each badge's
 * number, and the isSelected flag on each Picture. Every bind asks the listener whether more
 * pictures may be picked. That answer decides whether unselected pictures show their selection
 * cover. The caller loads content with setItems and then setSelectedIds, which repaints nothing on
 * its own.
 */
package quanodor

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.gallery.R
import com.belsaren.quanodor.gallery.model.GalleryCameraInfo
import com.belsaren.quanodor.gallery.model.MediaSelectConfig
import com.belsaren.quanodor.gallery.model.Picture
import com.fennomex.camera.lite.GlideImageLoader

class AlbumMediaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Mixed content: GalleryCameraInfo entries become camera tiles, Picture entries become photo
     * cells, and any other type gets a photo cell that binds nothing.
     */
    private val items = ArrayList<Any>()
    /**
     * Order matters, because a picture's index here becomes its selection badge number.
     */
    private val selectedIds = ArrayList<Long>()
    private val listener: PhotoPageView?

    @JvmOverloads
    constructor(listener: PhotoPageView? = null) {
        this.listener = listener
    }

    private var selectConfig: MediaSelectConfig?= null
    fun setSelectConfig(mediaSelectConfig: MediaSelectConfig?) {
        selectConfig = mediaSelectConfig
    }

    fun getSelectConfig() = selectConfig

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val holder: RecyclerView.ViewHolder
        if (viewType == 0) {
            holder = EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album_media_camera, parent, false))
        }else {
            holder = SelectStateViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_item_album_photo, parent, false))
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SelectStateViewHolder) {
            val picture = items.getOrNull(position) as? Picture?: return
            holder.getIconView()?.run {
                GlideImageLoader.loadImage(this, picture.path, R.drawable.store_item_placeholder, skipMemoryCache = false)
            }
            // For example, with selectedIds [7, 42], picture 42 gets index 1 and an unselected
            // picture gets -1.
            val selIndex = if (selectedIds.contains(picture.id)) {
                selectedIds.indexOf(picture.id)
            }else {
                -1
            }
            holder.setSelectState(selIndex)
            val canSelectMore = listener?.canSelectMore() ?: false
            holder.getCoverView()?.run {
                // Selected pictures always keep their cover, so they can be unpicked even when no
                // more may be chosen.
                val needShow = selectedIds.contains(picture.id) || canSelectMore
                if (needShow) {
                    setSelected(picture.isSelected)
                }
                visibility = if (needShow) View.VISIBLE else View.GONE
            }
            holder.getCheckView()?.run {
                setOnClickListener {
                    toggleSelectionAt(position)
                }
            }
            holder.itemView.setOnClickListener {
                val photos = ArrayList<Picture>()
                items.forEach {
                    if (it is Picture) {
                        photos.add(it)
                    }
                }
                // The camera entry takes the first slot when capture is enabled.
                var curPos = position
                if (selectConfig?.captureEnable == true) {
                    // For example, with the camera at index 0, the picture at adapter position 3
                    // is index 2 in photos.
                    curPos -= 1
                }
                listener?.showPhotos(photos, curPos)
            }
        }else if (holder is EmptyViewHolder) {
            holder.itemView.setOnClickListener {
                listener?.openCamera()
            }
        }
    }

    /**
     * Once a selected picture is unpicked, every cover's visibility may change, so a full refresh
     * runs when more may be chosen, and otherwise only this cell is redrawn.
     */
    private fun toggleSelectionAt(position: Int) {
        val picture = items.getOrNull(position) as? Picture?
        if (picture != null) {
            val canSelectMore = listener?.canSelectMore() ?: false
            val wasSelected = selectedIds.contains(picture.id)
            if (wasSelected) {
                picture.isSelected = false
                listener?.onPhotoSelected(picture, position)
                if (canSelectMore) {
                    notifyDataSetChanged()
                }else {
                    notifyItemChanged(position)
                }
            }else {
                if (!canSelectMore) {
                    listener?.showPhoto(picture, position)
                    picture.isSelected = true
                    if (listener?.canSelectMore() ?: false) {
                        notifyDataSetChanged()
                    }else {
                        notifyItemChanged(position)
                    }
                }else {
                    listener?.onConfirm()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Type 0 inflates the camera tile and type 1 the photo cell in onCreateViewHolder.
        return if (items[position] !is GalleryCameraInfo) 1 else 0
    }

    /**
     * Does not notify the RecyclerView, so the grid keeps its old cells until the next notify.
     */
    fun clearItems() {
        items.clear()
    }

    fun setItems(data: List<Any>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Matches by path rather than id and clears the flag on every matching entry, but leaves
     * selectedIds unchanged.
     */
    fun unselectPicture(picture: Picture) {
        items.forEach {
            if (it is Picture && TextUtils.equals(it.path, picture.path)) {
                it.isSelected = false
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Does not notify either, so new badges appear only when cells are next bound, for example
     * after setItems.
     */
    fun setSelectedIds(data: List<Long>) {
        selectedIds.clear()
        selectedIds.addAll(data)
    }

    companion object
}
