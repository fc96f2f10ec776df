/*
 * Owns the album list panel as a fragment that it adds to and removes from the given container.
 * setTitleView wires the title so taps toggle show and hide. show builds a fresh fragment from the
 * current albums and selection, and the fragment's pick callback leads back to onAlbumPicked. The
 * albums, selectedPosition and the panel reference are the shared state. setAlbums refreshes an
 * open panel through that reference, and the PanelCallback hears each show, hide and pick.
 */
package com.belsaren.quanodor.gallery.widget

import android.content.Context
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.belsaren.quanodor.gallery.model.AlbumItem
import com.belsaren.quanodor.gallery.ui.AlbumBucketListFragment
import quanodor.MediaState

/**
 * The album (bucket) panel of the media picker: tapping the title opens the list of albums in the
 * container, picking one closes it and names the title after it. Its state also marks the picker's
 * active tab (IdleState albums, LoadingState portraits, DoneState stickers).
 */
class BucketView(
    private val containerId: Int,
    private val context: Context?,
    private val fragmentManager: FragmentManager
) {
    interface PanelCallback {
        fun onPanelShown()
        fun onPanelHidden()
        fun onItemSelected(position: Int)
        fun onItemMoved(position: Int)
    }

    /**
     * Stored for getState; this class does not act on it.
     */
    private var state: MediaState = MediaState.IdleState
    private val albums = ArrayList<AlbumItem>()
    /**
     * Index into albums of the last pick, 0 until one is made.
     */
    private var selectedPosition = 0
    private var titleView: TextView? = null
    private var panelCallback: PanelCallback? = null
    private var panel: AlbumBucketListFragment? = null

    var isShowing = false
        private set

    fun getState(): MediaState = state

    fun setState(state: MediaState) {
        this.state = state
    }

    fun setTitleView(view: TextView?) {
        titleView = view
        view?.setOnClickListener {
            if (isShowing) hide() else show()
        }
    }

    fun setPanelCallback(callback: PanelCallback) {
        panelCallback = callback
    }

    fun setAlbums(items: List<AlbumItem>) {
        albums.clear()
        albums.addAll(items)
        // An open panel gets the new list at once, and a closed one picks it up on the next show.
        panel?.setAlbumItems(albums)
    }

    fun show() {
        // No panel is opened once the host has saved its state, even though the commit below would
        // allow it.
        if (isShowing || fragmentManager.isStateSaved) {
            return
        }
        val fragment = AlbumBucketListFragment().apply {
            // The selected id is -1 when selectedPosition is past the end, for example while
            // albums is empty.
            arguments = bundleOf(
                "key_album_bucket_bundle" to ArrayList(albums),
                "key_album_bucket_id_SELECT" to (albums.getOrNull(selectedPosition)?.id ?: -1L)
            )
            bucketSelectedCallback = { position -> onAlbumPicked(position) }
        }
        // Commits at once, so the panel exists before the callback hears of it.
        fragmentManager.beginTransaction().replace(containerId, fragment).commitNowAllowingStateLoss()
        panel = fragment
        isShowing = true
        panelCallback?.onPanelShown()
    }

    fun hide() {
        if (!isShowing) {
            return
        }
        panel?.let { fragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss() }
        panel = null
        isShowing = false
        panelCallback?.onPanelHidden()
    }

    private fun onAlbumPicked(position: Int) {
        // Set before hide, so the next show marks this album. The callback comes after hide, so
        // the host hears onPanelHidden first.
        selectedPosition = position
        albums.getOrNull(position)?.let { titleView?.text = it.name }
        hide()
        panelCallback?.onItemSelected(position)
    }
}
