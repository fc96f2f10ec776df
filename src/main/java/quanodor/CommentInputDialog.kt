/*
 * Shows a bottom-anchored comment or reply input with the user's avatar, a text field and a send
 * button, and hands the typed text back through onSend. The optional target comment is read from
 * the fragment arguments in onCreate. It shapes the hint in onViewCreated and is passed back
 * unchanged on send. The soft keyboard is forced up on the first onResume, hidden on onPause, and
 * hidden again whenever the dialog itself is dismissed. A ConnectivityWatcher is created in
 * onCreate, started on resume, stopped on pause and detached on destroy.
 */
package quanodor

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityComment
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.lite.GlideImageLoader
import kotlinx.android.synthetic.main.fragment_community_input_comment.*

@Suppress("DEPRECATION")
class CommentInputDialog : DialogFragment(), ConnectivityWatcher.ConnectivityListener {
    // Called with the reply target (null for a top-level comment) and the raw text. It is read
    // only at click time, so it must be set before the user can press send.
    var onSend: ((comment: CommunityComment?, content: String) -> Unit)? = null
    private var comment: CommunityComment? = null
    private var keyboardWatcher: ConnectivityWatcher? = null
    // True until the first onResume, so the keyboard is forced open once; later resumes only
    // restore focus.
    private var showKeyboardPending: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null when no arguments or no "extra_arg1" entry were supplied.
        comment = arguments?.getParcelable("extra_arg1")
        this.keyboardWatcher = ConnectivityWatcher(context)
        this.keyboardWatcher?.setListener(this)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.run {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.window?.run {
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                decorView.setPadding(0, 0, 0, 0)
                val lp = attributes
                lp.windowAnimations = R.style.Animation_Design_BottomSheetDialog
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                lp.gravity = Gravity.BOTTOM
                setDimAmount(0f)
                setBackgroundDrawable(ColorDrawable(0))
            }
            this.setCancelable(true)
            this.setCanceledOnTouchOutside(true)
        }
        return inflater.inflate(R.layout.fragment_community_input_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iv_user_head_image?.run {
            GlideImageLoader.loadImageOrResource(this, getDisplayName(),
                R.drawable.profile_photo_place_holder,
                R.drawable.profile_photo_place_holder,
                DiskCacheStrategy.ALL, false, false)
        }
        edit_comment?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // INVISIBLE rather than GONE keeps the row's layout space. Whitespace-only text
                // counts as blank, so typing "  " keeps the button hidden.
                tv_send?.visibility = if (s.isNullOrBlank()) View.INVISIBLE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?,  start: Int,  count: Int,  after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        tv_send?.setOnClickListener {
            // Text is sent exactly as typed, with no trimming. If the field or its text is
            // missing, nothing is sent and the dialog stays open.
            val content = edit_comment?.text?.toString() ?: return@setOnClickListener
            onSend?.invoke(comment, content)
            // Uses the state-loss variant so sending still closes the dialog after the host's
            // state has been saved.
            dismissAllowingStateLoss()
        }
        comment?.startUserInfo?.run {
            // Builds the hint from the localized reply word, a space, and the target user's name.
            edit_comment?.hint = "${getString(R.string.reply)} ${this.getUserName()}"
        }
        shadow?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Dismiss is overridden on the dialog itself, so every close path (back, outside touch,
        // dismissAllowingStateLoss) first hides the keyboard. This runs while the EditText still
        // has a window token.
        return object : Dialog(requireContext(), theme) {
            override fun dismiss() {
                hideKeyboard(findViewById(R.id.edit_comment))
                super.dismiss()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        edit_comment?.requestFocus()
        if (showKeyboardPending) {
            showKeyboard(edit_comment)
            showKeyboardPending = false
        }
        keyboardWatcher?.startWatching()
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard(edit_comment)
        keyboardWatcher?.stopWatching()
    }

    override fun onDestroy() {
        keyboardWatcher?.setListener(null)
        keyboardWatcher = null
        super.onDestroy()
    }

    override fun onConnectivityChanged() {

    }

    override fun hideKeyboard() {
        hideKeyboard(edit_comment)
    }

    fun showIn(activity: FragmentActivity) {
        show(activity.supportFragmentManager, "inputComment")
    }

    // Any exception thrown while showing is caught here, so callers of showIn never receive it.
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {

        }
    }

    // Returns the first non-blank avatar URL, checking the cached community profile before the
    // account info. A null result leaves the image loader with only the placeholder drawable.
    private fun getDisplayName(): String? {
        val cache = CommunityApi.getCachedMineInfo()
        val avatarUrl = cache?.getAvatarUrl()
        if (!avatarUrl.isNullOrBlank()) {
            return avatarUrl
        }
        val accountInfo = AccountManager2.getUserInfo()
        if (accountInfo != null && !accountInfo.avatarUrl.isNullOrBlank()) {
            return accountInfo.avatarUrl
        }
        return null
    }

    private fun showKeyboard(editText: EditText?) {
        // Returns early when the fragment is detached or there is no field to target.
        if (this.isDetached || editText == null) {
            return
        }
        val inputMethodManager = this.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    private fun hideKeyboard(editText: EditText?) {
        if (editText == null) {
            return
        }
        val inputMethodManager = this.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // There is nothing to hide when the input method is not active.
        if (!inputMethodManager.isActive) {
            return
        }
        inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
