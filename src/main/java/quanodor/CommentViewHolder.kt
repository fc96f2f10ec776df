/*
 * Binds one comment row: the author's avatar and name, then either the comment text with its time
 * or, when the comment's status is 0, a tip string in place of both. Taps on the avatar or name
 * report the comment's start user. Taps and long taps on whichever text is shown report the
 * comment, but only when it has a non-blank id. Every view is looked up as nullable, so a layout
 * that lacks one of these ids skips that part of the bind.
 */
package quanodor

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityComment
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.lite.loadImageOrResource

class CommentViewHolder(
    itemView: View,
    private val commentClickListener: ((CommunityComment) -> Unit)?,
    private val commentLongClickListener: ((CommunityComment) -> Boolean)?,
    private val userClickListener: ((CommunityUserInfo?) -> Unit)?
) : BaseListAdapter.BaseViewHolder(itemView) {

    private val headImage: ImageView? = itemView.findViewById(R.id.iv_user_head_image)
    private val userName: TextView? = itemView.findViewById(R.id.tv_user_name)
    private val content: TextView? = itemView.findViewById(R.id.tv_comment_content)
    private val time: TextView? = itemView.findViewById(R.id.tv_comment_time)
    private val illegalTip: TextView? = itemView.findViewById(R.id.tv_comment_illegal_tip)

    fun bind( comment: CommunityComment) {
        headImage?.let { imageView ->
            imageView.loadImageOrResource(comment.startUserInfo?.getAvatarUrl(),
                R.drawable.profile_photo_place_holder,
                R.drawable.profile_photo_place_holder,
                DiskCacheStrategy.ALL)
            // Listeners are set again on every bind, so a recycled row never keeps the handler of
            // the comment it showed before.
            imageView.setOnClickListener {
                userClickListener?.invoke(comment.startUserInfo)
            }
        }
        userName?.let { tv ->
            tv.text = comment.startUserInfo?.getUserName()
            tv.setOnClickListener {
                userClickListener?.invoke(comment.startUserInfo)
            }
        }

        // This local class captures this bind's comment, so the same tap and long-tap setup can go
        // on whichever TextView is shown, the tip or the content.
        class ContentBinder{
            fun bindText( text: String,  textView: TextView){
                textView.text = text
                textView.setOnClickListener {
                    // A null or blank id makes the tap do nothing.
                    if (comment.id.isNullOrBlank()) {
                        return@setOnClickListener
                    }
                    commentClickListener?.invoke(comment)
                }
                textView.setOnLongClickListener {
                    // Returning false leaves the long press unconsumed; a missing listener also
                    // gives false.
                    if (comment.id.isNullOrBlank()) {
                        return@setOnLongClickListener false
                    }
                    commentLongClickListener?.invoke(comment) ?: false
                }
            }
        }

        // Status 0 shows the tip with the comment's handlers and hides the content and time. Any
        // other status hides the tip and shows the content, as an empty string if null, along with
        // a relative time.
        ContentBinder().let { binder ->
            if (comment.status == 0) {
                illegalTip?.let { illegalTip ->
                    illegalTip.isVisible = true
                    val commentTip = illegalTip.resources.getString(R.string.illegal_comment_tip)
                    binder.bindText(commentTip, illegalTip)
                }
                content?.isVisible = false
                time?.isVisible = false
            } else {
                illegalTip?.isVisible = false
                content?.let { tv ->
                    tv.isVisible = true
                    binder.bindText(comment.content?:"", tv)
                }
                time?.let { tv ->
                    tv.isVisible = true
                    tv.text = formatRelativeTime(comment.commentTime)
                }
            }
        }

    }
}
