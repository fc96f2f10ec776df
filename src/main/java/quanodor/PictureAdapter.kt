/*
 * Builds one page of a looping image pager for each CommunityImage, sized to the given width and
 * fitted within the given height. The page height follows the image's own aspect ratio. A short
 * image is centered with a top margin, while a tall one is pinned to the top. Taps report the page
 * position and its image through itemClickListener.
 */
package quanodor

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityImage
import com.belsaren.quanodor.free.community.widget.LooperPagerAdapter
import com.belsaren.quanodor.free.community.widget.LooperViewPager
import com.fennomex.camera.lite.loadImageOrResource

class PictureAdapter(
    private val viewPager: LooperViewPager,
    private val width:Int,
    private val height:Int
) : LooperPagerAdapter<CommunityImage>(
    viewPager
) {

    var itemClickListener:((Int,CommunityImage)->Unit)? = null
    override fun createView(position: Int,  data: CommunityImage): View {
        val itemView = LayoutInflater.from(viewPager.context).inflate(
            R.layout.item_community_pictures,
            viewPager,
            false
        )
        val ivPicture = itemView?.findViewById<ImageView>(R.id.iv_picture)
        // With width 1080, a 1200x800 image gives a height of 720. If either dimension is zero,
        // the height falls back to 1440, four thirds of the width.
        val imageHeight = if (data.getWidth() != 0 && data.getHeight() != 0) {
            1f * width / data.getWidth() * data.getHeight()
        } else {//default pic ratio 4:3
            4f * width/3f
        }
        val layoutParams = ivPicture?.layoutParams as? LinearLayout.LayoutParams
        // With height 1920 and an image height of 720, the margin is 600. An image taller than
        // height gets no margin and TOP gravity.
        val topMargin = if (imageHeight > this.height) {
            0f
        } else {
            height.minus(imageHeight) / 2
        }
        layoutParams?.width = width
        layoutParams?.height = imageHeight.toInt()
        layoutParams?.gravity = if (imageHeight > this.height){
            Gravity.TOP
        }else{
            Gravity.CENTER
        }
        layoutParams?.topMargin = topMargin.toInt()
        ivPicture?.layoutParams = layoutParams

        ivPicture?.loadImageOrResource(data.getBaseUrl(), R.drawable.a_logo_app_placeholder_icon,
            R.drawable.a_logo_app_placeholder_icon,
            DiskCacheStrategy.ALL,
            preserveScaleType = true)
        itemView?.setOnClickListener {
            itemClickListener?.invoke(position, data)
        }
        return itemView
    }
}
