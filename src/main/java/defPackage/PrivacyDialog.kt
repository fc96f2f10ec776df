/*
 * Shows a centered dialog that cannot be cancelled, asking the user to accept a user agreement and
 * a privacy policy before using the app. The body text is built from string resources and holds
 * two clickable spans. Each span opens a web page in a browser, or shows a toast when no app can
 * handle the link. Confirming writes false under "privacy_key" in the "privacy_name" store, so
 * shouldShow then returns false; it also notifies confirmListener and dismisses. Exiting or
 * pressing Back dismisses and notifies dismissListener, and the stored flag stays unchanged.
 */
package defPackage

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.belsaren.quanodor.free.CameraApp
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.ToastUtils2

import quanodor.AppContext
import quanodor.ScreenUtils
import quanodor.SpHelper

class PrivacyDialog : DialogFragment() {
    companion object {
        // The stored flag stays true until the user confirms the dialog
        fun shouldShow(context: Context): Boolean {
            return SpHelper.getBoolean("privacy_name", context, "privacy_key", true)
        }

        fun initDeviceSdk() {
            org.interlaken.device.a.a(AppContext.getContext())
        }
    }

    private var confirmListener: View.OnClickListener? = null
    private var dismissListener: DismissListener? = null

    interface DismissListener {
        fun onDismiss()
    }

    /**
     * A link span that draws its text in the given color, by default parsed from a fixed hex
     * value, with no underline, and passes each click to the lambda.
     */
    open class ClickSpan(
        private val color: Int = Color.parseColor("#ff2d67"),
        private val clickListener: (View) -> Unit
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            clickListener(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = color
            ds.isUnderlineText = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // If the fragment has no dialog or its dialog has no window, no view is inflated and the
        // fragment shows nothing.
        val window = dialog?.window ?: return null
        window.run {
            // The 30dp side padding on the decor view keeps the full-width window clear of the
            // screen edges; the transparent background set below lets that padding show as empty
            // margin.
            decorView.setPadding(ScreenUtils.dp2px(CameraApp.getAppContext(), 30f), 0, ScreenUtils.dp2px(CameraApp.getAppContext(), 30f), 0)
            val wl = attributes
            wl.windowAnimations = com.ellevan.edit.R.style.Animation_Design_BottomSheetDialog
            wl.width = WindowManager.LayoutParams.MATCH_PARENT
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT
            wl.gravity = Gravity.CENTER
            this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes = wl
        }
        // Back and outside taps cannot cancel the dialog; the key listener below handles Back
        // itself, so it closes the same way tvExit does.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                dismissListener?.onDismiss()
            }
            return@setOnKeyListener false
        }
        return inflater.inflate(com.ptu.photoeditor.R.layout.dialog_privacy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val userPrivacy = SpannableString(getString(com.ptu.photoeditor.R.string.user_service_agreement))
        // The span runs from index 1 to length - 1, so the first and last characters stay plain:
        // for an 8-character string, only indices 1 through 6 are clickable.
        userPrivacy.setSpan(
            ClickSpan {
                openUserAgreement()
            },
            1,
            userPrivacy.length - 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val privacy = SpannableString((getString(com.ptu.photoeditor.R.string.privacy_policy_cn)))
        privacy.setSpan(
            ClickSpan {
                openPrivacyPolicy()
            },
            1,
            privacy.length - 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The text reads please_read, the agreement link, and, the policy link, then start_using.
        // LinkMovementMethod is needed for the spans to receive taps, and the transparent
        // highlight hides the tint shown on a tapped link.
        requireView().findViewById<TextView>(com.fennomex.camera.lite.R.id.tvContent).run {
            text = getString(com.ptu.photoeditor.R.string.please_read)
            append(userPrivacy)
            append(getString(com.ptu.photoeditor.R.string.and))
            append(privacy)
            append(getString(com.ptu.photoeditor.R.string.start_using))
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
        }
        requireView().findViewById<TextView>(com.fennomex.camera.lite.R.id.tvExit).setOnClickListener {
            dismiss()
            dismissListener?.onDismiss()
        }
        requireView().findViewById<TextView>(com.fennomex.camera.lite.R.id.tvConfirm).setOnClickListener {
            // The flag is written before the listener runs and before dismissal, so any code the
            // listener triggers already sees shouldShow return false.
            SpHelper.putBoolean("privacy_name", context!!, "privacy_key", false)
            confirmListener?.onClick(requireView().findViewById<TextView>(com.fennomex.camera.lite.R.id.tvConfirm))
            dismiss()
        }
    }

    /**
     * Ignores rapid repeat taps via ClickUtils. Returns quietly if the fragment has lost its
     * context. The resolveActivity check starts the browser only when some activity can open the
     * link, and shows a toast otherwise.
     */
    private fun openPrivacyPolicy() {
        if (!ClickUtils.isNotFastClick()) return
        var privacyUrl = "http://privacy.app.example/policy/com_ptu_photoeditor/ALL/zh_cn/1934/privacy.html"
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = Uri.parse(privacyUrl)
        intent.data = uri
        val pm = context?.packageManager ?: return
        if (intent.resolveActivity(pm) != null) {
            startActivity(intent)
        } else {
            ToastUtils2.showToast(context, com.ellevan.edit.R.string.no_browser)
        }
    }

    /**
     * Opens the user agreement page with the same repeat-tap guard, context check and browser
     * fallback as openPrivacyPolicy.
     */
    private fun openUserAgreement() {
        if (!ClickUtils.isNotFastClick()) return

        var url: String? = "http://privacy.app.example/policy/com_ptu_photoeditor/ALL/zh_cn/1935/user_privacy.html"

        val intent = Intent(Intent.ACTION_VIEW)
        val uri = Uri.parse(url)
        intent.data = uri
        val pm = context?.packageManager ?: return
        if (intent.resolveActivity(pm) != null) {
            startActivity(intent)
        } else {
            ToastUtils2.showToast(context, com.ellevan.edit.R.string.no_browser)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
