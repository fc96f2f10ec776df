/*
 * Shows a recommendation dialog built from six strings passed as fragment arguments: title, button
 * text, a percent line, an image URL, a deep link and an id used for tracking. newInstance packs
 * the strings into a Bundle, and lazy properties read them back on first use. onViewCreated wires
 * the close button, the Lottie hand animation, the get button and the picture, records the showing
 * through GamelyPlayHelper and sends a display event. The three content targets open the deep link
 * when DeepLinkNavigator allows it, log a click labelled by target, and dismiss. onStart and
 * onStop look up the Lottie view again to play or pause it.
 */
package defPackage

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belsaren.quanodor.free.CameraApp
import com.belsaren.quanodor.free.widget.GuideAnimationLoader
import com.fennomex.camera.lite.GlideImageLoader
import com.fennomex.camera.lite.R
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.GamelyPlayHelper
import com.fennomex.camera.lite.utils.GamelyPlayType
import quanodor.DeepLinkNavigator

class RecommendGuideDialog : BaseDialogFragment() {

    companion object Factory {
        /**
         * Any of the optional strings may be null and is stored as given; the lazy readers deal
         * with null.
         */
        fun newInstance(
            id: String,
            deepLink: String?,
            title: String?,
            imageUrl: String?,
            percent: String?,
            buttonContent: String?
        ): RecommendGuideDialog {
            val bundle = Bundle()
            bundle.putString("key_recommend_id", id)
            bundle.putString("key_recommend_deeplink", deepLink)
            bundle.putString("key_recommend_title", title)
            bundle.putString("key_recommend_image_url", imageUrl)
            bundle.putString("key_recommend_percent", percent)
            bundle.putString("key_recommend_button_content", buttonContent)
            val dialog = RecommendGuideDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Each of the three content click handlers passes the clicked view to this listener, after any
     * deep-link navigation.
     */
    private var clickListener: View.OnClickListener? = null

    /**
     * Each lazy delegate reads the arguments once, on first access, and caches the result; only
     * mId keeps null, while the others fall back to an empty string.
     */
    private val mId: String? by lazy { arguments?.getString("key_recommend_id") }

    private val mDeepLink: String by lazy {
        arguments?.getString("key_recommend_deeplink") ?: ""
    }

    private val mTitle: String by lazy {
        arguments?.getString("key_recommend_title") ?: ""
    }

    private val mImgUrl: String by lazy {
        arguments?.getString("key_recommend_image_url") ?: ""
    }

    private val mPercent: String by lazy {
        arguments?.getString("key_recommend_percent") ?: ""
    }

    private val mButtonContent: String by lazy {
        arguments?.getString("key_recommend_button_content") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ivClose = requireView().findViewById<ImageView>(R.id.ivClose)
        ivClose?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                StatisticsEvents.trackCategorizedResult(
                    "func_rec_guide",
                    "startup",
                    "close",
                    null,
                    mId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    "home_page"
                )
                // The state-loss-tolerant dismiss means a tap that arrives after the state is
                // saved does not throw.
                dismissAllowingStateLoss()
            }
        })

        // The Lottie view, get button and picture share one sequence: navigate only when
        // canNavigate accepts mDeepLink and a context exists, notify clickListener, log the click
        // with its own label ('lottie', 'button' or 'picture'), then dismiss.
        requireView().findViewById<LottieAnimationView>(R.id.lottieView)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (DeepLinkNavigator.canNavigate(mDeepLink)) {
                    context?.let { ctx -> DeepLinkNavigator.navigate(mDeepLink, ctx) }
                }
                clickListener?.onClick(v)
                StatisticsEvents.trackCategorizedResult(
                    "func_rec_guide",
                    "startup",
                    "lottie",
                    null,
                    mId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    "home_page"
                )
                dismissAllowingStateLoss()
            }
        })

        requireView().findViewById<TextView>(R.id.tvGet)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (DeepLinkNavigator.canNavigate(mDeepLink)) {
                    context?.let { ctx -> DeepLinkNavigator.navigate(mDeepLink, ctx) }
                }
                clickListener?.onClick(v)
                StatisticsEvents.trackCategorizedResult(
                    "func_rec_guide",
                    "startup",
                    "button",
                    null,
                    mId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    "home_page"
                )
                dismissAllowingStateLoss()
            }
        })

        // Here the hand animation is made visible and given its asset; onStart calls
        // playAnimation.
        requireView().findViewById<LottieAnimationView>(R.id.lottieView)?.let {
            it.visibility = View.VISIBLE
            GuideAnimationLoader.playGuide(it, "hand_touch.json")
        }

        // Each call falls back to CameraApp's application context when the fragment's context is
        // null; the first two calls get TYPE_FIRST_PAGE and the third gets mId.
        GamelyPlayHelper.recordLastShown(context ?: CameraApp.getAppContext(), GamelyPlayType.TYPE_FIRST_PAGE)
        GamelyPlayHelper.incrementShownCount(context ?: CameraApp.getAppContext(), GamelyPlayType.TYPE_FIRST_PAGE)
        GamelyPlayHelper.addShownId(context ?: CameraApp.getAppContext(), mId)

        // The title and button text replace the layout's own text only when non-empty, so a
        // missing argument leaves the layout's text in place.
        if (!TextUtils.isEmpty(mTitle)) {
            requireView().findViewById<TextView>(R.id.tvGiftTitle)?.apply {
                text = mTitle
            }
        }

        if (!TextUtils.isEmpty(mButtonContent)) {
            requireView().findViewById<TextView>(R.id.tvGet)?.apply {
                text = mButtonContent
            }
        }

        // Unlike the title and button, this has no emptiness check: mPercent is always formatted
        // into the string resource.
        requireView().findViewById<TextView>(R.id.tvContent)?.apply {
            text = getString(com.ptu.photoeditor.R.string.percent_users_play, mPercent)
        }

        // The same gray placeholder drawable is passed for both drawable arguments, and
        // DiskCacheStrategy.ALL lets Glide cache the image on disk.
        requireView().findViewById<ImageView>(R.id.ivPic)?.let { imageView ->
            GlideImageLoader.loadImage(
                imageView,
                mImgUrl,
                com.ellevan.edit.R.drawable.a_logo_app_placeholder_icon_gray,
                com.ellevan.edit.R.drawable.a_logo_app_placeholder_icon_gray,
                DiskCacheStrategy.ALL
            )

            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (DeepLinkNavigator.canNavigate(mDeepLink)) {
                        context?.let { ctx -> DeepLinkNavigator.navigate(mDeepLink, ctx) }
                    }
                    clickListener?.onClick(v)
                    StatisticsEvents.trackCategorizedResult(
                        "func_rec_guide",
                        "startup",
                        "picture",
                        null,
                        mId,
                        null,
                        null,
                        null,
                        null,
                        null,
                        "home_page"
                    )
                    dismissAllowingStateLoss()
                }
            })
        }

        // This is logged on each onViewCreated with the same category, id and page as the click
        // events, but with no result label.
        StatisticsEvents.trackDeepEvent(
            "func_rec_guide",
            "startup",
            null,
            mId,
            null,
            null,
            null,
            "home_page"
        )

        // Registers a base-class dismiss callback that logs the 'back' result; BaseDialogFragment
        // decides when it fires.
        setDismissListener(object : BaseDialogFragment.DismissListener {
            override fun onDismiss() {
                StatisticsEvents.trackCategorizedResult(
                    "func_rec_guide",
                    "startup",
                    "back",
                    null,
                    mId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    "home_page"
                )
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // If the Lottie view is missing, the second lookup also gives null and nothing plays;
        // otherwise playback starts only when the animation is not already running.
        val lav = view?.findViewById<LottieAnimationView>(R.id.lottieView)
        if (lav == null || !lav.isAnimating) {
            view?.findViewById<LottieAnimationView>(R.id.lottieView)?.playAnimation()
        }
    }

    override fun onStop() {
        super.onStop()
        val lav = view?.findViewById<LottieAnimationView>(R.id.lottieView)
        if (lav != null && !lav.isAnimating) {
            view?.findViewById<LottieAnimationView>(R.id.lottieView)?.pauseAnimation()
        }
    }

    /**
     * The layout id handed to BaseDialogFragment; the R.id lookups in onViewCreated expect their
     * views to be in this layout.
     */
    override fun getLayoutId(): Int {
        return com.ptu.photoeditor.R.layout.dialog_game_first_page_recommend
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
