/*
 * Supplies tabbed photo grids to an EditDisplayView: each tab's items are loaded in the background
 * by category, cached per tab, and drawn as either photos or native ads. loadTab fills itemsByTab,
 * keyed by the tab position as a string. bindViewHolder, onItemClick, getItemType and the ad
 * methods all read that same map. Each Photo holds its own selected flag, while selectedCount,
 * capped by maxSelect, counts selections across all tabs and the listener hears of each change.
 * setTabs must come before any tab is loaded, because loadTab dereferences tabs with !!, and
 * maxSelect starts at zero, so no photo can be selected until setMaxSelect is called.
 */
package com.fennomex.camera.lite.puzzle

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bolts.Task
import com.bumptech.glide.Glide
import com.fennomex.camera.lite.ad.widget.AdContainerView
import com.fennomex.camera.common.ExecutorProvider
import com.fennomex.camera.lite.AppHelper
import defPackage.EditDisplayView
import quanodor.NativeAdBean
import quanodor.NativeAdData
import quanodor.TopicAdapter

class PhotoAdapter : EditDisplayView.EditDisplayAdapter() {
    private var tabs: List<Tab>? = null
    private var maxSelect = 0

    /**
     * Keyed by the tab position as a string, and the lists may mix Photo and NativeAdBean items.
     * replaceNativeAd and insertNativeAd cast these lists to MutableList, so a stored list must
     * support add and remove.
     */
    private val itemsByTab = HashMap<String, List<Any>>()
    private var listener: EditDisplayListener? = null
    /**
     * Counts selected photos across every tab and is compared against maxSelect when a photo is
     * selected.
     */
    private var selectedCount: Int = 0

    fun setTabs(tabs: List<Tab>?) {
        this.tabs = tabs
    }

    override fun getCount(): Int {
        return tabs?.size ?: 0
    }

    override fun getTabView(parent: ViewGroup, position: Int): View {
        val tabView = LayoutInflater.from(parent.context).inflate(R.layout.view_tab_item_layout, parent, false)
        val textView = tabView.findViewById<TextView>(R.id.tv_tab_item_title)
        textView.visibility = View.VISIBLE
        val missionTextView = tabView.findViewById<TextView>(R.id.tv_tab_mission_item_title)
        missionTextView.visibility = View.GONE
        // Shows an empty title when no tabs are set. Otherwise the position indexes the tabs list
        // directly.
        textView.text = if (getCount() == 0) "" else tabs!![position].title
        return textView
    }

    override fun bindViewHolder(groupPosition: Int, childPosition: Int, viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is ResourcePhotoHolder) {
            // The cast relies on a photo holder only ever being bound to a Photo item at this
            // position.
            val photo = itemsByTab[groupPosition.toString()]?.get(childPosition) as Photo
            Glide.with(viewHolder.itemView.context)
                .load(photo.path)
                .placeholder(R.drawable.store_item_placeholder)
                .centerCrop()
                .dontAnimate()
                .into(viewHolder.icon)
            viewHolder.setSelected(photo.selected)
        }

        if (viewHolder is NativeAdHolder) {
            val item = itemsByTab[groupPosition.toString()]?.get(childPosition)
            if (item is NativeAdBean) {
                // The position must be set before bindNativeAd, because bindNativeAd hands the
                // stored position to the ad container.
                viewHolder.setPosition(item.index)
                viewHolder.bindNativeAd(item.nativeAd)
            }
        }
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 matches the native-ad code from getItemType, and every other type gets a
        // photo cell.
        return if (viewType == 1) {
            val adItemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_pazzle_native_ad, parent, false)
            NativeAdHolder(adItemView)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.view_resource_item_layout, parent, false)
            ResourcePhotoHolder(itemView)
        }
    }

    class ResourcePhotoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val icon: ImageView = itemView.findViewById(R.id.img_item_icon)
        private val shadow: View = itemView.findViewById(R.id.view_shadow)
        private val selectFlag: View = itemView.findViewById(R.id.view_select_flag)

        /**
         * The shadow and the select flag are always shown or hidden together.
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

    class NativeAdHolder(itemView: View) : TopicAdapter.BaseViewHolder(itemView) {
        private val adView = itemView.findViewById<View>(com.fennomex.camera.lite.store.R.id.fad_view) as AdContainerView
        private var position: Int = 0
        fun bindNativeAd(nativeAd: NativeAdData) {
            adView.bind(nativeAd, position)
        }

        fun setPosition(position: Int) {
            this.position = position
        }
    }

    override fun loadTab(position: Int) {
        if (DEBUG) {
            Log.d("PhotoAdapter", "getData child $position +" + tabs!![position].title)
        }
        // The photos load on the background executor, and the continuation runs on the UI thread,
        // so the notify calls happen on the main thread.
        Task.call({
            return@call StatisticsHelper.loadPhotos(AppHelper.getAppContext(), tabs!![position].categoryId)
        }, ExecutorProvider.getExecutor()).continueWith({
            // A failed load marks the tab ERROR, an empty result marks it EMPTY_NO_TRY, and only a
            // non-empty list is cached and announced.
            if (it.isFaulted) {
                notifyStatusChanged(position, EditDisplayView.EditDisplayStatus.ERROR)
            } else {
                val result = it.result
                if (result.isEmpty()) {
                    notifyStatusChanged(position, EditDisplayView.EditDisplayStatus.EMPTY_NO_TRY)
                } else {
                    // Replaces any list loaded earlier for this tab, which drops ads inserted into
                    // that list.
                    itemsByTab[position.toString()] = result
                    notifyDataChanged(position, true)
                }
            }
        }, Task.UI_THREAD_EXECUTOR)
    }

    override fun onItemClick(groupPosition: Int, childPosition: Int) {
        val items = itemsByTab[groupPosition.toString()]
        // Clicks on a missing tab, on a position past the end or on an ad item are ignored.
        if (items.isNullOrEmpty()) return
        if (items.size <= childPosition) return
        if (getItemType(groupPosition, childPosition) != 0) return

        val photo = items[childPosition] as Photo
        // Records the tab so that unselectPhoto can refresh the right tab later.
        photo.tabPosition = groupPosition
        if (photo.selected) {
            // Deselecting is always allowed and is never checked against the limit.
            selectedCount -= 1

            listener?.onItemDeselected(photo, childPosition)
            photo.selected = false
            notifyDataChanged(groupPosition, false)
        } else {
            // For example, with maxSelect 3 and three photos already selected, a fourth click only
            // calls onLimitReached and changes nothing.
            if (selectedCount >= maxSelect) {
                listener?.onLimitReached()
                return
            }
            selectedCount += 1

            // The listener runs before selected flips, so the callback still sees the photo's old
            // state.
            listener?.onItemSelected(photo, childPosition)
            photo.selected = true
            notifyDataChanged(groupPosition, false)
        }
    }

    // Number of items loaded for the given tab
    override fun getItemCount(position: Int): Int {
        return itemsByTab[position.toString()]?.size ?: 0
    }

    // -1: no such item, 0: photo, 1: native ad
    fun getItemType(groupPosition: Int, childPosition: Int): Int {
        // Any item that is not a NativeAdBean counts as a photo.
        val items = itemsByTab[groupPosition.toString()]
        if (items.isNullOrEmpty()) return -1
        if (items.size <= childPosition) return -1

        return if (items[childPosition] is NativeAdBean) {
            1
        } else {
            0
        }
    }

    /**
     * Swaps the item at childPosition for the ad, and the list size stays the same.
     */
    fun replaceNativeAd(groupPosition: Int, childPosition: Int, nativeAd: NativeAdBean) {
        val items = itemsByTab[groupPosition.toString()]
        if (items.isNullOrEmpty()) return
        if (items.size <= childPosition) return
        (items as MutableList<Any>).removeAt(childPosition)
        items.add(childPosition, nativeAd)
        notifyDataChanged(groupPosition, false)
    }

    /**
     * Shifts later items up by one. For example, inserting at 4 into a 10-item list moves the old
     * item 4 to 5 and gives 11 items. childPosition must be below the size, so an ad can't be
     * appended at the end. Passing false for notifyDataSetChanged lets several inserts share one
     * later refresh.
     */
    fun insertNativeAd(groupPosition: Int, childPosition: Int, nativeAd: NativeAdBean, notifyDataSetChanged: Boolean) {
        val items = itemsByTab[groupPosition.toString()]
        if (items.isNullOrEmpty()) return
        if (items.size <= childPosition) return
        (items as MutableList<Any>).add(childPosition, nativeAd)
        if (notifyDataSetChanged) {
            notifyDataChanged(groupPosition, false)
        }
    }

    /**
     * Unlike a click, this does not call the listener. It refreshes the tab stored in
     * photo.tabPosition, which onItemClick sets.
     */
    fun unselectPhoto(photo: Photo) {
        selectedCount -= 1
        photo.selected = false
        notifyDataChanged(photo.tabPosition, false)
    }

    fun setEditDisplayListener(editDisplayListener: EditDisplayListener) {
        listener = editDisplayListener
    }

    fun setMaxSelect(maxSelect: Int) {
        this.maxSelect = maxSelect
    }

    interface EditDisplayListener {
        fun onItemSelected(photo: Photo, position: Int)
        fun onItemDeselected(photo: Photo, position: Int)
        fun onLimitReached()
    }

    companion object {
        private val DEBUG = false
    }
}
