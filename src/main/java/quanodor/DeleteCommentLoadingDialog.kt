/*
 * Shows a loading dialog anchored to the bottom of the screen, with a transparent background and
 * no dim, which cannot be cancelled while its spinner is showing. Callers show it, then either
 * call showTip or showTipFromResource, or call dismissNow. The tip calls swap the spinner for a
 * message, make the dialog cancellable and post a dismissal two seconds later on the tip view.
 * dismissNow removes that pending post before dismissing. Exceptions from showing and from
 * resource lookups are swallowed, so these calls do not crash when the fragment state no longer
 * allows them.
 */
package quanodor

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.belsaren.quanodor.free.community.R

class DeleteCommentLoadingDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window is styled here, before the layout is inflated, and the dialog starts
        // non-cancellable, so neither a back press nor an outside tap can hide it while work is
        // still running.
        dialog?.run {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.run {
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                decorView.setPadding(0, 0, 0, 0)
                attributes.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                    gravity = Gravity.BOTTOM
                }
                setDimAmount(0f)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        return inflater.inflate(R.layout.dialog_delete_comment_loading, container, false)
    }

    /**
     * Hides the spinner and lets the user close the dialog. Then it posts a dismissal on the tip
     * view's handler 2000 ms later. If the view is gone, the dialog still becomes cancellable, but
     * no text is set and no dismissal is scheduled.
     */
    fun showTip(tipText: String) {
        view?.findViewById<ProgressBar>(R.id.pb_loading)?.isVisible = false
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        view?.findViewById<TextView>(R.id.tv_tip_text)?.run {
            text = tipText
            postDelayed({
                dismissAllowingStateLoss()
            }, 2000L)
        }
    }


    /**
     * getString throws when the fragment is no longer attached; that failure is ignored and no tip
     * is shown.
     */
    fun showTipFromResource(@StringRes tipStr: Int) {
        try {
            val text = getString(tipStr)
            showTip(text)
        } catch (e: Exception) {
        }
    }

    fun show(act: FragmentActivity) {
        show(act.supportFragmentManager, "deleteCommentLoading")
    }

    /**
     * Clears pending callbacks on the tip view's handler, including the delayed dismissal from
     * showTip, so it cannot run again after this dismissal.
     */
    fun dismissNow() {
        view?.findViewById<TextView>(R.id.tv_tip_text)?.handler?.removeCallbacksAndMessages(null)
        dismissAllowingStateLoss()
    }

    /**
     * Exceptions from the FragmentManager, such as showing after state has been saved, are
     * swallowed, and the dialog then simply does not appear.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
