/*
 * Binds one community post row: a year label, a formatted time, the media view and, for the
 * current user's own posts, a "more" button that opens a delete popup. bind uses the previous
 * row's time to decide whether to show the year label. The other public methods pass playback
 * control straight to the media view.
 */
package quanodor

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.widget.CommunityMediaView
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder

/**
 * 社区内容Holder
 */
class CommunityPostViewHolder(view: View, private val contentAction: ((CommunityContent) -> Unit)?, private val fromSource: String?) : BaseViewHolder(view) {

    fun bind(content: CommunityContent, lastContentTime: Long?) {
        val year = getYear(lastContentTime)
        val contentYear = getYear(content.publishTime)
        // A year of 0 on either side hides the label, as does a matching year, so it shows only
        // when this post's year differs from the previous row's.
        if (year == 0 || contentYear == 0 || contentYear == year) {
            yearView?.isVisible = false
        } else {
            yearView?.isVisible = true
            yearView?.text = contentYear.toString()
        }
        timeView?.text = formatDate(itemView.context, content.publishTime)
        mediaView?.apply {
            // The source is set before bindContent so the content is bound with this holder's
            // source.
            this.mFromSource = fromSource
            bindContent(content)
        }
        // Hidden when there is no publisher or the publisher is not the current user, so only
        // one's own posts offer deletion.
        moreView?.visibility = if (content.publishUser == null || !(content.publishUser?.isCurrentUser() ?: false)) View.GONE else View.VISIBLE
        moreView?.setOnClickListener {
            val deleteDialog = DeletePopup()
            // contentAction receives the content bound here, and fires from the popup's
            // deleteCallback.
            deleteDialog.deleteCallback = {
                contentAction?.invoke(content)
            }
            deleteDialog.show(it)
        }
    }

    fun setMediaResume(isResume:Boolean) {
        mediaView?.setResume(isResume)
    }

    fun playMedia(playUrl:String) {
        mediaView?.playVideo(playUrl)
    }

    fun releaseMedia(){
        mediaView?.pauseVideo()
    }

    private val yearView = itemView.findViewById<TextView>(R.id.tv_year)
    private val timeView = itemView.findViewById<TextView>(R.id.tv_time)
    private val mediaView = itemView.findViewById<CommunityMediaView>(R.id.community_media_view)
    private val moreView = itemView.findViewById<ImageView>(R.id.iv_more)
}
