/*
 * Drives a vertical home list of banner rows and category rows, where each category row holds its
 * own horizontal RecyclerView. All category rows share one RecycledViewPool and one set of loaded
 * category names. Their scroll positions are kept in a SparseArray keyed by adapter position:
 * saved when a row is recycled or its listener fires, and restored on the next bind of that
 * position. A category's view type comes from its item height, and the matching width is
 * remembered in categoryTypes for createItemView.
 */
package quanodor

import android.os.Parcelable
import android.util.SparseArray
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.camera.lite.business.promotion.PromotionBanner as PromotionInfo
import com.ptu.photoeditor.R
import com.fennomex.camera.base.LoadMoreAdapter
import com.fennomex.camera.lite.home.template.model.TemplateBean
import com.fennomex.camera.lite.home.template.model.TemplateCategory

class HomeCategoryAdapter(
    private val onTemplateClickListener: (Int, Int) -> Unit,
    private val promotionClickListener: ((PromotionInfo) -> Unit)? = null
) : LoadMoreAdapter<Any>() {

    // 共享的RecyclerView池，所有分类共享
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    // 保存每个分类列表的LayoutManager状态
    private val savedLayoutStates = SparseArray<Parcelable?>()

    /**
     * The same set instance is passed to every category holder.
     */
    private val loadedCategories = HashSet<String>()

    // key: 分类的视图类型（category.itemFitHeight）, value: category.itemFitWidth
    private val categoryTypes = HashMap<Int, Int>()

    // 布局状态变化监听器
    private val layoutStateListener = { position: Int, recyclerView: RecyclerView ->
        // 保存LayoutManager状态
        val layoutManager = recyclerView.layoutManager
        if (layoutManager != null) {
            val state = layoutManager.onSaveInstanceState()
            savedLayoutStates.append(position, state)
        } else {
            savedLayoutStates.append(position, null)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // 在ViewHolder回收时保存状态
        saveLayoutState(holder as BaseViewHolder)
    }

    /**
     * Type 6 rows become category rows whose view type is the category's itemFitHeight. For
     * example, itemFitHeight 180 with itemFitWidth 120 gives view type 180 and records 180 -> 120.
     * Categories of equal height share one view type and recycled holders, and the last width
     * recorded for that height wins. RecyclerView asks for the type before calling createItemView,
     * which is what fills the map in time.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) as TemplateBean?
        return if (item != null) {
            when (item.type) {
                6 -> {
                    val category = item.data as TemplateCategory
                    categoryTypes[category.itemFitHeight] = category.itemFitWidth
                    category.itemFitHeight
                }
                else -> item.type  // 其他类型直接返回
            }
        } else {
            super.getItemViewType(position)
        }
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        (getItem(position) as TemplateBean?)?.let { bean ->
            when (viewHolder) {
                is TemplateCategoryViewHolder -> {
                    val category = bean.data as TemplateCategory
                    viewHolder.bind(category, position)

                    // 恢复之前保存的滚动状态
                    val savedState = savedLayoutStates.get(position)
                    // When nothing was saved for this position, null is passed to
                    // onRestoreInstanceState. Otherwise the inner list gets back the scroll state
                    // it had when it was last recycled.
                    viewHolder.recyclerView.layoutManager?.onRestoreInstanceState(savedState)
                }
                is BannerViewHolder -> {
                    val banners = bean.data as List<BannerBean>
                    viewHolder.bindBanners(banners)
                }
                else -> {}
            }
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // View type 4 is reserved for banners, and every other type is treated as a category
        // height.
        return if (viewType == 4) { // 横幅类型
            val itemView = getLayoutInflater(parent.context)
                .inflate(R.layout.item_home_banner, parent, false)
            BannerViewHolder(itemView, promotionClickListener)
        } else {
            val itemView = getLayoutInflater(parent.context)
                .inflate(R.layout.item_home_template_category, parent, false)

            // 根据 viewType 获取映射值，如果没有映射则使用 viewType 本身
            val itemWidth = categoryTypes[viewType] ?: viewType

            TemplateCategoryViewHolder(
                itemView,
                recycledViewPool,
                loadedCategories,
                itemWidth,
                viewType,
                onTemplateClickListener,
                layoutStateListener
            )
        }
    }

    /**
     * 保存LayoutManager状态
     */
    fun saveLayoutState(viewHolder: BaseViewHolder) {
        // Non-category holders store nothing but still reach super.onViewRecycled below.
        if (viewHolder is TemplateCategoryViewHolder) {
            // adapterPosition can be RecyclerView.NO_POSITION for a removed row. Its state is then
            // stored under -1, which no bind ever reads.
            val position = viewHolder.adapterPosition
            viewHolder.recyclerView.layoutManager?.let { layoutManager ->
                val state = layoutManager.onSaveInstanceState()
                savedLayoutStates.append(position, state)
            } ?: run {
                savedLayoutStates.append(position, null)
            }
        }
        // onViewRecycled delegates here, so this call is the only path to the base recycling logic
        // for every holder.
        super.onViewRecycled(viewHolder)
    }

}
