/*
 * Each item is a CommunityUserInfo bound by UserViewHolder, which CommunitySearchResultAdapter
 * also reuses for its users block. Binding fills the avatar and name, configures the follow option
 * with the "search_page" source, and sets a tap that opens the user centre.
 */
package quanodor

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.activity.CommunityUserCenterLauncher
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.belsaren.quanodor.free.community.widget.CommunityUserOptionView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import com.fennomex.camera.base.LoadMoreAdapter
import com.fennomex.camera.lite.loadImageOrResource

/**
 * The users found by a search: avatar, name and the follow button (not on one's own row); a tap
 * opens the user's page. The footer row loads more.
 */
class CommunityUserAdapter : LoadMoreAdapter<CommunityUserInfo>() {

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return UserViewHolder(getLayoutInflater(parent.context).inflate(R.layout.item_community_search_user, parent, false))
    }

    override fun bindItemView(holder: BaseViewHolder, position: Int) {
        // When getItem gives null, the holder is left with its previous content.
        val user = getItem(position) ?: return
        (holder as? UserViewHolder)?.bind(user)
    }

    class UserViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * The views are nullable lookups, so each step below is skipped when the layout lacks that
         * view.
         */
        private val avatarView: ImageView? = itemView.findViewById(R.id.iv_user_head_image)
        private val nameView: TextView? = itemView.findViewById(R.id.tv_user_name)
        private val optionView: CommunityUserOptionView? = itemView.findViewById(R.id.user_option_view)

        fun bind(user: CommunityUserInfo) {
            // The same placeholder drawable is passed for both drawable arguments. Glide's DATA
            // strategy caches the fetched source data on disk.
            avatarView?.loadImageOrResource(user.getAvatarUrl(), R.drawable.profile_photo_place_holder,
                R.drawable.profile_photo_place_holder, DiskCacheStrategy.DATA)
            nameView?.text = user.getUserName()
            // On the current user's own row the option view is hidden, yet it is still given the
            // source and the user.
            optionView?.isVisible = !user.isCurrentUser()
            optionView?.setFromSource("search_page")
            optionView?.setUserInfo(user)
            // The handler is set on each bind, so a recycled row opens the user it now shows.
            itemView.setOnClickListener { CommunityUserCenterLauncher.launch(it.context, user) }
        }
    }
}
