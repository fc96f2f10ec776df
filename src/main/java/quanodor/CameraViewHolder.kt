/*
 * Binds the camera tile of a list: the image view shows the camera icon centered on the
 * placeholder color, and a tap runs the click lambda given at construction. That lambda is fixed
 * for the holder's life, and if the layout has no image view, binding does nothing.
 */
package quanodor

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.gallery.R
import com.belsaren.quanodor.gallery.model.GalleryCameraInfo

class CameraViewHolder(itemView: View, clickListener: (() -> Unit)?) : RecyclerView.ViewHolder(itemView) {
    private val imageView = itemView.findViewById<ImageView?>(R.id.image_view)
    private val clickListener = clickListener

    fun bindCameraInfo(cameraInfo: GalleryCameraInfo) {
        imageView?.apply {
            // Set on every bind, replacing the previous listener instead of stacking another.
            setOnClickListener {
                clickListener?.invoke()
            }
            setBackgroundColor(ContextCompat.getColor(itemView.context,
                R.color.gallery_placeholder_color))
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(cameraInfo.iconRes)
        }
    }

    fun getClickListener() = clickListener
}
