package quanodor

import android.view.View
import android.widget.ImageView
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.lite.loadImageOrResource

/** One post of a row of posts (a similar post, a user's top post): its first picture. */
class ContentImageViewHolder(itemView: View) : BaseListAdapter.BaseViewHolder(itemView) {
    private val imageView: ImageView? = itemView.findViewById(R.id.iv_content_image)

    fun bind(content: CommunityContent) {
        imageView?.loadImageOrResource(content.imageList?.firstOrNull()?.getSmallUrl(),
            R.drawable.a_logo_app_placeholder_icon, R.drawable.a_logo_app_placeholder_icon, DiskCacheStrategy.DATA)
    }
}
