/*
 * Loads the pictures of one album bucket and pushes them to the view callback. The bucket id picks
 * the source: -1 asks the listener for recent photos, -2 reads sticker pictures on a background
 * task, and any other id asks the listener for that album. Listener results arrive later through
 * onGalleryEvent, which pulls the matching list back from the listener. onResume registers and
 * reloads, and onPause unregisters, so listener events reach the presenter only between those
 * calls. Each delivery path drops its data when the host activity is missing or finishing.
 */
package quanodor

import android.util.Log
import bolts.Task
import com.belsaren.quanodor.gallery.listener.AlbumActionListener
import com.belsaren.quanodor.gallery.listener.GalleryActionListener
import com.belsaren.quanodor.gallery.model.GalleryEvent
import com.belsaren.quanodor.gallery.model.Picture
import com.belsaren.quanodor.gallery.utils.MediaUtils

class AlbumMediaPresenter(
    private val view: PhotoAlbumView.PhotoAlbumViewCallback,
    private val bucketId: Long
) : GalleryActionListener {

    private var galleryListener: AlbumActionListener? = null

    /**
     * Registers at once under TAG, so events can arrive before onResume; onResume later registers
     * again under the same TAG.
     */
    fun setListener(listener: AlbumActionListener?) {
        galleryListener = listener
        galleryListener?.registerListener(TAG, this)
    }

    fun onDestroy() {

    }

    fun loadDataList2() {
        if (DEBUG) {
            Log.d(TAG, "loadDataList() with bucketID: " + bucketId)
        }

        // Negative ids are reserved: -1 means recent photos and -2 means stickers; every other
        // value, zero included, is treated as a real bucket id.
        when (bucketId) {

            -1L -> {
                galleryListener?.load(GalleryEvent.RECENTPHOTOS, 0)
            }

            -2L -> {
                // Sticker loading goes straight to MediaUtils on a worker thread and never through
                // the listener, so no gallery event follows.
                Task.callInBackground {
                    MediaUtils.getStickerPictures(view.getHostActivity())
                }.onSuccess ({
                    val item = it?.result
                    if (item != null && !isActivityFinishing()) {
                        view.onDataChanged(it.result as List<Picture>)
                    }
                }, Task.UI_THREAD_EXECUTOR)
            }

            else -> {
                galleryListener?.load(GalleryEvent.ALBUMEPICTURE, bucketId)
            }
        }
    }

    override fun onGalleryEvent(type: GalleryEvent) {
        if (DEBUG) {
            Log.d(TAG, "dataChange() called  with: type = [$type]")
        }

        type?.let {
            when (it) {

                GalleryEvent.RECENTPHOTOS -> {
                    // The event carries only its type, so the data is read back from the listener
                    // that fired it.
                    val data = galleryListener?.getNewPhotosList()
                    if (data != null && !isActivityFinishing()) {
                        view.onDataChanged(data)
                    }
                }

                GalleryEvent.ALBUMEPICTURE -> {
                    val data = galleryListener?.getAlbumPictureList()
                    if (data != null && !isActivityFinishing()) {
                        view.onDataChanged(data)
                    }
                }

                else -> {
                }
            }
        }
    }

    fun onResume() {
        if (DEBUG) {
            Log.d(TAG, "onResumeFragment() called ")
        }
        galleryListener?.registerListener(TAG, this)

        loadDataList2()
    }

    fun onPause() {
        if (DEBUG) {
            Log.d(TAG, "onPauseFragment() called ")
        }
        galleryListener?.unregisterListener(TAG)
    }

    private fun isActivityFinishing(): Boolean {
        // A null host activity counts as finishing, so nothing is delivered once the view has lost
        // its activity.
        return view.getHostActivity()?.isFinishing ?: true
    }

    companion object {
        private const val TAG = "AlbumMediaPresenter"
        private val DEBUG = false
    }
}
