/*
 * Keeps the album list for the picker's bucket panel, with a made-up recent entry at index 0 ahead
 * of the gallery's albums. setAlbumActionListener must come before start and before
 * setVideoFilter(false), because the registration, the album request and the recent entry's count
 * and cover all read that listener. start registers under TAG and asks for the album set. The
 * reply comes back as an ALBUMSET event that rebuilds the list, and release unregisters under the
 * same TAG.
 */
package quanodor

import com.belsaren.quanodor.gallery.R
import com.belsaren.quanodor.gallery.listener.AlbumActionListener
import com.belsaren.quanodor.gallery.listener.GalleryActionListener
import com.belsaren.quanodor.gallery.model.AlbumItem
import com.belsaren.quanodor.gallery.model.GalleryEvent
import com.belsaren.quanodor.gallery.model.MediaSelectConfig

/**
 * Drives the media picker: a video-only picker shows the video page; otherwise the picker opens on
 * the recent photos (album id -1) and lists the albums for the bucket panel, recent first.
 */
class MediaSelectPresenter(private val view: AlbumPreviewView.AlbumPreviewHost) : GalleryActionListener {
    private var albumActionListener: AlbumActionListener? = null
    private var selectConfig: MediaSelectConfig? = null
    private val albums = ArrayList<AlbumItem>()

    fun setAlbumActionListener(listener: AlbumActionListener?) {
        albumActionListener = listener
    }

    fun setSelectConfig(config: MediaSelectConfig) {
        selectConfig = config
    }

    fun setVideoFilter(videoFilter: Boolean) {
        if (videoFilter) {
            view.hidePhotoPage()
        } else {
            albums.clear()
            albums.add(recentAlbum())
            view.displayPhotoPage(albums[0], true)
        }
    }

    /** Starts listening to the gallery data and asks for the album list. */
    fun start() {
        albumActionListener?.registerListener(TAG, this)
        albumActionListener?.load(GalleryEvent.ALBUMSET, 0)
    }

    fun onItemSelected(position: Int) {
        // Positions index the list as it was last built, so position 0 is the recent entry; a
        // position outside the list is ignored.
        albums.getOrNull(position)?.let { view.displayPhotoPage(it, false) }
    }

    override fun onGalleryEvent(event: GalleryEvent) {
        if (event != GalleryEvent.ALBUMSET) {
            return
        }
        // With no listener there is no gallery data to read, so the list keeps its last contents.
        val listener = albumActionListener ?: return
        albums.clear()
        albums.add(recentAlbum())
        albums.addAll(listener.getAlbumItemList())
        // The view gets a copy, so a later clear or add on albums does not touch the list the view
        // was handed.
        view.showAlbumItems(ArrayList(albums))
    }

    fun release() {
        albumActionListener?.unregisterListener(TAG)
    }

    private fun recentAlbum(): AlbumItem = AlbumItem().also {
        it.id = -1L
        it.bucketName = view.getContext().getString(R.string.recent)
        it.name = it.bucketName
        // With no listener or no recent photos, the entry shows a count of 0 and gets a null cover
        // path.
        val recent = albumActionListener?.getNewPhotosList()
        it.count = recent?.size ?: 0
        it.setCoverPath(recent?.firstOrNull()?.path)
    }

    companion object {
        private const val TAG = "MediaSelectPresenter"
    }
}
