/*
 * RecyclerView adapter that shows guide banners, each as a Glide-loaded image with a title.
 * setItems replaces the whole list and refreshes every row, and view holders bind from that list
 * by position. Clicks are forwarded with the holder's adapter position to the single registered
 * OnItemClickListener, and getItem can resolve that position back to a BannerInfo.
 */
package defPackage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fennomex.camera.lite.GlideImageLoader
import com.fennomex.camera.lite.guide.R
import quanodor.BannerInfo

class GuideBannerAdapter(cxt: Context) : RecyclerView.Adapter<GuideBannerAdapter.BannerViewHolder>() {
    private val layoutInflater: LayoutInflater =
        cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val items: MutableList<BannerInfo> = ArrayList()

    private var clickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val itemView = layoutInflater.inflate(R.layout.item_guide_display_view, parent, false)
        return BannerViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        // Guards against a position beyond the list, leaving the row with whatever it last showed.
        if (position < items.size) {
            holder.bind(items[position])
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val bannerView: ImageView = itemView.findViewById(R.id.iv_bannerView)
        private val titleView: TextView = itemView.findViewById(R.id.tv_title)

        init {
            itemView.setOnClickListener {
                // adapterPosition is read at click time, so it reflects moves since binding; it
                // can be RecyclerView.NO_POSITION (-1), which getItem turns into null.
                clickListener?.onItemClick(itemView, adapterPosition)
            }
        }

        fun bind(info: BannerInfo) {
            Glide.with(itemView.context)
                .load(GlideImageLoader.toWebpUrl(info.bannerUrl))
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .centerCrop()
                .into(bannerView)
            titleView.text = info.title
        }
    }

    fun setItems(dataList: List<BannerInfo>) {
        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setClickListener(clickListener: OnItemClickListener) {
        this.clickListener = clickListener
    }

    fun getItem(position: Int): BannerInfo? {
        return if (position >= 0 && position < items.size) {
            items[position]
        } else null
    }
}
