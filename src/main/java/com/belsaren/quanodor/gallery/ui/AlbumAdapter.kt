/*
 * Binds album rows, loading each cover and showing its name and media count. The chosen album is
 * drawn fully opaque and the others at 0.4 alpha. The selected id starts at -1 and, while still
 * unset, is taken from the album bound at position 0. Tapping a different album sets the id,
 * redraws the whole list and reports the tapped position.
 */
package com.belsaren.quanodor.gallery.ui

import android.view.ViewGroup
import com.belsaren.quanodor.gallery.R
import com.belsaren.quanodor.gallery.model.AlbumItem
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.lite.GlideImageLoader

class AlbumAdapter : BaseListAdapter<AlbumItem>() {
    /**
     * -1 means no album has been chosen yet.
     */
    private var selectedAlbumId = -1L
    var onAlbumClickListener: ((Int) -> Unit)? = null

    fun setSelectedAlbumId(albumId: Long) {
        selectedAlbumId = albumId
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = getLayoutInflater(parent.context).inflate(R.layout.album_list_item, parent, false)
        return AlbumViewHolder(view)
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        getItem(position)?.run album@{
            // The first bind of row 0 sets the default selection, so album id 7 at row 0 becomes
            // selected when nothing else has been chosen.
            if (selectedAlbumId == -1L && position == 0) {
                selectedAlbumId = id
            }
            (viewHolder as? AlbumViewHolder)?.run {
                cover?.run {
                    GlideImageLoader.loadImage(
                        this,
                        this@album.cover,
                        R.drawable.shape_album_cover_placeholder,
                        centerCrop = false
                    )
                }

                val alpha = if (selectedAlbumId == id) 1f else .4f
                mediaCount?.run {
                    text = count.toString()
                    this.alpha = alpha
                }
                name?.run {
                    text = this@album.name
                    this.alpha = alpha
                }

                itemView.setOnClickListener {
                    // Tapping the album that is already selected does nothing, so the listener
                    // fires only on a change.
                    if (selectedAlbumId != id) {
                        selectedAlbumId = id
                        notifyDataSetChanged()
                        onAlbumClickListener?.invoke(position)
                    }
                }
            }
        }
    }
}
