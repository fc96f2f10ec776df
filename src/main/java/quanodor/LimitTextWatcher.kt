/*
 * Limits the trimmed text of an EditText to maxLength characters, rolls back input that is too
 * long, and passes the current valid text to subclasses through onTextLimited after each change.
 * onTextChanged does all the work. The before and after hooks only log when DEBUG is on. lastText
 * holds the last accepted text so a later overflow can go back to it.
 */
package quanodor

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText
import com.ptu.photoeditor.R
import com.fennomex.camera.lite.AppHelper
import com.fennomex.camera.lite.utils.ToastUtils2
import java.lang.ref.WeakReference

/**
 * 抽象类，监听输入并限制字长
 */
abstract class LimitTextWatcher : TextWatcher {
    private val maxLength: Int
    /**
     * Held weakly so the watcher does not keep the view alive. Once the view is gone, the setText
     * and setSelection calls do nothing.
     */
    private val editTextRef: WeakReference<EditText>
    private var lastText: String? = null

    constructor(editText: EditText, length: Int) {
        editTextRef = WeakReference<EditText>(editText)
        maxLength = length
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        if (DEBUG) {
            Log.i(TAG, "onCreate.TextWatcher.beforeTextChanged s = $s")
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (DEBUG) {
            Log.i(TAG, "onCreate.TextWatcher.onTextChanged s = $s")
        }
        val text = s?.toString()?.trim() ?: ""
        // A maxLength of zero or less turns the limit off. Length is measured after trimming, so
        // leading and trailing spaces never count.
        if (maxLength > 0 && text.length > maxLength) {
            ToastUtils2.showToast(
                AppHelper.getAppContext(),
                AppHelper.getAppContext().getString(R.string.tag_length_warning, maxLength)
            )
            // With no earlier valid text, such as a 15-character paste under a limit of 10, the
            // first 10 characters are kept instead of clearing the field. The setText call enters
            // onTextChanged again with text inside the limit, and that pass caches the text.
            if (lastText.isNullOrEmpty()) {
                //截断第一次超出长度限制的输入
                val first = text.substring(0, maxLength)
                editTextRef.get()?.setText(first)
                editTextRef.get()?.setSelection(first.length)
                lastText = first
                onTextLimited(lastText!!)
                return
            }
            //截断非第一次输入，恢复上次的有效文本
            editTextRef.get()?.setText(lastText)
            editTextRef.get()?.setSelection(lastText?.length ?: 0)
            onTextLimited(lastText!!)
            return
        }
        //未超出长度，缓存输入文本
        lastText = text
        onTextLimited(text)
    }

    override fun afterTextChanged(s: Editable?) {
        if (DEBUG) {
            Log.i(TAG, "onCreate.TextWatcher.afterTextChanged s = $s")
        }

    }

    /**
     * 输入变化后回调
     *
     * @param text 当前有效文本
     */
    abstract fun onTextLimited(text: String)

    companion object LimitTextWatcherCompanion {
        private const val DEBUG: Boolean = false
        private const val TAG = "LimitTextWatcher"
    }
}
