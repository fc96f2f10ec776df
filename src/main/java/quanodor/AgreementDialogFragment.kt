/*
 * Shows a centred dialog whose texts come from StoryActivityPrefs, with an agreement line whose
 * tail opens the user agreement and a checkbox that gates the confirm button. onActivityCreated
 * sizes the window, and onViewCreated fills the inflated views and wires their listeners.
 * performConfirm then runs the callback, dismisses and records a statistics event. The callback
 * and source are plain fields set through their setters and are not written to the saved state, so
 * they must be set before the user can confirm.
 */
package quanodor

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ellevan.edit.R
import com.fennomex.camera.lite.statistics.StatisticsEvents

class AgreementDialogFragment : DialogFragment() {

    /**
     * Invoked once per confirm tap, before dismissal; when null, confirm only dismisses and
     * reports.
     */
    private var confirmCallback: (() -> Unit)? = null
    /**
     * Passed unchanged as fromSource of the confirm statistics event.
     */
    private var source: String? = null

    fun setConfirmCallback(confirmCallback: (() -> Unit)?) {
        this.confirmCallback = confirmCallback
    }

    public fun setSource(fromSource: String?) {
        this.source = fromSource
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With no window there is nothing to size, so the dialog closes itself; the state-loss
        // variant does not throw if state has already been saved.
        val window = dialog?.window
        if (null == window) {
            dismissAllowingStateLoss()
            return
        }
        val layoutParams = window.attributes
        if (null != layoutParams) {
            // Width is the screen width minus 24 dp on each side, and height keeps a 317:450
            // ratio. For example, a 1080 px screen where 24 dp is 72 px gives width 936 and height
            // 450 * 936 / 317 = 1328 after truncation.
            val width = ScreenUtils.getScreenWidth(activity) - 2 * ScreenUtils.dp2px(requireContext(), 24f)
            layoutParams.width = width.toInt()
            layoutParams.height = (450 * width / 317).toInt()
            layoutParams.gravity = Gravity.CENTER
            window.attributes = layoutParams
            // A transparent window background lets only the layout's own drawing show around the
            // content.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_activities, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rawAgreement = resources.getString(R.string.activities_dialog_agreement)
        // The span range runs from the first "user agreement" match to the end of the string, so
        // both the underline and the tap target cover that whole tail.
        val index = rawAgreement.indexOf("user agreement")
        val agreement = SpannableString(rawAgreement)
        agreement.setSpan(UnderlineSpan(), index, rawAgreement.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        agreement.setSpan(UserAgreementSpan(), index, rawAgreement.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val tvAgreement = requireView().findViewById<TextView>(R.id.tv_agreement)!!
        // LinkMovementMethod routes taps to the ClickableSpan, and the transparent highlight hides
        // the pressed-span background.
        tvAgreement.highlightColor = Color.TRANSPARENT
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        tvAgreement.text = agreement
        requireView().findViewById<TextView>(R.id.tv_title)!!.text = StoryActivityPrefs.getActivityTitle()
        requireView().findViewById<TextView>(R.id.tv_rules)!!.apply {
            text = StoryActivityPrefs.getActivityRedirect()
            // Scrolling movement lets long rules text scroll inside its TextView.
            movementMethod = ScrollingMovementMethod.getInstance()
        }
        requireView().findViewById<Button>(R.id.btn_confirm)!!.text = StoryActivityPrefs.getActivityJumpButtonText()
        requireView().findViewById<Button>(R.id.btn_confirm)!!.setOnClickListener {
            performConfirm()
        }
        requireView().findViewById<ImageView>(R.id.iv_cancel)!!.setOnClickListener {
            dismiss()
        }
        // Confirm is enabled exactly when the box is checked; this listener only reacts to
        // changes, so before the first toggle the button keeps whatever state the layout gives it.
        requireView().findViewById<CheckBox>(R.id.cb_agreement)!!.setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<Button>(R.id.btn_confirm)!!.isEnabled = isChecked
        }
    }

    /**
     * Order matters: the callback runs first, then the dialog is dismissed, then the click event
     * is sent with fixed category and type values.
     */
    private fun performConfirm() {
        confirmCallback?.invoke()
        dismiss()
        // 按钮点击上报
        StatisticsEvents.trackCategorizedResult(
            name = "operation_entrance",
            fromSource = source,
            category = "christmas",
            type = "dialog"
        )
    }

    /**
     * Tapping the agreement tail opens the user agreement through ScreenUtils, using the tapped
     * view's context.
     */
    class UserAgreementSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            ScreenUtils.openUserAgreement(widget.context)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Forces half-transparent white with underline, overriding the default link styling
            // applied by super.
            ds.color = Color.parseColor("#80FFFFFF")
            ds.isUnderlineText = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
