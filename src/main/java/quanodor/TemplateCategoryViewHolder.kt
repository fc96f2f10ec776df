/*
 * Renders one template category as a row, with a title, a top strip shown only for the first row,
 * and a horizontal list of templates in a nested RecyclerView. The constructor configures the
 * nested list once, sharing a view pool with other rows, and bind swaps in a category's templates.
 * Visible templates are reported as content views after each bind and whenever scrolling settles.
 * The caller-supplied logSet holds the ids already reported, so each template id is reported at
 * most once across every row that shares the set.
 */
package quanodor

import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.edit.R
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.home.template.model.TemplateCategory
import com.fennomex.camera.lite.statistics.StatisticsEvents

class TemplateCategoryViewHolder(
    view: View,
    private val sharedViewPool: RecyclerView.RecycledViewPool,
    private val logSet: HashSet<String>,
    private val itemWidth: Int,
    private val itemHeight: Int,
    onTemplateClickListener: (Int, Int) -> Unit,
    private val onScrollIdle: ((Int, RecyclerView) -> Unit)?
) : BaseListAdapter.BaseViewHolder(view) {

    private var category: TemplateCategory? = null

    val recyclerView = itemView.findViewById<RecyclerView>(R.id.rv_item_template)
    private val topRoundView = itemView.findViewById<View>(com.ptu.photoeditor.R.id.view_top_round)
    private val categoryNameView = itemView.findViewById<TextView>(com.ptu.photoeditor.R.id.tv_template_category)
    private val itemSpacing = DisplayUtils.dpToPx(itemView.context, 4f).toInt()
    private val edgeSpacing = DisplayUtils.dpToPx(itemView.context, 16f).toInt()

    private val adapter =
        HomeTemplateAdapter(templateClickListener = onTemplateClickListener)

    init {
        // The nested list height is fixed to itemHeight, the same height the adapter is given
        // below.
        val param = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            itemHeight
        )
        param.topMargin = itemSpacing
        param.bottomMargin = itemSpacing * 2
        recyclerView.layoutParams = param
        adapter.itemWidth = itemWidth
        adapter.itemHeight = itemHeight
        // A shared pool lets this row reuse template views created by other category rows.
        recyclerView.setRecycledViewPool(sharedViewPool)
        recyclerView.setHasFixedSize(true)
        (recyclerView.layoutManager as? LinearLayoutManager)?.initialPrefetchItemCount = 3
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Example with 5 items: position 0 gets edgeSpacing on the left and itemSpacing on
                // the right, position 4 gets itemSpacing on the left and edgeSpacing on the right,
                // and the others get itemSpacing on both sides. A single item matches the first
                // branch only.
                val position =
                    parent.getChildAdapterPosition(view)
                when {
                    position == 0 -> {
                        outRect.left = edgeSpacing
                        outRect.right = itemSpacing
                    }
                    position + 1 == parent.adapter?.itemCount -> {
                        outRect.left = itemSpacing
                        outRect.right = edgeSpacing
                    }
                    else -> {
                        outRect.left = itemSpacing
                        outRect.right = itemSpacing
                    }
                }
            }
        })
        // When scrolling settles, onScrollIdle receives this row's selectedIndex and the list, and
        // templates that scrolled into view are logged.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onScrollIdle?.invoke(adapter.selectedIndex, recyclerView)
                    logVisibleItems()
                }
            }
        })
    }

    fun bind(templateCategory: TemplateCategory, position: Int) {
        category = templateCategory
        categoryNameView.text = templateCategory.categoryName
        topRoundView.visibility = if (position == 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Stores the row position in the adapter as selectedIndex, the value later passed to
        // onScrollIdle.
        adapter.selectedIndex = position
        // A null template list is passed as an empty list.
        adapter.setData(templateCategory.templates ?: emptyList())
        // Logging is posted so that the new items are laid out before the visible positions are
        // read.
        recyclerView.post {
            logVisibleItems()
        }
    }

    /**
     * Reads the first and last visible positions and reports each template in that range whose id
     * is not yet in logSet. The range check skips the work when nothing is visible (positions of
     * -1) or when the last position is beyond the adapter's item count.
     */
    @Suppress("UNCHECKED_CAST")
    private fun logVisibleItems() {
        val llm =
            recyclerView.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = llm.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = llm.findLastVisibleItemPosition()
        if (firstVisibleItemPosition in 0..lastVisibleItemPosition && lastVisibleItemPosition < adapter.itemCount) {
            for (index in firstVisibleItemPosition..lastVisibleItemPosition) {
                adapter.getItem(index)?.let { template ->
                    if (!logSet.contains(template.id)) {
                        StatisticsEvents.trackContentView(
                            "template_card",
                            container = "home_page",
                            contentId = template.id,
                            subClassId = template.recId,
                            position = index.toString(),
                            sessionId = template.extra,
                            categoryId = category?.categoryId.toString(),
                            strategy = template.strategy,
                            contentType = "cutout_template"
                        )
                        // Recording the id stops later scrolls and rebinds from reporting the same
                        // template again.
                        logSet.add(template.id)
                    }
                }
            }
        }
    }
}
