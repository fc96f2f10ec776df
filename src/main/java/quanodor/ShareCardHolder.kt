/*
 * Binds the save-result card: a preview of the saved image, a watermark logo overlay with its
 * remove controls, a row of share apps and, depending on page type, an ad slot or a recommendation
 * title. Sizes are computed once per holder, on the first bind, from the saved image's dimensions
 * and from the watermark dimensions read at construction. Later binds reload the image and rebuild
 * the share adapter but keep the first layout. Clicks and data queries all go through the
 * presenter, which must also implement ShareAppAdapter.ShareAppListener or the cast in bindData
 * throws.
 */
package quanodor

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import c.x.r.raiv
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.R
import com.fennomex.camera.lite.ad.NativeAdManager
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.FileUtils2
import defPackage.ItemType
import java.io.File

class ShareCardHolder(view: View, private val presenter: SaveResultPresenter) : BaseListAdapter.BaseViewHolder(view) {
    /**
     * Set after the first bindData, so a later saved image with different proportions keeps the
     * first sizes.
     */
    private var sizeApplied = false
    private var adController: NativeAdManager? = null
    private var defaultWidth = 0
    private var defaultHeight = 0

    init {
        // The fallback logo size is 64 by 30 dp. It is replaced by the watermark file's size when
        // that file can be read.
        defaultWidth = DisplayUtils.dp2px(itemView.context, 64f).toInt()
        defaultHeight = DisplayUtils.dp2px(itemView.context, 30f).toInt()

        val layoutParams = itemView.layoutParams
        // Makes the card span every column of a staggered grid.
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams)
            layoutParams.setFullSpan(true)

        // The remove button reports true to the presenter, while both the close icon and the logo
        // report false.
        itemView.findViewById<LinearLayout>(R.id.ll_remove_water_mark).setOnClickListener {
            presenter.onWatermarkAction(true)
        }

        itemView.findViewById<ImageView>(R.id.iv_remove_dash_close).setOnClickListener {
            presenter.onWatermarkAction(false)
        }

        itemView.findViewById<ImageView>(R.id.iv_watermark_logo_dash).setOnClickListener{
            presenter.onWatermarkAction(false)
        }

        // The saved watermark image, if present, defines the default logo size.
        val watermarkDir = FileUtils2.getWatermarkDir(itemView.context)
        val markFile = File(watermarkDir, "watermark.png")
        val markInfo = DisplayUtils.getImageSize(itemView.context, markFile.absolutePath)
        markInfo?.let {
            defaultWidth = it.width
            defaultHeight = it.height
        }
    }

    fun bindData(isCn: Boolean) {
        val savePath = presenter.getSavePath()

        if (sizeApplied.not()) {
            val displayWidth = itemView.context.resources.displayMetrics.widthPixels
            // The preview width is 240/360 of the screen, so a 720 px screen gives 480 px. The
            // height wraps content unless the image size is known.
            var w = displayWidth * 240 / 360
            var h = ViewGroup.LayoutParams.WRAP_CONTENT
            var markW = defaultWidth
            var markH = defaultHeight
            val info = DisplayUtils.getImageSize(itemView.context, savePath)
            // Scale the preview and the watermark logo to the same factor.
            info?.let {
                // Worked example: a 1000×2000 image at w 480 gives h 960. If the peek height is
                // 600, h becomes 600 and w becomes 600*1000/2000 = 300. A 200 px logo then gets
                // width 200*300/1000 = 60, and its height keeps the logo's own ratio. All of this
                // uses integer division.
                h = it.height * w / it.width

                if (h > presenter.getPeekHeight()) {
                    // Cap the height at the presenter's limit, keeping the aspect ratio.
                    h = presenter.getPeekHeight().toInt()
                    w = h * it.width / it.height
                }
                markW = defaultWidth * w / it.width
                markH = markW * defaultHeight / defaultWidth
            }

            itemView.findViewById<raiv>(R.id.iv_image).run {
                layoutParams.width = w
                layoutParams.height = h
            }
            itemView.findViewById<ImageView>(R.id.iv_watermark_logo_dash).run {
                // Adds 5 dp to both logo dimensions.
                layoutParams.width = (markW + DisplayUtils.dp2px(itemView.context, 5f)).toInt()
                layoutParams.height = (markH + DisplayUtils.dp2px(itemView.context, 5f)).toInt()
            }
            sizeApplied = true
        }

        // Nothing for this path is written to or read from Glide's disk cache.
        val glideBuilder = Glide.with(itemView.context).load(savePath).diskCacheStrategy(DiskCacheStrategy.NONE)

        glideBuilder.into(itemView.findViewById<raiv>(R.id.iv_image))

        val shareTitle = if (presenter.canSetWallpaper()) itemView.context.getString(com.ellevan.edit.R.string.store_more) else itemView.context.getString(com.ellevan.edit.R.string.common_share_guide)
        itemView.findViewById<TextView>(R.id.tv_title_share).text = shareTitle

        // A new adapter is created on every bind and shows at most 8 share targets.
        val shareAppAdapter = ShareAppAdapter(itemView.context, presenter.getShareItems(), presenter as ShareAppAdapter.ShareAppListener)
        shareAppAdapter.setMaxCount(8)
        itemView.findViewById<RecyclerView>(R.id.rv_share).adapter = shareAppAdapter

        // FEED shows the recommendation title only when isCn. AD shows the ad frame and logs a
        // position event. NONE hides both. Any other type leaves the previous visibility in place,
        // which a recycled holder carries over.
        when (presenter.getPageType()) {
            ItemType.FEED -> {
                itemView.findViewById<FrameLayout>(R.id.shot_ad_view).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.layout_recommend_title).visibility = if (isCn) View.VISIBLE else View.GONE
            }
            ItemType.AD -> {
                itemView.findViewById<FrameLayout>(R.id.shot_ad_view).visibility = View.VISIBLE
                itemView.findViewById<ConstraintLayout>(R.id.layout_recommend_title).visibility = View.GONE
                val adController = this.adController ?: NativeAdManager(itemView.context, 62, AdPlacement.getPlacementId(62), NativeAdManager.AdStyle.SHOT_LARGE, itemView.findViewById<FrameLayout>(R.id.shot_ad_view))
                adController.show()
                StatisticsEvents.trackPositionChange("operation_native_ad")
            }
            ItemType.NONE -> {
                itemView.findViewById<FrameLayout>(R.id.shot_ad_view).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.layout_recommend_title).visibility = View.GONE
            }
            else -> {
            }

        }
        // These are two separate checks. The global setting hides only the logo and the close
        // icon, while watermark-free mode also hides the remove button.
        if (WatermarkSettings.instance.shouldHideWatermark()) {
            itemView.findViewById<ImageView>(R.id.iv_watermark_logo_dash).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.iv_remove_dash_close).visibility = View.GONE
        }

        if (presenter.isWatermarkFree()) hideWatermarkViews()
    }

    /**
     * Hides all three watermark controls, and nothing in this class shows them again.
     */
    fun hideWatermarkViews() {
        itemView.findViewById<LinearLayout>(R.id.ll_remove_water_mark).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.iv_watermark_logo_dash).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.iv_remove_dash_close).visibility = View.GONE
    }

    /**
     * Restyles the remove button as a VIP capsule with a 24 dp icon at its start. setBounds is
     * needed because setCompoundDrawables draws the drawable with the bounds it already has.
     */
    fun applyVipStyle() {
        itemView.findViewById<LinearLayout>(R.id.ll_remove_water_mark).setBackgroundResource(com.ellevan.edit.R.drawable.common_capsule_shape_vip)
        val subscribeIcon = itemView.resources.getDrawable(com.ellevan.edit.R.drawable.icon_tool_bar_subscribe1)
        subscribeIcon.setBounds(0, 0, DisplayUtils.dp2px(itemView.context, 24f).toInt(), DisplayUtils.dp2px(itemView.context, 24f).toInt())
        itemView.findViewById<TextView>(R.id.tv_remove_water_mark_tip).setCompoundDrawables(subscribeIcon, null, null, null)
    }
}
