package defPackage

import android.view.View
import com.fennomex.camera.lite.statistics.StatisticsEvents

/**
 * Handles item clicks: logs a statistics event for the resource type, then forwards to
 * onItemClick. Positions with no item are ignored.
 */
class SpiralItemBinder(
    private val adapter: ItemAdapter,
    private val listView: SpiralListView
) : ((View, Int) -> Unit) {
    override fun invoke(itemView: View, position: Int) {
        adapter.getItem(position)?.let {
            when (listView.mResourceType) {
                ViewType.EFFECTS -> {
                    StatisticsEvents.trackCategorizedResult(
                        "photo_edit_function",
                        category2st = "effect",
                        category3st = "effect",
                        category4st = if (position == 0) "origin" else it.getId()
                    )
                }
                ViewType.SPIRAL -> {
                    StatisticsEvents.trackCategorizedResult(
                        "photo_edit_function",
                        category2st = "spiral",
                        category3st = "spiral",
                        category4st = if (position == 0) "origin" else it.getId()
                    )
                }
                ViewType.MASK -> {
                    StatisticsEvents.trackCategorizedResult(
                        "photo_edit_function",
                        category2st = "mask",
                        category3st = "mask",
                        category4st = it.getId()
                    )
                }
                else -> {
                }
            }
            listView.onItemClick(itemView, it)
        }
    }
}
