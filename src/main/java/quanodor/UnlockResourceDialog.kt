/*
 * A dialog anchored at the bottom of the screen with a watch-video row and a close button. It
 * inflates its layout, routes both views' clicks to its own onClick, and fills the title and
 * description from values set through BaseDialogFragment. Once the activity is created it
 * stretches the window to full width at the bottom. It also asks AdCache to cache ads for the
 * rewarded ad id and its fallback from AdConfigProvider.
 */
package quanodor

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.fennomex.camera.lite.business.R

internal class UnlockResourceDialog: BaseDialogFragment(), View.OnClickListener {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog?.window
        // Without a window there is nothing to lay out, so the dialog closes itself. The
        // state-loss variant keeps this working after the host has saved its state.
        if (window == null) {
            dismissAllowingStateLoss()
            return
        }
        // Assigning the attributes back to the window is what applies the new width, height and
        // gravity. The transparent background removes the default dialog frame behind the layout.
        window.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.BOTTOM
            window.attributes = this
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        AdCache.cacheAds(AdConfigProvider.getInstance().getAdId("QuanoDor2_ResSave_Rewarded"),
                AdConfigProvider.getInstance().getFallbackAdId("QuanoDor2_ResSave_Rewarded"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflater.inflate(R.layout.layout_bottom_unlock_resource_dialog_cn, container, false).apply {
            findViewById<View>(R.id.rl_watch_video).setOnClickListener(this@UnlockResourceDialog)
            findViewById<View>(R.id.img_close_btn).setOnClickListener(this@UnlockResourceDialog)
            val tilteLabel = findViewById<TextView>(R.id.tv_title_des)
            val descLabel = findViewById<TextView>(R.id.tv_video_des)
            if (getTitleRes() != 0) {
                tilteLabel.setText(getTitleRes())
            }

            // A description string wins over a description resource because it is applied last. If
            // both are set, the string is shown.
            if (getDescRes() != 0) {
                descLabel.setText(getDescRes())
            }

            if (getDescText() != null) {
                descLabel.text = getDescText()
            }
            // The dialog already exists by onCreateView, so the back-key listener can be installed
            // here.
            setupKeyListener(context)
            return this
        }
    }

    /**
     * The watch row runs only the watch-video listener. The close button runs the extra click
     * listener and then dismisses. When dismissOnClick is set, a further dismiss runs after either
     * branch, so the watch row also closes the dialog.
     */
    override fun onClick(v: View) {

       when (v.id) {
            R.id.rl_watch_video -> {
                getWatchVideoListener()?.onClick(v)
            }
            R.id.img_close_btn -> {
                getExtraClickListener()?.onClick(v)
                dismiss()
            }
        }

        if (isDismissOnClick()) {
            dismiss()
        }
    }
}
