/*
 * A report form that reads its mode and drawables from XML attributes, fills a choice list, and
 * shows the contact fields only for the first choice. Each input and choice listener updates a set
 * of validity flags and then calls updateSubmitButton, which restyles the submit button and sets
 * submitEnabled. A submit tap either builds a labelled text report and passes it with the chosen
 * index to onSubmitListener, or shows a warning tip that a main-looper handler hides after seven
 * seconds. setupReportOptions must run before the form reacts to input, because it is what
 * attaches the listeners.
 */
package defPackage

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.fennomex.camera.lite.materialugc.R

class ReportView(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {

    /**
     * One flag per requirement, all ANDed in updateSubmitButton. A field that is hidden is set to
     * true so it never blocks submission, and descriptionValid stays false until the description
     * text changes.
     */
    private var chooseValid = false
    private var nameValid = false
    private var contactValid = false
    private var copyrightValid = false
    private var descriptionValid = false

    /**
     * Written only by updateSubmitButton; the submit click reads it instead of checking the fields
     * again.
     */
    private var submitEnabled = false
    private lateinit var warningTip: View
    private lateinit var reportChooseView: ReportChooseView
    private lateinit var contactNameView: ReportInputView
    private lateinit var contactInfoView: ReportInputView
    private lateinit var copyrightOwnerView: ReportInputView
    private lateinit var descriptionInfoView: ReportInputView
    private var reportType: Int = 0

    private var chooseItemSelectedBg = R.drawable.choose_item_select_bg
    private var commitButtonBg = R.drawable.shape_bg_round_rect

    /**
     * Message 0x100 is the delayed hide for the warning tip. Both the submit tap and
     * updateSubmitButton remove pending ones, so only the latest timer can hide the tip.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == 0x100) {
                warningTip.visibility = View.GONE
            }
        }
    }

    var onSubmitListener: ((Int, String) -> Unit)? = null

    /**
     * Attributes are read and recycled before inflating, so reportType is known when the choice
     * check below runs. A type of 3 or more leaves the options and listeners unset until the
     * caller runs setupReportOptions.
     */
    init {
        val ta = context.obtainStyledAttributes(attributeSet, R.styleable.ReportView)
        reportType = ta.getInt(R.styleable.ReportView_reportType, 0)
        chooseItemSelectedBg = ta.getResourceId(R.styleable.ReportView_chooseItemSelectedBg, R.drawable.choose_item_select_bg)
        commitButtonBg = ta.getResourceId(R.styleable.ReportView_commitButtonBg, R.drawable.shape_bg_round_rect)
        ta.recycle()

        LayoutInflater.from(context).inflate(R.layout.report_root_layout, this)
        this.orientation = VERTICAL
        warningTip = findViewById(R.id.warning_tip)
        reportChooseView = findViewById(R.id.report_choose_view)
        contactNameView = findViewById(R.id.contact_name)
        contactInfoView = findViewById(R.id.contact_info)

        copyrightOwnerView = findViewById(R.id.copyright_owner)
        descriptionInfoView = findViewById(R.id.description_info)

        if (reportType < 3) {
            setupReportOptions()
        }
    }

    /**
     * Only stores the value. Options and field visibility change only when setupReportOptions or a
     * later choice event reads it.
     */
    fun setReportType(type: Int) {
        reportType = type
    }

    fun getReportType() = reportType

    /**
     * Type 1 uses the user-report list, and every other value falls back to the square list. It
     * also rebinds all listeners and resets the button state.
     */
    fun setupReportOptions() {
        val options: Array<String> = when (reportType) {
            0 -> {
                resources.getStringArray(R.array.square_report_cause_field)
            }
            1 -> {
                resources.getStringArray(R.array.user_report)
            }
            else -> {
                resources.getStringArray(R.array.square_report_cause_field)
            }
        }
        reportChooseView.setReportData(options, chooseItemSelectedBg)
        bindListeners()
        updateSubmitButton()
    }

    private fun bindListeners() {
        reportChooseView.chooseChangeListener = (object : ReportChooseView.OnChooseChangeListener {
            override fun onChooseChanged(type: Int, userInput: Boolean) {
                // A chooseType below zero means nothing is picked. Index 0 in any mode except 1
                // shows the three contact fields and requires them to be non-blank. For example,
                // with reportType 1 and index 0, the fields are hidden and their flags are forced
                // true.
                chooseValid = reportChooseView.chooseType >= 0
                if (reportChooseView.chooseType == 0 && reportType != 1) {
                    contactNameView.visibility = View.VISIBLE
                    nameValid = !contactNameView.text.isNullOrBlank()

                    contactInfoView.visibility = View.VISIBLE
                    contactValid = !contactInfoView.text.isNullOrBlank()

                    copyrightOwnerView.visibility = View.VISIBLE
                    copyrightValid = !copyrightOwnerView.text.isNullOrBlank()
                } else {
                    contactNameView.visibility = View.GONE
                    nameValid = true

                    contactInfoView.visibility = View.GONE
                    contactValid = true

                    copyrightOwnerView.visibility = View.GONE
                    copyrightValid = true
                }

                updateSubmitButton()

                focusedChild?.hideKeyboard()
            }

        })

        contactNameView.changeListener = (object : ReportInputView.OnTextChangeListener {
            override fun onTextChange(text: CharSequence?) {
                if (contactNameView.visibility == View.VISIBLE) {
                    // Null text gives null != true, which counts as valid, while "  " counts as
                    // blank and invalid. submitReport checks both cases again before it sends
                    // anything.
                    nameValid = text?.isBlank() != true

                    updateSubmitButton()
                }
            }
        })

        contactInfoView.changeListener = (object : ReportInputView.OnTextChangeListener {
            override fun onTextChange(text: CharSequence?) {
                if (contactInfoView.visibility == View.VISIBLE) {
                    contactValid = text?.isBlank() != true

                    updateSubmitButton()
                }
            }
        })


        copyrightOwnerView.changeListener = (object : ReportInputView.OnTextChangeListener {
            override fun onTextChange(text: CharSequence?) {
                if (copyrightOwnerView.visibility == View.VISIBLE) {
                    copyrightValid = text?.isBlank() != true

                    updateSubmitButton()
                }
            }
        })

        descriptionInfoView.changeListener = (object : ReportInputView.OnTextChangeListener {
            override fun onTextChange(text: CharSequence?) {
                if (descriptionInfoView.visibility == View.VISIBLE) {
                    descriptionValid = text?.isBlank() != true

                    updateSubmitButton()
                }
            }
        })

        // The pending hide is removed first, so a second invalid tap at 5 s restarts the tip's
        // seven-second timer instead of letting the first timer hide it at 7 s. The scroll to the
        // top brings the tip into view.
        findViewById<TextView>(R.id.submit_view).setOnClickListener {
            handler.removeMessages(0x100)
            if (submitEnabled) {
                warningTip.visibility = View.GONE
                submitReport()
            } else {
                warningTip.visibility = View.VISIBLE
                handler.sendEmptyMessageDelayed(0x100, 7000)
                findViewById<ScrollView>(R.id.input_container).scrollTo(0, 0)
            }
            focusedChild?.hideKeyboard()
        }
    }

    /**
     * Each check repeats the validity rules, and any failing check returns from the whole method,
     * because with is inline and the listener is never called. With type 1 and the description
     * "spam", the listener gets (1, "Description:spam\n").
     */
    private fun submitReport() {
        val type = reportChooseView.chooseType
        if (type < 0) {
            return
        }
        val desc = descriptionInfoView.text ?: return
        if (desc.isBlank()) {
            return
        }

        with (StringBuilder()) {
            if (type == 0 && reportType != 1) {
                val name = contactNameView.text ?: return
                if (name.isBlank()) {
                    return
                }
                val info = contactInfoView.text ?: return
                if (info.isBlank()) {
                    return
                }
                val copyright = copyrightOwnerView.text ?: return
                if (copyright.isBlank()) {
                    return
                }

                append("UserName:$name\n")
                append("ContactInfo:$info\n")
                append("Copyright:$copyright\n")
            }

            append("Description:$desc\n")

            onSubmitListener?.invoke(type, toString())
        }
    }

    /**
     * Any change in validity also hides the warning and cancels its timer. Both states keep white
     * text, so only the background shows whether the button is enabled.
     */
    private fun updateSubmitButton() {
        warningTip.visibility = View.GONE
        handler.removeMessages(0x100)
        if (chooseValid && nameValid && contactValid && copyrightValid && descriptionValid) {
            findViewById<TextView>(R.id.submit_view)?.background = ContextCompat.getDrawable(context, commitButtonBg)
            findViewById<TextView>(R.id.submit_view)?.setTextColor(Color.WHITE)
            submitEnabled = true
        } else {
            findViewById<TextView>(R.id.submit_view)?.background = ContextCompat.getDrawable(context, R.drawable.shape_bg_round_rect_dark)
            findViewById<TextView>(R.id.submit_view)?.setTextColor(Color.WHITE)
            submitEnabled = false
        }

    }

    /**
     * Clears focus and hides the soft keyboard for this view's window. Any exception thrown on the
     * way is caught and dropped.
     */
    private fun View.hideKeyboard() {
        try {
            clearFocus()
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager?.hideSoftInputFromWindow(windowToken, 0)
        } catch (e: Exception) {
        }
    }
}
