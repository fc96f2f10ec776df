/*
 * Fills a staggered grid of search results under a logo header, loading each result's preview and
 * reporting taps. Position 0 is the header and result i sits at position i + 1, so getItemCount
 * adds one and bindPosition subtracts one. getItemViewType returns the position itself, which lets
 * the holder init give position 0 the header height, position 1 a shorter box and every later
 * position the taller box. replaceItems and appendItems keep lastSize so that appended items are
 * announced at the right positions, and attachItem makes the header span every column.
 */
package quanodor

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.fennomex.camera.lite.GlideImageLoader
import com.fennomex.camera.lite.store.R
import defPackage.EventTracker

class SearchResultAdapter constructor(mContext: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * Height ratio for the first result only. A 540 px wide cell gets 0.637 × 540 = 343.98,
         * truncated to 343 px.
         */
        private const val ITEM_HEIGHT_RATIO_1 = 0.637f
        private const val ITEM_HEIGHT_RATIO = 1.497f
    }

    private val appContext= mContext
    private val mSearchContentList = ArrayList<MaterialInfo>()
    private var lastSize = 0
    /**
     * Each cell is half the screen wide. On a 1080 px screen that is 540 px, and itemHeight is
     * 1.497 × 540 = 808.38, truncated to 808.
     */
    private val halfScreenWidth: Int = (0.5f * ScreenUtils.getScreenWidth(appContext)).toInt()
    private val itemHeight: Int = (ITEM_HEIGHT_RATIO * halfScreenWidth).toInt()


    /**
     * The full refresh happens first, and then lastSize is set to the result count, which does not
     * include the header.
     */
    fun replaceItems(searchContentList: List<MaterialInfo>) {
        this.mSearchContentList.clear()
        this.mSearchContentList.addAll(searchContentList)
        notifyDataSetChanged()
        lastSize = this.mSearchContentList.size
    }

    /**
     * Existing results occupy positions 1 to lastSize, so new ones start at lastSize + 1. For
     * example, with 10 existing and 5 new results, the new ones are announced at positions 11 to
     * 15.
     */
    fun appendItems(searchContentList: List<MaterialInfo>) {
        this.mSearchContentList.addAll(searchContentList)
        notifyItemRangeInserted(lastSize + 1, searchContentList.size)
        lastSize = this.mSearchContentList.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView: View
        if (viewType == 0) {
            itemView = createLogoView(parent.context)
        } else {
            itemView = ImageView(parent.context)
        }
        return ItemViewHolder(itemView, viewType)
    }

    // Position 0 holds the logo header, the results follow it.
    override fun getItemCount(): Int {
        return if (this.mSearchContentList.isEmpty()) 0 else mSearchContentList.size + 1
    }

    /**
     * Every position gets its own view type, so RecyclerView never hands a holder made for one
     * position to another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as ItemViewHolder, position)
    }

    fun bindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bindPosition(position)
    }

    private fun createLogoView(context: Context): View {
        val px40 = ScreenUtils.dpToPx(context, 40f)
        // The logo is 160 dp by 40 dp (four times 40 dp). It is centered vertically, with a 20 dp
        // start margin inside a FrameLayout wrapper.
        val param = FrameLayout.LayoutParams(px40 * 4, px40)
        param.gravity = Gravity.CENTER_VERTICAL
        param.marginStart=ScreenUtils.dpToPx(context, 20f)
        val attContentView = ImageView(context)
        attContentView.layoutParams = param
        attContentView.setImageResource(R.drawable.unsplash_logo)
        val wrapper= FrameLayout(context)
        wrapper.addView(attContentView)
        return wrapper
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        attachItem(holder as ItemViewHolder)
    }

    fun attachItem(holder: ItemViewHolder) {
        super.onViewAttachedToWindow(holder)
        val pos = holder.adapterPosition
        // Only the holder at adapter position 0 is made full-span, and only when its params come
        // from StaggeredGridLayoutManager.
        if (pos == 0) {
            val lp = holder.itemView.layoutParams
            if (lp is StaggeredGridLayoutManager.LayoutParams) {
                lp.isFullSpan = true
            }
        }
    }


    inner class ItemViewHolder constructor(mItemView: View, viewType: Int) : RecyclerView.ViewHolder(mItemView) {
        private val contentView: View = mItemView

        init {
            if (viewType == 0) {
                contentView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(appContext, 72f))
            } else if (viewType == 1) {
                contentView.layoutParams = ViewGroup.LayoutParams(halfScreenWidth, (halfScreenWidth * ITEM_HEIGHT_RATIO_1).toInt())
            } else {
                contentView.layoutParams = ViewGroup.LayoutParams(halfScreenWidth, itemHeight)
            }
        }

        fun bindPosition(index: Int) {
            // The header and any non-ImageView content are not bound. Result images skip the
            // memory cache and load without animation.
            if (index > 0 && contentView is ImageView) {
                val itemData = mSearchContentList[index - 1]
                Glide.with(appContext)
                        .load(GlideImageLoader.toWebpUrl(itemData.preview))
                        .placeholder(R.drawable.unsplash_placeholder_logo)
                        .error(R.drawable.unsplash_placeholder_logo)
                        .skipMemoryCache(true)
                        .dontAnimate()
                        .centerCrop()
                        .into(contentView)

                contentView.setOnClickListener {
                    EventTracker.instance.track(appContext, "search_page", itemData.topicName, itemData)
                    StatisticsReporter.reportClick("search", null, "material_click", itemData.id)
                }
            }

        }

    }
}
