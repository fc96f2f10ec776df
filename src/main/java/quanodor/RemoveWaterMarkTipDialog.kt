/*
 * Shows a centered, full-width dialog that hosts a small native ad and a watch-video option, with
 * the subscribe row hidden. onCreateView sets up the window and the back-key handling before it
 * inflates the layout. onViewCreated then adjusts the rows, shows the ad and wires the buttons.
 * Each button dismisses the dialog first and then runs the matching host-supplied callback, if one
 * is set. The close icon and the back key only dismiss.
 */
package quanodor

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.ptu.photoeditor.R
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.ad.NativeAdManager
import com.fennomex.camera.lite.statistics.StatisticsEvents

class RemoveWaterMarkTipDialog : DialogFragment() {
    private var shotAd: NativeAdManager? = null
    /**
     * The host sets this before the dialog is tapped; when it is null, a tap only dismisses the
     * dialog.
     */
    var subscribeCallback: (() -> Unit)? = null
    var watchVideoCallback: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window features have to be requested before the dialog's content is attached, so this
        // runs before the layout is returned.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog?.window
        if (window != null) {
            val context: Context = window.context
            // Converts 30 dp to pixels; at a density of 3 that is 90 px on the left and right,
            // which keeps a margin inside the MATCH_PARENT width.
            val dialogPaddingInPixel: Int = DisplayUtils.dpToPx(context, 30f).toInt()
            window.decorView.setPadding(dialogPaddingInPixel, 0, dialogPaddingInPixel, 0)
            val attributes = window.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.gravity = Gravity.CENTER
            // The transparent window background leaves only the inflated layout visible, not the
            // default dialog frame.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The state-loss variant does not throw if the host's state has already been
                    // saved.
                    dismissAllowingStateLoss()
                }
                // Every key is consumed; only back closes the dialog
                return true
            }
        })
        return inflater.inflate(R.layout.dialog_remove_water_mark_tip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val shotAdView = view.findViewById<FrameLayout>(com.fennomex.camera.lite.R.id.shot_ad_view)
        shotAdView.visibility = View.VISIBLE
        val subscribe = view.findViewById<LinearLayout>(com.fennomex.camera.lite.R.id.ll_subscribe)
        // While the subscribe row stays GONE, the click listener attached to it below cannot be
        // reached.
        subscribe.visibility = View.GONE
        val _20Dp = DisplayUtils.dpToPx(view.context, 20f).toInt()
        val video = view.findViewById<LinearLayout>(com.fennomex.camera.lite.R.id.ll_watch_video)
        val liveParams = video.layoutParams
        // The 20 dp top margin is applied only under ConstraintLayout params; any other params are
        // left unchanged.
        if (liveParams is ConstraintLayout.LayoutParams) {
            liveParams.topMargin = _20Dp
        }

        // A held ad manager is reused; otherwise a new one is shown without being stored
        (shotAd ?: NativeAdManager(view.context, 63, AdPlacement.getPlacementId(63), NativeAdManager.AdStyle.SHOT_SMALL, view.findViewById(com.fennomex.camera.lite.R.id.shot_ad_view))).show()
        // Logged each time the view is created, whether or not the ad actually loads.
        StatisticsEvents.trackPositionChange("operation_native_ad")
        val subscribeBtn = view.findViewById<LinearLayout>(com.fennomex.camera.lite.R.id.ll_subscribe)
        subscribeBtn.setOnClickListener {
            // Dismissal is requested before the callback runs, so the host acts after the dialog
            // is already leaving.
            dismissAllowingStateLoss()
            subscribeCallback?.invoke()
        }
        val watchVideoBtn = view.findViewById<LinearLayout>(com.fennomex.camera.lite.R.id.ll_watch_video)
        watchVideoBtn.setOnClickListener {
            dismissAllowingStateLoss()
            watchVideoCallback?.invoke()
        }
        val closeButton = view.findViewById<ImageView>(com.fennomex.camera.lite.R.id.iv_close)
        closeButton.setOnClickListener {
            // Close runs neither callback.
            dismissAllowingStateLoss()
        }
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
