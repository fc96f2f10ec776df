/*
 * Binds one filter entry to an item view. The "Original" entry shows a completed progress view in
 * place of a cover, and local filters (fromSource 0) load their cover from the app assets. Other
 * filters are drawn by updateState from their download state. updateState can be called again to
 * refresh a bound row; it ignores local and Original entries, so bind's layout for those stays.
 */
package quanodor

import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import com.camera.lite.business.filter.Filter
import com.camera.lite.business.filter.FilterManager
import com.ptu.photoeditor.R
import com.fennomex.camera.lite.loadImageOrResource
import defPackage.ShutterProgressView

class FilterViewHolder(private val itemView: View?) {

    /**
     * The item view may be null, so every lookup and later use is null-safe.
     */
    private val coverImage = itemView?.findViewById<ImageView>(R.id.iv_filter_cover)
    private val downloadIcon = itemView?.findViewById<ImageView>(R.id.iv_download)
    private val progressView = itemView?.findViewById<ShutterProgressView>(R.id.v_filter_progress)
    private val retryIcon = itemView?.findViewById<ImageView>(R.id.iv_retry)
    private val failedView = itemView?.findViewById<View>(R.id.v_filter_failed)

    /**
     * Each listener keeps the position passed to bind, so it reports that position until the row
     * is bound again.
     */
    private class ItemClickListener(private val callback: ((Int) -> Unit)?, private val position: Int) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            callback?.invoke(position)
        }
    }

    private class CoverClickListener(private val callback: ((Int) -> Unit)?, private val position: Int) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            callback?.invoke(position)
        }
    }

    private class ProgressClickListener(private val callback: ((Int) -> Unit)?, private val position: Int) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            callback?.invoke(position)
        }
    }

    fun bind(
        data: Filter,
        position: Int,
        onItemClick: ((Int) -> Unit)?,
        onCoverClick: ((Int) -> Unit)?
    ) {
        // normal
        itemView?.tag = position
        itemView?.setOnClickListener(ItemClickListener(onItemClick, position))
        coverImage?.visibility = View.VISIBLE
        coverImage?.setOnClickListener(CoverClickListener(onCoverClick, position))

        // The progress view stands in for the cover and forwards taps to the cover callback.
        if ("Original" == data.filterName) {
            // origin
            coverImage?.visibility = View.GONE
            progressView?.visibility = View.VISIBLE
            progressView?.showComplete()
            progressView?.setOnClickListener(ProgressClickListener(onCoverClick, position))
            downloadIcon?.isVisible = false
            return
        }
        if (data.fromSource == 0) {
            // local
            downloadIcon?.isVisible = false
            if (coverImage != null) {
                // Only the path is passed on, e.g. a previewUrl of "filters/a.jpg" gives
                // "/android_asset/filters/a.jpg".
                val localUri = Uri.parse("file:///android_asset/${data.previewUrl}")
                coverImage.loadImageOrResource(localUri.path)
            }
        } else {
            updateState(data)
        }
    }

    fun updateState(data: Filter, withAni: Boolean = true) {
        if (data.fromSource == 0 || data.filterName == "Original") {
            return
        }
        // State 3 shows the failed and retry views, and the load callback keeps the failed view
        // shown whatever the result.
        if (data.downloadState == 3) {
            // download failed
            downloadIcon?.isVisible = false
            progressView?.visibility = View.GONE
            progressView?.reset()
            failedView?.isVisible = true
            retryIcon?.isVisible = true
            ImageLoader.loadImage(data.previewUrl, coverImage) {
                failedView?.isVisible = true
            }
        } else if (data.downloadState == 1 && data.sortOrder < 100) {
            // downloading
            progressView?.visibility = View.VISIBLE
            // sortOrder is used as the progress value, e.g. 40 draws 40; at 100 the entry falls
            // through to the last branch.
            progressView?.setProgress(data.sortOrder)
            downloadIcon?.isVisible = false
            failedView?.isVisible = false
            retryIcon?.isVisible = false
            ImageLoader.loadImage(data.previewUrl, coverImage) {
                // ImageLoader reports false when the load starts, so the failed view shows until
                // the cover is ready.
                failedView?.isVisible = !it
            }
        } else {
            // Progress jumps to 100 when sortOrder is 100 or withAni is true (the default);
            // otherwise the progress view is hidden.
            if (data.sortOrder == 100 || withAni) {
                progressView?.setProgress(100)
            } else {
                progressView?.isVisible = false
            }
            // The download icon shows only when there is neither an online filter path nor a
            // cached filter.
            downloadIcon?.isVisible = data.onLineFilterPath.isNullOrEmpty()
                    && FilterManager.getCachedFilter(data) == null
            retryIcon?.isVisible = false
            ImageLoader.loadImage(data.previewUrl, coverImage) {
                failedView?.isVisible = !it
            }
        }
    }

}
