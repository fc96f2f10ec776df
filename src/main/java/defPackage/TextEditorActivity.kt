/*
 * Lets the user edit a text sticker's text, color, background and font, and reports the outcome to
 * the calling activity through startActivityForResult. The Launcher functions pack the initial
 * CustomTextInfo and options into extras; onCreate reads them, fills the editor through
 * applyTextInfo, then wires listeners and the color and font lists. On save, the edited state and
 * a bitmap of the edit view go into TextStickerCache, and RESULT_OK carries only an is_new flag;
 * blank or unchanged text gives RESULT_CANCELED. The bottom area switches between the soft
 * keyboard and the font list by changing layout weights and the window's soft-input mode, while a
 * global layout listener tracks whether the keyboard is showing.
 */
package defPackage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import bolts.Task

import com.apus.camera.text.R
import com.belsaren.quanodor.free.text.model.CustomTextInfo
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.ToastUtils2

import kotlinx.android.synthetic.main.activity_text_editor.*

import quanodor.ActivityCleaner
import quanodor.ScreenUtils

/**
 * 文字编辑界面
 */
class TextEditorActivity : AppCompatActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnIndexSelectListener, FontAdapter.OnFontSelectListener {

    private var fontAdapter: FontAdapter? = null
    private var colorAdapter: FontColorAdapter? = null
    private var fromSource: String? = null

    /**
     * Set only when non-null info is applied; finishWithResult compares it with the current edit
     * to detect that nothing changed.
     */
    private var textInfo: CustomTextInfo? = null
    /**
     * Stays true until applyTextInfo receives non-null info; it survives recreation through the
     * saved state and is returned to the caller as is_new.
     */
    private var isNewText = true

    /**
     * The text watcher holds the text to at most this many characters; onCreate falls back to the
     * same 1000 when no max_text extra is given.
     */
    private var maxTextLength = 1000
    private var colorEnabled = true

    /**
     * Used both as the position in the font list and as an index into R.array.fontName, so the two
     * must keep the same order.
     */
    private var fontId = 0

    /**
     * Reset to 0 by showKeyboard and then filled by the layout listener with content_view's height
     * while the keyboard is open; showFontPanel reuses it so the font list takes the keyboard's
     * place.
     */
    private var keyboardHeight = 0

    /**
     * 提示文字
     */
    private var hintText: String? = null

    companion object Launcher {
        /**
         * 默认启动方式
         *
         * @param activity    调用Activity
         * @param fromSource  入口来源
         * @param requestCode 请求码
         * @param info 文字信息
         */
        fun launch(activity: Activity, fromSource: String, requestCode: Int, info: CustomTextInfo?) {
            val intent = Intent(activity, TextEditorActivity::class.java)
            // The key is spelled form_source here and in onCreate; both must change together.
            intent.putExtra("form_source", fromSource)
            if (info != null) {
                intent.putExtra("text_info", info)
            }
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * 指定额外参数的启动方式
         *
         * @param activity      调用Activity
         * @param fromSource    入口来源
         * @param requestCode   请求码
         * @param info          文字信息
         * @param maxTextLength 文字支持的最大总长度
         * @param colorEnabled  是否可以设置文字颜色
         * @param hintText      提示文字
         */
        fun launchWithOptions(activity: Activity, fromSource: String, requestCode: Int, info: CustomTextInfo?, maxTextLength: Int, colorEnabled: Boolean, hintText: String? = null) {
            val intent = Intent(activity, TextEditorActivity::class.java)
            intent.putExtra("form_source", fromSource)
            if (info != null) {
                intent.putExtra("text_info", info)
            }
            intent.putExtra("max_text", maxTextLength)
            intent.putExtra("change_color", colorEnabled)
            // Put even when hintText is null; onCreate then reads null and applyTextInfo shows an
            // empty hint.
            intent.putExtra("hint_text", hintText)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_editor)
        // Extras missing from a plain launch fall back to the field defaults: 1000 characters,
        // color enabled and no hint.
        textInfo = intent.getParcelableExtra("text_info")
        fromSource = intent.getStringExtra("form_source")
        maxTextLength = intent.getIntExtra("max_text", 1000)
        colorEnabled = intent.getBooleanExtra("change_color", true)
        hintText = intent.getStringExtra("hint_text")
        // Must run before setupColorList and setupFontList, which take their initial selections
        // from edit_text's color and fontId as set here.
        applyTextInfo(textInfo)
        observeKeyboardVisibility()
        bindClickListeners()
        setupColorList()
        setupFontList()
        showKeyboard()
    }

    override fun onStart() {
        super.onStart()
        StatWatcherHolder.getWatcher()?.logCategory("text_edit_page", fromSource ?: "")
    }

    private fun applyTextInfo(info: CustomTextInfo?) {
        // Null info leaves the editor in the new-text state, but the watcher, hint and
        // color-chooser visibility below are still applied.
        info?.let {
            textInfo = it
            isNewText = false
            edit_text.setText(it.text)
            edit_text.setColor(it.color)
            edit_text.backgroundVisible = it.hasBackground
            fontId = it.fontId
            edit_text.typeface = getFontTypeface(it.fontId)
            color_type.isChecked = it.hasBackground
        }

        edit_text.addTextChangedListener(textWatcher)
        edit_text.hint = hintText ?: ""

        color_chooser.visibility = if (colorEnabled) View.VISIBLE else View.GONE
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            s?.apply {
                // With a max of 1000, pasting up to 1005 characters deletes positions 1000 to 1004
                // and leaves 1000. The delete fires this callback again, and at exactly 1000 the
                // range is empty, so the recursion stops after one more toast.
                if (length >= maxTextLength) {
                    ToastUtils2.show(this@TextEditorActivity, getString(R.string.square_report_edit_count, maxTextLength), 0)
                    delete(maxTextLength, length)
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the live edit rather than the original textInfo, so unsaved changes come back
        // after recreation.
        outState.putParcelable("text_info", buildTextInfo())
        outState.putBoolean("is_new_text", isNewText)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val restoredInfo: CustomTextInfo? = savedInstanceState.getParcelable("text_info")
        // Applying non-null info sets isNewText to false, so the saved flag is read afterwards.
        // For a new text, textInfo is then cleared so that a later save is still treated as new.
        applyTextInfo(restoredInfo)
        isNewText = savedInstanceState.getBoolean("is_new_text", isNewText)
        if (isNewText) {
            textInfo = null
        }
        // The adapters already exist because onCreate has run; their selections are moved to the
        // restored font and color.
        restoredInfo?.apply {
            fontAdapter?.setSelectedPosition(this.fontId)
            fontAdapter?.notifyDataSetChanged()
            colorAdapter?.selectColor(this.color)
            colorAdapter?.notifyDataSetChanged()
        }
    }

    private fun getFontTypeface(fontId: Int): Typeface {
        val typefaceNames = resources.getStringArray(R.array.fontName)
        // Out-of-range ids such as -1, or any value at or beyond the array size, fall back to the
        // first font name.
        val fontName = typefaceNames[if (fontId < typefaceNames.size && fontId >= 0) fontId else 0]
        return FontAdapter.getTypeface(this, fontName)
    }


    private fun bindClickListeners() {
        img_close.setOnClickListener(this)
        img_save.setOnClickListener(this)
        edit_text.setOnClickListener(this)
        view_keyboard.setOnClickListener(this)
        view_text.setOnClickListener(this)
        color_type.setOnCheckedChangeListener(this)
    }

    private fun setupColorList() {
        recycler_color.run {
            layoutManager = LinearLayoutManager(this@TextEditorActivity).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }

            addItemDecoration(FilterItemDecoration(this@TextEditorActivity))

            colorAdapter = FontColorAdapter().apply {
                setColors(this@TextEditorActivity.resources.getIntArray(R.array.font_txt_color).toList() as ArrayList<Int>)
                setFontColorSelectListener(this@TextEditorActivity)
                // Preselects the color edit_text currently has, which applyTextInfo has already
                // set for an existing text.
                selectColor(edit_text.currentColor)
            }

            adapter = colorAdapter
        }
    }

    private fun setupFontList() {
        recycler_font.run {
            layoutManager = LinearLayoutManager(this@TextEditorActivity).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            fontAdapter = FontAdapter().apply {
                setData(this@TextEditorActivity.resources.getStringArray(R.array.fontName).toList() as ArrayList<String>)
                setOnFontSelectListener(this@TextEditorActivity)
                setSelectedPosition(fontId)
            }

            adapter = fontAdapter
        }
    }

    override fun onFontSelected(typeface: Typeface, fontIndex: Int) {
        // buildTextInfo reads fontId, so the chosen font is kept on save and across recreation.
        fontId = fontIndex
        edit_text.typeface = typeface
    }

    override fun onIndexSelected(index: Int) {
        edit_text.setColor(index)
    }

    override fun onClick(v: View?) {
        // Clicks refused by ClickUtils.isClickAllowed are dropped before any branch runs.
        if(!ClickUtils.isClickAllowed()) return
        when (v?.id) {
            R.id.img_close -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
                StatWatcherHolder.getWatcher()?.logAlternate("cancel_btn", "text_edit_page", null, this.fromSource)
            }
            R.id.img_save -> {
                finishWithResult()
                StatWatcherHolder.getWatcher()?.logAlternate("save_btn", "text_edit_page", null, this.fromSource)
            }
            R.id.edit_text -> showKeyboard()
            R.id.view_keyboard -> {
                // The layout listener keeps isSelected in step with whether the keyboard appears
                // open, so this button toggles it.
                if (view_keyboard.isSelected) {
                    onKeyboardToggleHide()
                } else {
                    showKeyboard()
                }
            }
            R.id.view_text -> {
                if (view_text.isSelected) {
                    hideFontPanel()
                } else {
                    showFontPanel()
                }
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.color_type -> {
                edit_text.backgroundVisible = isChecked
            }
        }
    }

    private fun finishWithResult() {
        val text = edit_text.text
        // Empty or whitespace-only text cancels instead of saving; the trimmed check catches the
        // whitespace case.
        if (!TextUtils.isEmpty(edit_text.text?.trim()) && !TextUtils.isEmpty(text.toString())) {
            // Reopening an existing text and saving it unchanged cancels. This relies on
            // CustomTextInfo's equals over the rebuilt text, color, background and font.
            if (textInfo != null && textInfo == buildTextInfo()) {
                setResult(Activity.RESULT_CANCELED)
                finish()
                return
            }
            // The results travel through TextStickerCache, not the intent, so the caller must read
            // them there after RESULT_OK.
            TextStickerCache.textInfo = buildTextInfo()
            TextStickerCache.bitmap = edit_text.captureBitmap()
            val intent = Intent()
            intent.putExtra("is_new", isNewText)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun buildTextInfo(): CustomTextInfo {
        return CustomTextInfo(
                edit_text.text.toString(), edit_text.currentColor, edit_text.backgroundVisible,
                this.fontId
        )
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    private fun showKeyboard() {
        edit_text.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edit_text, InputMethodManager.SHOW_IMPLICIT)
        // Clearing the height lets the layout listener record content_view's height again once the
        // keyboard is up.
        keyboardHeight = 0
        // After 500 ms on the UI thread, this undoes showFontPanel's layout: content_view takes
        // the spare weight, the font list is hidden, and the window resizes for the keyboard
        // again.
        Task.delay(500).continueWith({
            val params: LinearLayout.LayoutParams
            params = content_view.layoutParams as LinearLayout.LayoutParams
            params.weight = 1f
            val row: LinearLayout.LayoutParams = bottom_layout.layoutParams as LinearLayout.LayoutParams
            row.weight = 0.0f
            recycler_font.visibility = View.GONE
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }, Task.UI_THREAD_EXECUTOR)
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(edit_text.windowToken, 0)
    }

    private fun onKeyboardToggleHide() {
// hide keyboard
        hideKeyboard()
    }

    override fun onDestroy() {
        ActivityCleaner.clean(this)
        super.onDestroy()
        TypefaceCache.clearCache()
    }

    private fun observeKeyboardVisibility() {
        ll_container.viewTreeObserver.addOnGlobalLayoutListener {
            if (ll_container != null) {
                // The keyboard counts as open when the root view is taller than the container by
                // more than 200dp. For example, a 2400px root and a 1500px container at 3x density
                // give 900 > 600.
                val heightDiff = ll_container.rootView.height - ll_container.height
                if (heightDiff > ScreenUtils.dp2px(this, 200f)) {
                    if (keyboardHeight == 0) {
                        // Only the first reading after a reset is kept, so later layout passes
                        // cannot overwrite it while the panel resizes.
                        keyboardHeight = content_view.height
                    }
                    view_keyboard.isSelected = true
                    view_text.isSelected = false
                } else {
                    view_keyboard.isSelected = false
                }
            }
        }
    }

    private fun showFontPanel() {
        view_text.isSelected = true
        val params: LinearLayout.LayoutParams = content_view.layoutParams as LinearLayout.LayoutParams
        params.weight = 0f
        // content_view is fixed at the recorded keyboard height with zero weight, while
        // bottom_layout, now weighted 1, fills the space the keyboard leaves. If no height was
        // recorded yet, content_view gets height 0.
        params.height = keyboardHeight
        val row: LinearLayout.LayoutParams = bottom_layout.layoutParams as LinearLayout.LayoutParams
        row.weight = 1f
        hideKeyboard()

        // ADJUST_NOTHING stops the window from resizing as the keyboard hides, so the layout set
        // above stays in place.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        recycler_font.visibility = View.VISIBLE
    }

    private fun hideFontPanel() {
        view_text.isSelected = false
        val params: LinearLayout.LayoutParams = content_view.layoutParams as LinearLayout.LayoutParams
        // Restores the weights that showKeyboard also sets, so the text area fills the space
        // again; the fixed height set by showFontPanel is left as it is.
        params.weight = 1f
        val row: LinearLayout.LayoutParams = bottom_layout.layoutParams as LinearLayout.LayoutParams
        row.weight = 0f
        recycler_font.visibility = View.GONE
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
