/*
 * Feeds an EditDisplayView with one tab per PuzzleGroup, each holding that group's PuzzleItems.
 * Items are not held up front. loadTab fetches a group's items through PuzzleLoader in a
 * background Task, caches them in itemsByTab under the tab index, and refreshes that tab on the UI
 * thread. After that, getItemCount, bindViewHolder and onItemClick read from the cache. One
 * selection spans all tabs; it is tracked by selectedItem and selectedPosition and reported to the
 * listener given to setDataErrorListener.
 */
package quanodor

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bolts.Task
import com.bumptech.glide.Glide
import com.ellevan.edit.R
import com.fennomex.camera.lite.AppHelper
import com.fennomex.camera.lite.GlideImageLoader
import com.fennomex.camera.lite.puzzle.PuzzleGroup
import com.fennomex.camera.lite.puzzle.PuzzleItem
import com.fennomex.camera.lite.puzzle.PuzzleLoader
import defPackage.EditDisplayView

class PhotoAdapter : EditDisplayView.EditDisplayAdapter() {
    /**
     * setItems only stores this list and triggers no refresh.
     */
    private var items: List<PuzzleGroup>? = null
    private var selectedItem: PuzzleItem? = null
    /**
     * Tab index of selectedItem, and -1 while nothing is selected.
     */
    private var selectedPosition = -1
    /**
     * Keyed by tab index as a string, for example tab 2 under "2"; a tab has no entry until its
     * load returns a non-empty list.
     */
    private val itemsByTab = hashMapOf<String, List<PuzzleItem>>()
    private var editDisplayListener: OnItemSelectedListener? = null

    fun setItems(items: List<PuzzleGroup>?) {
        this.items = items
    }

    override fun getCount(): Int {
        val localItems = items
        return if (localItems.isNullOrEmpty()) {
            0
        } else localItems!!.size
    }

    override fun getTabView(tabContainer: ViewGroup, tab: Int): View {
        val inflater = LayoutInflater.from(tabContainer.context)
        val itemView = inflater.inflate(R.layout.view_tab_item_layout, tabContainer, false)
        val label = itemView.findViewById<TextView>(R.id.tv_tab_item_title)
        // With no groups the label is empty; otherwise tab indexes directly into items and must be
        // in range.
        label.text = if (getCount() == 0) "" else items!![tab].name
        return itemView
    }

    override fun bindViewHolder(tab: Int, child: Int, holder: RecyclerView.ViewHolder) {
        if (holder is ItemHolder) {
            // A tab whose load has not succeeded has no list here, so the holder is left unbound.
            val list = itemsByTab[tab.toString()]
            val item: PuzzleItem? = list?.get(child)
            item?.let {
                Glide.with(holder.itemView.context)
                    .load(GlideImageLoader.toWebpUrl(item.icon))
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.getIcon())
                // The highlight follows the item's own isSelected flag, which onItemClick
                // maintains.
                holder.setSelected(item.isSelected)

            }
        }

    }

    override fun createViewHolder(parent: ViewGroup, tab: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ItemHolder(inflater.inflate(com.ptu.photoeditor.R.layout.view_resource_item_layout, parent, false))
    }

    override fun loadTab(tab: Int) {
        if (DEBUG) {
            Log.d(TAG, "getData child $tab +${items!![tab].name}")
        }
        // PuzzleLoader runs on a background thread, and its result is handled by the continuation
        // on the UI thread.
        Task.callInBackground {
            PuzzleLoader.load(AppHelper.getAppContext(), items!![tab].id)
        }.continueWith({
            // A failed load marks the tab ERROR. An empty result marks it EMPTY without caching,
            // so getItemCount stays 0 for that tab.
            if(it.isFaulted) {
                notifyStatusChanged(tab, EditDisplayView.EditDisplayStatus.ERROR)
            } else {
                val list = it.result
                if (list.isEmpty()) {
                    notifyStatusChanged(tab, EditDisplayView.EditDisplayStatus.EMPTY)
                } else {
                    // The list is stored before notifyItemChanged because the refresh re-reads
                    // counts and bindings from itemsByTab.
                    itemsByTab[tab.toString()] = list
                    notifyItemChanged(tab)
                }
            }
        }, Task.UI_THREAD_EXECUTOR)
    }

    override fun onItemClick(tab: Int, position: Int) {
        val list = itemsByTab[tab.toString()]
        val item: PuzzleItem? = list?.get(position)
        // Clicking an already selected item, or a tab that has not loaded, changes nothing and
        // fires no callback.
        if(item != null && !item.isSelected && selectedItem != item) {
            item.isSelected = true
            selectedItem?.isSelected = false
            // Both the old and the new tab must redraw to move the highlight. Example: with an
            // item selected in tab 2, a click in tab 0 refreshes tab 2 and then tab 0, and
            // selectedPosition becomes 0. Within one tab, a single refresh covers both items.
            if (tab == selectedPosition) {
                notifyItemChanged(tab)
            } else {
                notifyItemChanged(selectedPosition)
                notifyItemChanged(tab)
            }
            selectedItem = item
            selectedPosition = tab
            editDisplayListener?.onItemSelected(item, position)
        }
    }

    /**
     * The number of loaded items, so it stays 0 until the tab's load
     * succeeds.
     */
    override fun getItemCount(tab: Int): Int {
        val list = itemsByTab[tab.toString()]
        return list?.size ?: 0
    }

    /**
     * Stores the listener that onItemClick calls with the newly selected item and its position.
     */
    fun setDataErrorListener(editDisplayListener: OnItemSelectedListener) {
        this.editDisplayListener = editDisplayListener
    }


    companion object {
        private const val TAG = "PhotoAdapter"
        private const val DEBUG = false
    }

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon: ImageView = itemView.findViewById(R.id.img_item_icon)
        private val shadow: View = itemView.findViewById(com.ptu.photoeditor.R.id.view_shadow)
        private val selectFlag: View = itemView.findViewById(com.ptu.photoeditor.R.id.view_select_flag)

        fun getIcon(): ImageView {
            return icon
        }

        /**
         * The flag and the shadow are always shown or hidden together.
         */
        fun setSelected(selected: Boolean) {
            if (selected) {
                selectFlag.visibility = View.VISIBLE
                shadow.visibility = View.VISIBLE
            } else {
                selectFlag.visibility = View.GONE
                shadow.visibility = View.GONE
            }
        }
    }

    interface OnItemSelectedListener {
        fun onItemSelected(item: PuzzleItem, index: Int)
    }
}
