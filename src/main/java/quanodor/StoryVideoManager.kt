/*
 * Keeps a LIFO queue of story video URLs and downloads them one at a time into a video folder. It
 * also shows a single reused StoryVideoView over the activity's content area. The playing flag is
 * set when a download starts and cleared on success or error, and each of those then pops the next
 * URL through init. enqueue starts a download only while the flag is clear. The view is created on
 * the first show, hidden by hide and dropped by release.
 */
package quanodor

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.okdownload.DownloadInfo
import com.fennomex.camera.lite.permission.PermissionChecker
import com.fennomex.camera.lite.utils.EventBusUtils
import java.io.File
import java.util.Stack

object StoryVideoManager {
    private var permissionChecker: PermissionChecker? = null
    private var downloader: ResourceDownloader? = null
    /**
     * Checked by enqueue, and also set from outside through setPlaying.
     */
    private var playing = false
    private var videoView: StoryVideoView? = null
    /**
     * Because this is a stack, the most recently enqueued URL is downloaded first.
     */
    private val pendingUrls = Stack<String>()

    fun init(context: Context) {
        downloadNext(context)
    }

    fun setPlaying(value: Boolean) {
        this.playing = value
    }

    private fun getVideoRoot(): String {
        // 710000: story video item type
        return StoreCommonUtil.getDownloadDirPath(AppContext.get(), 710000)
    }

    private fun getVideoName(url: String) = ByteEncoder.encode(url.toByteArray())

    /**
     * The file name is the encoded URL plus .v, matching the name passed to the downloader; blank
     * or null URLs give an empty string.
     */
    fun getVideoPath(url: String?): String {
        if (url.isNullOrBlank()) {
            return ""
        }
        val name = ByteEncoder.encode(url.toByteArray())
        return (getVideoRoot() + File.separator + name) + ".v"
    }

    fun enqueueAll(context: Context?, list: List<String>?) {
        if (context == null || list == null) {
            return
        }
        list.forEach { url ->
            enqueue(context, url)
        }
    }

    // handler download queue, only one download task at a time
    private fun enqueue(context: Context, url: String?) {
        if (permissionChecker == null) {
            permissionChecker = PermissionChecker()
        }
        if (permissionChecker!!.isDenied(context)) {
            return
        }
        if (url.isNullOrBlank()) {
            return
        }
        // Re-enqueueing moves a URL to the top: with A, B, C pending, enqueueing A again leaves B,
        // C, A, so A is popped next.
        if (pendingUrls.contains(url)) {
            // if found, then remove and update pendingUrls stack
            pendingUrls.removeAll { it == url }
            pendingUrls.push(url)
        } else {
            pendingUrls.push(url)
        }
        // Any existing file for this URL is deleted before it is queued for download.
        val file = File(getVideoPath(url))
        if (file.exists()) {
            file.delete()
        }
        if (!playing) {
            downloadNext(context)
        }
    }

    // start download next task
    private fun downloadNext(context: Context) {
        if (pendingUrls.empty()) {
            return
        }
        val videoUrl = pendingUrls.pop()
        playing = true
        (downloader ?: ResourceDownloader(context).also { downloader = it }).download(
            videoUrl,
            getVideoName(videoUrl),
            710000,
            object : DownloadCallback {
                override fun onStart() {

                }

                override fun onProgress(progress: Int) {

                }

                // After a success or an error, the flag is cleared and init pops the next URL, so
                // the queue keeps going until it is empty.
                override fun onSuccess(filePath: String) {
                    EventBusUtils.post(EventBusUtils.EventMessage<Any?>(13))
                    setPlaying(false)
                    init(context)
                }

                override fun onFailed(info: DownloadInfo?) {

                }

                override fun onError(downloadInfo: DownloadInfo) {
                    setPlaying(false)
                    init(context)
                }
            })
    }

    fun show(activity: Activity, storyVideo: StoryVideo, playNext: ((StoryVideo) -> Unit)?) {
        val decorView = activity.window.decorView
        val rootView = decorView.findViewById<FrameLayout>(android.R.id.content)
        val view = videoView ?: StoryVideoView(rootView.context).also { videoView = it }
        view.clearCover()
        if (rootView.indexOfChild(view) != -1) {
            val params = view.layoutParams as FrameLayout.LayoutParams
            // The view is inset by 1 px on every side: width 300 at x 10 gives width 298 and left
            // margin 11.
            params.width = storyVideo.width - 2
            params.height = storyVideo.height - 2
            params.leftMargin = storyVideo.x + 1
            params.topMargin = storyVideo.y + 1
        } else {
            val params = FrameLayout.LayoutParams(storyVideo.width - 2, storyVideo.height - 2)
            params.leftMargin = storyVideo.x + 1
            params.topMargin = storyVideo.y + 1
            // Detaches the reused view from any other parent first, since a view can have only one
            // parent.
            view.parent?.also { (it as ViewGroup).removeView(view) }
            rootView.addView(view, params)
        }
        view.playNextListener = playNext
        view.currentVideo = storyVideo
        view.visibility = View.VISIBLE
        view.prepareVideo()
        // Playback waits for the next global layout; the listener removes itself first, so play
        // runs once per show.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                view.play()
            }
        })
    }

    fun hide() {
        videoView?.also {
            it.reset()
            it.visibility = View.GONE
        }
    }

    fun release() {
        videoView?.also {
            it.releasePlayer()
            (it.parent as ViewGroup).removeView(it)
        }
        // Clearing the field makes the next show create a fresh StoryVideoView.
        videoView = null
    }
}
