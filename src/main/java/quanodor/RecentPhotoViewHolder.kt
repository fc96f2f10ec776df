/*
 * Renders one cell of the recent photos strip as a camera entry, a gallery entry or a photo
 * thumbnail. Its width is set once at construction with the same formula as the sticker cells:
 * screen width minus 28dp, divided by 3.9. bind switches between the icon-and-label layout and the
 * image view by toggling visibility.
 */
package quanodor

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ellevan.edit.R
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.DisplayUtils

class RecentPhotoViewHolder(view: View) : BaseListAdapter.BaseViewHolder(view) {

    private val imageView = itemView.findViewById<ImageView>(R.id.iv_image)
    private val handleLayout = itemView.findViewById<View>(com.ptu.photoeditor.R.id.ll_handle)
    private val handleIcon = itemView.findViewById<ImageView>(com.ptu.photoeditor.R.id.iv_handle_icon)
    private val handleDesc = itemView.findViewById<TextView>(com.ptu.photoeditor.R.id.tv_handle_desc)

    init {
        itemView.layoutParams.width =
                ((ScreenUtils.getScreenWidth(itemView.context) - DisplayUtils.dip2px(itemView.context, 28f)) / 3.9).toInt()
    }

    fun bind(path: String) {
        // "1" and "2" mark the camera and gallery entries; anything else is an image path
        when (path) {
            "1" -> {
                // Every branch sets both views' visibility, because a recycled holder may still
                // show the other layout from its previous item.
                imageView.visibility = View.GONE
                handleLayout.visibility = View.VISIBLE
                handleIcon.setImageResource(R.drawable.photo_camera)
                handleDesc.text = itemView.context.getString(R.string.camera)
            }
            "2" -> {
                imageView.visibility = View.GONE
                handleLayout.visibility = View.VISIBLE
                handleIcon.setImageResource(com.ptu.photoeditor.R.drawable.gallery_black)
                handleDesc.text = itemView.context.getString(R.string.gallery)
            }
            else -> {
                // Any string other than the two markers is handed to Glide as a path, and a failed
                // load shows the placeholder drawable.
                imageView.visibility = View.VISIBLE
                handleLayout.visibility = View.GONE
                // DiskCacheStrategy.NONE bypasses Glide's disk cache, so the image is read from
                // its source again on each bind.
                Glide.with(itemView.context).load(path)
                        .placeholder(R.drawable.a_logo_app_placeholder_icon)
                        .error(R.drawable.a_logo_app_placeholder_icon)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView)
            }
        }
    }

}
