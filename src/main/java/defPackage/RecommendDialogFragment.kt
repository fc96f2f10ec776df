/*
 * Shows a recommendation dialog with an image loaded from a URL, an animated hand guide and close,
 * cancel and confirm controls. Its values come from the bundle built by newInstance and are read
 * lazily. Tapping the image, the animation or confirm dismisses the dialog, opens the deep link
 * when it can be navigated, and logs a result tagged with the recommendation id. Cancel also posts
 * an event message and calls the listener given through setClickListener. Each view creation logs
 * an impression and records the id as shown.
 */
package defPackage

import android.os.Bundle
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
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.GamelyPlayHelper
import quanodor.DeepLinkNavigator

class RecommendDialogFragment : BaseDialogFragment() {

    /**
     * Read from the arguments on first access, so newInstance must have set them first; a missing
     * key gives null for the id and an empty string for the other values.
     */
    private val mId : String? by lazy { arguments?.getString("key_recommend_id") }
    private val mDeepLink : String by lazy { arguments?.getString("key_recommend_deeplink") ?: "" }
    private val mTitle : String by lazy { arguments?.getString("key_recommend_title") ?: "" }
    private val mImgUrl : String by lazy { arguments?.getString("key_recommend_image_url") ?: "" }
    private val mPercent : String by lazy { arguments?.getString("key_recommend_percent") ?: "" }
    private val mButtonContent : String by lazy { arguments?.getString("key_recommend_button_content") ?: "" }

    /**
     * Called only by the cancel button, after the dialog is dismissed and the event message is
     * posted.
     */
    private var clickListener: View.OnClickListener? = null

    fun setClickListener(listener: View.OnClickListener?) {
        this.clickListener = listener
    }

    companion object {
        /**
         * Only the id is non-null here; a null value is stored as null and read back as an empty
         * string by the lazy fields above.
         */
        fun newInstance(id: String, deepLink: String?, title: String?, imageUrl: String?, percent: String?, buttonContent: String?): RecommendDialogFragment {
            val bundle = Bundle()
            bundle.putString("key_recommend_id", id)
            bundle.putString("key_recommend_deeplink", deepLink)
            bundle.putString("key_recommend_title", title)
            bundle.putString("key_recommend_image_url", imageUrl)
            bundle.putString("key_recommend_percent", percent)
            bundle.putString("key_recommend_button_content", buttonContent)
            val dialogFragment = RecommendDialogFragment()
            dialogFragment.arguments = bundle

            return dialogFragment
        }
    }

    override fun getLayoutId(): Int = com.ptu.photoeditor.R.layout.dialog_exit_app

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val close = view.findViewById<ImageView>(R.id.ivClose)
        // Close only dismisses and logs; it never navigates or notifies the listener.
        close?.setOnClickListener {
            dismissAllowingStateLoss()
            StatisticsEvents.trackCategorizedResult("func_rec_guide", "back", "close", recommendId = mId, page = "home_page")
        }

        val lottie = view.findViewById<LottieAnimationView>(R.id.lottieView)
        if (lottie != null) {
            lottie.visibility = View.VISIBLE
            GuideAnimationLoader.playGuide(lottie, "hand_touch.json")
            // Tapping the animation does the same as confirm, except for the logged label.
            lottie.setOnClickListener {
                dismissAllowingStateLoss()
                // The dialog is dismissed first, so navigation still runs while the fragment holds
                // a context; the null check covers the case where it has none, and canNavigate
                // keeps an empty or unknown link from being opened.
                if (context != null && DeepLinkNavigator.canNavigate(mDeepLink)) {
                    DeepLinkNavigator.navigate(mDeepLink, context!!)
                }
                StatisticsEvents.trackCategorizedResult("func_rec_guide", "back", "lottie", recommendId = mId, page = "home_page")
            }
        }


        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
        tvCancel?.setOnClickListener {
            dismissAllowingStateLoss()
            // Cancel is the only control that notifies other code: it posts an event message with
            // code 3, then forwards the clicked view to the stored listener if one is set.
            EventBusUtils.post(EventBusUtils.EventMessage<Any>(3))
            clickListener?.onClick(it)

            StatisticsEvents.trackCategorizedResult("func_rec_guide", "back", "exit", recommendId = mId, page = "home_page")
        }

        val tvConfirm = view.findViewById<TextView>(R.id.tvConfirm)
        tvConfirm?.setOnClickListener {
            dismissAllowingStateLoss()
            if (context != null && DeepLinkNavigator.canNavigate(mDeepLink)) {
                DeepLinkNavigator.navigate(mDeepLink, context!!)
            }

            StatisticsEvents.trackCategorizedResult("func_rec_guide", "back", "button", recommendId = mId, page = "home_page")
        }

        val representative = view.findViewById<ImageView>(R.id.ivPic)
        if (representative != null) {
            // The same gray placeholder is shown while loading and on failure, including when the
            // URL is empty.
            GlideImageLoader.loadImage(
                representative, mImgUrl,
                placeholder = com.ellevan.edit.R.drawable.a_logo_app_placeholder_icon_gray,
                error = com.ellevan.edit.R.drawable.a_logo_app_placeholder_icon_gray,
                diskCacheStrategy = DiskCacheStrategy.ALL
            )
            representative.setOnClickListener {
                dismissAllowingStateLoss()
                if (context != null && DeepLinkNavigator.canNavigate(mDeepLink)) {
                    DeepLinkNavigator.navigate(mDeepLink, context!!)
                }
                StatisticsEvents.trackCategorizedResult("func_rec_guide", "back", "picture", recommendId = mId, page = "home_page")
            }
        }

        // Logged on every view creation as the impression, before any tap result.
        StatisticsEvents.trackWideEvent("func_rec_guide", "back", recommendId = mId, page = "home_page")
        // Any dismissal that the base class reports through this listener is logged with the
        // result label "back".
        setDismissListener(object : BaseDialogFragment.DismissListener {
            override fun onDismiss() {
                StatisticsEvents.trackCategorizedResult("func_rec_guide", "back", "back", recommendId = mId, page = "home_page")
            }
        })

        // Falls back to the application context when the fragment has no context; the id is passed
        // even when it is null.
        GamelyPlayHelper.addShownId(context ?: CameraApp.getAppContext(), mId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        val lottieView = view?.findViewById<LottieAnimationView>(R.id.lottieView)
        // If the animation view is missing, the second lookup also returns null and the safe call
        // does nothing; otherwise the animation is started only when it is not already running.
        if (lottieView == null || !lottieView.isAnimating) {
            view?.findViewById<LottieAnimationView>(R.id.lottieView)?.playAnimation()
        }
    }

    override fun onStop() {
        super.onStop()

        // The view is looked up again instead of being stored, so there is no call after the view
        // is gone.
        val lottieView = view?.findViewById<LottieAnimationView>(R.id.lottieView)
        if (lottieView != null && !lottieView.isAnimating) {
            view?.findViewById<LottieAnimationView>(R.id.lottieView)?.pauseAnimation()
        }
    }
}
