/*
 * Shows one horizontal row of store materials inside a topic row, loading each preview image and
 * routing taps either to material handling or to a detail screen. TopicAdapter.TopicViewHolder
 * creates one instance per row, registers itself through setParentHolder and fills it with
 * replaceResources, which also sets the row's materialType from the first item. Holders read
 * materialType only when they are created, so it sizes items only if creation happens after
 * replaceResources. Download results arrive through updateDownloadState, which marks an item local
 * and redraws just that cell.
 */
package quanodor

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.fennomex.camera.lite.GlideImageLoader
import com.fennomex.camera.lite.store.DownloadFailedRetryManager
import com.fennomex.camera.lite.store.R
import defPackage.MaterialDetailNavigator
import defPackage.WidthPercentLayout

/**
 * With fromMore true, ResourceViewHolder skips the width-percent sizing. fromSource and
 * twoClassName are passed unchanged to statistics, navigation and download calls.
 */
class ResourceAdapter constructor(
        val context: Context,
        private val fromMore: Boolean,
        private val fromSource: String?,
        private val twoClassName: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val resourceList = ArrayList<MaterialInfo>()
    /**
     * Type of the first item of the latest non-empty list. It stays 0 until replaceResources
     * receives items, and an empty list keeps the previous value.
     */
    private var materialType = 0
    private var parentHolder: TopicAdapter.TopicViewHolder? = null

    fun setParentHolder(parentHolder: TopicAdapter.TopicViewHolder) {
        this.parentHolder = parentHolder
    }

    fun replaceResources(topicList: ArrayList<MaterialInfo>) {
        this.resourceList.clear()
        this.resourceList.addAll(topicList)
        // The first item's material type decides the item width of the whole row.
        if(topicList.isNotEmpty()){
            materialType = topicList[0].type
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so callers see later replacements and download-state
     * changes.
     */
    fun getResourceList(): List<MaterialInfo> {
        return this.resourceList
    }

    /**
     * Matches ids with TextUtils.equals, so a null id matches only a null item id. Only the first
     * match is updated and refreshed, and an unknown id changes nothing.
     */
    fun updateDownloadState(resourceId: String, absolutePath: String?) {
        for (item in resourceList) {
            if (TextUtils.equals(resourceId, item.id)) {
                item.isLocal = true
                item.localPath = absolutePath
                val position = resourceList.indexOf(item)
                notifyItemChanged(position)
                break
            }
        }
    }

    fun hasResources(): Boolean {
        return resourceList.isNotEmpty()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ResourceViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_topic_item, parent, false)
        return ResourceViewHolder(itemView, fromMore,materialType)
    }

    override fun getItemCount(): Int {
        return resourceList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as ResourceViewHolder, position)
    }

    fun bindViewHolder(holder: ResourceViewHolder, position: Int) {
        val resource = resourceList[position]
        holder.previewView?.let {
            // Loads the WebP form of the preview address, center-cropped and then passed through
            // RoundedCornersTransform with 6. The store placeholder shows while loading and on
            // error.
            Glide.with(context).load(GlideImageLoader.toWebpUrl(resource.preview))
                .placeholder(R.drawable.store_item_placeholder)
                .error(R.drawable.store_item_placeholder)
                    .transform(CenterCrop(), RoundedCornersTransform(context, 6))
                    .into(it)
        }

        // Each tap is reported first. Type 900000 goes to handleMaterialClick, and any other type
        // opens the detail screen by id with an empty last argument.
        holder.previewView?.setOnClickListener {
            StatisticsReporter.reportEvent(context, "store_asset_click", fromSource,
                    StatisticsReporter.toSourceName(resource.type), twoClassName, resource.id.toString())
            if (resource.type == 900000) {
                handleMaterialClick(context, resource, fromSource, twoClassName)
            } else {
                MaterialDetailNavigator.openMaterialById(context, resource.id, fromSource, "")
            }
        }

        // The download icon is visible in both cases. Its selected flag is true for items already
        // stored locally and false otherwise.
        if (!resource.isLocal) {
            holder.showUnselected()
        } else {
            holder.showSelected()
        }
        // Any positive price shows the buy tip; zero or a negative price hides it with GONE.
        if (resource.price > 0) {
            holder.needBuyTipView?.visibility = android.view.View.VISIBLE
        } else {
            holder.needBuyTipView?.visibility = android.view.View.GONE
        }
    }

    /**
     * Type 1100000 is applied if it is already local and downloaded otherwise. A
     * NoStoragePermissionException from the download is handed to DownloadFailedRetryManager
     * together with this adapter and the source names. Every other type is applied straight away.
     */
    private fun handleMaterialClick(
            context: Context,
            material: MaterialInfo,
            fromSource: String?,
            twoClassName: String?
    ) {
        if (material.type == 1100000) {
            if (material.isLocal) {
                MaterialApplier.applyMaterial(context, material, fromSource)
            } else {
                try {
                    downloadAsset(context, material, fromSource, twoClassName)
                } catch (e: NoStoragePermissionException) {
                    DownloadFailedRetryManager.recordFailure(material, this, fromSource, twoClassName)
                }

            }
        } else {
            MaterialApplier.applyMaterial(context, material, fromSource)
        }
    }

    @Throws(NoStoragePermissionException::class)
    private fun downloadAsset(
            context: Context,
            material: MaterialInfo,
            fromSource: String?,
            twoClassName: String?
    ) {
        StoreAssetDownloader.downloadStoreAsset(context, material, fromSource, twoClassName, this)
    }

    class ResourceViewHolder constructor(itemView: View, private val fromMore: Boolean,materialType:Int) :
            RecyclerView.ViewHolder(itemView) {
        val previewView: ImageView? = itemView.findViewById(R.id.img_preview)
        private val downloadView: ImageView? = itemView.findViewById(R.id.img_download)
        val needBuyTipView: ImageView? = itemView.findViewById(R.id.iv_need_buy_tip)
        private val context: Context = itemView.context

        init {
            // Outside the "more" screen, the container width becomes a percent of the parent taken
            // from StoreSizeHelper for the row's material type. With fromMore, the layout's own
            // width is kept.
            val root = itemView.findViewById<WidthPercentLayout>(R.id.item_container)
            if (!fromMore) {
                root.setWidthPercentOfParent(StoreSizeHelper.getItemSpacing(materialType))
            }
        }

        fun showSelected() {
            downloadView?.apply {
                visibility = android.view.View.VISIBLE
                isSelected = true
            }
        }

        fun showUnselected() {
            downloadView?.apply {
                visibility = android.view.View.VISIBLE
                isSelected = false
            }
        }
    }
}
