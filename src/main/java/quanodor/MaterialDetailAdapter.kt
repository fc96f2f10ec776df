/*
 * Builds one RecyclerView list for a material detail page by flattening several sources into a
 * single mixed `items` list, or shows a list of placeholders instead. The runtime type of each
 * entry picks its view type and holder. `setHeaderMaterial` and `setRelatedMaterial` both feed
 * `rebuildItems`, which orders the sections, counts the leading rows into `headerCount`, may
 * insert one native ad, and then re-anchors the ad manager at that count. Later like and follow
 * changes are sent as the changed `MaterialBean` payload, so matching card holders update in place
 * instead of rebinding fully.
 */
package quanodor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.materialugc.bean.RecommendArtifact as ArtifactThumb
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.belsaren.quanodor.materialugc.bean.RelatedMaterial
import com.fennomex.camera.account.UserInfo
import com.fennomex.camera.lite.ad.Ads
import com.fennomex.camera.lite.ad.NativeFlowAdManager
import com.fennomex.camera.lite.ad.widget.AdContainerView
import com.fennomex.camera.lite.store.R
import defPackage.MaterialCardView

@Suppress("UNCHECKED_CAST")
class MaterialDetailAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context: Context
    private var nativeAdManager: NativeFlowAdManager? = null
    /**
     * Mixed entries whose class decides the row: an `Int` is a string resource id for a section
     * title, an `ArrayList` is the whole artifact row, a `MaterialBean` is a card, a
     * `NativeAdBean` is an ad and a `Placeholder` is a placeholder.
     */
    private val items: ArrayList<Any>
    private var headerMaterial: MaterialBean? = null
    private var artifacts: ArrayList<ArtifactThumb>? = null
    private var relatedMaterials: ArrayList<MaterialBean>? = null
    /**
     * Number of rows before the related cards: the header card, the artifact row and the section
     * title. With all three present it is 3, and the ad manager is anchored there.
     */
    private var headerCount = 0

    init {
        this.context = context
        items = arrayListOf()
    }

    private var cardProxy: MaterialCardPresenter? = null
    private var artifactListener: MaterialDetailPresenter? = null
    private var pageName: String? = null
    private var parentId: String? = null
    private var payAdvanceClickListener: PayAdvanceListener? = null

    fun setPayAdvanceClickListener(listener: PayAdvanceListener?) {
        payAdvanceClickListener = listener
    }

    fun setCardProxy(proxy: MaterialCardPresenter?) {
        cardProxy = proxy
    }

    fun setArtifactListener(listener: MaterialDetailPresenter?) {
        artifactListener = listener
    }

    fun setNativeAdManager(manager: NativeFlowAdManager?) {
        nativeAdManager = manager
    }

    fun setParentId(parerId: String) {
        parentId = parerId
    }

    fun setPageName(pageName: String) {
        this.pageName = pageName
    }

    /**
     * A position at or past the end appends the ad. An empty list ignores the call, so an ad is
     * never the only row. Passing `notify` as false lets a caller batch several changes before one
     * refresh.
     */
    fun insertNativeAd(position: Int, nativeAd: NativeAdBean, notify: Boolean) {
        if (items.isEmpty()) {
            return
        }
        if (position < items.size) {
            items.add(position, nativeAd)
        } else {
            items.add(nativeAd)
        }
        if (notify) {
            notifyDataSetChanged()
        }
    }

    /**
     * Whatever entry sits at `position` is overwritten, whether or not it is an ad. Positions at
     * or past the end are ignored.
     */
    fun replaceNativeAd(position: Int, nativeAd: NativeAdBean) {
        if (items.isEmpty()) {
            return
        }
        if (position < items.size) {
            items.removeAt(position)
            items.add(position, nativeAd)
            notifyDataSetChanged()
        }
    }

    /**
     * Rebuilds at once, so any related data already stored through `setRelatedMaterial` is
     * included.
     */
    fun setHeaderMaterial(material: MaterialBean) {
        headerMaterial = material
        rebuildItems()
    }

    /**
     * Runs after `notifyDataSetChanged` in `rebuildItems`, so the manager is started with the
     * `headerCount` of the list just built.
     */
    private fun updateAdManager() {
        nativeAdManager?.also {
            it.start()
            it.setAnchorPosition(headerCount)
            it.setAdOffset(1)
        }
    }
    /**
     * Does nothing while `Ads.getInterface().isLoaded` is true or when no manager is set.
     * Otherwise the previous ad is cleared and the position is recomputed from the current
     * `headerCount`.
     */
    private fun insertAdItem() {
        if (Ads.getInterface().isLoaded) {
            return
        }
        val nativeAdManager = this.nativeAdManager ?: return
        nativeAdManager.clearCurrentAd()
        nativeAdManager.setAnchorPosition(headerCount)
        val adPosition = nativeAdManager.getAdPosition()
        // `adPosition` must lie strictly inside the list, so an ad is never appended at the end.
        // With 5 items, a position of 5 is rejected. Inserting shifts every later entry down by
        // one.
        if (nativeAdManager.canShowAd() && items.isNotEmpty() && adPosition >= 0 && items.size > adPosition && context != null) {
            // When the manager has no ad ready, a `PlaceholderAd(null)` still takes the slot.
            val ad = nativeAdManager.currentAd ?: PlaceholderAd(null)
            items.add(adPosition, NativeAdBean(AD_INDEX, ad))
        }
    }

    /**
     * Both lists are stored even when they are empty, but nothing is rebuilt then. Data that
     * arrives before the header waits until `setHeaderMaterial` triggers the rebuild.
     */
    fun setRelatedMaterial(relatedData: RelatedMaterial) {
        artifacts = relatedData.recommendArtifacts
        relatedMaterials = relatedData.recommendMaterials
        if (artifacts.isNullOrEmpty() && relatedMaterials.isNullOrEmpty()) {
            return
        }
        if (headerMaterial != null) {
            rebuildItems()
        }
    }

    /**
     * Order is fixed: header card, artifact row, title, related cards, then the ad insert. The ad
     * position depends on `headerCount`, so the ad must be inserted after the sections are
     * counted.
     */
    private fun rebuildItems() {
        items.clear()
        headerCount = 0
        headerMaterial?.also {
            // Tag 0 makes `CardViewHolder` log this card as "flow_card"; tag 2 below gives
            // "related_background".
            it.tag = 0
            items.add(it)
            headerCount += 1
        }

        if (!artifacts.isNullOrEmpty()) {
            items.add(artifacts!!)
            headerCount += 1
        }

        if (!relatedMaterials.isNullOrEmpty()) {
            // Stored as a resource id and later shown through `TextViewHolder.bindText`.
            items.add(R.string.similar_backgrounds)
            headerCount += 1
            relatedMaterials?.forEach {
                it.tag = 2
                items.add(it)
            }
        }
        insertAdItem()
        notifyDataSetChanged()
        updateAdManager()
    }

    /**
     * Clears the detail sources, so a later `setRelatedMaterial` does not rebuild until a new
     * header arrives. No ad is inserted on this path.
     */
    fun setItems(mItems: ArrayList<Placeholder>?) {
        headerMaterial = null
        relatedMaterials = null
        artifacts = null
        items.clear()
        if (!mItems.isNullOrEmpty()) {
            items.addAll(mItems)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER_TYPE_TEXT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_material_detail_text, parent, false)
                TextViewHolder(view)
            }
            HEADER_TYPE_ARTIFACTS -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_material_artifacts, parent, false)
                ArtifactsViewHolder(view, artifactListener, pageName, parentId)
            }
            HEADER_TYPE_CARD -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_material_card, parent, false)
                // Whatever was passed to `setCardProxy` must also be a `MaterialOperation`, or
                // this cast throws.
                CardViewHolder(view, pageName, cardProxy as MaterialOperation?, parentId)
            }
            HEADER_PLACEHOLDER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_material_placeholder, parent, false)
                PlaceholderViewHolder(view)
            }
            HEADER_AD -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_material_detail_native_ad, parent, false)
                NativeAdViewHolder(view)
            }
            else -> {
                // Reached for view type 0, which `getItemViewType` returns for unknown entries or
                // out-of-range positions.
                super.createViewHolder(parent, viewType)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The `is` checks follow the entry kinds in `items`, so any `ArrayList` is treated as the
     * artifact row.
     */
    override fun getItemViewType(position: Int): Int {
        if (position >= 0 && position < itemCount) {
            val item = getItem(position)
            when (item) {
                is Int -> return HEADER_TYPE_TEXT
                is Placeholder -> {
                    return HEADER_PLACEHOLDER
                }
                is ArrayList<*> -> return HEADER_TYPE_ARTIFACTS
                is MaterialBean -> return HEADER_TYPE_CARD
                is NativeAdBean -> {
                    return HEADER_AD
                }
            }
        }
        return 0
    }

    /**
     * Returns null outside the list, so callers such as `removeMaterial` may probe position -1
     * without an exception.
     */
    fun getItem(position: Int): Any? {
        if (position < 0 || position >= itemCount) {
            return null
        }
        return items[position]
    }


    /**
     * Only the first payload is examined. A `MaterialBean` reaching a card holder refreshes that
     * card in place. Anything else falls through to `super`, which calls the two-argument bind
     * below.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            val tag = payloads[0]
            if (tag is MaterialBean && holder is CardViewHolder) {
                holder.updateCardBean(tag)
                holder.updateCardStatus(tag)
            } else {
                super.onBindViewHolder(holder, position, payloads)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Placeholder holders have no branch, so they bind nothing.
        val item = getItem(position) ?: return
        when (holder) {
            is TextViewHolder -> holder.bindText(item as Int)
            is CardViewHolder -> holder.bindCard(position, getItem(position) as MaterialBean, payAdvanceClickListener)
            is ArtifactsViewHolder -> holder.bindArtifacts(item as ArrayList<ArtifactThumb>)
            is NativeAdViewHolder -> if (item is NativeAdBean) {
                // The holder keeps this index because `bindNativeAd` reads it, so it must be set
                // first.
                holder.setAdPosition(item.index)
                holder.bindNativeAd(item.nativeAd)
            }
        }
    }

    /**
     * Only the first card with this id changes. The count moves by one only when `increase` is
     * true, while `iLike` is always set. Sending the bean as the payload routes the refresh
     * through the in-place update path.
     */
    fun updateLikeState(materialId: Long, like: Boolean, increase: Boolean) {
        var pos = -1
        for ((index, item) in items.withIndex()) {
            if (item is MaterialBean && item.materialId == materialId) {
                pos = index
                break
            }
        }
        if (pos < 0) {
            return
        }
        val tag = items[pos]
        if (tag !is MaterialBean) {
            return
        }
        if (increase) {
            if (like) {
                tag.likeTimes ++
            } else {
                tag.likeTimes --
            }
        }
        tag.iLike = like
        notifyItemRangeChanged(pos, 1, tag)
    }

    /**
     * Every card by the matching author is updated, so one call may refresh several rows.
     */
    fun updateUserInfo(userInfo: UserInfo) {
        for ((index, item) in items.withIndex()) {
            if (item is MaterialBean && item.author?.getUserId() != null && userInfo.userSupa == item.author?.getUserId()) {
                item.author?.setFollowState(userInfo.followState)
                notifyItemRangeChanged(index, 1, item)
            }
        }
    }

    /**
     * Removes the first card with this id and returns false when none exists.
     */
    fun removeMaterial(materialId: Long): Boolean {
        var index = -1
        for ((i, item) in items.withIndex()) {
            if (item is MaterialBean && item.materialId == materialId) {
                index = i
                break
            }
        }
        if (index < 0) {
            return false
        }
        // When a section title sits right before the card, the title goes too. For a title at 2
        // and a card at 3, the card is removed first, then the title, and the range 2..3 is
        // reported. The reverse order would shift the card to 2 before its removal.
        if (getItemViewType(index - 1) == HEADER_TYPE_TEXT) {
            items.removeAt(index)
            items.removeAt(index - 1)
            notifyItemRangeRemoved(index - 1, 2)
        } else {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
        return true
    }

    class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindText(textId: Int) {
            itemView.findViewById<TextView>(R.id.tv_material_text).setText(textId)
        }
    }

    /**
     * Hosts a horizontal list of artifact thumbnails. Exposure is logged after each bind and
     * whenever scrolling settles.
     */
    class ArtifactsViewHolder(itemView: View, private val listener: MaterialDetailPresenter?, private val pageName: String?, private val parentId: String?) : RecyclerView.ViewHolder(itemView) {
        private val artifactAdapter = ArtifactAdapter()
        private val layoutManager: LinearLayoutManager?
        init {
            layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            itemView.findViewById<RecyclerView>(R.id.recycler_view_artifact).layoutManager = layoutManager

            itemView.findViewById<RecyclerView>(R.id.recycler_view_artifact).adapter = artifactAdapter
            itemView.findViewById<RecyclerView>(R.id.recycler_view_artifact).addItemDecoration(SpacingItemDecoration(itemView.context))

            artifactAdapter.itemClickListener = listener

            artifactAdapter.sourceTab = parentId
            artifactAdapter.sourcePage = pageName
            itemView.findViewById<RecyclerView>(R.id.recycler_view_artifact).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        reportVisibleArtifacts()
                    }
                }
            })

        }

        fun bindArtifacts(list: ArrayList<ArtifactThumb>) {
            artifactAdapter.setItems(list)
            // Posted so the inner list has laid out before its visible range is read.
            itemView.findViewById<RecyclerView>(R.id.recycler_view_artifact).post { reportVisibleArtifacts() }
        }

        private fun reportVisibleArtifacts() {
            // Without a layout manager both ends default to 0. A -1 from an empty layout, or a
            // range past the inner adapter's size, skips logging.
            val first = layoutManager?.findFirstVisibleItemPosition() ?: 0
            val last = layoutManager?.findLastVisibleItemPosition() ?: 0
            if (first < 0 || first > last || last >= artifactAdapter.getItemCount()) {
                return
            }
            val listener = listener ?: return
            for (i in first..last) {
                val item = artifactAdapter.getItem(i)
                if (item is ArtifactThumb) {
                    // Each visible thumb is logged with its inner position, and a missing page
                    // name or parent id becomes an empty string.
                    listener.logRelatedExposure(item, i, pageName ?: "", parentId ?: "")
                }
            }
        }
    }

    /**
     * The `layoutId` argument receives the adapter's `parentId` and is passed on through
     * `setLogParerId`.
     */
    class CardViewHolder(itemView: View, private val pageName: String?, proxy: MaterialOperation?, layoutId: String?) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<MaterialCardView>(R.id.material_card).proxy = proxy
            itemView.findViewById<MaterialCardView>(R.id.material_card).setFromSource(pageName ?: "")
            itemView.findViewById<MaterialCardView>(R.id.material_card).setLogParerId(layoutId ?: "")
        }

        fun bindCard(pos: Int, bean: MaterialBean, payAdvanceMaterialClickListener: PayAdvanceListener?) {
            itemView.findViewById<MaterialCardView>(R.id.material_card).position = pos
            itemView.findViewById<MaterialCardView>(R.id.material_card).setFromSource(pageName ?: "")
            itemView.findViewById<MaterialCardView>(R.id.material_card).setContainer(pageName ?: "")
            itemView.findViewById<MaterialCardView>(R.id.material_card).bindMaterial(bean)
            // The tag set in `rebuildItems` decides the log name. Beans that did not pass through
            // it log as "unknown".
            val logName = when (bean.tag) {
                0 -> "flow_card"
                2 -> "related_background"
                else -> "unknown"
            }
            itemView.findViewById<MaterialCardView>(R.id.material_card).setLogName(logName)
            itemView.findViewById<MaterialCardView>(R.id.material_card).setPayAdvanceMaterialClickListener(payAdvanceMaterialClickListener)
        }

        fun updateCardBean(bean: MaterialBean) {
            itemView.findViewById<MaterialCardView>(R.id.material_card).updateMaterial(bean)
        }

        fun updateCardStatus(bean: MaterialBean) {
            itemView.findViewById<MaterialCardView>(R.id.material_card).updateStatus(bean)
        }
    }

    class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * The position must be set through `setAdPosition` before `bindNativeAd`, because `bindAd`
     * reads it.
     */
    class NativeAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val adView: AdContainerView = itemView.findViewById(R.id.fad_view)
        private var position = 0
        fun setAdPosition(adPosition: Int) {
            this.position = adPosition
        }

        fun bindNativeAd(nativeAd: NativeAdData) {
            adView.bindAd(nativeAd, position)
        }
    }

    companion object {
        /**
         * No constant is 0, so `getItemViewType` uses 0 to mean "no known type".
         */
        private const val HEADER_TYPE_TEXT = 1
        private const val HEADER_TYPE_ARTIFACTS = 2
        private const val HEADER_TYPE_CARD = 3
        private const val HEADER_PLACEHOLDER = 4
        private const val HEADER_AD = 5
        /**
         * Given as the index of every `NativeAdBean` built in `insertAdItem`, then passed to
         * `setAdPosition` when the ad row binds.
         */
        private const val AD_INDEX = 41
    }
}
