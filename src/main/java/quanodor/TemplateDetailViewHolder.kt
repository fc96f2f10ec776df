/*
 * Binds one template card. It sets a lock or purchase badge from price, pay type and account
 * state, a hot or new marker from iconStatus, and the title, and then loads the thumbnail. Holders
 * are reused, so every badge is reset or set again on each bind. Thumbnail loading is skipped when
 * the host activity is finishing or destroyed.
 */
package quanodor

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ptu.photoeditor.R
import com.belsaren.quanodor.free.resource.database.isResourceLocked
import com.fennomex.camera.account.hasRight
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.lite.GlideImageLoader

class TemplateDetailViewHolder(view: View, private val imageWidth: Int, private val imageHeight: Int) : BaseListAdapter.BaseViewHolder(view) {
    private val thumbView: ImageView = itemView.findViewById(R.id.iv_template_thumb)
    private val nameText: TextView = itemView.findViewById(R.id.tv_template_name)
    private val newTip: ImageView = itemView.findViewById(R.id.iv_new)
    private val insTip: ImageView = itemView.findViewById(R.id.iv_ins_tip)
    private val needBuyTip: ImageView = itemView.findViewById(com.camera.menu.R.id.iv_need_buy_tip)

    fun bindTemplate(template: StickerInfo) {
        // Both badges are reset first because a reused holder may still show the previous
        // template's badges. Templates with price 0 or less keep both hidden.
        needBuyTip.visibility = View.GONE
        insTip.visibility = View.GONE

        // check price
        if (template.price > 0) {
            // INS-paid templates show only the ins badge, and only while they are still locked.
            if (template.payType == UnlockType.INS) {
                if (!template.isUnlocked) {
                    insTip.visibility = View.VISIBLE
                    insTip.setImageResource(R.drawable.watermark_social_ins_1)
                } else {
                    insTip.visibility = View.GONE
                }
            } else {
                // For other pay types the order of checks matters. Ad-free or an account right
                // shows the vip badge. Otherwise either save flag shows the video badge, but only
                // for resources that are not locked. Otherwise the try badge is shown.
                if (AdFreeChecker.isAdFree()) {
                    needBuyTip.visibility = View.VISIBLE
                    needBuyTip.setImageResource(com.ellevan.edit.R.drawable.icon_vip)
                    insTip.visibility = View.GONE
                } else if (hasRight()) {
                    needBuyTip.visibility = View.VISIBLE
                    needBuyTip.setImageResource(com.ellevan.edit.R.drawable.icon_vip)
                    insTip.visibility = View.GONE
                } else if(SaveFlags.saveFlag || SaveFlags.selectTemplateFlag) {
                    if (!isResourceLocked(template.id)) {
                        insTip.visibility = View.VISIBLE
                        insTip.setImageResource(R.drawable.icon_video_template_white)
                    } else {
                        insTip.visibility = View.GONE
                    }
                } else {
                    needBuyTip.visibility = View.VISIBLE
                    needBuyTip.setImageResource(com.ellevan.edit.R.drawable.icon_try)
                    insTip.visibility = View.GONE
                }
            }
        }
        nameText.text = template.title

        // Value 1 shows the hot icon, value 2 shows the new icon, and any other value hides the
        // marker.
        when (template.iconStatus) {
            1 -> {
                newTip.visibility = View.VISIBLE
                newTip.setImageResource(R.drawable.icon_hot_red)
            }
            2 -> {
                newTip.visibility = View.VISIBLE
                newTip.setImageResource(R.drawable.icon_new_green)
            }
            else -> {
                newTip.visibility = View.GONE
            }
        }


        // Checked only when the view's context is itself an Activity. Returning here leaves the
        // thumbnail showing whatever it had before, while the title and badges are already
        // updated.
        if (thumbView.context is Activity) {
            val activity = thumbView.context as Activity
            if (activity.isFinishing || activity.isDestroyed) {
                return
            }
        }
        // With both sizes positive, loadThumb loads the thumbnail at that size. Otherwise Glide
        // loads it with its own sizing and caches both source and transformed data on disk
        // (DiskCacheStrategy.ALL). Both paths pass the app placeholder drawable twice.
        if (imageWidth > 0 && imageHeight > 0) {
            loadThumb(
                thumbView, imageWidth, imageHeight, template.thumbnailUrl, 0F,
                com.ellevan.edit.R.drawable.a_logo_app_placeholder_icon, com.ellevan.edit.R.drawable.a_logo_app_placeholder_icon
            )
        } else {
            GlideImageLoader.loadImage(
                thumbView, template.thumbnailUrl, com.ellevan.edit.R.drawable.a_logo_app_placeholder_icon,
                com.ellevan.edit.R.drawable.a_logo_app_placeholder_icon, DiskCacheStrategy.ALL
            )
        }
    }
}
