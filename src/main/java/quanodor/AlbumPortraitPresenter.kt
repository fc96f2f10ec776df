package quanodor

import com.belsaren.quanodor.gallery.listener.AlbumDataSource
import com.belsaren.quanodor.gallery.listener.PictureLoadListener

/**
 * Feeds the picker's portrait page from the face scan: each batch of pictures found with a face
 * goes to the view, and hasMore tells whether the scan has finished.
 */
class AlbumPortraitPresenter(private val view: AlbumView.AlbumViewCallback) : PictureLoadListener {
    private var dataSource: AlbumDataSource? = null
    private var loaded = false

    fun setListener(listener: AlbumDataSource?) {
        dataSource = listener
        listener?.addListener(this)
    }

    fun loadData() {
        dataSource?.load()
    }

    /** True once the whole scan is done. */
    fun hasMore(): Boolean = loaded

    override fun onPicturesLoaded(loaded: Boolean) {
        this.loaded = loaded
        val source = dataSource ?: return
        if (view.getHostActivity()?.isFinishing != false) {
            return
        }
        view.onDataChanged(source.getPortraitPictureList())
    }

    fun pause() {
        dataSource?.cancel()
    }

    fun resume() {
        dataSource?.resume()
    }

    fun destroy() {
        dataSource?.cancel()
        dataSource = null
    }
}
