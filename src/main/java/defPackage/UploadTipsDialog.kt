/*
 * Modal dialog shown before an upload, which the user confirms through a checkbox-gated next
 * button or leaves through the close button or back. create is the only way to build it, and
 * listener is set afterwards. onCreate inflates the layout, fills the agreement text with two
 * policy links, sizes the window full-width and wires each button to dismiss and then notify the
 * listener.
 */
package defPackage

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import org.n.activity.R

class UploadTipsDialog : Dialog {
    /**
     * Private, so instances come only from create.
     */
    private constructor(context: Context) : super(context, R.style.dialog)

    var listener: UploadTipsListener? = null
    private lateinit var cancelView: ImageView
    private lateinit var nextView: TextView
    private lateinit var agreementView: TextView
    private lateinit var mainCheckBox: CheckBox
    private lateinit var descriptionView: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.ptu.photoeditor.R.layout.face_layout_upload_tips)

        mainCheckBox = findViewById(com.ellevan.edit.R.id.mainCheckBox)
        nextView = findViewById(com.ellevan.edit.R.id.btn_next)
        agreementView = findViewById(com.ptu.photoeditor.R.id.tv_agreement)
        cancelView = findViewById(com.ellevan.edit.R.id.btn_close)
        descriptionView = findViewById(com.ellevan.edit.R.id.upload_tips_description)

        val html = String.format(
            context.resources.getString(com.ptu.photoeditor.R.string.cutout_warning_agree),
            "http://privacy.example/policy/ALL/zh_cn/1935/user_privacy.html",
            "http://privacy.example/policy/ALL/zh_cn/1934/privacy.html",
        )
        agreementView.text = Html.fromHtml(html)
        // LinkMovementMethod makes the anchors produced by Html.fromHtml clickable.
        agreementView.movementMethod = LinkMovementMethod.getInstance()

        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp
        // Not cancelable, so only the close, next and back handlers in this class close it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        mainCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) nextView.setBackgroundResource(
                com.ptu.photoeditor.R.drawable.ripple_template_detail_button
            ) else nextView.setBackgroundResource(
                com.ellevan.edit.R.drawable.shape_bg_round_rect_dark
            )
        }
        // Set after the listener is attached, so the checked background is applied when the box
        // starts unchecked.
        mainCheckBox.isChecked = true
        cancelView.setOnClickListener {
            dismiss()
            val customTips = listener
            if (customTips != null) {
                customTips.onCancel()
            }
        }
        nextView.setOnClickListener {
            // An unchecked box turns the next button into a no-op.
            if (mainCheckBox.isChecked) {
                dismiss()
                listener?.onNext()
            }
        }

        // Both views are hidden after being set up, so the agreement text is still formatted but
        // neither the agreement row nor the description is shown.
        findViewById<View>(com.ptu.photoeditor.R.id.rl_agreement).visibility = View.GONE
        findViewById<View>(com.ellevan.edit.R.id.upload_tips_description).visibility = View.GONE
    }

    override fun onBackPressed() {
        // Because the dialog is not cancelable, the base handler does not cancel it, so dismiss is
        // called explicitly before onBack.
        super.onBackPressed()
        dismiss()
        listener?.onBack()
    }

    interface UploadTipsListener {
        fun onNext()

        fun onCancel()

        fun onBack()
    }

    companion object {
        @JvmStatic
        fun create(context: Context): UploadTipsDialog {
            return UploadTipsDialog(context)
        }
    }
}
