/*
 * Binds one feed card from a CommunityContent: the first image sizes the rounded container by its
 * aspect ratio and loads a thumbnail. Description, author, like state and the remake button are
 * then shown or hidden. User, like and remake taps go to the CommunityActionListener2, except that
 * a like from a logged-out user opens the login dialog instead. bindLike refreshes only the like
 * icon and count from the model, which the like click also changes in place.
 */
package quanodor

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import c.x.r.RoundCornerLayout as rarl
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.lite.loadImageOrResource
import defPackage.CircleAvatarView
import defPackage.LoginDialogActivity

class FeedViewHolder(
    view: View,
    private val listener: CommunityActionListener2?,
    private val sourceId: String?
) : BaseListAdapter.BaseViewHolder(view) {

    private val thumbView: ImageView? = itemView.findViewById(R.id.iv_thumb)
    private val roundLayout: rarl? = itemView.findViewById(R.id.round_layout)
    private val descView: TextView? = itemView.findViewById(R.id.tv_desc)
    private val avatarView: CircleAvatarView? = itemView.findViewById(R.id.iv_user_head_image)
    private val userNameView: TextView? = itemView.findViewById(R.id.tv_user_name)
    private val likeView: ImageView? = itemView.findViewById(R.id.iv_recommend_feed_like)
    private val likeCountView: TextView? = itemView.findViewById(R.id.tv_like_num)
    private val videoIconView: ImageView? = itemView.findViewById(R.id.iv_video_icon_image)
    private val makeView: View? = itemView.findViewById(R.id.iv_make)

    fun bindContent(position: Int, content: CommunityContent) {
        // Only the first image drives the layout; a null imageList leaves the container ratio and
        // thumbnail as they were.
        content.imageList?.first()?.let { image ->
            val ratio = if (image.getWidth() == 0 || image.getHeight() == 0) {
                1.0f
            } else 1.0f * image.getHeight() / image.getWidth().toFloat()
            val param = roundLayout?.layoutParams as? ConstraintLayout.LayoutParams
            // Height follows width: a 1080x1920 image gives ratio 1920/1080 and "h,1:1.7777778",
            // so the card is taller than wide; a zero width or height falls back to a square.
            param?.dimensionRatio = "h,1:$ratio"

            // Videos load the small URL as the cover, other content loads the base URL.
            val imageUrl = if (content.isVideo()) image.getSmallUrl() else image.getBaseUrl()
            thumbView?.let {
                it.loadImageOrResource(imageUrl,
                    R.drawable.a_logo_app_placeholder_icon, R.drawable.a_logo_app_placeholder_icon,
                    DiskCacheStrategy.DATA, true)
            }
        }

        if (content.publishContent.isNullOrBlank()) {
            descView?.isVisible = false
        } else {
            descView?.isVisible = true
            descView?.text = content.publishContent
        }

        // Without a publisher, the name, avatar, like icon and count are all hidden.
        if (content.publishUser == null) {
            userNameView?.isGone = true
            avatarView?.isGone = true
            likeView?.isGone = true
            likeCountView?.isGone = true
        } else {
            userNameView?.let { tv ->
                tv.visibility = View.VISIBLE
                tv.text = content.publishUser?.getUserName()
                // Listeners capture position and content from this bind call, so they report the
                // values from the holder's most recent bind.
                tv.setOnClickListener {
                    listener?.onUserAction(content.bizId, position, content.publishUser!!)
                }
            }

            // avatar
            avatarView?.let { iv ->
                iv.visibility = View.VISIBLE
                iv.loadImageOrResource(content.publishUser?.getAvatarUrl(),
                    R.drawable.profile_photo_place_holder,
                    R.drawable.profile_photo_place_holder, DiskCacheStrategy.DATA)
                iv.setOnClickListener {
                    listener?.onUserAction(content.bizId, position, content.publishUser!!)
                }
            }

            // like
            likeView?.let { iv ->
                iv.visibility = View.VISIBLE
                iv.isSelected = content.liked
                iv.setOnClickListener {
                    // A logged-out tap only opens login; the like state and count stay unchanged.
                    if (!AccountManager2.isLoggedIn()) {
                        launchLogin(it.context)
                        return@setOnClickListener
                    }
                    // Optimistic toggle: the model and views change before
                    // PublishManager.updateLike is called, e.g. likedNum 0 becomes 1 and the count
                    // view appears; unliking back to 0 hides it again.
                    val isLiked = !content.liked
                    likeView?.isSelected = isLiked
                    content.liked = isLiked
                    content.likedNum = if (isLiked) content.likedNum + 1 else content.likedNum - 1
                    likeCountView?.isVisible = content.likedNum > 0
                    likeCountView?.text = formatCount(content.likedNum)
                    PublishManager.updateLike(content, isLiked)
                }
            }

            likeCountView?.let {
                it.isVisible = content.likedNum > 0
                it.text = formatCount(content.likedNum)
            }
        }

        videoIconView?.isVisible = content.isVideo()

        // can remake
        makeView?.let {
            // The click listener is set even when the view is hidden; only canRemake decides
            // visibility.
            it.visibility = if (content.canRemake) View.VISIBLE else View.GONE
            it.setOnClickListener { listener?.onContentAction(content) }
        }
    }

    /**
     * Rereads liked and likedNum from the model without rebinding the rest of the card, so images
     * are not reloaded.
     */
    fun bindLike(content: CommunityContent) {
        likeView?.isSelected = content.liked
        likeCountView?.isVisible = content.likedNum > 0
        likeCountView?.text = formatCount(content.likedNum)
    }

    /**
     * Opens the login dialog with this holder's sourceId and a "like" tag; a context matching
     * neither branch opens nothing.
     */
    private fun launchLogin(context: Context) {
        if (context is Activity) {
            LoginDialogActivity.startWithType(context, 20001, sourceId, "like")
        } else if (context is Fragment) {
            LoginDialogActivity.startWithType(
                context.requireActivity(), 20001, sourceId, "like")
        }
    }

}
