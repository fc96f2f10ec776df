/*
 * Renders one comment reply row: bind fills the avatar and name from the reply's start user. It
 * then either shows a tip string in place of the content when status is 0, or shows the content
 * and relative time. The local setMentionText lambda sets a TextView's text, optionally prefixed
 * with a bold mention of toUserInfo built by buildMentionText. It also wires click and long-click
 * on that view to the callbacks given to the constructor.
 */
package quanodor

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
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

class CommentViewHolder2(
    view: View,
    private val onCommentClick: ((CommunityComment) -> Unit)?,
    private val onCommentLongClick: ((CommunityComment) -> Boolean)?,
    private val onUserClick: ((CommunityUserInfo?) -> Unit)?
) : BaseListAdapter.BaseViewHolder(view) {

    private val avatarView = itemView.findViewById<ImageView>(R.id.iv_user_head_image)
    private val nameView = itemView.findViewById<TextView>(R.id.tv_user_name)

    private val contentView = itemView.findViewById<TextView>(R.id.tv_comment_content)
    private val timeView = itemView.findViewById<TextView>(R.id.tv_comment_time)
    private val illegalTipView = itemView.findViewById<TextView>(R.id.tv_comment_illegal_tip)

    fun bind(reply: CommunityComment) {
        avatarView?.let {
            it.loadImageOrResource(reply.startUserInfo?.getAvatarUrl(),
                R.drawable.profile_photo_place_holder,
                R.drawable.profile_photo_place_holder, DiskCacheStrategy.ALL)
            it.setOnClickListener { onUserClick?.invoke(reply.startUserInfo) }
        }

        nameView?.let {
            it.text = reply.startUserInfo?.getUserName()
            it.setOnClickListener { onUserClick?.invoke(reply.startUserInfo) }
        }

        // Shared by the tip and content branches; forceIllegal skips the mention prefix, so the
        // tip shows as plain text even when toUserInfo is set.
        val setMentionText: (String, TextView, Boolean) -> Unit = { text, target, forceIllegal ->
            target.text = if (reply.toUserInfo != null && !forceIllegal) {
                buildMentionText(reply.toUserInfo?.getUserName() ?: "", text)
            } else text
            target.setOnClickListener {
                // A reply with a null or blank id gets no click callback; the long-click below
                // returns false in the same case, so the press is not consumed.
                if (reply.id.isNullOrBlank()) {
                    return@setOnClickListener
                }
                onCommentClick?.invoke(reply)
            }
            target.setOnLongClickListener {
                if (reply.id.isNullOrBlank()) {
                    return@setOnLongClickListener false
                }
                // With no long-click callback the elvis yields false, leaving the event
                // unconsumed.
                onCommentLongClick?.invoke(reply) ?: false
            }
        }

        if (reply.status == 0) {
            illegalTipView?.let {
                it.visibility = View.VISIBLE
                val illegalTip = it.resources.getString(R.string.illegal_comment_tip)
                setMentionText(illegalTip, it, true)
            }

            // Each branch sets all three views, because a recycled holder may still carry the
            // visibility set by the other branch.
            contentView?.isVisible = false
            timeView?.isVisible = false
        } else {
            illegalTipView?.isVisible = false

            contentView?.let {
                it.visibility = View.VISIBLE
                setMentionText(reply.content ?: "", it, false)
            }
            timeView?.let {
                it.visibility = View.VISIBLE
                it.text = formatRelativeTime(reply.replyTime)
            }
        }
    }

    /**
     * Builds "@nickname   text" with the mention in bold.
     */
    private fun buildMentionText(name: String, text: String): SpannableStringBuilder {
        val spanText = "@$name   $text"
        val builder = SpannableStringBuilder(spanText)
        // Bold runs from index 0 to name.length + 1 exclusive, which is the '@' plus the name: for
        // name "Ann" and text "hi" the string is "@Ann   hi" and the span covers "@Ann". An empty
        // name bolds only the '@'.
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            name.length + 1,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return builder
    }
}
