/*
 * Card container for one native ad. At construction it inflates one of two layouts, chosen by the
 * verticalLayout flag shared by every instance, and caches the child views. bind reads the
 * inherited nativeAd and takes one of three paths: a grey placeholder when there is no cover
 * image, a banner bound into bannerContainer, or a full card with title, text and button bound
 * with the clickable views from ClickableViewsProvider. The companion computes card height and
 * sets the orientation flag, which takes effect only for cards constructed after it changes.
 */
package defPackage

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.ad.R
import com.fennomex.camera.lite.ad.widget.AdContainerView
import org.avengers.bridge.openapi.widget.AvengersAdIconView
import org.avengers.bridge.openapi.widget.AvengersNativeMediaView
import org.avengers.bridge.openapi.widget.AvengersNativeStaticView
import org.avengers.bridge.openapi.widget.AvengersNativeViewBinder
import quanodor.ClickableViewsProvider

/**
 * 卡片广告View
 */
@Suppress("LeakingThis")
class NativeAdCardView internal constructor(context: Context, attrs: AttributeSet?) : AdContainerView(context, attrs) {

    private lateinit var adRootLayout: ViewGroup // ad root view
    private lateinit var mediaView: AvengersNativeMediaView
    private lateinit var adIconView: AvengersAdIconView
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var buttonView: TextView
    private lateinit var adChoiceContainer: View
    private lateinit var bannerContainer: FrameLayout
    private lateinit var container: View
    private lateinit var placeHolder: View
    private lateinit var topLayout: View
    /**
     * Looked up by the same id as adRootLayout, so both fields refer to one view.
     */
    private lateinit var popAdRootLayout: ViewGroup
    private lateinit var frameContainer: View

    /**
     * Runs during construction, so the verticalLayout value at that moment fixes this card's
     * layout for its lifetime.
     */
    init {
        initViews()
    }

    private fun initViews() {
        val layoutRes = if (verticalLayout) {
            R.layout.ad_big_ad_item_vertical
        } else {
            R.layout.ad_big_ad_item
        }
        // Passing this as the root attaches the inflated children directly inside this container.
        inflate(context, layoutRes, this)
        titleView = findViewById(R.id.card_title)
        contentView = findViewById(R.id.card_content)
        topLayout = findViewById(R.id.top_layout)
        adRootLayout = findViewById(R.id.pop_ad_root)
        container = findViewById(R.id.constraintLayout_true)
        placeHolder = findViewById(R.id.constraintLayout_placeholder)
        mediaView = findViewById(R.id.card_content_bg)
        buttonView = findViewById(R.id.card_footer_btn)
        adChoiceContainer = findViewById(R.id.ad_choice_container)
        bannerContainer = findViewById(R.id.banner_ad_container)
        adIconView = findViewById(R.id.rl_ad_icon)
        popAdRootLayout = findViewById(R.id.pop_ad_root)
        frameContainer = findViewById(R.id.frame_container)
    }

    override fun bind(index: Int) {
        // With no ad, the method returns before changing anything, including visibility.
        val nativeAd = nativeAd ?: return
        visibility = View.VISIBLE
        // No cover image selects the placeholder path: no text is filled and nothing is bound to
        // the ad, but the method still reaches the enable step at the end.
        if (nativeAd.getCoverImage() == null) {
            placeHolder.visibility = View.VISIBLE
            container.visibility = View.GONE
            // Setting any listener makes the root clickable, so taps on the placeholder are
            // consumed and do nothing.
            adRootLayout.setOnClickListener(EmptyClickListener.instance)
            frameContainer.background = ContextCompat.getDrawable(context, R.drawable.rectangle_f2f2f2_e3e3e3_8dp)
            adChoiceContainer.visibility = View.GONE
        } else {
            placeHolder.visibility = View.GONE
            container.visibility = View.VISIBLE
            adChoiceContainer.visibility = View.VISIBLE
            adRootLayout.visibility = View.VISIBLE
            frameContainer.background = ContextCompat.getDrawable(context, R.drawable.rectangle_f2f2f2_8dp)
            topLayout.visibility = View.VISIBLE
            // The banner path hides the card root and binds only bannerContainer. Its early return
            // skips the isEnabled and listener reset at the end.
            if (nativeAd.isBannerAd()) {
                popAdRootLayout.visibility = View.GONE
                bannerContainer.visibility = View.VISIBLE
                val binder = AvengersNativeViewBinder.Builder(bannerContainer as ViewGroup)
                        .e(R.id.banner_ad_container).build()
                val staticView = AvengersNativeStaticView.a(bannerContainer, binder)
                nativeAd.bindView(staticView)
                return
            } else {
                /**
                 * Fill ad title
                 */
                val title = nativeAd.getTitle()
                // An empty title leaves whatever text the view already shows.
                if (!TextUtils.isEmpty(title)) {
                    titleView.text = title
                }
                /**
                 * Fill ad content
                 */
                val content = nativeAd.getContent()
                if (!TextUtils.isEmpty(content)) {
                    contentView.text = content
                    contentView.visibility = View.VISIBLE
                } else {
                    contentView.visibility = View.GONE
                }
                /**
                 * Fill ad button
                 */
                val buttonText = nativeAd.getCallToAction()
                if (!TextUtils.isEmpty(buttonText)) {
                    buttonView.text = buttonText
                } else {
                    // With no call-to-action text, the button shows the ad_more string instead.
                    buttonView.setText(R.string.ad_more)
                }
                // Clears the empty listener that a previous placeholder bind may have set on the
                // same root.
                adRootLayout.setOnClickListener(null)
                val binder = AvengersNativeViewBinder.Builder(adRootLayout)
                        .f(R.id.card_content_bg).d(R.id.rl_ad_icon).a(R.id.card_title).e(R.id.ad_choice_container)
                        .b(R.id.card_content).c(R.id.card_footer_btn).build()
                // The placement id is set on the provider just before clickable views are
                // requested from it; keep this order.
                ClickableViewsProvider.getInstance().setPlacementId(index)
                val clickableView = ClickableViewsProvider.getInstance().getClickableViews(mediaView, adIconView, titleView, contentView, buttonView)
                val staticView = AvengersNativeStaticView.a(adRootLayout, binder)
                nativeAd.bindView(staticView, clickableView)
            }
        }

        // Reached only on the placeholder and full-card paths; it re-enables the card and removes
        // its own click listener.
        isEnabled = true
        setOnClickListener(null)
    }

    /**
     * A no-op listener, shared as a single instance.
     */
    private class EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }

        companion object {
            val instance = EmptyClickListener()
        }
    }

    companion object {
        /**
         * Static, so it is shared by every card and read only when a card is constructed.
         */
        private var verticalLayout = false
        private val placeholderTag: String? = null

        /**
         * 广告卡片高度：width * 100 / 178 + 132dp
         */
        fun computeCardHeight(context: Context, width: Float): Float {
            // Width 356 px gives 356 * 100 / 178 = 200 px, plus 132 dp converted to pixels.
            val maxHeight = width * 100 / 178
            val dpToPx = DisplayUtils.dpToPx(context, 132f)
            return maxHeight + dpToPx
        }

        /**
         * 布局方向检测：高度不小于 width * 100 / 178 + 188dp 时使用竖直布局
         */
        fun updateLayoutOrientation(context: Context, width: Float, height: Int) {
            // The threshold is 56 dp larger than computeCardHeight: for width 356 px, a height of
            // at least 200 px plus 188 dp selects the vertical layout.
            setVerticalLayout(height >= width * 100 / 178 + DisplayUtils.dpToPx(context, 188f))
        }

        fun setVerticalLayout(vertical: Boolean) {
            verticalLayout = vertical
        }
    }
}
