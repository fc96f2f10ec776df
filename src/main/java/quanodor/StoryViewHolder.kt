/*
 * Binds one story to a list row made of a cover thumbnail, a state badge, a paid marker and a
 * selection checkmark. The adapter shows or hides the checkmark through choiceVisible. bind fills
 * the whole row, or with refreshTemplate only the selection, image and click. updateSelection
 * changes just the checkmark's selected state, and only while the checkmark is shown.
 */
package quanodor

import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import com.ellevan.bean.Story
import com.ellevan.edit.R
import com.fennomex.camera.base.BaseListAdapter

class StoryViewHolder(view: View) : BaseListAdapter.BaseViewHolder(view) {
    private val thumbView = itemView.findViewById<ImageView>(R.id.iv_story_thumb)
    private val mStoryChoice = itemView.findViewById<ImageView>(R.id.iv_story_choice)
    private val mStoryTip = itemView.findViewById<ImageView>(R.id.iv_story_tip)
    private val mStoryNeedPay = itemView.findViewById<ImageView>(R.id.iv_need_buy_tip)

    /**
     * The setter keeps the checkmark's visibility in step with this flag, and updateSelection does
     * nothing while it is false.
     */
    var choiceVisible: Boolean = false
        set(value) {
            field = value
            mStoryChoice.isVisible = value
        }

    init {
        mStoryChoice.isVisible = choiceVisible
    }

    fun bind(template: Story, position: Int, onItemClick: ((Int) -> Unit)?, refreshTemplate: Boolean = false) {
        // A refresh skips the badge and paid-marker updates, so they keep their earlier state;
        // state values other than 0 to 2 also leave the badge unchanged.
        if (!refreshTemplate) {
            when (template.state) {
                0 -> mStoryTip.isVisible = false
                1 -> {
                    mStoryTip.isVisible = true
                    mStoryTip.setImageResource(R.drawable.icon_story_tip_hot)
                }

                2 -> {
                    mStoryTip.isVisible = true
                    mStoryTip.setImageResource(R.drawable.icon_story_tip_new)
                }
            }
            mStoryNeedPay.isVisible = template.needPay
        }
        mStoryChoice.isSelected = template.selected
        // Uses historyCoverImage unless it is null or blank, otherwise falls back to staticUrl.
        val url =
            if (template.historyCoverImage.isNullOrBlank()) template.staticUrl else template.historyCoverImage
        thumbView?.apply {
            loadImageWithThumb(itemView.layoutParams.width, itemView.layoutParams.height, url)
            // The click handler reads the position back from this tag, so it reports the position
            // given to the latest bind.
            setTag(R.id.tag_story_position, position)
            setOnClickListener { view ->
                onItemClick?.invoke(view.getTag(R.id.tag_story_position) as Int)
            }
        }
    }

    // 更新条目选中状态
    fun updateSelection(story: Story) {
        if (!choiceVisible) return
        mStoryChoice.isSelected = story.selected
    }
}
