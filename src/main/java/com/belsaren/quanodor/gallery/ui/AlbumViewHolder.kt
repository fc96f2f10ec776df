/*
 * Holds the cover, name and count views of an album row. Each one is null if the inflated layout
 * lacks that id.
 */
package com.belsaren.quanodor.gallery.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belsaren.quanodor.gallery.R
import com.fennomex.camera.base.BaseListAdapter

class AlbumViewHolder(v: View) : BaseListAdapter.BaseViewHolder(v) {
    val cover: ImageView? = v.findViewById(R.id.album_cover)
    val name: TextView? = v.findViewById(R.id.album_name)
    val mediaCount: TextView? = v.findViewById(R.id.album_media_count)
}
