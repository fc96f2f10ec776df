/*
 * Renders a small native ad card whose contents come from the inherited mNativeAd. bindViews
 * inflates the layout once in the constructor and caches its child views. bindAd then chooses
 * between two states. With no ad data, it shows a placeholder with a grey bordered background.
 * With ad data, it fills the title, body and call-to-action texts, builds a view binder over the
 * cached ids, and hands the bound layout and clickable views to mNativeAd.prepare. Nothing happens
 * when mNativeAd is null.
 */
package defPackage

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.fennomex.camera.lite.ad.widget.AdContainerView

import com.fennomex.camera.lite.ad.R

import org.avengers.bridge.openapi.widget.AvengersAdIconView
import org.avengers.bridge.openapi.widget.AvengersNativeMediaView
import org.avengers.bridge.openapi.widget.AvengersNativeViewBinder

import quanodor.ClickableViewsProvider

class SmallAdCardView : AdContainerView {

    /**
     * The views are inflated and cached here so every lateinit field is set before bindAd can run.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        bindViews()
    }

    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var callActionButton: TextView
    private lateinit var topLayout: View
    private lateinit var containerTrue: View
    private lateinit var placeHolder: View
    private lateinit var adRootLayout: ViewGroup
    private lateinit var mediaView: AvengersNativeMediaView
    private lateinit var adChoiceContainer: View
    private lateinit var frameContainer: View
    private lateinit var adIconView: AvengersAdIconView

    private fun bindViews() {
        View.inflate(context, R.layout.ad_flow_small_ad_item_cn, this)
        titleView = findViewById(R.id.card_title)
        contentView = findViewById(R.id.card_content)
        topLayout = findViewById(R.id.top_layout)
        adRootLayout = findViewById(R.id.pop_ad_root)
        callActionButton = findViewById(R.id.card_footer_btn)
        containerTrue = findViewById(R.id.constraintLayout_true)
        placeHolder = findViewById(R.id.constraintLayout_placeholder)
        mediaView = findViewById(R.id.card_content_bg)
        adChoiceContainer = findViewById(R.id.ad_choice_container)
        adIconView = findViewById(R.id.rl_ad_icon)
        frameContainer = findViewById(R.id.frame_container)
    }

    /**
     * placementId is used only on the real-ad path, where ClickableViewsProvider receives it.
     */
    override fun bindAd(placementId: Int) {
        mNativeAd?.let {
            visibility = View.VISIBLE
            // Data can be missing while the ad object exists. In that case the card stays visible
            // but shows only the placeholder, and the ad-choice area is hidden.
            if (mNativeAd.getAdData() == null) {
                placeHolder.visibility = View.VISIBLE
                containerTrue.visibility = View.GONE
                // swallow clicks while only the placeholder is shown
                adRootLayout.setOnClickListener { }
                frameContainer.background = ContextCompat.getDrawable(context, R.drawable.rectangle_f2f2f2_e3e3e3_8dp)
                adChoiceContainer.visibility = View.GONE
            } else {
                placeHolder.visibility = View.GONE
                containerTrue.visibility = View.VISIBLE
                adChoiceContainer.visibility = View.VISIBLE
                adRootLayout.visibility = View.VISIBLE
                frameContainer.background = ContextCompat.getDrawable(context, R.drawable.rectangle_f2f2f2_8dp)
                // A destroyed ad returns here after the containers are switched on, which skips
                // the texts, the binding and the isEnabled reset at the end.
                if (mNativeAd.isDestroyed()) return
                val adTitle = mNativeAd.getTitle()
                if (!TextUtils.isEmpty(adTitle)) {
                    titleView.text = adTitle
                }
                val adContent = mNativeAd.getText()
                if (!TextUtils.isEmpty(adContent)) {
                    contentView.text = adContent
                    contentView.visibility = View.VISIBLE
                } else {
                    contentView.visibility = View.GONE
                }
                // The top row is made visible only on the real-ad path.
                topLayout.visibility = View.VISIBLE
                val adCallAction = mNativeAd.getCallToAction()
                if (!TextUtils.isEmpty(adCallAction)) {
                    callActionButton.text = adCallAction
                } else {
                    // An empty call-to-action falls back to a local string, so the button never
                    // shows blank.
                    callActionButton.setText(R.string.ad_more)
                }
                // Removes the empty click handler that the placeholder path may have set on this
                // same root.
                adRootLayout.setOnClickListener(null)
                val provider = AvengersNativeViewBinder
                        .a(adRootLayout)
                        .f(R.id.card_content_bg)
                        .d(R.id.rl_ad_icon)
                        .a(R.id.card_title)
                        .c(R.id.card_footer_btn)
                        .e(R.id.ad_choice_container)
                        .b(R.id.card_content)
                        .build()
                // The placement id is set on the provider before the clickable views are
                // requested. The views are passed in the order media, icon, title, content,
                // button.
                ClickableViewsProvider.getInstance().setPlacementId(placementId)
                val clickableViews = ClickableViewsProvider.getInstance().getClickableViews(mediaView, adIconView, titleView, contentView, callActionButton)
                val nativeAdLayout = org.avengers.bridge.openapi.widget.b.a(adRootLayout, provider)
                mNativeAd.prepare(nativeAdLayout, clickableViews)
            }
            // Runs after either branch and drops any click listener on the card itself.
            isEnabled = true
            setOnClickListener(null)
        }
    }

    companion object {
        private val placeholderText: String? = null
    }
}
