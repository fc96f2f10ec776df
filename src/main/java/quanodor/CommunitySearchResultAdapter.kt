/*
 * The LoadMoreAdapter's items hold CommunitySearchWrapper blocks, and one holder type binds each
 * block. By wrapper type, the holder switches between a column of user rows and a nested
 * two-column posts grid. The two listeners live on this adapter. Rows and the more label read them
 * at tap time, but each nested feed receives contentListener when its block binds.
 */
package quanodor

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityRecommendBean
import com.belsaren.quanodor.free.community.bean.CommunitySearchWrapper
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import com.fennomex.camera.base.LoadMoreAdapter

/**
 * The "all" page of a search: one block per CommunitySearchWrapper, type 1 the users (with "more",
 * which goes to the users page), type 2 the posts as feed cards. Taps on a user or a post go to
 * the content listener.
 */
class CommunitySearchResultAdapter : LoadMoreAdapter<Any>() {

    interface OnMoreClickListener {
        fun onMoreClick()
    }

    private var contentListener: CommunityActionListener2? = null
    private var moreClickListener: OnMoreClickListener? = null

    fun setContentListener(listener: CommunityActionListener2?) {
        contentListener = listener
    }

    fun setMoreClickListener(listener: OnMoreClickListener?) {
        moreClickListener = listener
    }

    /** The posts block gets the given posts (a later page of them); without one, it is added. */
    fun updateContents(contents: List<CommunityRecommendBean>) {
        // This finds the first wrapper of type 2 by position. Items that are not wrappers never
        // match, so a list without a posts block gets one appended at the end.
        val index = items.indexOfFirst { (it as? CommunitySearchWrapper)?.type == 2 }
        if (index < 0) {
            items.add(CommunitySearchWrapper(2, contents))
        } else {
            // The old posts wrapper is replaced, not merged, so the given list becomes the whole
            // posts block.
            items[index] = CommunitySearchWrapper(2, contents)
        }
        // A full refresh rebinds every block, which also rebuilds each nested posts adapter.
        notifyDataSetChanged()
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BlockViewHolder(getLayoutInflater(parent.context).inflate(R.layout.item_search_result_block, parent, false))
    }

    override fun bindItemView(holder: BaseViewHolder, position: Int) {
        // Items that are not wrappers bind nothing and keep whatever the recycled view last
        // showed.
        val wrapper = getItem(position) as? CommunitySearchWrapper ?: return
        (holder as? BlockViewHolder)?.bind(wrapper)
    }

    private inner class BlockViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.tv_block_title)
        private val moreView: TextView = itemView.findViewById(R.id.tv_block_more)
        private val usersView: LinearLayout = itemView.findViewById(R.id.ll_block_users)
        private val postsView: RecyclerView = itemView.findViewById(R.id.rv_block_posts)

        fun bind(wrapper: CommunitySearchWrapper) {
            val isUsers = wrapper.type == 1
            titleView.setText(if (isUsers) R.string.search_users else R.string.search_posts)
            moreView.isVisible = isUsers
            // The label is hidden for posts blocks, but its click handler is set on every bind.
            moreView.setOnClickListener { moreClickListener?.onMoreClick() }
            usersView.isVisible = isUsers
            postsView.isVisible = !isUsers
            // A recycled holder may still carry rows from an earlier users block, so they are
            // cleared on every bind.
            usersView.removeAllViews()
            // Data that is not a list binds no rows. Entries of other types are skipped, so the
            // index passed on counts only the kept users.
            if (isUsers) {
                (wrapper.data as? List<*>)?.filterIsInstance<CommunityUserInfo>()?.forEachIndexed { index, user ->
                    val row = getLayoutInflater(itemView.context).inflate(R.layout.item_community_search_user, usersView, false)
                    // This reuses the users page's holder, so a row here binds the same way.
                    CommunityUserAdapter.UserViewHolder(row).bind(user)
                    row.setOnClickListener { contentListener?.onUserAction(user.getUserId(), index, user) }
                    usersView.addView(row)
                }
            } else {
                val posts = (wrapper.data as? List<*>)?.filterIsInstance<CommunityRecommendBean>().orEmpty()
                // A new layout manager and a new feed adapter are created on each bind, which
                // drops the previous grid's state.
                postsView.layoutManager = GridLayoutManager(itemView.context, 2)
                postsView.isNestedScrollingEnabled = false
                postsView.adapter = CommunityFeedAdapter().also { feed ->
                    feed.setListener(contentListener)
                    // The index is looked up in the filtered posts. A missing post, or one whose
                    // data is not CommunityContent, sends nothing.
                    feed.onItemClickListener = { _, index ->
                        (posts.getOrNull(index)?.data as? CommunityContent)?.let { contentListener?.onContentAction(it) }
                    }
                    feed.setData(posts)
                }
            }
        }
    }
}
