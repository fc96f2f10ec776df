/*
 * Builds the store's vertical list of topic rows and native ads, with an optional header and a
 * footer that is always the last position. dataList holds CategoryGroup rows and NativeAdBean ads
 * in display order. getRealPosition maps adapter positions onto dataList, shifting by one when a
 * header exists. getItemViewType chooses the kind of holder, and each CategoryGroup binds into a
 * TopicViewHolder that owns a horizontal ResourceAdapter for that topic's materials. Download
 * results and ad inserts change dataList in place, and most of them trigger a full refresh.
 */
package quanodor

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fennomex.camera.lite.store.DownLoadMessage
import com.fennomex.camera.lite.store.R
import com.fennomex.camera.lite.ad.widget.AdContainerView
import defPackage.TopicNavigator

@SuppressLint("NotifyDataSetChanged")
class TopicAdapter constructor(
        private val context: Context,
        private val classifyId: Int?, //一级分类id
        private val secondClassifyId: Int?, //当前Tab id
        private val twoClassName: String?, //二级分类名称
        private val fromSource: String? //素材来源
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only CategoryGroup and NativeAdBean items are bound. Any other item falls to the base view
     * type and gets a topic holder that stays empty.
     */
    private val dataList = ArrayList<Any>()
    /**
     * Extreme Int values keep the footer and header types apart from the ad type 6 and ordinary
     * topic ids.
     */
    private val footerViewType = Int.MAX_VALUE
    private val headerViewType = Int.MIN_VALUE
    private var headerView: View? = null

    fun replaceDataList(topicList: ArrayList<Any>) {
        this.dataList.clear()
        this.dataList.addAll(topicList)
        notifyDataSetChanged()
    }

    /**
     * Scans every CategoryGroup whose classifyId equals the message's topicId. In each one, the
     * first resource with a matching id is marked local with the message's path, and the whole
     * list is refreshed. The break ends only the inner loop, so later groups with the same
     * classifyId are checked too.
     */
    fun updateDownloadState(downLoadMessage: DownLoadMessage) {
        if (dataList.isNotEmpty()) {
            for (item in dataList) {
                if (item is CategoryGroup && item.classifyId == downLoadMessage.topicId) {
                    item.subItems?.let { resources ->
                        for (resource in resources) {
                            if (TextUtils.equals(resource.id, downLoadMessage.resourceId)) {
                                resource.isLocal = true
                                resource.localPath = downLoadMessage.path
                                notifyDataSetChanged()
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * index is a dataList index, not an adapter position, and an index at or past the end appends.
     * Nothing is inserted into an empty list. Without needReset the change is not announced, so
     * the caller must notify before RecyclerView reads the new size.
     */
    fun addNativeAd(index: Int, nativeAd: NativeAdBean, needReset: Boolean) {
        if (dataList.isNotEmpty()) {
            if (index < dataList.size) {
                dataList.add(index, nativeAd)
            } else {
                dataList.add(nativeAd)
            }
            if (needReset) {
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Swaps the dataList item at index for the ad. An empty list or an index past the end is
     * ignored.
     */
    fun replaceNativeAd(index: Int, nativeAd: NativeAdBean) {
        if (dataList.isEmpty() || index >= dataList.size) {
            return
        }
        dataList.removeAt(index)
        dataList.add(index, nativeAd)

        notifyDataSetChanged()
    }

    fun hasHeader(): Boolean {
        return headerView != null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val viewHolder: BaseViewHolder
        when {
            viewType == footerViewType -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_solid_store_topic_foot, parent, false)
                viewHolder = BaseViewHolder(itemView)
            }
            viewType == headerViewType -> {
                // Detach the header view from any previous parent before reusing it.
                headerView?.let {
                    if (it.parent != null) {
                        (it.parent as ViewGroup).removeView(it)
                    }
                }

                // Only reached while hasHeader is true, so headerView is non-null here.
                viewHolder = BaseViewHolder(headerView!!)
            }
            // Type 6 marks native ads. Topic rows reach the else branch, and their view type
            // (oneClassifyId or 4) becomes the holder's classifyId.
            viewType == 6 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_solid_native_ad_item, parent, false)
                viewHolder = NativeAdViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_solid_store_topic_item, parent, false)
                viewHolder = TopicViewHolder(itemView, viewType, twoClassName, this)
            }
        }
        return viewHolder
    }

    /**
     * One extra slot for the footer and one more for a header: 3 items give 4 positions, or 5 with
     * a header.
     */
    override fun getItemCount(): Int {
        return if (hasHeader()) {
            dataList.size + 2
        } else {
            dataList.size + 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (hasHeader() && position == 0) {
            return headerViewType
        }
        if (position == itemCount - 1) {
            return footerViewType
        }
        // With a header and 3 items, position 0 is the header, position 4 the footer, and
        // positions 1 to 3 read dataList 0 to 2. A null oneClassifyId falls back to 4.
        return when (val item = dataList[getRealPosition(position)]) {
            is NativeAdBean -> {
                6
            }
            is CategoryGroup -> {
                item.oneClassifyId ?: 4
            }
            else -> super.getItemViewType(position)
        }
    }

    // Maps an adapter position to its index in dataList, skipping the header slot.
    private fun getRealPosition(position: Int): Int {
        return if (hasHeader()) {
            position - 1
        } else {
            position
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as BaseViewHolder, position)
    }

    fun bindViewHolder(holder: BaseViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        if (itemViewType == footerViewType) {
            return
        }
        if (itemViewType == headerViewType) {
            return
        }
        // The stored index is set before the ad data is bound, because bindNativeAd passes
        // adPosition to AdContainerView.bindAd.
        if (itemViewType == 6) {
            val item = dataList[getRealPosition(position)]
            if (item is NativeAdBean) {
                (holder as NativeAdViewHolder).setAdPosition(item.index)
                holder.bindNativeAd(item.nativeAd)
            }
            return
        }

        val item = dataList[getRealPosition(position)]
        if (item is CategoryGroup) {
            val topicHolder = holder as TopicViewHolder
            topicHolder.nameView?.text = item.classifyName
            // The layout must provide img_topic_ic, since the icon view is forced non-null for the
            // bitmap target.
            Glide.with(context)
                    .asBitmap()
                    .load(item.icon)
                    .into(StickerImageTarget(topicHolder.iconView!!))
            topicHolder.bindTopicInfo(item)
            // The more button reports with the adapter-level classifyId and opens this group's
            // topic screen with "store_page" as the source.
            topicHolder.moreContainer?.setOnClickListener {
                StatisticsReporter.reportEvent(context, "store_topic_more_btn", "store_page",
                        StatisticsReporter.toSourceName(classifyId), twoClassName, item.classifyId.toString())
                TopicNavigator.openTopic(context, classifyId, secondClassifyId, twoClassName, item, "store_page")
            }
        }
    }

    /**
     * Each row owns its own ResourceAdapter, created with fromMore false and source "store_page".
     * Init attaches it with a horizontal LinearLayoutManager and SpacingItemDecoration.
     */
    class TopicViewHolder constructor(
        itemView: View,
        private val classifyId: Int?, //分类id
        twoClassName: String?,
        private val topicAdapter: TopicAdapter
    ) : BaseViewHolder(itemView) {
        private val context: Context = itemView.context
        val nameView: TextView? = itemView.findViewById(R.id.tv_topic_name)
        private val moreView: TextView? = itemView.findViewById(R.id.tv_topic_more)
        val moreContainer: View? = itemView.findViewById(R.id.fl_topic_more_container)
        val iconView: ImageView? = itemView.findViewById(R.id.img_topic_ic)
        private val recyclerView: RecyclerView? = itemView.findViewById(R.id.recycler_view)
        private val resourceAdapter = ResourceAdapter(context, false, "store_page", twoClassName)
        private var topicInfo: CategoryGroup? = null

        init {
            resourceAdapter.setParentHolder(this)
            recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            recyclerView?.addItemDecoration(SpacingItemDecoration(context))
            recyclerView?.adapter = resourceAdapter
        }

        /**
         * A null subItems leaves the nested adapter holding whatever it had before.
         */
        fun bindTopicInfo(topicInfo: CategoryGroup) {
            this.topicInfo = topicInfo
            topicInfo.subItems?.let { resourceAdapter.replaceResources(it) }
        }
    }

    open class BaseViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    class NativeAdViewHolder constructor(itemView: View) : BaseViewHolder(itemView) {
        private val adView: AdContainerView = itemView.findViewById(R.id.fad_view)
        private var adPosition = 0
        fun setAdPosition(index: Int) {
            adPosition = index
        }

        fun bindNativeAd(nativeAd: NativeAdData) {
            adView.bindAd(nativeAd, adPosition)
        }
    }
}
