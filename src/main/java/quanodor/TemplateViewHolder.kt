/*
 * Binds one template thumbnail inside a category row. It shows a hot or new badge from iconStatus,
 * chooses which paid or unlock badge to show for priced templates, loads the thumbnail, and stores
 * the row and item positions as view tags. The click listener is set once in the constructor and
 * reads those tags back, so a reused holder reports the positions from its latest bind.
 */
package quanodor

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import com.ptu.photoeditor.R
import com.belsaren.quanodor.free.resource.database.isResourceLocked
import com.fennomex.camera.account.hasRight
import com.fennomex.camera.base.BaseListAdapter

class TemplateViewHolder(
    view: View,
    templateClickListener: ((parentIndex: Int, childIndex: Int) -> Unit),
    private val tplWidth: Int, private val tplHeight: Int
) : BaseListAdapter.BaseViewHolder(view) {

    private val thumbView = itemView.findViewById<ImageView>(R.id.iv_template_thumb)
    private val templateTipView = itemView.findViewById<ImageView>(R.id.iv_template_tip)
    private val needPayView = itemView.findViewById<ImageView>(R.id.iv_need_buy_tip)
    private val insTipView = itemView.findViewById<ImageView>(R.id.iv_ins_tip)

    init {
        thumbView.setOnClickListener {
            // Positions are read from tags written by bind, not captured at construction, because
            // the holder is rebound to different items.
            val parentIndex = it.getTag(R.id.tag_template_parent_position) as Int
            val childIndex = it.getTag(R.id.tag_template_child_position) as Int
            templateClickListener.invoke(parentIndex, childIndex)
        }
    }

    fun bind(template: StickerInfo, parentPosition: Int, childPosition: Int) {
        when (template.iconStatus) {
            1 -> {
                templateTipView.visibility = VISIBLE
                templateTipView.setImageResource(R.drawable.icon_hot_red)
            }
            2 -> {
                templateTipView.visibility = VISIBLE
                templateTipView.setImageResource(R.drawable.icon_new_green)
            }
            0 -> {
                templateTipView.visibility = View.GONE
            }
        }
        // Both badges are hidden first so that a reused holder drops the badges of its previous
        // template. Templates priced 0 or less keep both hidden.
        needPayView.visibility = View.GONE
        insTipView.visibility = View.GONE
        if (template.price > 0) {
            // Templates with the INS unlock type show the INS watermark badge until they are
            // unlocked.
            if (template.payType == UnlockType.INS) {
                if (!template.isUnlocked) {
                    insTipView.visibility = VISIBLE
                    insTipView.setImageResource(R.drawable.watermark_social_ins_1)
                } else {
                    insTipView.visibility = GONE
                }
            } else {
                // For other paid templates, ad-free users and users for whom hasRight is true see
                // the VIP badge. Otherwise a try badge appears while both SaveFlags flags are
                // unset. If either flag is set, a video badge shows unless isResourceLocked
                // reports the template as locked.
                if (AdFreeChecker.isAdFree()) {
                    needPayView.visibility = VISIBLE
                    needPayView.setImageResource(R.drawable.icon_vip)
                    insTipView.visibility = GONE
                } else {
                    if (hasRight()) {
                        needPayView.visibility = VISIBLE
                        needPayView.setImageResource(R.drawable.icon_vip)
                        insTipView.visibility = GONE
                    } else {
                        if (!SaveFlags.saveFlag && !SaveFlags.selectTemplateFlag) {
                            needPayView.visibility = VISIBLE
                            needPayView.setImageResource(R.drawable.icon_try)
                            insTipView.visibility = GONE
                        } else {
                            if (isResourceLocked(template.id)) {
                                insTipView.visibility = GONE
                            } else {
                                insTipView.visibility = VISIBLE
                                insTipView.setImageResource(R.drawable.icon_video_template_white)
                            }
                        }
                    }
                }
            }
        }
        thumbView.visibility = VISIBLE
        // For remote URLs, loadThumb asks for the thumbnail at 1.5 times this width and height,
        // its default coefficient.
        loadThumb(thumbView, tplWidth, tplHeight, template.thumbnailUrl)
        thumbView.setTag(R.id.tag_template_parent_position, parentPosition)
        thumbView.setTag(R.id.tag_template_child_position, childPosition)
    }
}
