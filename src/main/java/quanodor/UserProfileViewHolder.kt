/*
 * Binds a user's profile header: avatar, name with a sex icon, ID, counts, and either an edit
 * button for the current user or an option view for anyone else. followAction receives false from
 * the edit button and true from an avatar tap. The avatar tap fires only for the current user.
 * Each branch of bind sets the visibility of both the edit and the option view, so a recycled
 * holder shows the right one.
 */
package quanodor

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.belsaren.quanodor.free.community.widget.CommunityUserOptionView
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.GlideImageLoader

/**
 * 用户信息Holder
 */
class UserProfileViewHolder(view: View, private val followAction: ((Boolean) -> Unit)?) : BaseViewHolder(view) {

    fun bind(userInfo: CommunityUserInfo) {
        if (userInfo.isCurrentUser()) {
            optionView?.isVisible = false
            editView?.apply {
                // The edit button appears only when a followAction was supplied.
                visibility = if (followAction == null) View.GONE else View.VISIBLE
                setOnClickListener {
                    followAction?.invoke(false)
                }
            }
        } else {
            optionView?.let {
                it.visibility = View.VISIBLE
                // The option view gets the user only when it is someone else's profile.
                it.setUserInfo(userInfo)
            }
            editView?.isVisible = false
        }
        // The VIP icon is hidden for every user.
        vipIcon?.isVisible = false
        headImage?.let {
            GlideImageLoader.loadImageOrResource(it, userInfo.getAvatarUrl(), R.drawable.profile_photo_place_holder, R.drawable.profile_photo_place_holder, DiskCacheStrategy.DATA, false, false)
        }
        // The listener is set for every user, but the check inside means only the current user's
        // avatar calls followAction.
        headImage?.setOnClickListener {
            if (userInfo.isCurrentUser()) {
                followAction?.invoke(true)
            }
        }
        // A null name becomes an empty string before truncation.
        nameView?.text = truncate(userInfo.getUserName() ?: "")
        followersView?.text = formatCount(userInfo.getFollowersNum())
        likesView?.text = formatCount(userInfo.getLikeNum())
        postsView?.text = formatCount(userInfo.getPostNum())
        // For example, user ID 123 shows as "ID:123".
        idView?.text = "ID:${userInfo.getUserId()}"

        //隐藏签名
        signatureView?.isVisible = false
        // The text is still written while the view stays hidden, so showing it again needs only a
        // visibility change.
        signatureView?.text = userInfo.getUserSignature()

        // Sex code 1 puts the male icon and 2 the female icon to the right of the name, 18dp
        // square. Any other value clears the drawables, which also removes an icon left from a
        // recycled row.
        when (userInfo.getUserSex()) {
            1 -> {
                val drawable = ContextCompat.getDrawable(itemView.context, R.drawable.icon_user_male)
                drawable?.let {
                    val dpSize = DisplayUtils.dpToPx(itemView.context, 18f).toInt()
                    // setCompoundDrawables draws with the drawable's own bounds, so they must be
                    // set first or the icon would not show at the intended size.
                    it.setBounds(0, 0, dpSize, dpSize)
                    nameView?.setCompoundDrawables(null, null, it, null)
                }
            }


            2 -> {
                val drawable = ContextCompat.getDrawable(itemView.context, R.drawable.icon_user_female)
                drawable?.let {
                    val dpSize = DisplayUtils.dpToPx(itemView.context, 18f).toInt()
                    it.setBounds(0, 0, dpSize, dpSize)
                    nameView?.setCompoundDrawables(null, null, it, null)
                }
            }

            else -> {
                nameView?.setCompoundDrawables(null, null, null, null)
            }
        }
    }

    private val headImage = itemView.findViewById<ImageView>(R.id.iv_user_head_image)
    private val vipIcon = itemView.findViewById<ImageView>(R.id.iv_user_vip)
    private val nameView = itemView.findViewById<TextView>(R.id.tv_user_name)
    private val idView = itemView.findViewById<TextView>(R.id.tv_user_id)
    private val editView = itemView.findViewById<TextView>(R.id.tv_edit)
    private val signatureView = itemView.findViewById<TextView>(R.id.tv_user_signature)
    private val followersView = itemView.findViewById<TextView>(R.id.tv_followers_num)
    private val likesView = itemView.findViewById<TextView>(R.id.tv_likes_num)
    private val postsView = itemView.findViewById<TextView>(R.id.tv_posts_num)
    private val optionView = itemView.findViewById<CommunityUserOptionView>(R.id.user_option_view)
}
