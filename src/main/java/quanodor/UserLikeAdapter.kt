/*
 * Shows users as avatar-only rows. Each row inflates the like-item layout into a
 * UserPortraitViewHolder and loads the user's avatar URL, passing the profile placeholder drawable
 * for both fallback arguments.
 */
package quanodor

import android.view.ViewGroup
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.lite.loadImageOrResource

class UserLikeAdapter :
    BaseListAdapter<CommunityUserInfo>() {

    override fun createItemView( parent: ViewGroup,  viewType: Int): BaseViewHolder {
        val itemView = getLayoutInflater(parent.context).inflate(
            R.layout.item_detail_like,
            parent,
            false
        )
        return UserPortraitViewHolder(itemView)
    }

    override fun bindItemView( viewHolder: BaseViewHolder, position: Int) {
        // A null item returns before loading, so the row can keep a recycled avatar.
        val info = getItem(position) ?: return
        (viewHolder as UserPortraitViewHolder).apply {
            portraitView?.loadImageOrResource(info.getAvatarUrl(),
                R.drawable.profile_photo_place_holder,
                R.drawable.profile_photo_place_holder,
                DiskCacheStrategy.DATA,
                preserveScaleType = false)
        }


    }
}
