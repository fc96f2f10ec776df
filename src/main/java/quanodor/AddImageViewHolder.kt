/*
 * Shows one square cell of an image-picking grid, either a chosen image with a delete button or an
 * "add" slot. The init block sizes the cell from the screen width. bind switches between the two
 * states and records which one in a flag that isPlaceholder reports. All taps go to the optional
 * listener.
 */
package quanodor

import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belsaren.quanodor.free.community.R
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.GlideImageLoader

class AddImageViewHolder(view: View, private val listener: CommunityActionListener?) : BaseViewHolder(view) {
    private val imageView = itemView.findViewById<ImageView>(R.id.iv_image)
    private val deleteView = itemView.findViewById<ImageView>(R.id.iv_delete)
    private var placeholder = false

    init {
        //这里用来调整item大小：(screenWidth - Dp2px(48)) / 3
        val itemSize = ScreenUtils.getScreenWidth(itemView.context) - DisplayUtils.dpToPx(itemView.context, 48f)
        val layoutParams = itemView.layoutParams
        // The size is set only when the params are RecyclerView's; otherwise the cell keeps its
        // inflated size.
        if(layoutParams is RecyclerView.LayoutParams) {
            layoutParams.height = (itemSize / 3).toInt()
            layoutParams.width = (itemSize / 3).toInt()
        }
    }

    fun isPlaceholder():Boolean {
        return placeholder
    }

    /**
     * A null imgUrl makes this the "add" slot: the placeholder flag is set, delete is hidden and a
     * tap calls onAddClick.
     */
    fun bind(imgUrl: String?, position: Int) {
        if (imgUrl != null) {
            placeholder = false
            imageView?.let {
                GlideImageLoader.loadImageOrResource(it, imgUrl, R.drawable.a_logo_app_placeholder_icon, R.drawable.a_logo_app_placeholder_icon, DiskCacheStrategy.NONE, false, false)
            }
            deleteView?.isVisible = true
            // Delete reports the image URL, not the position.
            deleteView?.setOnClickListener {
                listener?.onImageDelete(imgUrl)
            }
            imageView?.setOnClickListener {
                // The position is captured at bind time, and both branches replace this listener,
                // so a recycled cell never keeps the other state's tap.
                listener?.onImageClick(position)
            }
        } else {
            placeholder = true
            imageView?.let {
                it.setImageResource(R.drawable.layer_publish_select_image)
                it.setOnClickListener {
                    listener?.onAddClick()
                }
            }
            deleteView?.isVisible = false
        }
    }
}
