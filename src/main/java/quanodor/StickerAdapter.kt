/*
 * Feeds a RecyclerView grid of sticker thumbnails and tracks each sticker through the idle,
 * downloading, downloaded, selected and locked states. loadNextPage asks the StickerActionListener
 * for a page, and the result comes back through setTopicData or setWordData; pageIndex, loading
 * and loadedIds coordinate those calls, and FragmentStateListener is told how each load ended. A
 * tap goes to onResourceClick, which either reports a downloaded sticker as selected or records it
 * in downloadMap and asks the listener to fetch it. updateProgress, onDownloadSuccess and
 * onDownloadError then update or drop that entry and rebind its row, while selectedId decides
 * which downloaded row shows the select mark.
 */
package quanodor

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.free.resource.database.isResourceLocked
import com.bumptech.glide.Glide
import com.okdownload.DownloadInfo
import com.fennomex.camera.lite.GlideImageLoader
import com.fennomex.camera.lite.store.DownResourceInfo
import com.fennomex.camera.lite.store.R

class StickerAdapter(val classifyId: Int, val classifyName: String, private val showSelectIcon: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds Any, but only StickerInfo entries are bound or made clickable, so other objects added
     * from topic materials render as empty cells.
     */
    private val list = ArrayList<Any>()
    private var resourceRequest: StickerActionListener? = null
    /**
     * Keyed by sticker id; a key being present is what makes a row draw as downloading, and the
     * value keeps the adapter position used for notifyItemChanged plus the latest progress.
     */
    private var downloadMap = HashMap<String, DownResourceInfo>()
    /**
     * Compared with info.id on every bind; "-1" keeps all rows unselected until a real id is set.
     */
    private var selectedId = "-1"
    /**
     * Set by onResourceClick and applyUserResource; selectPendingItem does nothing while it is -1.
     */
    private var selectedPosition = -1
    private var itemClickListener: CutoutPageCallback? = null
    private var fromSource: String? = null
    /**
     * Read only in onCreateViewHolder, so setBackgroundColor affects holders created after the
     * call, not ones already on screen.
     */
    private var backgroundColor: Int = 0
    private var stateListener: FragmentStateListener? = null
    private val topicList = ArrayList<StickerTopicInfo>()
    /**
     * Set by loadNextPage and cleared by the data setters and notify methods, so a second page
     * request is ignored until the first one answers.
     */
    private var loading = false
    private var pendingClick = false
    private var showPrice = false

    /**
     * Each cell's size is fixed once at creation from the screen width, so rebinding never resizes
     * it.
     */
    class StickerViewHolder(itemView: View, backgroundColor: Int) : RecyclerView.ViewHolder(itemView) {
        private val container = itemView.findViewById<RelativeLayout>(R.id.rl_container)
        private val iconView = itemView.findViewById<ImageView>(R.id.img_item_icon)
        private val downloadFlag = itemView.findViewById<ImageView>(R.id.img_download_flag)
        private val progressSeek = itemView.findViewById<SeekBar>(R.id.support_skbar_progress)
        private val selectFlag = itemView.findViewById<ImageView>(R.id.img_select)
        private val maskView = itemView.findViewById<View>(R.id.obscuration_view)

        private val priceFlag = itemView.findViewById<ImageView>(R.id.iv_need_buy_tip)
        private val unlockView = itemView.findViewById<View>(R.id.ll_unlock)

        init {
            container.layoutParams.width = getItemWidth()
            container.layoutParams.height = getItemWidth()
            iconView.setBackgroundColor(backgroundColor)
        }

        /**
         * The state is chosen first by checked, then by selection or download. For example,
         * checked with a matching selectedId and showSelectIcon gives the select mark, and
         * unchecked with a downloadMap entry gives the progress bar and mask.
         */
        fun bindSticker(
            isEdit: Boolean, info: StickerInfo,
            isDownloading: Boolean, progress: Int, selectedId: String, showSelectIcon: Boolean,
            showPrice: Boolean
        ) {
            if (info.checked) {
                if (showSelectIcon && selectedId == info.id) {
                    showSelected()
                } else {
                    showUnselected()
                }
            } else {
                if (isDownloading) {
                    showDownloading(progress)
                } else {
                    showIdle()
                }
            }
            // With showPrice the thumbnail is fit inside a repeating dark background rather than
            // cropped to fill the cell.
            if (showPrice) {
                iconView.setBackgroundResource(R.drawable.common_dark_repeat)
                Glide.with(iconView.context).load(GlideImageLoader.toWebpUrl(info.thumbnailUrl)).fitCenter().into(iconView)
            } else {
                Glide.with(iconView.context).load(GlideImageLoader.toWebpUrl(info.thumbnailUrl)).centerCrop().into(iconView)
            }

            if (info.price > 0) {
                priceFlag.visibility = View.VISIBLE
                // Paid items always show a flag, and AdFreeChecker only chooses which icon.
                priceFlag.setImageResource(if (AdFreeChecker.isAdFree()) R.drawable.icon_vip else R.drawable.icon_try)
            } else {
                priceFlag.visibility = View.GONE
            }

            // isEdit is true exactly when an itemClickListener is set, so the unlock overlay
            // appears only in that mode and only for locked paid items.
            if (isEdit && info.price > 0 && isResourceLocked(info.id)) {
                unlockView.visibility = View.VISIBLE
            } else {
                unlockView.visibility = View.GONE
            }
        }

        private fun showSelected() {
            downloadFlag.visibility = View.GONE
            progressSeek.visibility = View.GONE
            selectFlag.isSelected = true
            maskView.visibility = View.GONE
        }

        private fun showIdle() {
            downloadFlag.visibility = View.VISIBLE
            progressSeek.visibility = View.GONE
            selectFlag.isSelected = false
            maskView.visibility = View.GONE
        }

        private fun showDownloading(progress: Int) {
            downloadFlag.visibility = View.GONE
            progressSeek.visibility = View.VISIBLE
            progressSeek.progress = progress
            selectFlag.isSelected = false
            maskView.visibility = View.VISIBLE
        }

        private fun showUnselected() {
            downloadFlag.visibility = View.GONE
            progressSeek.visibility = View.GONE
            selectFlag.isSelected = false
            maskView.visibility = View.GONE
        }

        /**
         * Four cells fit in the screen width minus 20dp. At a width of 1080px and a density of 3,
         * that is (1080 - 60) / 4 = 255px.
         */
        private fun getItemWidth(): Int {
            val screenWidth = ScreenUtils.getScreenWidth(itemView.context)
            return ((screenWidth - ScreenUtils.dpToPx(itemView.context, 20f)) / 4).toInt()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.view_resource_item_icon_layout_v2, parent, false)
        return StickerViewHolder(itemView, backgroundColor)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is StickerViewHolder) {
            val item = getItem(position)
            if (item is StickerInfo) {
                // The listener is replaced on every bind and captures the position from that bind,
                // which is the position later stored in downloadMap.
                holder.itemView.setOnClickListener {
                    resourceRequest?.onActionClicked(item.id, classifyName)
                    // A locked paid item goes to itemClickListener when one is set; every other
                    // case falls back to this adapter's own onResourceClick.
                    if (item.price > 0 && isResourceLocked(item.id)) {
                        if (null != itemClickListener) {
                            itemClickListener?.onResourceClick(position, classifyId, classifyName, item)
                        } else {
                            onResourceClick(position, classifyId, classifyName, item)
                        }
                    } else {
                        onResourceClick(position, classifyId, classifyName, item)
                    }
                }
                // Progress comes from the downloadMap entry, which updateProgress mutates before
                // asking for a rebind.
                val isDownloading = downloadMap.containsKey(item.id)
                val downloadProgress = if (isDownloading) {
                    downloadMap[item.id]!!.progress
                } else {
                    0
                }
                holder.bindSticker(itemClickListener != null, item,
                    isDownloading, downloadProgress, selectedId, showSelectIcon, showPrice)

                // A pending click fires only when position 1 is bound, and the flag is cleared at
                // once so later rebinds don't click again.
                if (pendingClick) {
                    if (position == 1) {
                        // The click is posted so it runs after the current bind and layout pass
                        // rather than inside it.
                        holder.itemView.post {
                            holder.itemView.performClick()
                        }
                        pendingClick = false
                    }
                }

            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Out-of-range positions return an empty string, which fails the StickerInfo check in
     * onBindViewHolder, so nothing is bound.
     */
    fun getItem(position: Int): Any {
        if (isOutOfRange(position)) {
            return ""
        }
        return list[position]
    }

    private fun isOutOfRange(position: Int): Boolean {
        if (position < 0 || position >= list.size) {
            return true
        }
        return false
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setTopicData(topicData: List<StickerTopicInfo>, isLoadMore: Boolean) {
        // When pageIndex is 0, the next data replaces the list. A first call with isLoadMore false
        // clears the list, reports onLoadComplete and moves pageIndex to 1; later calls append and
        // move it on again.
        if (pageIndex == 0) {
            list.clear()
            loadedIds.clear()
            if (!isLoadMore)
            {
                stateListener?.onLoadComplete()
                pageIndex++
                loading = false
            }
            // topicList is only appended on the first page, so it holds the first page's topics.
            this.topicList.addAll(topicData)
        } else{
            pageIndex++
            loading = false
        }

        topicData.forEach { topic ->
            // Topics with id 2000000 are added without de-duplication
            if (topic.classifyId != 2000000){
                // De-duplication is per topic: a later topic with an already loaded classifyId is
                // skipped whole, materials included.
                if (!loadedIds.contains(topic.classifyId.toString())){
                    loadedIds.add(topic.classifyId.toString())
                    list.addAll(topic.materials!!)
                }
            } else {
                list.addAll(topic.materials!!)
            }
        }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setWordData(wordData: List<StickerInfo>, isLoadMore: Boolean) {
        if (pageIndex == 0) {
            list.clear()
            loadedIds.clear()
            if (!isLoadMore)
            {
                stateListener?.onLoadComplete()
                pageIndex++
                loading = false
            }
        } else {
            pageIndex++
            loading = false
        }

        wordData.forEach { info ->
            if (!loadedIds.contains(info.id)) {
                loadedIds.add(info.id)
                list.add(info)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Unknown ids are ignored, so progress for a sticker that was never marked, or is already
     * finished, causes no rebind.
     */
    fun updateProgress(stickerId: String, progress: Int) {
        if (!downloadMap.containsKey(stickerId)) {
            return
        }
        val tag = downloadMap[stickerId]
        if (null != tag) {
            tag.progress = progress
            notifyItemChanged(tag.position)
        }
    }

    fun onDownloadSuccess(stickerId: String, path: String) {
        if (!downloadMap.containsKey(stickerId))
            return

        val tag = downloadMap[stickerId]
        if (null != tag) {
            tag.stickerInfo.filePath = path
            tag.stickerInfo.checked = true
            // The entry is removed before the rebind so the row is no longer drawn as downloading.
            // checked switches it to the select state.
            downloadMap.remove(stickerId)
            notifyItemChanged(tag.position)
        }
    }

    /**
     * The row is notified before its entry is removed, but the rebind runs on a later layout pass,
     * so the row is drawn idle again.
     */
    fun onDownloadError(stickerId: String, errorInfo: DownloadInfo) {
        if (!downloadMap.containsKey(stickerId))
            return

        val tag = downloadMap[stickerId]
        if (null != tag) {
            notifyItemChanged(tag.position)
            downloadMap.remove(stickerId)
        }

        // Only errors whose a field isn't -5 are passed to stateListener; the row is reset either
        // way.
        if (errorInfo.a != -5) {
            stateListener?.onDownloadFailed()
        }
    }

    /**
     * A null or negative position, or a null sticker, is dropped. Downloaded stickers need
     * non-null stickerType and stickerClassify, or the !! calls throw.
     */
    fun onResourceClick(position: Int?, stickerType: Int?, stickerClassify: String?, stickerInfo: StickerInfo?) {
        if (null == position || position < 0 || null == stickerInfo) {
            return
        }
        this.selectedPosition = position
        if (stickerInfo.checked) { // 已下载
            resourceRequest?.onStickerSelected(stickerType!!, stickerClassify!!, stickerInfo)
        } else { // 没下载
            markDownloading(position, stickerInfo)
        }
    }

    /**
     * A sticker already in downloadMap is not requested twice. A new entry starts at progress 0
     * before onStickerChanged asks the listener to fetch it.
     */
    private fun markDownloading(position: Int, stickerInfo: StickerInfo) {
        if (downloadMap.containsKey(stickerInfo.id)) {
            return
        }
        downloadMap[stickerInfo.id] = DownResourceInfo(
            position,
            stickerInfo, 0
        )
        resourceRequest?.onStickerChanged(classifyId, classifyName, stickerInfo)
        notifyItemChanged(position)
    }

    /**
     * Only acts after a click has recorded selectedPosition. It rebinds every row because the
     * previously selected row isn't tracked, then clears the pending position.
     */
    fun selectPendingItem(resourceId: String) {
        if (selectedPosition == -1) {
            return
        }
        selectedId = resourceId
        notifyItemRangeChanged(0, itemCount)
        selectedPosition = -1
    }

    /**
     * When SelectedStickerHolder holds the same id, its filePath and checked are copied onto the
     * matching list item and the holder is emptied. selectedPosition ends at the last matching
     * index.
     */
    fun applyUserResource(resourceId: String) {
        selectedId = resourceId
        val tag = SelectedStickerHolder.selectedSticker
        if (tag != null && resourceId == tag.id) {
            val data = list.filter { it -> it is StickerInfo && it.id == resourceId }.toMutableList()
            list.forEachIndexed { index, any ->
                if (any is StickerInfo && any.id == resourceId) {
                    selectedPosition = index
                }
            }
            if (data.isNotEmpty()) {
                val pendingCutout1 = data.first()
                if (pendingCutout1 is StickerInfo) {
                    val pendingCutout = pendingCutout1
                    pendingCutout.filePath = tag.filePath
                    pendingCutout.checked = tag.checked
                    SelectedStickerHolder.selectedSticker = null
                }
            }
        }
        notifyItemRangeChanged(0, itemCount)
    }

    fun setResourceRequest(tabResourceRequest: StickerActionListener) {
        this.resourceRequest = tabResourceRequest
    }

    fun setItemClickListener(listener: CutoutPageCallback?) {
        this.itemClickListener = listener
    }

    fun setFromSource(fromSource: String) {
        this.fromSource = fromSource
    }

    /**
     * Reports the outcome from itemCount: refresh complete when rows exist, load empty when there
     * are none.
     */
    fun notifyLoadStart() {
        loading = false
        if (itemCount > 0) {
            stateListener?.onRefreshComplete()
        } else {
            stateListener?.onLoadEmpty()
        }

    }

    fun notifyLoadMoreStart() {
        loading = false
        if (itemCount > 0) {
            stateListener?.onLoadMoreStart()
        } else {
            stateListener?.onRefreshEmpty()
        }
    }

    /**
     * A non-empty list reports refresh complete while pageIndex is still 0 and load-more complete
     * after that; an empty list reports a refresh error.
     */
    fun notifyRefreshFinished() {
        loading = false
        if (itemCount > 0) {
            if ((pageIndex == 0)) {
                stateListener?.onRefreshComplete()
            } else {
                stateListener?.onLoadMoreComplete()
            }
        } else {
            stateListener?.onRefreshError()
        }
    }

    /**
     * The page number sent with the next request. 0 also means the next data replaces the list.
     */
    private var pageIndex = 0

    /**
     * Holds topic classify ids after setTopicData or sticker ids after setWordData, and is cleared
     * whenever page 0 data arrives.
     */
    private var loadedIds = HashSet<String>()

    /**
     * onLoadStart is reported only for the first page. The loading flag stops repeat requests
     * until a setter or notify method clears it.
     */
    fun loadNextPage() {
        if (loading) {
            return
        }
        if (pageIndex == 0) {
            stateListener?.onLoadStart()
        }
        loading = true
        resourceRequest?.onItemChanged(classifyId, pageIndex)
    }

    fun setFragmentStateListener(fragmentStateListener: FragmentStateListener) {
        stateListener = fragmentStateListener
    }

    /**
     * An unparsable color string falls back to a fixed light gray instead of throwing.
     */
    fun setBackgroundColor(color: String) {
        backgroundColor = try {
            Color.parseColor(color)
        } catch (e: Exception) {
            Color.parseColor("#FFECECEC")
        }
    }

    interface FragmentStateListener {
        fun onLoadStart()
        fun onLoadEmpty()
        fun onRefreshError()
        fun onRefreshEmpty()
        fun onLoadComplete()
        fun onLoadMoreComplete()
        fun onRefreshComplete()
        fun onLoadMoreStart()
        fun onDownloadFailed()
    }
}
