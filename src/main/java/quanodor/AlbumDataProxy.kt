/*
 * Implements AlbumActionListener by forwarding every call to the GalleryDataManager obtained at
 * construction, adding no logic of its own. The album, recent-picture, video and album-picture
 * lists are returned exactly as the manager exposes them. Listener registration and load requests
 * pass straight through, so any ordering or threading rules are the manager's.
 */
package quanodor

import com.belsaren.quanodor.gallery.listener.AlbumActionListener
import com.belsaren.quanodor.gallery.listener.GalleryActionListener
import com.belsaren.quanodor.gallery.model.AlbumItem
import com.belsaren.quanodor.gallery.model.GalleryEvent
import com.belsaren.quanodor.gallery.model.Picture
import com.belsaren.quanodor.gallery.model.Video

class AlbumDataProxy : AlbumActionListener {
    /**
     * Fetched once per proxy; every override reads from this same manager, so the state lives
     * there, not here.
     */
    private val dataManager: GalleryDataManager = GalleryDataManager.getInstance()

    override fun getAlbumItemList(): List<AlbumItem> {
        return dataManager.albums
    }

    override fun load(event: GalleryEvent, albumId: Long) {
        return dataManager.load(event, albumId)
    }

    override fun getNewPhotosList(): MutableList<Picture> {
        return dataManager.recentPictures
    }

    override fun getVideoList(): MutableList<Video> {
        return dataManager.videos
    }

    override fun registerListener(listenerId: String, listener: GalleryActionListener) {
        return dataManager.registerListener(listenerId, listener)
    }

    override fun unregisterListener(listenId: String) {
        return dataManager.unregisterListener(listenId)
    }

    override fun getAlbumPictureList(): MutableList<Picture> {
        return dataManager.albumPictures
    }


}
