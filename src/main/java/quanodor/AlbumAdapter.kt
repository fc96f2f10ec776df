/*
 * Builds the album grid's rows from GalleryDataManager. reload registers this adapter once under
 * its tag and asks for the album set and the recent photos. Each of those events then rebuilds the
 * whole list in onGalleryEvent. The list mixes AlbumItem rows with at most one NativeAdBean, and
 * the ad is kept across rebuilds. Callers read albums by position through the getters, which give
 * null or 0 for an ad row. release unregisters, so the next reload registers again.
 */
package quanodor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.gallery.listener.GalleryActionListener
import com.belsaren.quanodor.gallery.model.AlbumItem
import com.belsaren.quanodor.gallery.model.GalleryEvent
import com.bumptech.glide.Glide
import com.fennomex.camera.lite.ad.NativeAdView
import com.ptu.photoeditor.R

/**
 * The album tab's grid: a "recent" entry (type 274) for the photos of the last month, then one
 * cell per album (type 272), read from GalleryDataManager; a native ad fills a whole row.
 */
class AlbumAdapter(
    private val context: Context,
    private val cameraPage: Boolean,
    private val listener: AlbumClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), GalleryActionListener {

    /**
     * Callbacks to the album page: clicks carry the row's current adapter position, and every
     * rebuild reports whether the list is empty before saying loading is done.
     */
    interface AlbumClickListener {
        fun onAlbumClick(view: View, position: Int)
        fun onAlbumLongClick(view: View, position: Int)
        fun onEmptyStateChanged(visible: Boolean)
        fun onAlbumsLoaded()
    }

    private val items = ArrayList<Any>()
    /**
     * Keeps reload from registering twice; release resets it.
     */
    private var registered = false

    /** Asks GalleryDataManager for the albums and the recent photos; they arrive in onGalleryEvent. */
    fun reload() {
        val manager = GalleryDataManager.getInstance()
        if (!registered) {
            manager.registerListener(TAG, this)
            registered = true
        }
        // Each result arrives as its own event, and each one rebuilds the list and calls the page
        // listener again.
        manager.load(GalleryEvent.ALBUMSET, 0)
        manager.load(GalleryEvent.RECENTPHOTOS, 0)
    }

    fun release() {
        GalleryDataManager.getInstance().unregisterListener(TAG)
        registered = false
    }

    override fun onGalleryEvent(event: GalleryEvent) {
        if (event != GalleryEvent.ALBUMSET && event != GalleryEvent.RECENTPHOTOS) {
            return
        }
        val manager = GalleryDataManager.getInstance()
        // The ad is taken before clearing so the rebuild keeps it; only the first ad found is
        // kept.
        val ad = items.firstOrNull { it is NativeAdBean }
        items.clear()
        val recent = manager.recentPictures
        if (recent.isNotEmpty()) {
            items.add(AlbumItem().also {
                it.type = TYPE_RECENT
                it.name = context.getString(R.string.recent)
                it.count = recent.size
                it.setCoverPath(recent[0].path)
            })
        }
        items.addAll(manager.albums)
        // The ad goes back at AD_POSITION, or at the end if the list is shorter. A recent entry
        // and two albums make 3 rows, so the ad goes to index 3; with ten rows it goes to index 4.
        ad?.let { items.add(minOf(AD_POSITION, items.size), it) }
        notifyDataSetChanged()
        // An ad alone makes the list count as not empty.
        listener.onEmptyStateChanged(items.isEmpty())
        listener.onAlbumsLoaded()
    }

    /** An ad for the row at position (or the end), replacing any earlier one. */
    fun onAdLoaded(position: Int, bean: NativeAdBean?, fromCache: Boolean) {
        bean ?: return
        items.removeAll { it is NativeAdBean }
        // The position is clamped: 9 with 5 rows puts the ad at index 5, and -1 puts it at index
        // 0.
        items.add(position.coerceIn(0, items.size), bean)
        notifyDataSetChanged()
    }

    fun onAdRefreshed(position: Int, bean: NativeAdBean?) {
        bean ?: return
        // A refresh only swaps an ad already in the list; with none there, the bean is dropped.
        val index = items.indexOfFirst { it is NativeAdBean }
        if (index >= 0) {
            items[index] = bean
            notifyItemChanged(index)
        }
    }

    fun isFullSpan(position: Int): Boolean = items.getOrNull(position) is NativeAdBean

    fun getAlbumItem(position: Int): AlbumItem? = items.getOrNull(position) as? AlbumItem

    fun getAlbumType(position: Int): Int = getAlbumItem(position)?.type ?: 0

    fun getAlbumName(position: Int): String? = getAlbumItem(position)?.name

    /**
     * An ad row or an out-of-range position gives 0 here and in getAlbumType, and null in
     * getAlbumName.
     */
    fun getAlbumId(position: Int): Long = getAlbumItem(position)?.bucketId ?: 0

    override fun getItemCount(): Int = items.size

    /**
     * The recent entry is an AlbumItem, so it uses the album cell; TYPE_RECENT is only a value of
     * its AlbumItem type.
     */
    override fun getItemViewType(position: Int): Int = if (isFullSpan(position)) TYPE_AD else TYPE_ALBUM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_AD) {
            object : RecyclerView.ViewHolder(inflater.inflate(R.layout.snippet_album_native_view, parent, false)) {}
        } else {
            AlbumHolder(inflater.inflate(R.layout.item_album_grid, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (item is NativeAdBean) {
            holder.itemView.findViewById<NativeAdView>(R.id.ad_view)?.bindAd(item.nativeAd)
            return
        }
        val album = item as AlbumItem
        (holder as AlbumHolder).apply {
            name.text = album.name
            count.text = album.count.toString()
            Glide.with(itemView.context).load(album.coverPath).centerCrop()
                .placeholder(R.drawable.shape_album_cover_placeholder).into(cover)
            // The position is read at click time, so rows shifted by a later ad insertion report
            // where they are now.
            itemView.setOnClickListener { listener.onAlbumClick(it, holder.adapterPosition) }
            itemView.setOnLongClickListener {
                listener.onAlbumLongClick(it, holder.adapterPosition)
                true
            }
        }
    }

    private class AlbumHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.album_cover)!!
        val name: TextView = view.findViewById(R.id.album_name)!!
        val count: TextView = view.findViewById(R.id.album_media_count)!!
    }

    companion object {
        private const val TAG = "AlbumAdapter"
        private const val TYPE_ALBUM = 0
        private const val TYPE_AD = 1
        private const val TYPE_RECENT = 274
        private const val AD_POSITION = 4
    }
}
