/*
 * Shows comment replies in a load-more list, with each row a CommentViewHolder2 built from one
 * layout and bound to one CommunityComment. The three callbacks reach rows only when each holder
 * is created, so setters called after rows exist do not change those rows.
 */
package quanodor

import android.view.ViewGroup
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityComment
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import com.fennomex.camera.base.LoadMoreAdapter

class CommunityReplyAdapter : LoadMoreAdapter<CommunityComment>() {

    private var onCommentClick: ((CommunityComment) -> Unit)? = null
    private var onCommentLongClick: ((CommunityComment) -> Boolean)? = null
    private var onUserClick: ((CommunityUserInfo?) -> Unit)? = null

    fun setOnCommentClick(onCommentClick: ((CommunityComment) -> Unit)?) {
        this.onCommentClick = onCommentClick
    }

    fun setOnCommentLongClick(onCommentLongClick: ((CommunityComment) -> Boolean)?) {
        this.onCommentLongClick = onCommentLongClick
    }

    fun setOnUserClick(onUserClick: ((CommunityUserInfo?) -> Unit)?) {
        this.onUserClick = onUserClick
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        // Null items and holders of any other type are left unbound.
        getItem(position)?.let {
            (viewHolder as? CommentViewHolder2)?.bind(it)
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val context = parent.context
        val layoutInflater = getLayoutInflater(context)
        val view = layoutInflater.inflate(R.layout.item_reply_list, parent, false)
        // Every view type shares this single layout and holder type.
        return CommentViewHolder2(view, onCommentClick, onCommentLongClick, onUserClick)
    }

}
