/*
 * Shows a centered, non-cancelable list of publish privacy options from a string array and reports
 * the tapped index and label through onSelected. selectedIndex must be set before the view is
 * created, because it is passed to the adapter only once, in onViewCreated. showIn fades the
 * activity window down before showing, and onDismiss fades it back up, so the two calls stay
 * paired.
 */
package quanodor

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
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.belsaren.quanodor.free.community.R
import kotlinx.android.synthetic.main.dialog_publish_privacy.*

class PublishPrivacyDialog : DialogFragment() {
    var onSelected: ((position: Int, item: String) -> Unit)? = null
    var selectedIndex: Int = 0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.run {
            this.decorView.setPadding(0, 0, 0, 0)
            val lp = this.attributes
            lp?.let {
                it.windowAnimations = R.style.Animation_Design_BottomSheetDialog
                it.width = WindowManager.LayoutParams.MATCH_PARENT
                it.height = WindowManager.LayoutParams.WRAP_CONTENT
                it.gravity = Gravity.CENTER
                // Reassigning the attributes is what applies the edited layout params to the
                // window.
                attributes = it
            }
            this.setBackgroundDrawable(ColorDrawable(0))
        }
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // The listener returns true for every key, so all key events are consumed here; only back
        // closes the dialog.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissAllowingStateLoss()
            }
            true
        }
        return inflater.inflate(R.layout.dialog_publish_privacy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val data = resources.getStringArray(R.array.publish_privacy).toList()
        val adapter = PrivacyAdapter()
        rv_publish_privacy?.adapter = adapter
        adapter.setData(data)
        adapter.setSelectedIndex(selectedIndex)
        adapter.setOnItemClickListener { position ->
            onSelected?.invoke(position, data[position])
            dismiss()
        }
        iv_close_dialog?.setOnClickListener {
            dismiss()
        }
    }

    fun showIn(act: FragmentActivity) {
        // Dims the activity from full opacity to 0.3 using the helper's animation; onDismiss
        // reverses it.
        WindowDimHelper.animateWindowAlpha(act, 1f, 0.3f)
        try {
            show(act.supportFragmentManager, "PublishPrivacyDialog")
        } catch (e: Exception) {
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        activity?.run {
            WindowDimHelper.animateWindowAlpha(this, 0.3f, 1f)
        }
    }
}
