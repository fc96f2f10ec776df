/*
 * Handles a tap on a list item. It looks up the item at the tapped position and records a
 * "photo_edit_function" statistics event whose category and type follow the list view's current
 * resource type. It then passes the view and item to the list view's onItemClick. If the adapter
 * returns no item for the position, nothing is tracked or forwarded.
 */
package defPackage

import android.view.View
import com.fennomex.camera.lite.statistics.StatisticsEvents

class SpiralItemBinder(
    private val adapter: ItemAdapter,
    private val listView: SpiralListView
) : ((View, Int) -> Unit) {
    override fun invoke(itemView: View, position: Int) {
        adapter.getItem(position)?.let {
            when (listView.mResourceType) {
                ViewType.EFFECTS -> {
                    // For effects and spiral, position 0 is reported as "origin" instead of the
                    // item id. Masks report the id at every position.
                    StatisticsEvents.trackCategorizedResult(
                        "photo_edit_function",
                        category = "effect",
                        type = "effect",
                        text = if (position == 0) "origin" else it.id
                    )
                }
                ViewType.SPIRAL -> {
                    StatisticsEvents.trackCategorizedResult(
                        "photo_edit_function",
                        category = "spiral",
                        type = "spiral",
                        text = if (position == 0) "origin" else it.id
                    )
                }
                ViewType.MASK -> {
                    StatisticsEvents.trackCategorizedResult(
                        "photo_edit_function",
                        category = "mask",
                        type = "mask",
                        text = it.id
                    )
                }
                else -> {
                }
            }
            // The tap is forwarded after tracking, for every resource type, including types that
            // record no event.
            listView.onItemClick(itemView, it)
        }
    }
}
