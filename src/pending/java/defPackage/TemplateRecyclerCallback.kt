package defPackage

import androidx.recyclerview.widget.RecyclerView
import quanodor.FeedCardItem

/**
 * Callbacks for writing feed data into a RecyclerView.
 *
 * Extends [LoadStateCallback] (shared load-state actions) and adds
 * feed-card-specific data delivery + [recyclerView] access.
 */
interface TemplateRecyclerCallback : LoadStateCallback {
    fun setItems(items: List<FeedCardItem>)

    /**
     * Like setItems, but also passes whether the data comes from a reload.
     */
    fun setItemsWithFlag(data: List<FeedCardItem>, isReload: Boolean)

    /** The list's RecyclerView. */
    val recyclerView: RecyclerView
}
