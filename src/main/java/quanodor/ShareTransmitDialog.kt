/*
 * Shows a bottom sheet that lets the user share content to a short fixed list of apps or through a
 * generic share. Outside full-screen mode, the user can also forward the content with typed text.
 * Callers build the dialog with the content and flags and then call showIn, which stores the
 * listener, fades the host window and shows the fragment; onDismiss reverses the fade and reports
 * the close. bindViews lays out the chosen variant, builds the app entries and sends each tap to
 * statistics, the sharing helpers and the listener. While resumed, the dialog watches layout
 * changes of its root view and scrolls the input above the soft keyboard.
 */
package quanodor

import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.widget.TransmitScrollerView
import com.belsaren.quanodor.free.model.DownloadTask
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.socialshare.ShareIntents
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.ToastUtils2
import defPackage.LoginDialogActivity

/**
 * fullScreenMode selects a variant without the input row, cancel button or title and skips the
 * host window fade. hideInput hides only the input row of the normal variant. showInstagram adds
 * one entry in front of the list.
 */
class ShareTransmitDialog(
    private val contentId: String? = null,
    private val shareImagePaths: List<String>? = null,
    private val shareText: String? = null,
    private val textOnly: Boolean = false,
    private val hideInput: Boolean = false,
    private val source: String? = null,
    private val showInstagram: Boolean = false,
    private val fullScreenMode: Boolean = false,
    private val post: DownloadTask? = null
) : DialogFragment(), ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * onClosed fires on every dismissal. onAppSelected fires after a fixed app entry is tapped and
     * its share has been attempted. onMoreSelected fires after the generic share.
     */
    interface TransmitListener {
        fun onClosed()
        fun onAppSelected(appInfo: ShareAppInfo)
        fun onMoreSelected()
    }

    /**
     * Only showIn sets the listener.
     */
    var listener: TransmitListener? = null
        private set

    /**
     * Reused on every layout pass to receive the visible window frame instead of allocating a new
     * Rect each time.
     */
    private val visibleRect = Rect()
    private var adapter: ShareTransmitAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A full-screen theme without a title, so the window can span the screen while the sheet
        // sits at the bottom of the root layout.
        setStyle(
            DialogFragment.STYLE_NORMAL,
            android.R.style.Theme_Black_NoTitleBar_Fullscreen
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Without a window there is nothing to style, so no view is created and onViewCreated does
        // not run.
        val window = dialog?.window ?: return null
        window.run {
            decorView.setPadding(0, 0, 0, 0)
            attributes.apply {
                windowAnimations = R.style.Animation_Design_BottomSheetDialog
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.BOTTOM
            }
            // Keeps the keyboard closed when the sheet opens; it appears only once the input is
            // focused, and that layout change reaches onGlobalLayout.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Cancelling is turned off; outside taps are handled instead by the root click listener in
        // bindViews, which calls dismiss.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_community_transmit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    fun bindViews(v: View) {
        // In full-screen mode the sheet gets a dark background with rounded top corners. The list
        // gets 50 dp above it, 18 dp below it, a transparent background and no side margins, and
        // the input, cancel button and title are hidden, so tapping outside the content is the way
        // left to close it.
        if (fullScreenMode) {
            v.findViewById<LinearLayout>(R.id.cl_transmit_container)?.setBackgroundResource(R.drawable.bg_black_top_corner)
            v.findViewById<ConstraintLayout>(R.id.cl_transmit_input)?.isVisible = false
            // The margins are changed on the existing params and assigned back below, and that
            // assignment makes the view lay out again.
            val shareParams = (v.findViewById<ConstraintLayout>(R.id.cl_share_transmit)?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                topMargin = DisplayUtils.dpToPx(v.context, 50f).toInt()
                bottomMargin = DisplayUtils.dpToPx(v.context, 18f).toInt()
            }
            v.findViewById<ConstraintLayout>(R.id.cl_share_transmit)?.run {
                setBackgroundColor(ContextCompat.getColor(v.context, R.color.transparent))
                layoutParams = shareParams
            }
            v.findViewById<TextView>(R.id.tv_transmit_cancel)?.isVisible = false
            v.findViewById<RecyclerView>(R.id.rv_share_transmit)?.run {
                layoutParams = (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    leftMargin = 0
                    rightMargin = 0
                }
            }
            v.findViewById<TextView>(R.id.tv_share_transmit)?.isVisible = false
        } else {
            // Only this variant wires the cancel and send buttons; send goes through submitShare.
            v.findViewById<ConstraintLayout>(R.id.cl_transmit_input)?.setVisibility(if (hideInput) View.GONE else View.VISIBLE)
            v.findViewById<TextView>(R.id.tv_transmit_cancel)?.setOnClickListener { dismiss() }
            v.findViewById<ImageView>(R.id.fl_transmit_send)?.setOnClickListener { submitShare() }
        }
        // Consumes clicks on the content so only clicks on the root dismiss the dialog
        v.findViewById<LinearLayout>(R.id.cl_transmit_container)?.setOnClickListener(NoOpClickListener.instance)
        v.findViewById<TransmitScrollerView>(R.id.fl_transmit_root)?.setOnClickListener { dismiss() }
        // fullScreenMode is passed as the flag that picks the icon set.
        val appInfoList = buildShareItems(fullScreenMode)
        v.findViewById<RecyclerView>(R.id.rv_share_transmit)?.run {
            this@ShareTransmitDialog.adapter = ShareTransmitAdapter(fullScreenMode).also {
                it.setData(appInfoList)
                it.onItemClickListener = { _, position ->
                    val downloadTask = post
                    // The "more" entry is the last one; Instagram, when shown, is added in front
                    if (position == (if (showInstagram) 3 else 2)) {
                        // With showInstagram the order is Instagram, Snapchat, WhatsApp, more, so
                        // more sits at index 3; without it, more is at index 2.
                        StatisticsEvents.trackCategorizedResult(
                            "confirm_share_click",
                            source,
                            null,
                            "more",
                            contentId
                        )
                        // Content-flow events are sent only when a post was given; the generic
                        // entry reports more and app entries report their package name.
                        if (downloadTask != null) {
                            StatisticsEvents.trackContentFlow("content_saved", downloadTask.statId, downloadTask.statType, downloadTask.statCategory, "publish_page", downloadTask.statTag, downloadTask.statExtra, "share", "more")
                        }
                        shareGeneric()
                        listener?.onMoreSelected()
                    } else {
                        // If getItem returns null, the whole branch is skipped, so nothing is
                        // tracked, shared or reported.
                        it.getItem(position)?.apply {
                            StatisticsEvents.trackCategorizedResult(
                                "confirm_share_click",
                                source,
                                null,
                                appName,
                                contentId
                            )
                            if (downloadTask != null) {
                                StatisticsEvents.trackContentFlow("content_saved", downloadTask.statId, downloadTask.statType, downloadTask.statCategory, "publish_page", downloadTask.statTag, downloadTask.statExtra, "share", packageName)
                            }
                        }?.run {
                            // The listener is notified even when shareToApp stops early and shows
                            // a toast.
                            shareToApp(this)
                            listener?.onAppSelected(this)
                        }
                    }
                }
            }
            this.adapter = this@ShareTransmitDialog.adapter
        }
    }

    /**
     * Outside full-screen mode the host window fades from alpha 1 to 0.4 before the show;
     * exceptions from show are swallowed.
     */
    fun showIn(act: FragmentActivity, transmitListener: TransmitListener? = null) {
        listener = transmitListener
        if (!fullScreenMode) {
            WindowDimHelper.animateWindowAlpha(act, 1f, 0.4f)
        }
        try {
            show(act.supportFragmentManager, "transmit")
        } catch (e: Exception) {
        }
    }

    /**
     * Reports the close before the fragment's own dismiss handling. Then, if an activity is still
     * attached, it fades the window back from 0.4 to 1, matching the fade applied in showIn.
     */
    override fun onDismiss(dialog: DialogInterface) {
        listener?.onClosed()
        super.onDismiss(dialog)
        activity?.let {
            if (!fullScreenMode) {
                WindowDimHelper.animateWindowAlpha(it, 0.4f, 1f)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered only while resumed and removed in onPause, so keyboard tracking stops when
        // the dialog is not in front.
        view?.findViewById<TransmitScrollerView>(R.id.fl_transmit_root)?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    override fun onPause() {
        view?.findViewById<TransmitScrollerView>(R.id.fl_transmit_root)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        super.onPause()
    }

    // Scrolls the content above the soft keyboard while it is shown
    override fun onGlobalLayout() {
        activity?.let { act ->
            view?.findViewById<TransmitScrollerView>(R.id.fl_transmit_root)?.getWindowVisibleDisplayFrame(visibleRect)
            // The screen height minus the visible frame height is taken as the keyboard height. A
            // value above 100 counts as an open keyboard only when both views have been measured,
            // since -1 marks a missing view. Otherwise the content scrolls back to the top.
            val keyboardHeight = ScreenUtils.getScreenHeight(act) - visibleRect.height()
            val inputHeight = view?.findViewById<ConstraintLayout>(R.id.cl_transmit_input)?.height ?: -1
            val containerHeight = view?.findViewById<LinearLayout>(R.id.cl_transmit_container)?.height ?: -1
            if (keyboardHeight > 100 && inputHeight > 0 && containerHeight > 0) {
                // Posted to the next animation frame so the scroll runs after the current layout
                // pass.
                view?.findViewById<TransmitScrollerView>(R.id.fl_transmit_root)?.postOnAnimation {
                    var bufferHeight = DisplayUtils.dpToPx(act, 8f).toInt()
                    if (isTallScreen(act)) {
                        bufferHeight += ScreenUtils.getRealScreenSize(act).y - ScreenUtils.getScreenSize(act).y
                    }
                    // With keyboard 840, input 150, container 600 and buffer 8 dp at density 3
                    // (24), the target is 414. On a tall screen the difference between the real
                    // and the usable screen height is added as well.
                    val totalHeight = keyboardHeight + inputHeight - containerHeight + bufferHeight
                    view?.findViewById<TransmitScrollerView>(R.id.fl_transmit_root)?.smoothScrollTo(0, totalHeight.toInt())
                }
            } else {
                view?.findViewById<TransmitScrollerView>(R.id.fl_transmit_root)?.smoothScrollTo(0, 0)
            }
        }
    }

    /**
     * Builds Snapchat, WhatsApp and a generic more entry that has an empty package and launcher
     * name, and inserts Instagram at index 0 when showInstagram is set. The index check in
     * bindViews depends on this order.
     */
    private fun buildShareItems(white: Boolean): List<ShareAppInfo> {
        val snapResId = if (white) R.drawable.ic_share_snap_chat else R.drawable.share_with_snapchat_icon
        val whatsappResId = if (white) R.drawable.ic_share_whats_up else R.drawable.share_with_whatsapp_icon
        val moreResId = if (white) R.drawable.ic_share_more else R.drawable.share_with_more_icon
        val instaResId = if (white) R.drawable.ic_share_instagram else R.drawable.share_with_instagram_icon
        val snapchat = getString(R.string.snapchat)
        val whatsapp = getString(R.string.whatsapp)
        val more = getString(R.string.store_more)
        val appInfoList = mutableListOf(
            buildShareItem(snapchat, "com.snapchat.android", snapResId, "com.snap.mushroom.MainActivity"),
            buildShareItem(whatsapp, "com.whatsapp", whatsappResId, "com.whatsapp.ContactPicker"),
            buildShareItem(more, "", moreResId, "")
        )
        if (showInstagram) {
            val insta = getString(R.string.instagram)
            appInfoList.add(
                0,
                buildShareItem(
                    insta,
                    "com.instagram.android",
                    instaResId,
                    "com.instagram.share.handleractivity.ShareHandlerActivity"
                )
            )
        }
        return appInfoList
    }

    private fun buildShareItem(appName: String, packageName: String, iconRes: Int, launcherName: String): ShareAppInfo {
        return ShareAppInfo().also {
            it.appName = appName
            it.packageName = packageName
            it.iconRes = iconRes
            it.launcherName = launcherName
        }
    }

    /**
     * Shares only when there is text or an image and the target package is installed; otherwise it
     * shows a toast. The more entry's empty package would fail that check, and bindViews sends it
     * to shareGeneric instead.
     */
    private fun shareToApp(appInfo: ShareAppInfo) {
        context?.apply {
            if (!hasShareContent()) {
                ToastUtils2.showToast(this, this@ShareTransmitDialog.getString(R.string.share_failed))
                return
            }
            if (!isAppInstalled(this, appInfo.packageName)) {
                val message = String.format(getString(R.string.shared_app_not_install), appInfo.appName)
                ToastUtils2.showToast(this, message)
                return
            }
            ShareIntents.shareToApp(activity, appInfo, shareText, null, shareImagePaths, textOnly)
        }
    }

    /**
     * Same content check as shareToApp, but with no target app and no installed-app check.
     */
    private fun shareGeneric() {
        if (!hasShareContent()) {
            ToastUtils2.showToast(activity, getString(R.string.share_failed))
            return
        }
        ShareIntents.shareToApp(activity, null, shareText, null, shareImagePaths, textOnly)
    }

    /**
     * Content counts as present when there is at least one image path or text that is not blank.
     */
    private fun hasShareContent(): Boolean {
        return !shareImagePaths.isNullOrEmpty() || !shareText.isNullOrBlank()
    }

    /**
     * A blank name is false without a lookup; getPackageInfo throws NameNotFoundException for a
     * missing package, which maps to false.
     */
    private fun isAppInstalled(ctx: Context, packageName: String?): Boolean {
        if (packageName.isNullOrBlank()) {
            return false
        }
        return try {
            val packageInfo = ctx.packageManager.getPackageInfo(packageName, 0)
            packageInfo != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Divides the longer side by the shorter, so orientation does not matter. A 1080 by 2340
     * screen gives about 2.17 and counts as tall; 1080 by 1920 gives about 1.78 and does not.
     */
    private fun isTallScreen(ctx: Context): Boolean {
        val size = ScreenUtils.getScreenSize(ctx)
        return if (size.x > size.y) {
            size.x.toFloat() / size.y > 1.97f
        } else {
            size.y.toFloat() / size.x > 1.97f
        }
    }

    /**
     * Logged-out users are sent to the login screen and the dialog stays open. For logged-in users
     * the tap is tracked, the input text is passed with the content id to
     * PublishManager.transmitResource, and the dialog closes.
     */
    private fun submitShare() {
        if (!AccountManager2.isLoggedIn()) {
            LoginDialogActivity.startWithType(
                requireActivity(),
                20001,
                source,
                "share"
            )
            return
        }
        StatisticsEvents.trackCategorizedResult(
            "confirm_share_click",
            source,
            null,
            "reward",
            contentId
        )
        val text = view?.findViewById<EditText>(R.id.et_transmit_input)?.text.toString()
        PublishManager.transmitResource(contentId, text)
        dismiss()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Has no state, so one shared instance serves every dialog.
     */
    private class NoOpClickListener : View.OnClickListener {
        companion object {
            val instance = NoOpClickListener()
        }

        override fun onClick(v: View) {}
    }
}
