/*
 * Binds one template card in a two-column feed. It sizes the card to the template's aspect ratio,
 * picks a hot or new badge and a paid or unlock badge, and loads the thumbnail. The click listener
 * is set once in the constructor and reads the template id back from the thumbnail's tag. bind
 * writes that tag last, so a recycled card reports the id of the template it currently shows.
 */
package quanodor

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.camera.menu.R as MenuR
import com.ptu.photoeditor.R
import com.fennomex.camera.account.hasRight
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.DisplayUtils
import com.belsaren.quanodor.free.resource.database.isResourceLocked

class TemplateItemViewHolder(v: View, onClick: ((String) -> Unit)?) : BaseListAdapter.BaseViewHolder(v) {
    private var thumbWidth: Float
    private val roundContainer: View = itemView.findViewById(R.id.round_container)
    private val thumbView: ImageView = itemView.findViewById(R.id.iv_template_thumb)
    private val tipView: ImageView = itemView.findViewById(R.id.iv_template_tip)
    private val needPayView: ImageView = itemView.findViewById(MenuR.id.iv_need_buy_tip)
    private val insTipView: ImageView = itemView.findViewById(R.id.iv_ins_tip)

    init {
        thumbView.setOnClickListener { v -> onClick?.invoke(v.tag.toString()) }
        val screenWidth = ScreenUtils.getScreenWidth(itemView.context)
        // Half the screen width minus 22dp; a 1080px screen at 3x density gives 540 - 66 = 474px.
        thumbWidth = (screenWidth / 2).toFloat() - DisplayUtils.dpToPx(itemView.context, 22f)
    }

    fun bind(template: StickerInfo) {
        // Builds a ConstraintLayout ratio string where height follows width; a 600x800 template
        // gives "h,0.75:1".
        val ratio = "h," + template.width * 1.0f / template.height + ":1"
        (roundContainer.layoutParams as ConstraintLayout.LayoutParams)
            .apply {
                dimensionRatio = ratio
            }

        // Status 0 hides the badge, and 1 or 2 shows the hot or new icon; any other value leaves
        // the badge as the previously bound template set it.
        when (template.iconStatus) {
            0 -> {
                tipView.visibility = View.GONE
            }
            1 -> {
                tipView.visibility = View.VISIBLE
                tipView.setImageResource(R.drawable.icon_hot_red)
            }
            2 -> {
                tipView.visibility = View.VISIBLE
                tipView.setImageResource(R.drawable.icon_new_green)
            }
            else -> {
            }
        }
        // Both paid badges are reset first so a recycled card does not keep an earlier template's
        // badge; templates with price 0 or less end with neither shown.
        needPayView.visibility = View.GONE
        insTipView.visibility = View.GONE
        if (template.price > 0) {
            if (template.payType == UnlockType.INS) {
                if (!template.isUnlocked) {
                    insTipView.visibility = View.VISIBLE
                    insTipView.setImageResource(R.drawable.watermark_social_ins_1)
                } else {
                    insTipView.visibility = View.GONE
                }
            } else {
                // Ad-free users and users with hasRight see the VIP badge. Others see the try
                // badge, unless a SaveFlags flag is set; then the video-template icon shows only
                // when isResourceLocked returns false.
                if (AdFreeChecker.isAdFree()) {
                    needPayView.visibility = View.VISIBLE
                    needPayView.setImageResource(com.ellevan.edit.R.drawable.icon_vip)
                    insTipView.visibility = View.GONE
                } else if (hasRight()) {
                    needPayView.visibility = View.VISIBLE
                    needPayView.setImageResource(com.ellevan.edit.R.drawable.icon_vip)
                    insTipView.visibility = View.GONE
                } else {
                    if (SaveFlags.saveFlag || SaveFlags.selectTemplateFlag) {
                        if (isResourceLocked(template.id)) {
                            insTipView.visibility = View.GONE
                        } else {
                            insTipView.visibility = View.VISIBLE
                            insTipView.setImageResource(R.drawable.icon_video_template_white)
                        }
                    } else {
                        needPayView.visibility = View.VISIBLE
                        needPayView.setImageResource(com.ellevan.edit.R.drawable.icon_try)
                        insTipView.visibility = View.GONE
                    }
                }
            }
        }

        // Height keeps the template's aspect ratio at thumbWidth; 474px wide for a 600x800
        // template gives 632px.
        val height = thumbWidth * template.height / template.width
        thumbView.visibility = View.VISIBLE
        loadThumb(thumbView, thumbWidth.toInt(), height.toInt(), template.thumbnailUrl)

        thumbView.tag = template.id
    }
}
