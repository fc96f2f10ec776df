/*
 * Shows a user ranking list in which the first three users share one header row and each later
 * user gets a row of its own. setData keeps the first three users in _topUsers and passes the full
 * list to the base adapter. getItemCount and bindNormalItem shift positions by two, so row 0 is
 * the header and row p shows item p+2. Clicks on either kind of row read the UserInfo stored in a
 * view tag and open that user's profile.
 */
package quanodor

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.belsaren.quanodor.free.square.bean.RankInfo
import com.fennomex.camera.account.UserInfo
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import com.fennomex.camera.lite.square.R
import com.fennomex.camera.lite.square.SquareManager
import defPackage.CircleAvatarView
import defPackage.UserFollowView
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 排行榜成员 Adapter
 */
class UserRankAdapter : BaseListAdapter<UserInfo>() {
    companion object {
        /**
         * View type returned for row 0, which createItemView checks to inflate the header layout.
         */
        private const val TAG_TOP = -1
    }

    /**
     * First three users, bound into the header row and replaced only when setData accepts a list.
     */
    private val _topUsers: ArrayList<UserInfo> = ArrayList(3)
    /**
     * Read by the header holder at bind time, so it must be set before binding for the period tip
     * to appear.
     */
    var rankInfo: RankInfo? = null

    /**
     * A list with fewer than three users is ignored and the previous header and rows stay in
     * place.
     */
    override fun setData(data: List<UserInfo>) {
        if (data.size >= 3) {
            _topUsers.clear()
            _topUsers.addAll(data.subList(0, 3))
            super.setData(data)
        }
    }

    /**
     * One header row stands in for three items, so the count is size minus two. Ten users give
     * eight rows (the header plus seven), and three users give only the header.
     */
    override fun getItemCount(): Int {
        val count = super.getItemCount() - 2
        return if (count <= 0) {
            0
        } else {
            count
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TAG_TOP
        } else {
            super.getItemViewType(position)
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return if (viewType == TAG_TOP) {
            val view = getLayoutInflater(parent.context).inflate(R.layout.square_item_user_rank_top3, parent, false)
            Top3ViewHolder(view, this)
        } else {
            val view = getLayoutInflater(parent.context).inflate(R.layout.square_item_user_rank, parent, false)
            BaseViewHolder(view)
        }
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        if (viewHolder is Top3ViewHolder) {
            viewHolder.bindTop3(_topUsers)
        } else {
            bindNormalItem(viewHolder, position)
        }
    }

    private fun bindNormalItem(holder: BaseViewHolder, position: Int) {
        // Items 0 to 2 live in the header, so row 1 shows item 3, and a missing item leaves the
        // row unbound.
        val item = getItem(position + 2) ?: return
        // RankItemClickListener reads this tag back on click.
        holder.itemView.setTag(R.id.view_tag, item)
        holder.itemView.setOnClickListener(RankItemClickListener)
        val ivAvatar: CircleAvatarView = holder.itemView.findViewById(R.id.iv_circle_user_avatar)
        ivAvatar.loadUserAvatar(item.avatarUrl)
        val tvName: TextView = holder.itemView.findViewById(R.id.tv_user_name)
        tvName.text = item.userName
        val tvRank: TextView = holder.itemView.findViewById(R.id.tv_rank_x)
        // The shown rank is one more than the item index: row 1, item 3, rank 4.
        tvRank.text = (position + 3).toString()
        val ivIdentify: ImageView = holder.itemView.findViewById(R.id.iv_user_identify_ico)
        ivIdentify.visibility = if (item.hasIdentify) View.VISIBLE else View.GONE
        val followView: UserFollowView = holder.itemView.findViewById(R.id.user_follow_view)
        followView.userInfo = item
    }

    class Top3ViewHolder(itemView: View, adapter: UserRankAdapter): BaseViewHolder(itemView) {
        /**
         * Weak, so the holder does not keep the adapter reachable, and rankInfo is skipped if the
         * adapter is gone.
         */
        private val adapterRef = WeakReference(adapter)
        fun bindTop3(topUser: List<UserInfo>) {
            // With fewer than three users the header views keep whatever they showed before.
            if (topUser.size < 3) {
                return
            }
            val user1 = topUser[0]
            val user2 = topUser[1]
            val user3 = topUser[2]
            val ivAvatar1: CircleAvatarView = itemView.findViewById(R.id.iv_circle_user_avatar_1)
            val avatarUrl1 = user1.avatarUrl
            ivAvatar1.loadUserAvatar(avatarUrl1)
            ivAvatar1.setTag(R.id.view_tag, user1)
            ivAvatar1.setOnClickListener(Top1ClickListener(user1, this, topUser))
            val ivAvatar2: CircleAvatarView = itemView.findViewById(R.id.iv_circle_user_avatar_2)
            val avatarUrl2 = user2.avatarUrl
            ivAvatar2.loadUserAvatar(avatarUrl2)
            ivAvatar2.setTag(R.id.view_tag, user2)
            ivAvatar2.setOnClickListener(Top2ClickListener(user2, this, topUser))
            val ivAvatar3: CircleAvatarView = itemView.findViewById(R.id.iv_circle_user_avatar_3)
            val avatarUrl3 = user3.avatarUrl
            ivAvatar3.loadUserAvatar(avatarUrl3)
            ivAvatar3.setTag(R.id.view_tag, user3)
            ivAvatar3.setOnClickListener(Top3ClickListener(user3, this, topUser))
            val tv1: TextView = itemView.findViewById(R.id.tv_user_name_1)
            tv1.text = user1.userName
            val tv2: TextView = itemView.findViewById(R.id.tv_user_name_2)
            tv2.text = user2.userName
            val tv3: TextView = itemView.findViewById(R.id.tv_user_name_3)
            tv3.text = user3.userName
            val userFollowView1: UserFollowView = itemView.findViewById(R.id.user_follow_view_1)
            userFollowView1.inRanking = true
            val userFollowView2: UserFollowView = itemView.findViewById(R.id.user_follow_view_2)
            userFollowView2.inRanking = true
            val userFollowView3: UserFollowView = itemView.findViewById(R.id.user_follow_view_3)
            userFollowView3.inRanking = true
            itemView.findViewById<UserFollowView>(R.id.user_follow_view_1).userInfo = user1
            itemView.findViewById<UserFollowView>(R.id.user_follow_view_2).userInfo = user2
            itemView.findViewById<UserFollowView>(R.id.user_follow_view_3).userInfo = user3
            val periodLabel = itemView.resources.getString(R.string.rank_period)
            val updateLabel = itemView.resources.getString(R.string.rank_update)
            // Without rankInfo the update tip is left unchanged. Start and end times show as
            // month/day, and the publish time also shows hours and minutes.
            adapterRef.get()?.rankInfo?.let {
                val date1 = it.startTime.formatDate("MM/dd")
                val date2 = it.endTime.formatDate("MM/dd")
                val date3 = it.publishTime.formatDate("MM/dd HH:mm")
                val tvRankUpdate: TextView = itemView.findViewById(R.id.tv_user_rank_update_tip)
                tvRankUpdate.text = "$periodLabel: $date1 - $date2 $updateLabel:${date3}"
            }
        }

        /**
         * The view's tag must hold a UserInfo and its context must be an Activity, or a cast fails
         * with an exception.
         */
        private fun openUserProfile(view: View) {
            val userInfo = view.getTag(R.id.view_tag) as UserInfo
            SquareManager.getNavigator().openUserProfile(view.context as Activity, userInfo.userSupa, "user_rank")
        }
        /**
         * SimpleDateFormat.format accepts a Number as epoch milliseconds, and a new formatter is
         * built on each call.
         */
        private fun Long.formatDate(pattern: String) : String {
            return SimpleDateFormat(pattern, Locale.getDefault()).format(this)
        }

        /**
         * Each of the three listeners only forwards the clicked view to openUserProfile, which
         * finds the user through the view's tag.
         */
        private class Top1ClickListener(
            private val userInfo: UserInfo,
            private val holder: Top3ViewHolder,
            private val topUser: List<UserInfo>
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                holder.openUserProfile(view)
            }
        }

        private class Top2ClickListener(
            private val userInfo: UserInfo,
            private val holder: Top3ViewHolder,
            private val topUser: List<UserInfo>
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                holder.openUserProfile(view)
            }
        }
        private class Top3ClickListener(
            private val userInfo: UserInfo,
            private val holder: Top3ViewHolder,
            private val topUser: List<UserInfo>
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                holder.openUserProfile(view)
            }
        }
    }

    /**
     * One instance serves every normal row, because the user comes from the clicked view's tag set
     * in bindNormalItem.
     */
    private object RankItemClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            val userInfo = view.getTag(R.id.view_tag) as UserInfo
            SquareManager.getNavigator().openUserProfile(view.context as Activity, userInfo.userSupa, "user_rank")
        }
    }

    // 更新用户的关注信息
    fun updateUser(userInfo: UserInfo) {
        // Only the first item with a matching userSupa is updated, and only its follow state is
        // copied.
        val count = items.size
        loop@ for (i in 0 until count) {
            val user = items[i]
            if (userInfo.userSupa == user.userSupa) {
                user.followState = userInfo.followState
                // A match among items 0 to 2 refreshes only the header row, with the user as
                // payload. Any later match redraws the whole list.
                if (i < 3) {
                    notifyItemRangeChanged(0, 1, user)
                } else {
                    notifyDataSetChanged()
                }
                break@loop
            }
        }
    }


}
