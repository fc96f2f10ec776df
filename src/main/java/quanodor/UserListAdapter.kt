/*
 * Shows a load-more list of UserInfo rows with avatar, name, identity badge and follow control,
 * and reports a row tap to itemClickListener. Each bind looks up the row's views with findViewById
 * on a plain BaseViewHolder. updateFollowState copies a new follow state onto matching items and
 * redraws those rows with a payload.
 */
package quanodor

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fennomex.camera.account.UserInfo
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import com.fennomex.camera.base.LoadMoreAdapter
import com.fennomex.camera.lite.square.R
import defPackage.CircleAvatarView
import defPackage.UserFollowView

class UserListAdapter : LoadMoreAdapter<UserInfo>() {
    var itemClickListener: ((UserInfo) -> Unit)? = null

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = getLayoutInflater(parent.context).inflate(R.layout.square_item_user, parent, false)
        return BaseViewHolder(view)
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        val view = viewHolder.itemView
        // A position with no item leaves the row as it was last bound.
        val user = getItem(position) ?: return

        // avatar
        view.findViewById<CircleAvatarView>(R.id.iv_circle_user_avatar).loadUserAvatar(user.avatarUrl)

        // user
        view.setTag(R.id.view_tag, user)
        view.setOnClickListener {
            val userInfo = it.getTag(R.id.view_tag) as UserInfo
            itemClickListener?.invoke(userInfo)
        }

        view.findViewById<TextView>(R.id.tv_user_name).text = user.userName
        view.findViewById<ImageView>(R.id.iv_user_identify_ico).visibility = if (user.hasIdentify) View.VISIBLE else View.GONE

        // follow view
        view.findViewById<UserFollowView>(R.id.user_follow_view).userInfo = user
    }

    fun updateFollowState(userInfo: UserInfo) {
        for (i in 0 until items.size) {
            val old = items[i]
            // Items are matched on userSupa, and every match is updated and notified, so duplicate
            // entries all change.
            if (userInfo.userSupa == old.userSupa) {
                old.followState = userInfo.followState
                // The updated item is passed as the payload, so a partial bind can be used instead
                // of a full one.
                notifyItemRangeChanged(i, 1, old)
            }
        }
    }
}
