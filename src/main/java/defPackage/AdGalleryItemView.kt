/*
 * Shows one native ad inside a gallery cell. The constructor inflates the item layout and caches
 * its root, media view and placeholder. bindAd then reads the nativeAd held by AdContainerView.
 * Without media content it shows only the placeholder. With media, it binds the root through the
 * SDK binder and registers it with the clickable views that the shared ClickableViewsProvider
 * returns for the placement.
 */
package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.fennomex.camera.lite.ad.R
import com.fennomex.camera.lite.ad.widget.AdContainerView
import org.avengers.bridge.openapi.widget.AvengersNativeMediaView
import org.avengers.bridge.openapi.widget.AvengersNativeViewBinder
import quanodor.ClickableViewsProvider

class AdGalleryItemView(context: Context?, attrs: AttributeSet?) : AdContainerView(context, attrs) {

    private lateinit var rootLayout: ViewGroup
    private lateinit var mediaView: AvengersNativeMediaView
    private lateinit var mediaPlaceholder: ImageView

    private fun initViews() {
        inflate(context, R.layout.ad_gallery_item, this)
        rootLayout = findViewById(R.id.pop_ad_root)
        mediaView = findViewById(R.id.card_content_bg)
        mediaPlaceholder = findViewById(R.id.card_content_placeholder)
    }

    init {
        initViews()
    }

    /**
     * Nothing changes when nativeAd is null. An expired ad returns right after its views are made
     * visible, so it is not registered, and the closing isEnabled and click-listener lines are
     * skipped for that call.
     */
    override fun bindAd(type: Int) {
        if (nativeAd != null) {
            visibility = View.VISIBLE
            if (nativeAd!!.getMediaContent() == null) {
                mediaPlaceholder.visibility = View.VISIBLE
                mediaView.visibility = View.GONE
            } else {
                mediaPlaceholder.visibility = View.GONE
                mediaView.visibility = View.VISIBLE
                rootLayout.visibility = View.VISIBLE

                if (nativeAd!!.isExpired()) {
                    return
                }

                // 去掉普通点击事件，不作为交互点处理
                rootLayout.setOnClickListener(null)

                val binder = AvengersNativeViewBinder.a(rootLayout)
                    .f(R.id.card_content_bg)
                    .build()
                // 添加mediaVidew不可点击点击事件
                ClickableViewsProvider.getInstance().setPlacementId(type)
                // The placement id is set on the shared provider first, so this list is built for
                // the given type.
                val list = ClickableViewsProvider.getInstance().getClickableViews(mediaView, null, null, null, null)
                val staticView = org.avengers.bridge.openapi.widget.b.a(rootLayout, binder)
                nativeAd?.registerView(staticView, list)
            }
            isEnabled = true
            setOnClickListener(null)
        }
    }

    private companion object {
        private val TAG: String? = null
    }
}
