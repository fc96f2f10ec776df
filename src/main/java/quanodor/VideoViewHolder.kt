/*
 * Shows one video as a thumbnail loaded through GlideImageLoader, with the video's title in the
 * duration label. The click listener is attached once at construction and reads adapterPosition
 * when tapped, so it stays correct after items move without being set again. recycle has an empty
 * body.
 */
package quanodor

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.gallery.R
import com.belsaren.quanodor.gallery.model.Video
import com.fennomex.camera.lite.GlideImageLoader

class VideoViewHolder(
    itemView: View,
    itemClickListener: ((Int) -> Unit)?
) : RecyclerView.ViewHolder(itemView) {

    private val imageView = itemView.findViewById<ImageView?>(R.id.image_view)
    private val durationView = itemView.findViewById<TextView?>(R.id.video_duration)

    init {
        imageView?.setOnClickListener {
            // adapterPosition is read at tap time, so it follows moves; RecyclerView reports
            // NO_POSITION (-1) while the holder is being removed.
            itemClickListener?.invoke(adapterPosition)
        }
    }

    fun bind(video: Video) {
        // The label shows video.title.
        durationView?.text = video.title

        imageView?.let {
            GlideImageLoader.loadImage(
                it,
                video.path,
                placeholder = R.drawable.image_background,
                circleCrop = false
            )
        }
    }

    fun recycle() {
    }
}
