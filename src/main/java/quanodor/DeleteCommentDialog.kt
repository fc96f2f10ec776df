/*
 * Shows a confirmation dialog fragment. Its window is restyled in onCreateView before the layout
 * is inflated, and the delete and cancel buttons are wired in onViewCreated. Callers set
 * deleteCallback first and then call showInActivity, which goes through the overridden show that
 * catches any exception from the fragment transaction.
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
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.belsaren.quanodor.free.community.R

/**
 * Bottom-anchored, full-width confirmation sheet. deleteCallback runs only for delete, never for
 * cancel or outside touch.
 */
class DeleteCommentDialog : DialogFragment(){

    /**
     * Plain property that is not saved with the fragment, so a recreated instance has it null and
     * delete then only dismisses.
     */
    var deleteCallback: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The ?. skips all window setup when the fragment has no dialog.
        dialog?.run {
            // Must run before the dialog gets content, which here happens after the fragment view
            // is created.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.run {
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                // Clears the decor padding so the MATCH_PARENT width reaches both screen edges.
                decorView.setPadding(0, 0, 0, 0)
                attributes.apply {
                    windowAnimations = R.style.Animation_Design_BottomSheetDialog
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                    gravity = Gravity.BOTTOM
                }
                setDimAmount(0.4f)
                // Transparent background lets the layout draw its own shape, while the 0.4 dim
                // darkens what lies behind.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
        // attachToRoot is false because DialogFragment attaches the view to the dialog itself.
        return inflater.inflate(R.layout.fragment_delete_comment_dialog, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view?.findViewById<TextView>(R.id.tv_delete)?.setOnClickListener {
            deleteCallback?.invoke()
            // The callback runs before dismissal, and the state-loss variant lets the click close
            // the dialog even after onSaveInstanceState.
            dismissAllowingStateLoss()
        }
        this.view?.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * If showing fails, for example after state was saved, the exception is dropped and no dialog
     * appears.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
        }
    }

    fun showInActivity(activity: FragmentActivity) {
        val manager = activity.supportFragmentManager
        this.show(manager, "deleteComment")
    }

}
