/*
 * Drives a paged list whose position 0 is a content-detail header of type 1052676, followed by
 * comment, reply and view-all-replies rows. Each CommunityCommentListBean carries its own view
 * type. updateDetail installs the header. setRecommendList and updateUserInfo change it, and
 * updateComments rebuilds the rest of the list around whatever sits at position 0. Header changes
 * reach the screen in one of two ways: a payload-1 rebind of only the recommend list, or a direct
 * call on the attached header holder.
 */
package quanodor

import android.view.ViewGroup
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityCommentListBean
import com.belsaren.quanodor.free.community.bean.CommunityComment
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import androidx.recyclerview.widget.RecyclerView
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import com.fennomex.camera.base.LoadMoreAdapter

class CommunityCommentAdapter : LoadMoreAdapter<CommunityCommentListBean>() {

    /**
     * These listeners are read in createItemView and passed to holder constructors, so changing
     * one later only reaches holders created afterwards.
     */
    var detailListener: CommunityDetailViewHolder.DetailActionListener? = null
    var commentClickListener: ((CommunityComment) -> Unit)? = null
    var commentLongClickListener: ((CommunityComment) -> Boolean)? = null
    var userClickListener: ((CommunityUserInfo?) -> Unit)? = null
    var replyCountClickListener: ((String) -> Unit)? = null

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) as CommunityCommentListBean?
        return item?.type ?: super.getItemViewType(position)
    }

    /**
     * Replaces an existing header in place with a single-item change. Otherwise it inserts the
     * header at 0 and refreshes everything, since every position shifts by one.
     */
    fun updateDetail( detail: CommunityContent) {
        val bean = getItem(0) as CommunityCommentListBean?
        // 1052676 is the content detail header type
        if (bean != null && bean.type == 1052676) {
            items[0] = CommunityCommentListBean(data = detail, type = 1052676)
            notifyItemChanged(0)
        } else {
            items.add(0, CommunityCommentListBean(data = detail, type = 1052676))
            notifyDataSetChanged()
        }
    }

    /**
     * This only changes the existing header's content and sends payload 1. It does nothing when no
     * header is at 0, so it has to follow updateDetail.
     */
    fun setRecommendList( recommendList: List<CommunityContent>) {
        val bean = getItem(0) as CommunityCommentListBean?
        if (bean != null && bean.type == 1052676 && bean.data is CommunityContent) {
            (bean.data as? CommunityContent)?.recommendContentList = recommendList
            // payload 1 refreshes only the recommend list of the header
            notifyItemChanged(0, 1)
        }
    }

    /**
     * The code takes layout child 0, the first attached view. That is the header only while the
     * header is laid out; otherwise the safe cast gives null and the call is skipped.
     */
    fun setHeaderMediaResume(isResume: Boolean) {
        val rv = recyclerView ?: return
        val headHolder = rv.layoutManager?.getChildAt(0)?.let { itemView ->
            rv.getChildViewHolder(itemView)
        } as? CommunityDetailViewHolder
        headHolder?.setMediaResume(isResume)
    }

    /**
     * Stores the user in the header data so later binds show it, then rebinds the attached header
     * holder directly without any notify.
     */
    fun updateUserInfo(userInfo: CommunityUserInfo) {
        val bean = getItem(0) as CommunityCommentListBean?
        if (bean != null && bean.type == 1052676) {
            (bean.data as? CommunityContent)?.publishUser = userInfo
            val rv = recyclerView ?: return
            val headHolder = rv.layoutManager?.getChildAt(0)?.let { itemView ->
                rv.getChildViewHolder(itemView)
            } as? CommunityDetailViewHolder
            headHolder?.bindUserInfo(userInfo)
        }

    }

    /**
     * The list is rebuilt as the old item at 0 plus commentList, so commentList must hold every
     * comment, not just a new page. Nothing happens while position 0 is empty, so comments given
     * before a header exists are dropped.
     */
    fun updateComments( commentList: List<CommunityCommentListBean>, isMore: Boolean) {
        val detailBean = getItem(0) as CommunityCommentListBean?
        detailBean?.let {
            // startPosition is read before clearing. For example, an itemCount of 21 before and 51
            // items after reports 31 rows inserted from position 20.
            val startPosition = if (isMore) itemCount - 1 else  1
            items.clear()
            items.add(it)
            items.addAll(commentList)
            if (isMore) {
                notifyItemRangeInserted(startPosition, items.size - startPosition)
            } else {
                notifyDataSetChanged()
            }

        }

    }

    /**
     * Known row types map to their own layouts. Every other type, including 1052676, builds the
     * detail header holder with detailListener.
     */
    override fun createItemView( parent: ViewGroup,  viewType: Int): BaseViewHolder {
        return when (viewType) {
            // comment
            1052673 -> {
                val itemView = getLayoutInflater(parent.context).inflate(
                    R.layout.item_comment_list_comment,
                    parent,
                    false
                )
                CommentViewHolder(itemView, commentClickListener, commentLongClickListener, userClickListener)
            }

            // reply
            1052674 -> {
                val itemView = getLayoutInflater(parent.context).inflate(
                    R.layout.item_comment_list_reply,
                    parent,
                    false
                )
                CommentViewHolder2(itemView, commentClickListener, commentLongClickListener, userClickListener)

            }

            // view all replies
            1052675 -> {
                val itemView = getLayoutInflater(parent.context).inflate(
                    R.layout.item_comment_list_reply_count,
                    parent,
                    false
                )
                ViewAllReplyViewHolder(itemView, replyCountClickListener)
            }

            else -> {
                val itemView = getLayoutInflater(parent.context).inflate(
                    R.layout.item_community_detail,
                    parent,
                    false
                )
                CommunityDetailViewHolder(itemView, detailListener)
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the last payload is checked. Payload 1 from setRecommendList rebinds just the
        // header's similar list, with an empty list when none is set; anything else goes through
        // the full bind.
        if (payloads.lastOrNull() == 1 && holder is CommunityDetailViewHolder) {
            val item = getItem(position) as CommunityCommentListBean?
            (item?.data as? CommunityContent)?.let {
                holder.bindSimilarList(it.recommendContentList
                    ?: emptyList())
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }

    }

    /**
     * The casts assume each bean's data matches its holder: a CommunityComment for comment and
     * reply rows, a Pair of String? and Int for the view-all row, and a CommunityContent for the
     * header.
     */
    override fun bindItemView( viewHolder: BaseViewHolder, position: Int) {
        val item = getItem(position) as CommunityCommentListBean?
        item?.let {
            when (viewHolder) {
                is CommentViewHolder -> {
                    viewHolder.bind(item.data as CommunityComment)
                }

                is CommentViewHolder2 -> {
                    viewHolder.bind(item.data as CommunityComment)
                }

                is ViewAllReplyViewHolder -> {
                    viewHolder.bind(item.data as Pair<String?, Int>)
                }

                is CommunityDetailViewHolder -> {
                    viewHolder.bindContent(item.data as CommunityContent)
                }
            }
        }

    }
}
