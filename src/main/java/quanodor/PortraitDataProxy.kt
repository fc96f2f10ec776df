/*
 * Implements AlbumDataSource by delegating each call to its own PictureLoader, so each proxy
 * instance keeps separate loading state. Load, resume and cancel control that loader. The returned
 * picture list is whatever the loader exposes.
 */
package quanodor

import com.belsaren.quanodor.gallery.listener.AlbumDataSource
import com.belsaren.quanodor.gallery.listener.PictureLoadListener
import com.belsaren.quanodor.gallery.model.Picture

class PortraitDataProxy : AlbumDataSource {
    private val manager = PictureLoader()

    override fun resume() {
        manager.resume()
    }

    override fun cancel() {
        manager.cancel()

    }

    override fun load() {

        manager.load()
    }


    override fun getPortraitPictureList(): MutableList<Picture> {
        return manager.pictures
    }

    override fun removePicture(path: String): Boolean {
        return manager.removePicture(path)
    }

    override fun addListener(listener: PictureLoadListener) {
        return manager.addListener(listener)
    }


}
