/*
 * Shows a recommendation dialog pinned to the top of the screen that cannot be cancelled by the
 * system. newInstance stores all its inputs in the argument Bundle, and the lazy properties read
 * them back on first use. onCreateView sets up the window and back-key handling before it inflates
 * the layout. onViewCreated wires the close, button, animation and image views: each click
 * dismisses the dialog and logs a statistic, and the last three open the deep link when it can be
 * navigated. Each display also records its type and id through GamelyPlayHelper.
 */
package defPackage

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ptu.photoeditor.R
import com.belsaren.quanodor.free.CameraApp
import com.belsaren.quanodor.free.widget.GuideAnimationLoader
import com.fennomex.camera.lite.GlideImageLoader
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.GamelyPlayHelper
import com.fennomex.camera.lite.utils.GamelyPlayType
import quanodor.DeepLinkNavigator

class ExitRecommendDialog : BaseDialogFragment() {

    /**
     * Unlike the other lazy arguments, the id stays nullable. It is passed as recommendId to every
     * statistics call and to addShownId.
     */
    private val idLazy by lazy { arguments?.getString("key_recommend_id") }
    /**
     * Missing values fall back to "", so the deep-link checks and image loading always receive a
     * non-null string.
     */
    private val deepLinkLazy by lazy { arguments?.getString("key_recommend_deeplink") ?: "" }
    private val titleLazy by lazy { arguments?.getString("key_recommend_title") ?: "" }
    private val imageUrlLazy by lazy { arguments?.getString("key_recommend_image_url") ?: "" }
    private val percentLazy by lazy { arguments?.getString("key_recommend_percent") ?: "" }
    private val buttonContentLazy by lazy { arguments?.getString("key_recommend_button_content") ?: "" }
    // A stored type of 0 (or no arguments) selects the cutout exit type
    private val typeLazy by lazy {
        if ((arguments?.getInt("key_type") ?: 0) == 0) GamelyPlayType.TYPE_EXIT_CUTOUT else GamelyPlayType.TYPE_EXIT_GROW_OLD
    }
    /**
     * The callbacks are held only in fields, not in the arguments. A fragment recreated by the
     * system starts without them, and the ?. calls then do nothing.
     */
    private var cancelCallback: quanodor.BaseDialog.OnCancelCallback? = null
    private var clickListener: View.OnClickListener? = null

    private val recommendId get() = idLazy
    private val deepLink get() = deepLinkLazy
    private val imageUrl get() = imageUrlLazy
    private val type get() = typeLazy

    companion object {

        /**
         * Each value is put under the key that the matching lazy property reads back. Null strings
         * are stored as null and read back as "", except the id. A type of 0 selects the cutout
         * exit type; any other value, for example 1, selects the grow-old type.
         */
        fun newInstance(
            id: String,
            deepLink: String?,
            title: String?,
            imgUrl: String?,
            percent: String?,
            buttonContent: String?,
            type: Int
        ): ExitRecommendDialog {
            val bundle = Bundle()
            bundle.run {
                putString("key_recommend_id", id)
                putString("key_recommend_deeplink", deepLink)
                putString("key_recommend_title", title)
                putString("key_recommend_image_url", imgUrl)
                putString("key_recommend_percent", percent)
                putString("key_recommend_button_content", buttonContent)
                putInt("key_type", type)
            }
            val fragment = ExitRecommendDialog()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs before the layout is inflated below, because the title feature must be requested
        // before the dialog's content is created.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Without a dialog window, for example when shown as an embedded fragment, no view is
        // returned, so onViewCreated is not called and none of the clicks or shown-records are set
        // up.
        val window = dialog?.window ?: return null
        // Clearing the decor padding lets the MATCH_PARENT width reach both screen edges.
        window.decorView.setPadding(0, 0, 0, 0)
        val attributes = window.attributes // 获取系统为对话框创建的布局参数
        attributes.windowAnimations = R.style.Animation_DialogTopSheet // 设置对话框的窗口动画
        attributes.run {
            width = WindowManager.LayoutParams.MATCH_PARENT  // 设置窗口的宽度充满全屏
            height = WindowManager.LayoutParams.WRAP_CONTENT  // 设置窗口的高度包裹内容
            gravity = Gravity.TOP // 使窗口停靠在顶部
        }
        window.setBackgroundDrawable(ColorDrawable(0)) // 设置窗口背景为透明
        // Assigning the attributes back is what applies the width, height, gravity and animation
        // changes to the window.
        window.attributes = attributes
        // Because the dialog cannot be cancelled, neither back nor an outside touch closes it on
        // its own. Back is handled by the key listener below, so it can be logged and reported to
        // the cancel callback.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener{
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if(keyCode==KeyEvent.KEYCODE_BACK){
                    StatisticsEvents.trackCategorizedResult(
                        "func_rec_guide",
                        "back",
                        "back",
                        recommendId = recommendId,
                        page = "cutout_edit_page"
                    )
                    dismissAllowingStateLoss()
                    cancelCallback?.onCancel()
                }
                // Returning true consumes every key event, not only back, so no key reaches the
                // dialog's default handling.
                return true
            }
        })
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun getLayoutId(): Int = R.layout.dialog_exit_cut_edit_recommend

    fun setCancelCallback(callback: quanodor.BaseDialog.OnCancelCallback) {
        this.cancelCallback = callback
    }

    fun setClickListener(clickListener: View.OnClickListener) {
        this.clickListener = clickListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dismisses first, then notifies the cancel callback, and logs the close with the label
        // "close".
        view.findViewById<ImageView>(com.fennomex.camera.lite.R.id.ivClose)?.setOnClickListener {
            dismissAllowingStateLoss()
            cancelCallback?.onCancel()
            StatisticsEvents.trackCategorizedResult(
                "func_rec_guide",
                "back",
                "close",
                recommendId = recommendId,
                page = "cutout_edit_page"
            )
        }

        // Navigation, onCancel and clickListener run only when a context exists and the link can
        // be navigated. Dismissal and tracking run in every case. Only this button passes its view
        // to clickListener.
        view.findViewById<TextView>(com.fennomex.camera.lite.R.id.tvExperience)?.setOnClickListener {
            if (context != null) {
                val deepLink = deepLink
                if (DeepLinkNavigator.canNavigate(deepLink)) {
                    DeepLinkNavigator.navigate(deepLink, context!!)
                    cancelCallback?.onCancel()
                    clickListener?.onClick(it)
                }
            }
            dismissAllowingStateLoss()
            StatisticsEvents.trackCategorizedResult(
                "func_rec_guide",
                "back",
                "button",
                recommendId = recommendId,
                page = "cutout_edit_page"
            )
        }

        // The animation view and the image below share the same click handling: dismiss first,
        // then navigate if possible, then log. They differ only in the tracking label, and neither
        // calls clickListener.
        view.findViewById<LottieAnimationView>(com.fennomex.camera.lite.R.id.lottieView)?.apply {

            visibility = View.VISIBLE
            GuideAnimationLoader.playGuide(this, "hand_touch.json")
            setOnClickListener {
                dismissAllowingStateLoss()
                // this@ExitRecommendDialog is needed because inside apply a bare context would
                // resolve to the view's own context.
                deepLink.let { deepLink ->
                    if (DeepLinkNavigator.canNavigate(deepLink) && this@ExitRecommendDialog.context != null) {
                        DeepLinkNavigator.navigate(deepLink, this@ExitRecommendDialog.context!!)
                        cancelCallback?.onCancel()
                    }
                }
                StatisticsEvents.trackCategorizedResult(
                    "func_rec_guide",
                    "back",
                    "lottie",
                    recommendId = recommendId,
                    page = "cutout_edit_page"
                )
            }
        }

        view.findViewById<ImageView>(com.fennomex.camera.lite.R.id.ivPic)?.apply {
            // The same placeholder is used while loading and on failure, and DiskCacheStrategy.ALL
            // keeps the loaded image cached on disk.
            GlideImageLoader.loadImage(this, imageUrl, com.ellevan.edit.R.drawable.a_logo_app_placeholder_icon_gray, com.ellevan.edit.R.drawable.a_logo_app_placeholder_icon_gray, DiskCacheStrategy.ALL)

            setOnClickListener {
                dismissAllowingStateLoss()
                deepLink.let { deepLink ->
                    if (DeepLinkNavigator.canNavigate(deepLink) && this@ExitRecommendDialog.context != null) {
                        DeepLinkNavigator.navigate(deepLink, this@ExitRecommendDialog.context!!)
                        cancelCallback?.onCancel()
                    }
                }
                StatisticsEvents.trackCategorizedResult(
                    "func_rec_guide",
                    "back",
                    "picture",
                    recommendId = recommendId,
                    page = "cutout_edit_page"
                )
            }
        }

        // Falls back to the application context if the fragment has no context. All three records
        // use the type chosen from key_type, and the id may be null.
        GamelyPlayHelper.recordLastShown(context ?: CameraApp.getAppContext(), type)
        GamelyPlayHelper.incrementShownCount(context ?: CameraApp.getAppContext(), type)
        GamelyPlayHelper.addShownId(context ?: CameraApp.getAppContext(), recommendId)
        // Logs one display event each time the view is created, separate from the per-click
        // categorized results.
        StatisticsEvents.trackWideEvent("func_rec_guide", "back", recommendId = recommendId, page = "cutout_edit_page")
    }

    override fun onStart() {
        super.onStart()
        // Starts the animation only when it is not already running, so an animation that is
        // already playing is not restarted when the fragment becomes visible again.
        if (view?.findViewById<LottieAnimationView>(com.fennomex.camera.lite.R.id.lottieView)?.isAnimating != true) {
        view?.findViewById<LottieAnimationView>(com.fennomex.camera.lite.R.id.lottieView)?.playAnimation()
        }
    }

    override fun onStop() {
        super.onStop()
        if (view?.findViewById<LottieAnimationView>(com.fennomex.camera.lite.R.id.lottieView)?.isAnimating == false) {
            view?.findViewById<LottieAnimationView>(com.fennomex.camera.lite.R.id.lottieView)?.cancelAnimation()
        }
    }
}
