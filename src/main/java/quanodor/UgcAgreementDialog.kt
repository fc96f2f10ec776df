/*
 * Shows a centred, non-cancelable agreement dialog whose HTML text has the config token formatted
 * into it and whose links can be tapped. onCreateView styles the window and hooks the back key,
 * and onViewCreated fills the text and wires the close, disagree and agree buttons. Agreeing
 * records acceptance through SubscribePrefs before calling onAgree, while close, disagree and back
 * call onDisagree. The listener lives only in a field set by setListener, and every call goes
 * through `?.`, so the dialog still closes when no listener is set.
 */
package quanodor

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.fennomex.camera.common.Common
import com.fennomex.camera.lite.square.R

class UgcAgreementDialog : DialogFragment() {

    private var listener: OnUgcResultListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Without a dialog window, for example when the fragment is not shown as a dialog, no view
        // is created.
        val window = dialog?.window ?: return null
        // The 30dp side padding on the decor view keeps the MATCH_PARENT width below clear of the
        // screen edges.
        window.decorView.setPadding(ScreenUtils.dp2px(context ?: inflater.context, 30f), 0, ScreenUtils.dp2px(context ?: inflater.context, 30f), 0)
        val attr = window.attributes
        attr.windowAnimations = R.style.Animation_Design_BottomSheetDialog
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attr.gravity = Gravity.CENTER
        // A transparent window background lets the layout's own background and padding set the
        // look.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.attributes = attr
        // Cancelling is turned off so touches outside cannot close the dialog; only the buttons
        // and the back key handled below can.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // Returning true for every key consumes all key events, not just back. Back reports a
        // disagreement and dismisses with state loss allowed, so it cannot throw once state has
        // been saved.
        dialog?.setOnKeyListener { dialog, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                listener?.onDisagree()
                dismissAllowingStateLoss()
            }
            true
        }
        return inflater.inflate(R.layout.dialog_ugc_agreement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ugcContent = getString(R.string.ugc_content)
        val config = Common.getConfig()
        // The ugc_content string is a format pattern, and config.token fills its placeholder
        // before the HTML is parsed.
        val content = String.format(ugcContent, config.token)
        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        // The flags overload of fromHtml exists only from API 24; older releases use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvContent.text = Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT)
        } else {
            tvContent.text = Html.fromHtml(content)
        }
        // Links in the parsed HTML are tappable only with LinkMovementMethod set.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            listener?.onDisagree()
            dismiss()
        }
        view.findViewById<TextView>(R.id.tvDisagree).setOnClickListener {
            listener?.onDisagree()
            dismiss()
        }
        view.findViewById<TextView>(R.id.tvAgree).setOnClickListener {
            // Acceptance is saved before onAgree runs, so the listener already sees it stored; it
            // is skipped when the fragment has no context.
            context?.let { it1 -> SubscribePrefs.acceptUgcAgreement(it1) }
            listener?.onAgree()
            dismiss()
        }

    }

    fun setListener(onUGCResultListener: OnUgcResultListener) {
        this.listener = onUGCResultListener
    }

    /**
     * Receives the user's choice: onAgree after the agree button, and onDisagree from the close
     * button, the disagree button or the back key.
     */
    interface OnUgcResultListener {
        fun onAgree()

        fun onDisagree()
    }

    companion object {
    }
}
