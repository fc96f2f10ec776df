/*
 * Shows one classify tab's paged content in a grid where data mixes String headers, StickerInfo
 * icon cells and MissionData views, and each element's class picks its view type and span.
 * requestNextPage asks the StickerActionListener for pageNumber, and results return through
 * updateTopics or updateWords, which rebuild the list on page 0 and skip ids already loaded.
 * Clicking an undownloaded sticker records it in downloadingMap, and the download callbacks then
 * refresh that row by its stored position. Loading, empty and error states go to the
 * FragmentStateListener.
 */
package quanodor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.okdownload.DownloadInfo
import com.fennomex.camera.lite.GlideImageLoader
import com.fennomex.camera.lite.store.DownResourceInfo
import com.fennomex.camera.lite.store.R

class TabResourceAdapter(val classifyId: Int, val classifyName: String, private val isShowSelect: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives clicks, selections, download starts and page requests; while it is null those calls
     * are skipped.
     */
    private var tabRequest: StickerActionListener? = null
    private var selectedPosition = -1
    /**
     * Id of the last downloaded sticker clicked, "-1" until then; bind compares it with each
     * sticker id to draw the selected state.
     */
    private var selectedId = "-1"
    private var fromSource: String? = null
    /**
     * Blocks overlapping requestNextPage calls; the dispatch*State methods clear it, as do
     * updateTopics and updateWords when they advance the page.
     */
    private var isLoading = false
    /**
     * Count of pages received; while it is 0 the next result replaces the whole list, and it is
     * the page number sent to onItemChanged.
     */
    private var pageNumber = 0
    private var pendingAutoClick = false
    private var isSelectMode = false
    private var listener: FragmentStateListener? = null
    private val data = ArrayList<Any>()
    /**
     * Maps a sticker id to its row position and progress; an entry exists only while a download is
     * tracked.
     */
    private val downloadingMap = HashMap<String, DownResourceInfo>()
    /**
     * Holds topic classifyIds as strings in updateTopics and sticker ids in updateWords.
     */
    private val loadedIds = HashSet<String>()
    private val topics = ArrayList<StickerTopicInfo>()

    /**
     * Ordinals serve as view type ints (ICON 0, TXT 1, MISSION 2), so reordering changes them; a
     * MissionData's mViewType must equal 2 to get a mission holder.
     */
    enum class ItemType {
        ICON,
        TXT,
        MISSION
    }

    fun setSelectMode(value: Boolean) {
        isSelectMode = value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(viewType, parent)
    }

    /**
     * Mission rows get an empty FrameLayout that is filled on bind; any type other than MISSION or
     * TXT gets an icon cell.
     */
    private fun createViewHolder(i: Int, parent: ViewGroup): RecyclerView.ViewHolder {
        if (i == ItemType.MISSION.ordinal) {
            val parentView: ViewGroup = FrameLayout(parent.context)
            return MissionViewHolder(parentView)
        } else if (i == ItemType.TXT.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_resource_item_topic_layout, parent, false)
            return TextViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_resource_item_icon_layout, parent, false)
            return IconViewHolder(view)
        }
    }

    /**
     * The item's class is checked after the holder's, so a mismatch leaves the row unbound rather
     * than throwing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is IconViewHolder) {
            val item = this.getItemAt(position)
            if (item is StickerInfo) {
                holder.itemView.setOnClickListener(View.OnClickListener {
                    tabRequest?.onActionClicked(item.id, classifyName)
                    selectedPosition = position
                    // checked is set once a download succeeds, so a checked sticker is selected
                    // directly. An unchecked one starts tracking a download.
                    if (item.checked) {
                        tabRequest?.onStickerSelected(classifyId, classifyName, item)
                        selectedId = item.id
                        notifyDataSetChanged()
                    } else {
                        addDownloading(position, item)
                    }
                })
                // Stickers not in downloadingMap bind with progress 0.
                val isDownloading = downloadingMap.containsKey(item.id)
                val progress = if (isDownloading) downloadingMap[item.id]!!.progress else 0
                holder.bind(item, isDownloading, progress, selectedId, isShowSelect, isSelectMode)
                if (pendingAutoClick) {
                    if (position == 1) {
                        holder.itemView.post(PerformClickRunnable(holder))
                        pendingAutoClick = false
                    }
                }

            }
        } else if (holder is TextViewHolder) {
            val item = this.getItemAt(position)
            if (item is String) {
                holder.bindTitle(item)
            }
        } else if (holder is MissionViewHolder) {
            val item = this.getItemAt(position)
            if (item is MissionData) {
                holder.addChildView(item.view as View)
            }
        }
    }

    /**
     * A sticker already tracked is ignored, so repeated clicks neither reset its progress nor
     * repeat onStickerChanged; the stored position i is what later download updates refresh.
     */
    private fun addDownloading(i: Int, item: StickerInfo) {
        if (!downloadingMap.containsKey(item.id)) {
            downloadingMap[item.id] = DownResourceInfo(i, item, 0)
            tabRequest?.onStickerChanged(classifyId, classifyName, item)
            notifyItemChanged(i)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Out-of-range positions yield an empty String instead of throwing.
     */
    fun getItemAt(position: Int): Any {
        return when {
            isInvalidPosition(position) -> {
                ""
            }
            else -> data[position]
        }
    }


    /**
     * Example: data of ["Hot", sticker, sticker] gives 1, 0, 0; a MissionData returns its own
     * mViewType, and out-of-range positions count as headers.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            isInvalidPosition(position) -> ItemType.TXT.ordinal
            getItemAt(position) is MissionData -> {
                val missionData = getItemAt(position) as MissionData
                missionData.mViewType
            }
            getItemAt(position) is String -> ItemType.TXT.ordinal
            else -> ItemType.ICON.ordinal
        }
    }

    private fun isInvalidPosition(position: Int): Boolean {
        return position < 0 || position >= data.size
    }

    /**
     * On page 0 the list and loadedIds are cleared, but only a non-load-more call reports
     * onDataLoaded and moves to page 1, so after a load-more call on page 0 the next call clears
     * again. topics collects page-0 input only.
     */
    fun updateTopics(topicData: List<StickerTopicInfo>, isLoadMore: Boolean) {
        if (pageNumber == 0) {
            data.clear()
            loadedIds.clear()
            if (!isLoadMore) {
                listener?.onDataLoaded()
                pageNumber++
                isLoading = false
            }
            topics.addAll(topicData)
        } else {
            pageNumber++
            isLoading = false
        }
        // A topic with classifyId 2000000 skips dedupe and adds no header; any other topic is
        // taken once per classifyId, headed by its non-empty name. Example: [A(5), B(7)] then
        // [A(5)] drops the second A. A null materials throws.
        for (item in topicData) {
            if (item.classifyId != 2000000) {
                if (!loadedIds.contains(item.classifyId.toString())) {
                    loadedIds.add(item.classifyId.toString())
                    if (item.classifyName.isNotEmpty()) {
                        data.add(item.classifyName)
                    }
                } else {
                    continue
                }
            }
            data.addAll(item.materials!!)
        }
        notifyDataSetChanged()
    }

    /**
     * Uses the same page-0 reset and page advance as updateTopics, but stickers are added flat and
     * deduplicated by id, so a sticker repeated across pages appears once.
     */
    fun updateWords(wordData: List<StickerInfo>, isLoadMore: Boolean) {
        when {
            pageNumber == 0 -> {
                data.clear()
                loadedIds.clear()
                if (!isLoadMore) {
                    listener?.onDataLoaded()
                    pageNumber++
                    isLoading = false
                }
            }
            else -> {
                pageNumber++
                isLoading = false
            }
        }
        for (item in wordData) {
            if (!loadedIds.contains(item.id)) {
                loadedIds.add(item.id)
                data.add(item)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Headers and mission rows fill the whole row and icons take one cell; with spanCount 4, a
     * header sits alone and icons follow four per row.
     */
    fun applyGridSpan(gridLayoutManager: GridLayoutManager) {
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val itemType = getItemViewType(position)
                return when {
                    itemType == ItemType.TXT.ordinal -> gridLayoutManager.spanCount
                    itemType == ItemType.MISSION.ordinal -> gridLayoutManager.spanCount
                    else -> 1
                }
            }
        }
    }

    /**
     * Updates for ids not in downloadingMap are ignored; otherwise only the stored row is rebound.
     */
    fun updateProgress(stickerId: String, progress: Int) {
        if (!downloadingMap.containsKey(stickerId)) {
            return
        }
        downloadingMap[stickerId]?.apply {
            this.progress = progress
            notifyItemChanged(this.position)
        }
    }

    /**
     * filePath and checked are set before the entry is removed, so the rebind draws the sticker as
     * downloaded and its next click selects it directly.
     */
    fun onDownloadSuccess(stickerId: String, path: String) {
        if (!downloadingMap.containsKey(stickerId)) {
            return
        }
        downloadingMap[stickerId]?.apply {
            this.stickerInfo.filePath = path
            this.stickerInfo.checked = true
            downloadingMap.remove(stickerId)
            notifyItemChanged(this.position)
        }
    }

    /**
     * The requested rebind runs later, after the entry is gone, so the row returns to the download
     * flag; onDownloadFailed is skipped when errorInfo.a is -5.
     */
    fun onDownloadError(stickerId: String, errorInfo: DownloadInfo) {
        if (!downloadingMap.containsKey(stickerId)) {
            return
        }
        downloadingMap[stickerId]?.apply {
            notifyItemChanged(this.position)
            downloadingMap.remove(stickerId)
        }
        if (errorInfo.a != -5) {
            listener?.onDownloadFailed()
        }
    }


    fun setTabRequest(tabResourceRequest: StickerActionListener) {
        this.tabRequest = tabResourceRequest
    }

    fun setFromSource(fromSource: String) {
        this.fromSource = fromSource
    }

    /**
     * Each dispatch method clears isLoading and then picks a callback from the item count; here an
     * empty list reports onEmpty.
     */
    fun dispatchRefreshState() {
        isLoading = false
        if (itemCount > 0) {
            listener?.onRefreshed()
        } else {
            listener?.onEmpty()
        }
    }

    fun dispatchLoadMoreState() {
        isLoading = false
        if (itemCount > 0) {
            listener?.onLoadMoreStarted()
        } else {
            listener?.onIdle()
        }
    }

    /**
     * Example: no items gives onError, items on page 0 give onRefreshed, and items on a later page
     * give onLoadMoreFinished.
     */
    fun dispatchRetryState() {
        isLoading = false
        if (itemCount <= 0) {
            listener?.onError()
        } else if (pageNumber == 0) {
            listener?.onRefreshed()
        } else {
            listener?.onLoadMoreFinished()
        }
    }

    /**
     * Only the first page signals onLoading; the request carries the count of pages already
     * received.
     */
    fun requestNextPage() {
        if (isLoading) {
            return
        }
        if (pageNumber == 0) {
            listener?.onLoading()
        }
        isLoading = true
        tabRequest?.onItemChanged(classifyId, pageNumber)
    }

    fun setStateListener(fragmentStateListener: FragmentStateListener) {
        this.listener = fragmentStateListener
    }


    interface FragmentStateListener {
        fun onLoading()

        fun onEmpty()

        fun onError()

        fun onIdle()

        fun onDataLoaded()

        fun onLoadMoreFinished()

        fun onRefreshed()

        fun onLoadMoreStarted()

        fun onDownloadFailed()
    }


    class IconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val descView: ImageView = itemView.findViewById(R.id.img_item_icon)
        private val downloadFlag: ImageView = itemView.findViewById(R.id.img_download_flag)
        private val progressBar: SeekBar = itemView.findViewById(R.id.support_skbar_progress)
        private val selectView: ImageView = itemView.findViewById(R.id.img_select)
        private val maskView: View = itemView.findViewById(R.id.obscuration_view)
        private val needBuyView: ImageView = itemView.findViewById(R.id.iv_need_buy_tip)

        /**
         * Precedence: a downloaded sticker shows as selected or plain; an undownloaded one shows
         * progress if tracked and the download flag otherwise. Select mode fits the thumbnail over
         * a background and the other mode crops it. A price above 0 adds icon_vip or icon_try,
         * depending on AdFreeChecker.isAdFree().
         */
        fun bind(stickerInfo: StickerInfo, isDownloading: Boolean, progress: Int, userResourceId: String, isShowSelect: Boolean, isSelectMode: Boolean) {
            when {
                stickerInfo.checked -> {
                    if (isShowSelect && (userResourceId == stickerInfo.id)) {
                        showSelectedState()
                    } else {
                        showEmptyState()
                    }
                }
                isDownloading -> showProgress(progress)
                else -> showDownloadState()
            }
            if (isSelectMode) {
                descView.setBackgroundResource(R.drawable.common_dark_repeat)
                Glide.with(descView.context).load(GlideImageLoader.toWebpUrl(stickerInfo.thumbnailUrl)).fitCenter().into(descView)
            } else {
                Glide.with(descView.context).load(GlideImageLoader.toWebpUrl(stickerInfo.thumbnailUrl)).centerCrop().into(descView)
            }
            if (stickerInfo.price > 0) {
                needBuyView.visibility = View.VISIBLE
                needBuyView.setImageResource(if (AdFreeChecker.isAdFree()) R.drawable.icon_vip else R.drawable.icon_try)
            } else {
                needBuyView.visibility = View.GONE
            }
        }

        /**
         * Each state method sets all four overlay views, so a recycled holder keeps nothing from
         * earlier; the mask shows for selected and in-progress cells.
         */
        private fun showSelectedState() {
            downloadFlag.visibility = View.GONE
            progressBar.visibility = View.GONE
            selectView.visibility = View.VISIBLE
            maskView.visibility = View.VISIBLE
        }

        private fun showDownloadState() {
            downloadFlag.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            selectView.visibility = View.GONE
            maskView.visibility = View.GONE
        }

        private fun showProgress(progress: Int) {
            downloadFlag.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            progressBar.progress = progress
            selectView.visibility = View.GONE
            maskView.visibility = View.VISIBLE
        }

        private fun showEmptyState() {
            downloadFlag.visibility = View.GONE
            progressBar.visibility = View.GONE
            selectView.visibility = View.GONE
            maskView.visibility = View.GONE
        }
    }


    class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.tv_topic_title)

        fun bindTitle(str: String) {
            titleView.text = str
        }
    }

    class MissionViewHolder(private val parentView: ViewGroup) : RecyclerView.ViewHolder(parentView) {

        /**
         * The container is emptied first and the view is detached from any old parent, since
         * addView throws IllegalStateException for a view that still has one.
         */
        fun addChildView(viewStub: View) {
            parentView.removeAllViews()
            val viewParent = viewStub.parent as? ViewGroup
            viewParent?.removeView(viewStub)
            parentView.addView(viewStub)
        }
    }

    /**
     * Clicks the holder's item view when run, firing the listener set in onBindViewHolder.
     */
    private class PerformClickRunnable constructor(private val holder: RecyclerView.ViewHolder) : Runnable {

        override fun run() {
            holder.itemView.performClick()
        }
    }

    /**
     * Equality uses only classifyId, classifyName and isShowSelect; loaded data and download state
     * are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other is TabResourceAdapter) {
            return this.classifyId == other.classifyId
                    && this.classifyName == other.classifyName
                    && this.isShowSelect == other.isShowSelect
        }

        return false
    }

    /**
     * Combines the same three fields as equals, so equal adapters hash alike.
     */
    override fun hashCode(): Int {
        var result = classifyId.hashCode()
        result = 31 * result + classifyName.hashCode()
        result = 31 * result + (if (isShowSelect) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "TabResourceRecyclerViewAdapter(classifyId=$classifyId, classifyName=$classifyName, isShowSelect=$isShowSelect)"
    }
}
