/*
 * Builds the video page's rows. onResume registers this presenter under its tag and asks for the
 * videos. The VIDEO event turns the loaded list into date titles, each followed by its videos.
 * Because onPause unregisters, events that come while paused are missed, and the next resume loads
 * again.
 */
package quanodor

import com.belsaren.quanodor.gallery.R
import com.belsaren.quanodor.gallery.listener.AlbumActionListener
import com.belsaren.quanodor.gallery.listener.GalleryActionListener
import com.belsaren.quanodor.gallery.model.GalleryCameraInfo
import com.belsaren.quanodor.gallery.model.GalleryEvent
import com.belsaren.quanodor.gallery.model.MediaSelectConfig
import com.belsaren.quanodor.gallery.model.Video

/**
 * Loads the videos for the picker's video page, each date title followed by its videos, with the
 * camera tile after the first title when capture is enabled.
 */
class AlbumVideoPresenter(private val view: AlbumView.AlbumViewCallback) : GalleryActionListener {
    private var actionListener: AlbumActionListener? = null
    private var selectConfig: MediaSelectConfig? = null

    fun setActionListener(listener: AlbumActionListener?) {
        actionListener = listener
    }

    fun setSelectConfig(config: MediaSelectConfig) {
        selectConfig = config
    }

    fun onResume() {
        actionListener?.registerListener(TAG, this)
        actionListener?.load(GalleryEvent.VIDEO, 0)
    }

    fun onPause() {
        actionListener?.unregisterListener(TAG)
    }

    fun onDestroy() {
        actionListener?.unregisterListener(TAG)
    }

    override fun onGalleryEvent(event: GalleryEvent) {
        // A missing or finishing host activity counts as gone, so nothing is posted.
        if (event != GalleryEvent.VIDEO || view.getHostActivity()?.isFinishing != false) {
            return
        }
        val videos = actionListener?.getVideoList() ?: return
        // A LinkedHashMap keeps titles in first-seen order and merges videos of one date even when
        // they are not adjacent: dates A, B, A give [A, v1, v3, B, v2].
        val grouped = LinkedHashMap<String, MutableList<Video>>()
        for (video in videos) {
            grouped.getOrPut(video.dateStr) { mutableListOf() }.add(video)
        }
        val items = ArrayList<Any>()
        for ((date, list) in grouped) {
            items.add(date)
            items.addAll(list)
        }
        if (items.isNotEmpty() && selectConfig?.captureEnable == true) {
            // Index 1 is right after the first title; an empty list gets no camera tile.
            items.add(1, GalleryCameraInfo(R.drawable.photo_camera))
        }
        view.onDataChanged(items)
    }

    companion object {
        private const val TAG = "AlbumVideoPresenter"
    }
}
