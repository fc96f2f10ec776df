package defPackage

import androidx.recyclerview.widget.RecyclerView
import quanodor.FeedBean

/**
 * Callbacks for writing feed data into a RecyclerView.
 *
 * Extends [LoadStateCallback] (shared load-state actions) and adds
 * feed-card-specific data delivery + [recyclerView] access.
 */
interface TemplateRecyclerCallback : LoadStateCallback {
    fun setItems(items: MutableList<FeedBean>)

    /**
     * Like setItems, but also passes whether load-more appended the data.
     */
    fun setItemsWithFlag(data: MutableList<FeedBean>, appended: Boolean)

    /** The list's RecyclerView. */
    fun getRecyclerView(): RecyclerView?
}
