/*
 * A titled text field for report forms. init inflates the layout, applies the title, hint and
 * maximum length from XML attributes when they are present, and registers the view as the field's
 * TextWatcher. Only afterTextChanged does work, forwarding each edit to changeListener, and text
 * exposes the field's current content.
 */
package defPackage

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.fennomex.camera.lite.materialugc.R

class ReportInputView(context: Context, attributeSet: AttributeSet?) :
    LinearLayout(context, attributeSet), TextWatcher {

    private val titleView: TextView
    private val inputView: EditText
    private var titleText: String? = null
    private var hintText: String? = null

    /**
     * Fallback of 100 characters, used when the XML leaves input_max_length unset.
     */
    private var maxLength: Int = 100
    var changeListener: OnTextChangeListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_report_input_view, this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL

        titleView = findViewById(R.id.input_title)
        inputView = findViewById(R.id.input_edit_text)

        if (attributeSet != null) {
            readAttributes(attributeSet)
        }
        inputView.addTextChangedListener(this)
    }

    private fun readAttributes(attributeSet: AttributeSet) {
        // Each value is applied at once through the public setters, and the TypedArray is recycled
        // at the end.
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.ReportInputView)
        titleText = array.getString(R.styleable.ReportInputView_title_name)
        setTitleStr(titleText)
        hintText = array.getString(R.styleable.ReportInputView_hint_text)
        setHintStr(hintText)
        maxLength = array.getInt(R.styleable.ReportInputView_input_max_length, maxLength)
        setInputMaxLength(maxLength)
        array.recycle()
    }

    fun setTitleStr(title: String?) {
        // A null or empty title hides the whole view, not just the title, and leaves any earlier
        // title text in place.
        if (title.isNullOrEmpty()) {
            visibility = View.GONE
            return
        }
        // The title gets an asterisk prefix, and the span colors only that first character.
        val spannableTextString = "* $title"
        val spannableString = SpannableString(spannableTextString)
        val start = spannableTextString.indexOf("*")
        val color = ForegroundColorSpan(-0xAEE4)
        spannableString.setSpan(color, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        titleView.text = spannableString
    }

    fun setHintStr(hint: String?) {
        if (!hint.isNullOrEmpty()) {
            inputView.hint = hint
        }
    }

    /**
     * Replaces every existing filter on the field with a single length limit.
     */
    fun setInputMaxLength(maxLength: Int) {
        inputView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
    }

    val text: CharSequence?
        get() {
            return inputView.text
        }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Fires after every change, including changes made in code, and passes the edited
        // Editable.
        changeListener?.onTextChange(s)
    }

    interface OnTextChangeListener {
        fun onTextChange(text: CharSequence?)
    }
}
