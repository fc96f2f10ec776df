/*
 * Shows a centered dialog built from a layout, with a transparent background and 27dp side
 * padding, whose tip text has each "@" replaced by the name given to setUserName. A statistics
 * event under "template_unlock_guide" is logged when the view is created. Another is logged, with
 * category "back", "close" or "unlock", before each way of dismissing it. The caller sets the
 * name, source and followCallback before the dialog is shown; only the follow button runs
 * followCallback, after dismissal has been requested.
 */
package quanodor

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ptu.photoeditor.R
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.statistics.StatisticsEvents

class FollowInsDialog: DialogFragment() {

    private var userName: String? = null
    var source: String? = null

    var followCallback: (() -> Unit)? = null;

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window features must be requested before the dialog gets its content, which happens
        // after this method returns the view.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog?.window?.apply {
            // With MATCH_PARENT width, this decor padding is what keeps the content 27dp from each
            // screen edge; the transparent background lets only the layout's own drawing show.
            val padding = DisplayUtils.dpToPx(context, 27f).toInt()
            decorView.setPadding(padding, 0, padding, 0)
            val lp = attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT

            lp.gravity = Gravity.CENTER
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // Returning true for every key consumes all key events, so back is handled only by this
        // branch and other keys do nothing.
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                StatisticsEvents.trackCategorizedResult(
                    "template_unlock_guide",
                    category = "back",
                    type = "ins",
                    style = "dialog",
                    fromSource = source
                )
                // Allows dismissal even if the host's state has already been saved, where a plain
                // dismiss could throw.
                dismissAllowingStateLoss()
            }
            true
        }


        return inflater.inflate(R.layout.dialog_follow_ins_tip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null name removes every "@" instead of leaving it in the text.
        val tip = getString(R.string.follow_to_unlock_tip_content).replace("@", userName ?: "")
        requireView().findViewById<TextView>(com.fennomex.camera.lite.R.id.tv_tip1)!!.text = tip

        requireView().findViewById<LinearLayout>(com.fennomex.camera.lite.R.id.ll_follow_us)!!.setOnClickListener {
            StatisticsEvents.trackCategorizedResult(
                "template_unlock_guide",
                category = "unlock",
                type = "ins",
                style = "dialog",
                fromSource = source
            )
            dismissAllowingStateLoss()
            // Runs after dismissal is requested, so the callback never sees this dialog still in
            // use.
            followCallback?.invoke()
        }

        requireView().findViewById<ImageView>(com.fennomex.camera.lite.R.id.iv_close)!!.setOnClickListener {
            StatisticsEvents.trackCategorizedResult(
                "template_unlock_guide",
                category = "close",
                type = "ins",
                style = "dialog",
                fromSource = source
            )
            dismissAllowingStateLoss()
        }

        // Logged with no category each time the view is created.
        StatisticsEvents.trackCategorizedResult(
            "template_unlock_guide",
            type = "ins",
            style = "dialog",
            fromSource = source
        )
    }

    /**
     * Only affects the tip if called before onViewCreated runs, since the text is set once there.
     */
    fun setUserName(userName: String?) {
        this.userName = userName
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
