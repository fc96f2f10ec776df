/*
 * Renders a mixed video list in which the runtime type of each entry picks its row: a String
 * becomes a section title, a Video a thumbnail row and a GalleryCameraInfo a camera tile.
 * getItemViewType maps each entry to a type code, onCreateViewHolder inflates by that code, and
 * onBindViewHolder casts the entry back according to the holder's class. The click lambdas are
 * handed to holders when they are created, so holders made before a setter call keep the old
 * lambda.
 */
package quanodor

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.gallery.R
import com.belsaren.quanodor.gallery.model.GalleryCameraInfo
import com.belsaren.quanodor.gallery.model.Video

class VideoTimelineAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Type codes start at 1, so the base class's default type for unmatched entries never
         * equals any of them.
         */
        private const val TYPE_TITLE = 1
        private const val TYPE_VIDEO = 2
        private const val TYPE_CAMERA = 3

        private const val TAG = "VideoTimelineAdapter"
        private val DEBUG = false
    }

    private val dataList: MutableList<Any> = ArrayList()
    private var clickListener: (() -> Unit)? = null
    private var itemClickListener: ((Int) -> Unit)? = null

    fun setClickListener(listener: (() -> Unit)?) {
        this.clickListener = listener
    }

    fun setItemClickListener(listener: ((Int) -> Unit)?) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
        // Title view
            TYPE_TITLE -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_video_timeline_header_view, parent, false)
                TitleViewHolder(itemView)
            }
            TYPE_CAMERA -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_video_timeline_normal_view, parent, false)
                CameraViewHolder(itemView, clickListener)
            }
        // Gallery normal view
            else -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_video_timeline_normal_view, parent, false)
                VideoViewHolder(itemView, itemClickListener)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Plain indexing, so a position outside the list throws here, unlike getItem.
        val item = dataList[position]
        return when (item) {
            is String -> {
                TYPE_TITLE
            }
            is Video -> {
                TYPE_VIDEO
            }
            is GalleryCameraInfo -> {
                TYPE_CAMERA
            }
            else -> {
                super.getItemViewType(position)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList.getOrNull(position)
        item?.let {
            when (holder) {
                is TitleViewHolder -> {
                    holder.setTitle(it as String)
                }

                is VideoViewHolder -> {
                    holder.bind(it as Video)
                }

                is CameraViewHolder -> {
                    holder.bindCameraInfo(it as GalleryCameraInfo)
                }
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)

        when (holder) {
            is VideoViewHolder -> {
                // Only video rows have recycle work; titles and camera tiles need none.
                holder.recycle()
            }
        }
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * show, and then redraws every row.
     */
    fun setDataList2(dataList: List<Any>) {
        if (DEBUG) {
            Log.d(TAG, "setDataList() called  with: dataList = [$dataList]")
        }

        this.dataList.clear()
        this.dataList.addAll(dataList)

        notifyDataSetChanged()
    }

    fun getItem(position: Int): Any? = dataList.getOrNull(position)

    /**
     * Checks the entry's type code, so it throws for a position outside the list.
     */
    fun isHeader(position: Int): Boolean {
        return getItemViewType(position) == TYPE_TITLE
    }

    /**
     * Empties the list without notifying RecyclerView, so the old rows stay on screen until the
     * next notify call.
     */
    fun clearDataList() {
        dataList.clear()
    }
}
