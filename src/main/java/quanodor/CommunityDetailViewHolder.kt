/*
 * Binds the header of a community post's detail page: the author row, the media view, the list of
 * similar posts and the comment count. The author avatar, the author name, comment taps and taps
 * on similar items go to the optional DetailActionListener. bindContent fills the header in one
 * pass and shows the similar posts if the detail already carries them. bindSimilarList can also be
 * called on its own when the similar posts arrive later. After the similar list gets its adapter,
 * a posted task reports the visible items to statistics. setMediaResume and bindUserInfo update
 * the media view and the option view without a full rebind.
 */
package quanodor

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.belsaren.quanodor.free.community.widget.CommunityMediaView
import com.belsaren.quanodor.free.community.widget.CommunityUserOptionView
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.lite.GlideImageLoader
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.ClickUtils

/**
 * With a null listener, taps on the author, the comments or similar items do nothing.
 */
class CommunityDetailViewHolder(
        view: View,
        private val listener: DetailActionListener?
) : BaseListAdapter.BaseViewHolder(view) {
    /**
     * onSimilarItemClick receives the tapped item's position in the similar-posts adapter.
     */
    interface DetailActionListener {
        fun onUserClick(userInfo: CommunityUserInfo)
        fun onCommentClick()
        fun onSimilarItemClick(position: Int)
    }

    /**
     * Each view is looked up once and is nullable, so a layout without one of these ids skips that
     * part of the binding.
     */
    private val avatarView: ImageView? = itemView.findViewById(R.id.iv_user_portrait)
    private val nameView: TextView? = itemView.findViewById(R.id.tv_user_name)
    private val timeView: TextView? = itemView.findViewById(R.id.tv_create_time)
    private val userOptionView: CommunityUserOptionView? = itemView.findViewById(R.id.user_option_view)
    private val mediaView: CommunityMediaView? = itemView.findViewById(R.id.community_media_view)

    private val similarTitleView: TextView? = itemView.findViewById(R.id.tv_detail_similar)
    private val similarList: RecyclerView? = itemView.findViewById(R.id.rv_similar_list)
    private val commentCountView: TextView? = itemView.findViewById(R.id.tv_comment_num)

    fun bindContent(detail: CommunityContent) {
        val userInfo = detail.publishUser
        // A post without a publisher hides all four author views, so a reused holder shows no
        // stale author.
        if (userInfo == null) {
            avatarView?.isVisible = false
            nameView?.isVisible = false
            timeView?.isVisible = false
            userOptionView?.isVisible = false
        } else {
            timeView?.isVisible = true
            userOptionView?.isVisible = true
            avatarView?.let {
                it.visibility = View.VISIBLE
                // The profile placeholder drawable is passed for both the placeholder slot and the
                // error slot.
                GlideImageLoader.loadImageOrResource(it, userInfo.getAvatarUrl(), R.drawable.profile_photo_place_holder, R.drawable.profile_photo_place_holder, DiskCacheStrategy.DATA, false, false)
                it.setOnClickListener {
                    listener?.onUserClick(userInfo)
                }
            }
            nameView?.let {
                it.visibility = View.VISIBLE
                it.text = userInfo.getUserName()
                it.setOnClickListener {
                    listener?.onUserClick(userInfo)
                }
            }

            // The author's own post hides the option view; anyone else's gets it tagged with the
            // detail-page source and the resource id.
            if (userInfo.isCurrentUser()) {
                userOptionView?.isVisible = false
            } else {
                userOptionView?.let {
                    it.visibility = View.VISIBLE
                    it.setFromSource("detail_page")
                    it.setResourceId(detail.resourceId)
                    it.setUserInfo(userInfo)
                }
            }
            timeView?.let {
                it.visibility = View.VISIBLE
                it.text = formatRelativeTime(detail.publishTime)
            }
        }
        mediaView?.let {
            it.mFromSource = "detail_page"
            // Comment taps inside the media view are forwarded to the listener.
            it.clickComment = {
                listener?.onCommentClick()
            }
            it.bindContent(detail, true)
            // Playback starts only when the post has a video URL, and resume is set to true first.
            detail.videoUrl?.let { url ->
                it.setResume(true)
                it.playVideo(url)
            }
        }
        // A header bound after the similar posts arrived (the list's payload-only notify reaches
        // no holder while the header is first laid out) shows them here.
        detail.recommendContentList?.let { bindSimilarList(it) }
        // When isEnabledB() is false the method stops here, and the comment count view is not
        // touched.
        if (!isEnabledB()) return
        commentCountView?.apply {
            // A count of 0 or less hides the view, but its text is still set; a count of 3 gives
            // "3" followed by the comments string.
            visibility = if (detail.commentNum > 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
            text = "${detail.commentNum} ${context.getString(R.string.comments)}"
        }
    }

    fun bindSimilarList(list: List<@JvmSuppressWildcards CommunityContent>) {
        // An empty list returns at once, leaving the title and the list in whatever state they
        // already had.
        if (list.isEmpty()) return
        similarTitleView?.isVisible = true
        similarList?.apply {
            visibility = View.VISIBLE
            // Each call builds a fresh adapter that replaces any earlier one.
            val adapter = RecommendUserContentAdapter(context, true)
            adapter.onItemClickListener = { _, position ->
                if (ClickUtils.canClick()) {
                    listener?.onSimilarItemClick(position)
                }
            }
            adapter.setData(list)
            setAdapter(adapter)
            // Posting defers the report until after layout, when the visible positions are known.
            post {
                reportVisibleSimilarItems()
            }
        }
    }

    fun setMediaResume(resume: Boolean) {
        mediaView?.setResume(resume)
    }

    fun bindUserInfo(user: CommunityUserInfo) {
        userOptionView?.setUserInfo(user)
    }

    /** Reports every similar item currently visible in the list to statistics. */
    private fun reportVisibleSimilarItems() {
        // Nothing is reported unless the list uses a LinearLayoutManager.
        val layoutManager = similarList?.layoutManager as? LinearLayoutManager ?: return
        val adapter = similarList?.adapter as? RecommendUserContentAdapter
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        // This skips the report when nothing is visible (first is -1) or the range overruns the
        // data. For example, first 0, last 2 and 5 items report positions 0, 1 and 2.
        if (first < 0 || first > last || last >= (adapter?.itemCount ?: 0)) return
        for (index in first..last) {
            // Null items are skipped.
            val data = adapter?.getItem(index) as CommunityContent? ?: continue
            data.apply {
                // The item's index within the list is sent as its position string.
                StatisticsEvents.trackContentClick(
                    "template_card",
                    "detail_page",
                    bizId,
                    recommendId,
                    index.toString(),
                    null,
                    null,
                    null,
                    recommendStrategy,
                    PublishManager.getContentTypeLabel(this),
                    AccountManager2.getSupaNo()
                )
            }
        }
    }
}
