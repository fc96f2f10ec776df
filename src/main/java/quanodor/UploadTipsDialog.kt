/*
 * Asks the user to accept the upload terms before continuing. A checkbox gates the next button,
 * and acceptance is stored in FeedSharePrefs so later opens start checked. The outcome reaches an
 * UploadTipsListener as onNext, onClose or onCancel, each sent after the dialog is dismissed.
 */
package quanodor

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.fennomex.camera.common.Common
import com.fennomex.camera.lite.materialugc.R

class UploadTipsDialog private constructor(context: Context) : Dialog(context, R.style.dialog) {

    private lateinit var mainCheckBox: CheckBox
    private lateinit var nextView: TextView
    private lateinit var closeView: ImageView
    private lateinit var tipsView: TextView
    var listener: UploadTipsListener? = null

    companion object Factory {
        @JvmStatic
        fun create(context: Context): UploadTipsDialog {
            return UploadTipsDialog(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mugc_layout_upload_tips)

        mainCheckBox = findViewById(R.id.mainCheckBox)
        nextView = findViewById(R.id.btn_next)
        closeView = findViewById(R.id.btn_close)
        tipsView = findViewById(R.id.upload_tips_description)

        val remoteWarningTip = context.resources.getString(R.string.mugc_upload_page_warning_tip)
        val policyUrl = Common.getConfig().getPolicyUrl()
        // The warning string is a format pattern filled with the policy URL and then parsed as
        // HTML; LinkMovementMethod makes its links tappable.
        val tips = String.format(remoteWarningTip, policyUrl)
        tipsView.text = Html.fromHtml(tips)
        tipsView.movementMethod = LinkMovementMethod.getInstance()

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        mainCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                nextView.setBackgroundResource(R.drawable.common_capsule_shape_gradient)
            } else {
                nextView.setBackgroundResource(R.drawable.shape_bg_round_rect_dark)
            }
        }

        // Set after the listener is attached, so a stored true also switches the button to the
        // active background. If the box already matches the stored value, no callback runs and the
        // layout's own background stays.
        mainCheckBox.isChecked = FeedSharePrefs.getInstance().isUploadAgreed

        closeView.setOnClickListener {
            dismiss()
            listener?.onClose()
        }

        nextView.setOnClickListener {
            // Taps while the box is unchecked do nothing, and the agreement is only ever written
            // as true here.
            if (mainCheckBox.isChecked) {
                FeedSharePrefs.getInstance().isUploadAgreed = true
                dismiss()
                listener?.onNext()
            }
        }
    }

    interface UploadTipsListener {
        fun onClose()
        fun onNext()
        fun onCancel()
    }

    /**
     * Super does nothing while the dialog is not cancelable, so the dialog is dismissed here
     * explicitly.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        dismiss()
        listener?.onCancel()
    }
}
