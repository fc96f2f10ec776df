/*
 * Binds one row of the message-center list to a BaseMessage by choosing a branch for its subtype
 * that fills the avatar, timestamp, unread dot, verification badge, optional right thumbnail and
 * body text. The owning MessageAdapter is held weakly and supplies the click callbacks each branch
 * wires up. Every branch except the upgrade one runs the same steps on a tap: hide the red dot,
 * call an adapter listener with the message's id and its read state from before the tap, set
 * isRead on the message object, then log a statistics event. Body text is either plain or a
 * SpannableString with one or two names in bold when they occur in it.
 */
package quanodor

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belsaren.quanodor.free.square.bean.AccountMessage
import com.belsaren.quanodor.free.square.bean.AwardsMessage
import com.belsaren.quanodor.free.square.bean.BaseMessage
import com.belsaren.quanodor.free.square.bean.FollowMessage
import com.belsaren.quanodor.free.square.bean.LikeMaterialMessage
import com.belsaren.quanodor.free.square.bean.LikePostMessage
import com.belsaren.quanodor.free.square.bean.MaterialPassedMessage
import com.belsaren.quanodor.free.square.bean.PostPassedMessage
import com.belsaren.quanodor.free.square.bean.RankMessage
import com.belsaren.quanodor.free.square.bean.UpgradeMessage
import com.belsaren.quanodor.free.square.bean.VipPassedMessage
import com.belsaren.quanodor.free.square.bean.VipRejectMessage
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.lite.GlideImageLoader
import com.fennomex.camera.lite.square.R
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.MarketUtils
import java.lang.ref.WeakReference

/**
 * View holder for one message row. It is built only inside its module (internal constructor) and
 * is rebound through bind whenever its row shows a different message.
 */
class SquareMessageViewHolder internal constructor(parent: MessageAdapter, itemView: View) : BaseListAdapter.BaseViewHolder(itemView) {
    /**
     * Held weakly so a row does not keep its adapter alive. Every callback goes through get()?.,
     * so once the adapter is collected a tap still hides the dot, marks the message read and logs
     * the event, but no listener runs.
     */
    private val parentRef = WeakReference(parent)

    /**
     * Entry point for each bind and rebind. The three resets below must run before the branch so
     * that state left by the message this recycled row showed before does not carry over to the
     * new one.
     */
    fun bind(message: BaseMessage) {
        // setOnClickListener makes a view clickable again, so only the views a branch wires below
        // react to taps. For example, a row reused from a LikePostMessage for a RankMessage keeps
        // its old avatar listener attached, but the avatar stays non-clickable.
        itemView.isClickable = false
        itemView.findViewById<ImageView>(R.id.header_img).isClickable = false
        itemView.findViewById<ImageView>(R.id.right_icon).isClickable = false
        // Cancels any pending Glide request on the avatar. Without it, a slow load started for an
        // earlier message could finish after a branch below has set a local senderIcon drawable
        // and overwrite it.
        Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.header_img))

        // There is no else branch. A BaseMessage of any other subtype leaves the row's text,
        // images and listeners as the previous bind left them, with only the resets above applied.
        when (message) {
            is LikePostMessage -> {
                bindLikePost(message)
            }
            is LikeMaterialMessage -> {
                bindLikeMaterial(message)
            }
            is FollowMessage -> {
                bindFollow(message)
            }
            is AwardsMessage -> {
                bindAwards(message)
            }
            is PostPassedMessage -> {
                bindPostPassed(message)
            }
            is MaterialPassedMessage -> {
                bindMaterialPassed(message)
            }
            is RankMessage -> {
                bindRank(message)
            }
            is VipPassedMessage -> {
                bindVipPassed(message)
            }
            is VipRejectMessage -> {
                bindVipReject(message)
            }
            is AccountMessage -> {
                bindAccount(message)
            }
            is UpgradeMessage -> {
                bindUpgrade(message)
            }
        }
    }

    /**
     * Row for a like on a post. The avatar and thumbnail come from URLs, a tap on the row goes to
     * avatarClickListener with artifactId, and a tap on the avatar goes to tagClickListener with
     * supaNo.
     */
    private fun bindLikePost(message: LikePostMessage) {
        itemView.findViewById<ImageView>(R.id.img_cert_vip).visibility = if (message.isCert) View.VISIBLE else View.GONE
        // The dot follows the message's own isRead flag, which the click handlers below set. A
        // rebound row therefore stays in step with earlier taps as long as the same message object
        // is passed back in.
        itemView.findViewById<View>(R.id.red_point).visibility = if (message.isRead) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_timestamp).text = message.timestamp
        itemView.findViewById<ImageView>(R.id.right_icon).visibility = View.VISIBLE
        itemView.setOnClickListener {
            itemView.findViewById<View>(R.id.red_point).visibility = View.GONE
            // isRead is read here before the next line sets it to true. On the first tap the
            // listener receives false, and on any later tap it receives true; swapping these two
            // lines would make every call report true.
            parentRef.get()?.avatarClickListener?.invoke(message.artifactId, message.messageId, message.isRead)
            message.isRead = true
            reportStatistics(message.messageId.toString(), message.sourceId.toString())
        }
        itemView.findViewById<ImageView>(R.id.header_img).setOnClickListener {
            itemView.findViewById<View>(R.id.red_point).visibility = View.GONE
            parentRef.get()?.tagClickListener?.invoke(message.supaNo, message.messageId, message.isRead)
            message.isRead = true
            reportStatistics(message.messageId.toString(), message.sourceId.toString())
        }

        // The avatar URL goes through GlideImageLoader.toWebpUrl before loading. Unlike the
        // thumbnail load below, only a placeholder drawable is given here and no error drawable.
        Glide.with(itemView.context).load(GlideImageLoader.toWebpUrl(message.userIcon))
                .placeholder(R.drawable.profile_photo_place_holder)
                .into(itemView.findViewById<ImageView>(R.id.header_img))

        // right_icon was made visible above, so for this type the right slot always holds the
        // thumbnail, or the app placeholder when the load fails.
        Glide.with(itemView.context).load(GlideImageLoader.toWebpUrl(message.thumbUrl))
                .placeholder(R.drawable.a_logo_app_placeholder_icon)
                .error(R.drawable.a_logo_app_placeholder_icon)
                .into(itemView.findViewById(R.id.right_icon) as ImageView)

        // Bold is applied only when the name is non-empty and found in the text. A null or empty
        // name, or one absent from the content, falls through to plain text.
        if (!message.userName.isNullOrEmpty() && StringUtils2.contains(message.messageContent, message.userName)) {
            val content = SpannableString(message.messageContent)
            // Only the first occurrence is bolded, and the span ends at start plus length. For
            // example, content "Ann liked your post" with userName "Ann" gives index 0 and a bold
            // range of [0, 3).
            val targetIndex = StringUtils2.indexOf(content, message.userName)
            content.setSpan(StyleSpan(Typeface.BOLD), targetIndex, targetIndex + message.userName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            itemView.findViewById<TextView>(R.id.tv_content).text = content
        } else {
            itemView.findViewById<TextView>(R.id.tv_content).text = message.messageContent
        }
    }

    /**
     * Same layout and flow as bindLikePost, except that a tap on the row goes to itemClickListener
     * with materialId instead of artifactId.
     */
    private fun bindLikeMaterial(message: LikeMaterialMessage) {
        itemView.findViewById<ImageView>(R.id.img_cert_vip).visibility = if (message.isCert) View.VISIBLE else View.GONE
        itemView.findViewById<View>(R.id.red_point).visibility = if (message.isRead) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_timestamp).text = message.timestamp
        itemView.findViewById<ImageView>(R.id.right_icon).visibility = View.VISIBLE
        itemView.setOnClickListener {
            itemView.findViewById<View>(R.id.red_point).visibility = View.GONE
            parentRef.get()?.itemClickListener?.invoke(message.materialId, message.messageId, message.isRead)
            message.isRead = true
            reportStatistics(message.messageId.toString(), message.sourceId.toString())
        }
        itemView.findViewById<ImageView>(R.id.header_img).setOnClickListener {
            itemView.findViewById<View>(R.id.red_point).visibility = View.GONE
            parentRef.get()?.tagClickListener?.invoke(message.supaNo, message.messageId, message.isRead)
            message.isRead = true
            reportStatistics(message.messageId.toString(), message.sourceId.toString())
        }
        Glide.with(itemView.context).load(GlideImageLoader.toWebpUrl(message.userIcon))
                .placeholder(R.drawable.profile_photo_place_holder)
                .into(itemView.findViewById<ImageView>(R.id.header_img))
        Glide.with(itemView.context).load(GlideImageLoader.toWebpUrl(message.thumbUrl))
                .placeholder(R.drawable.a_logo_app_placeholder_icon)
                .error(R.drawable.a_logo_app_placeholder_icon)
                .into(itemView.findViewById(R.id.right_icon) as ImageView)
        if (!message.userName.isNullOrEmpty() && StringUtils2.contains(message.messageContent, message.userName)) {
            val content = SpannableString(message.messageContent)
            val targetIndex = StringUtils2.indexOf(content, message.userName)
            content.setSpan(StyleSpan(Typeface.BOLD), targetIndex, targetIndex + message.userName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            itemView.findViewById<TextView>(R.id.tv_content).text = content
        } else {
            itemView.findViewById<TextView>(R.id.tv_content).text = message.messageContent
        }
    }

    /**
     * Follow notices have no thumbnail, so right_icon is hidden. Both the avatar and the whole row
     * call tagClickListener with supaNo, and each tap marks the message read and logs once.
     */
    private fun bindFollow(message: FollowMessage) {
        itemView.findViewById<ImageView>(R.id.img_cert_vip).visibility = if (message.isCert) View.VISIBLE else View.GONE
        itemView.findViewById<View>(R.id.red_point).visibility = if (message.isRead) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_timestamp).text = message.timestamp
        itemView.findViewById<ImageView>(R.id.right_icon).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.header_img).setOnClickListener {
            itemView.findViewById<View>(R.id.red_point).visibility = View.GONE
            parentRef.get()?.tagClickListener?.invoke(message.supaNo, message.messageId, message.isRead)
            message.isRead = true
            reportStatistics(message.messageId.toString(), message.sourceId.toString())
        }
        itemView.setOnClickListener {
            itemView.findViewById<View>(R.id.red_point).visibility = View.GONE
            parentRef.get()?.tagClickListener?.invoke(message.supaNo, message.messageId, message.isRead)
            message.isRead = true
            reportStatistics(message.messageId.toString(), message.sourceId.toString())
        }
        Glide.with(itemView.context).load(GlideImageLoader.toWebpUrl(message.userIcon))
                .placeholder(R.drawable.profile_photo_place_holder)
                .into(itemView.findViewById<ImageView>(R.id.header_img))
        if (!message.userName.isNullOrEmpty() && StringUtils2.contains(message.messageContent, message.userName)) {
            val content = SpannableString(message.messageContent)
            val targetIndex = StringUtils2.indexOf(content, message.userName)
            content.setSpan(StyleSpan(Typeface.BOLD), targetIndex, targetIndex + message.userName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            itemView.findViewById<TextView>(R.id.tv_content).text = content
        } else {
            itemView.findViewById<TextView>(R.id.tv_content).text = message.messageContent
        }
    }

    /**
     * Award notices use a local drawable for the avatar and show no badge and no thumbnail. A tap
     * on the row passes activityId to followClickListener.
     */
    private fun bindAwards(message: AwardsMessage) {
        itemView.findViewById<View>(R.id.red_point).visibility = if (message.isRead) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_timestamp).text = message.timestamp
        itemView.findViewById<ImageView>(R.id.img_cert_vip).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.right_icon).visibility = View.GONE
        itemView.setOnClickListener {
            itemView.findViewById<View>(R.id.red_point).visibility = View.GONE
            parentRef.get()?.followClickListener?.invoke(message.activityId, message.messageId, message.isRead)
            message.isRead = true
            reportStatistics(message.messageId.toString(), message.sourceId.toString())
        }
        // senderIcon is used here as a drawable resource id, so no Glide load is involved. The
        // clear in bind keeps an older URL load from replacing it.
        itemView.findViewById<ImageView>(R.id.header_img)
                .setImageResource(message.senderIcon)
        // isPrize tests activityName and isActivity tests prizeName. Each flag guards the span for
        // the same name it tested, so the two blocks below run independently of each other.
        val isPrize = message.activityName.isNotEmpty() && StringUtils2.contains(message.messageContent, message.activityName)
        val isActivity = message.prizeName.isNotEmpty() && StringUtils2.contains(message.messageContent, message.prizeName)
        // The SpannableString is built even when neither name matches, and the text is then shown
        // with no spans. Example: content "You won Gold in Summer Cup" with both names found gets
        // two bold ranges, one per name, each at that name's first occurrence.
        val content = SpannableString(message.messageContent)
        if (isPrize) {
            val targetPrize = StringUtils2.indexOf(content, message.activityName)
            content.setSpan(StyleSpan(Typeface.BOLD), targetPrize, targetPrize + message.activityName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        if (isActivity) {
            val targetActivity = StringUtils2.indexOf(content, message.prizeName)
            content.setSpan(StyleSpan(Typeface.BOLD), targetActivity, targetActivity + message.prizeName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        itemView.findViewById<TextView>(R.id.tv_content).text = content
    }

    /**
     * Notice that a post passed review. It has a local avatar, a remote thumbnail and plain text,
     * and a tap goes to avatarClickListener with artifactId, as in bindLikePost.
     */
    private fun bindPostPassed(message: PostPassedMessage) {
        itemView.findViewById<View>(R.id.red_point).visibility = if (message.isRead) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_timestamp).text = message.timestamp
        itemView.findViewById<ImageView>(R.id.img_cert_vip).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.right_icon).visibility = View.VISIBLE
        itemView.setOnClickListener {
            itemView.findViewById<View>(R.id.red_point).visibility = View.GONE
            parentRef.get()?.avatarClickListener?.invoke(message.artifactId, message.messageId, message.isRead)
            message.isRead = true
            reportStatistics(message.messageId.toString(), message.sourceId.toString())
        }
        itemView.findViewById<ImageView>(R.id.header_img).setImageResource(message.senderIcon)
        Glide.with(itemView.context).load(GlideImageLoader.toWebpUrl(message.thumbUrl))
                .placeholder(R.drawable.a_logo_app_placeholder_icon)
                .error(R.drawable.a_logo_app_placeholder_icon)
                .into(itemView.findViewById(R.id.right_icon) as ImageView)
        itemView.findViewById<TextView>(R.id.tv_content).text = message.messageContent
    }

    /**
     * Same as bindPostPassed but for material: a tap goes to itemClickListener with materialId.
     */
    private fun bindMaterialPassed(message: MaterialPassedMessage) {
        itemView.findViewById<View>(R.id.red_point).visibility = if (message.isRead) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_timestamp).text = message.timestamp
        itemView.findViewById<ImageView>(R.id.img_cert_vip).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.right_icon).visibility = View.VISIBLE
        itemView.setOnClickListener {
            itemView.findViewById<View>(R.id.red_point).visibility = View.GONE
            parentRef.get()?.itemClickListener?.invoke(message.materialId, message.messageId, message.isRead)
            message.isRead = true
            reportStatistics(message.messageId.toString(), message.sourceId.toString())
        }
        itemView.findViewById<ImageView>(R.id.header_img).setImageResource(message.senderIcon)
        Glide.with(itemView.context).load(GlideImageLoader.toWebpUrl(message.thumbUrl))
                .placeholder(R.drawable.a_logo_app_placeholder_icon)
                .error(R.drawable.a_logo_app_placeholder_icon)
                .into(itemView.findViewById(R.id.right_icon) as ImageView)
        itemView.findViewById<TextView>(R.id.tv_content).text = message.messageContent
    }

    /**
     * Rank notice with no thumbnail. A tap calls followListener with only the message id and the
     * read state from before the tap, with no target id.
     */
    private fun bindRank(message: RankMessage) {
        itemView.findViewById<View>(R.id.red_point).visibility = if (message.isRead) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_timestamp).text = message.timestamp
        itemView.findViewById<ImageView>(R.id.img_cert_vip).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.right_icon).visibility = View.GONE
        itemView.setOnClickListener {
            itemView.findViewById<View>(R.id.red_point).visibility = View.GONE
            parentRef.get()?.followListener?.invoke(message.messageId, message.isRead)
            message.isRead = true
            reportStatistics(message.messageId.toString(), message.sourceId.toString())

        }
        itemView.findViewById<ImageView>(R.id.header_img).setImageResource(message.senderIcon)
        itemView.findViewById<TextView>(R.id.tv_content).text = message.messageContent
    }

    /**
     * VIP approval notice. A tap calls likeListener with the message id and the read state from
     * before the tap.
     */
    private fun bindVipPassed(message: VipPassedMessage) {
        itemView.findViewById<View>(R.id.red_point).visibility = if (message.isRead) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_timestamp).text = message.timestamp
        itemView.findViewById<ImageView>(R.id.img_cert_vip).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.right_icon).visibility = View.GONE
        itemView.setOnClickListener {
            itemView.findViewById<View>(R.id.red_point).visibility = View.GONE
            parentRef.get()?.likeListener?.invoke(message.messageId, message.isRead)
            message.isRead = true
            reportStatistics(message.messageId.toString(), message.sourceId.toString())
        }
        itemView.findViewById<ImageView>(R.id.header_img).setImageResource(message.senderIcon)
        itemView.findViewById<TextView>(R.id.tv_content).text = message.messageContent
    }

    /**
     * VIP rejection notice. A tap calls deleteListener, and the remark is bolded at its first
     * occurrence when it is found in the content.
     */
    private fun bindVipReject(message: VipRejectMessage) {
        itemView.findViewById<View>(R.id.red_point).visibility = if (message.isRead) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_timestamp).text = message.timestamp
        itemView.findViewById<ImageView>(R.id.img_cert_vip).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.right_icon).visibility = View.GONE
        itemView.setOnClickListener {
            itemView.findViewById<View>(R.id.red_point).visibility = View.GONE
            parentRef.get()?.deleteListener?.invoke(message.messageId, message.isRead)
            message.isRead = true
            reportStatistics(message.messageId.toString(), message.sourceId.toString())

        }
        itemView.findViewById<ImageView>(R.id.header_img).setImageResource(message.senderIcon)
        // The check is negated. The plain branch runs when remark is empty or not in the content;
        // otherwise the else branch bolds it the same way as the user names above.
        if (!(message.remark.isNotEmpty() && StringUtils2.contains(message.messageContent, message.remark))) {
            itemView.findViewById<TextView>(R.id.tv_content).text = message.messageContent
        } else {
            val content = SpannableString(message.messageContent)
            val titleIndex = StringUtils2.indexOf(content, message.remark)
            content.setSpan(StyleSpan(Typeface.BOLD), titleIndex, titleIndex + message.remark.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            itemView.findViewById<TextView>(R.id.tv_content).text = content
        }
    }

    /**
     * Account notice. The text is set before the listener here, which changes nothing, since the
     * listener only runs on a later tap; a tap calls reportListener.
     */
    private fun bindAccount(message: AccountMessage) {
        itemView.findViewById<View>(R.id.red_point).visibility = if (message.isRead) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_timestamp).text = message.timestamp
        itemView.findViewById<ImageView>(R.id.img_cert_vip).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.right_icon).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.header_img).setImageResource(message.senderIcon)
        itemView.findViewById<TextView>(R.id.tv_content).text = message.messageContent
        itemView.setOnClickListener {
            itemView.findViewById<View>(R.id.red_point).visibility = View.GONE
            parentRef.get()?.reportListener?.invoke(message.messageId, message.isRead)
            message.isRead = true
            reportStatistics(message.messageId.toString(), message.sourceId.toString())
        }
    }

    /**
     * Upgrade notice. It is the only branch whose tap neither hides the red dot nor sets isRead,
     * so the dot stays until the message is marked read by other code and bound again.
     */
    private fun bindUpgrade(message: UpgradeMessage) {
        itemView.findViewById<View>(R.id.red_point).visibility = if (message.isRead) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_timestamp).text = message.timestamp
        itemView.findViewById<ImageView>(R.id.img_cert_vip).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.right_icon).visibility = View.GONE
        itemView.setOnClickListener {
            // Passes a fixed package name and the row's context to MarketUtils.openGooglePlay. No
            // adapter listener is involved.
            MarketUtils.openGooglePlay(itemView.context, "com.ptu.photoeditor")
            reportStatistics(message.messageId.toString(), message.sourceId.toString())
        }
        itemView.findViewById<ImageView>(R.id.header_img).setImageResource(message.senderIcon)
        itemView.findViewById<TextView>(R.id.tv_content).setText(message.messageContent)
    }

    // Logs a click on a message-center entry; the remaining event fields keep their defaults.
    private fun reportStatistics(messageId: String, sourceId: String) {
        // The category and type labels are fixed, so events from different rows differ only in
        // sourceId and messageId, both turned into strings with toString() at each call site.
        StatisticsEvents.trackCategorizedResult("message_center", null, sourceId, "message", null, messageId)
    }
}
