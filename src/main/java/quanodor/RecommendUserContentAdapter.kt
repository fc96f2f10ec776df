/*
 * Lays out content thumbnails sized so that four fit across the screen after 56 dp of horizontal
 * padding. The sizes are computed once from the screen width in the constructor and applied to
 * each inflated item's layout params.
 */
package quanodor

import android.content.Context
import android.view.ViewGroup
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import com.fennomex.camera.base.DisplayUtils

class RecommendUserContentAdapter(context: Context, isDetail: Boolean) : BaseListAdapter<CommunityContent>() {

    private val itemWidth: Float
    private val itemHeight: Float
    private val itemMargin: Float

    init {
        val screenWidth = ScreenUtils.getScreenWidth(context)
        val horizontalPadding = DisplayUtils.dp2px(context, 56f)
        val realWidth = screenWidth - horizontalPadding
        itemWidth = (realWidth / 4)
        // In detail mode the height is fixed at 101 dp; otherwise tiles are square. Example: a
        // 1080 px screen at density 3 gives (1080 − 168) / 4 = 228 px per tile.
        itemHeight = if (isDetail) DisplayUtils.dp2px(context, 101f) else itemWidth
        itemMargin = DisplayUtils.dp2px(context, 4f)
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        getItem(position)?.let {
            (viewHolder as? ContentImageViewHolder)?.bind(it)
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = getLayoutInflater(parent.context)
        val itemView = inflater.inflate(R.layout.item_recommend_user_content, parent, false)
        // Sizes apply only when the inflated params are margin params, and the values are
        // truncated to whole pixels.
        itemView.layoutParams.let { layoutParams ->
            (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                width = itemWidth.toInt()
                height = itemHeight.toInt()
                marginStart = itemMargin.toInt()
                marginEnd = itemMargin.toInt()
            }
        }

        return ContentImageViewHolder(itemView)
    }
}
