/*
 * Holds the shared configuration for dialogs built on it. Callers chain setters that store
 * listeners, text resources and flags in private fields, and subclasses read them back through the
 * protected getters when they build views and handle clicks. Several setter names are aliases that
 * forward to the same field, so two aliases can overwrite each other and the call made last wins.
 * Showing goes through show, which adds the fragment in a transaction committed with state loss
 * allowed. Back-key handling is installed by setupKeyListener, which a subclass calls once the
 * dialog exists.
 */
package quanodor

import android.content.Context
import android.view.KeyEvent
import android.view.View
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

internal abstract class BaseDialogFragment : DialogFragment(), View.OnClickListener {

    private var watchVideoListener: View.OnClickListener? = null
    private var closeListener: View.OnClickListener? = null
    private var extraClickListener: View.OnClickListener? = null
    private var backPressedListener: OnBackPressedListener? = null
    private var payListener: View.OnClickListener? = null
    /**
     * Set only by enableDismissOnClick. When it is true, UnlockResourceDialog dismisses after
     * every click it handles.
     */
    private var dismissOnClick = false
    private var titleRes = 0
    private var subtitleRes = 0
    private var descRes = 0
    private var descText: String? = null

    private var styleRes = 0
    /**
     * Subclasses read the configuration only through these getters. Outside code can only write
     * the fields, through the setters below.
     */
    protected fun getWatchVideoListener() = watchVideoListener
    protected fun getExtraClickListener() = extraClickListener
    protected fun getBackPressedListener() = backPressedListener
    protected fun isDismissOnClick() = dismissOnClick
    protected fun getTitleRes() = titleRes
    protected fun getDescRes() = descRes
    protected fun getDescText() = descText

    interface OnBackPressedListener {
        fun onBackPressedClick()
    }

    /**
     * Uses dialog?., so a call made before the dialog exists installs nothing.
     */
    protected open fun setupKeyListener(context: Context) {
        dialog?.setOnKeyListener { _, keyCode, _ ->
            var handled = false
            // Only the back key is consumed. The back listener runs first, then the dialog
            // dismisses, and true stops the dialog's own cancel handling. Every other key returns
            // false and keeps its default behaviour.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                getBackPressedListener()?.onBackPressedClick()
                dismiss()
                handled = true
            }
            handled
        }
    }

    /**
     * Each setter stores its value and returns this so calls can be chained. The return type is
     * the base class, so calls that exist only on a subclass need a cast after chaining.
     */
    open fun setStyle(@StyleRes styleRes: Int): BaseDialogFragment {
        this.styleRes = styleRes
        return this
    }

    open fun setWatchVideoListener(onClickListener: View.OnClickListener): BaseDialogFragment {
        watchVideoListener = onClickListener
        return this
    }

    open fun setCloseListener(onClickListener: View.OnClickListener): BaseDialogFragment {
        closeListener = onClickListener
        return this
    }

    /**
     * setCloseClickListener and setOnCloseClick also write this field, so whichever of the three
     * was called last is the one the close button runs.
     */
    open fun setExtraClickListener(onClickListener: View.OnClickListener): BaseDialogFragment {
        extraClickListener = onClickListener
        return this
    }

    open fun setBackPressedListener(onClickListener: OnBackPressedListener): BaseDialogFragment {
        backPressedListener = onClickListener
        return this
    }

    open fun enableDismissOnClick(): BaseDialogFragment {
        dismissOnClick = true
        return this
    }

    open fun setTitleRes(@StringRes titleRes: Int): BaseDialogFragment {
        this.titleRes = titleRes
        return this
    }

    open fun setSubtitleRes(@StringRes subtitleRes: Int): BaseDialogFragment {
        this.subtitleRes = subtitleRes
        return this
    }

    open fun setDescText(text: String): BaseDialogFragment {
        descText = text
        return this
    }

    /** The editors' premium (pay) choice; kept like the close listener: the unlock sheet offers no pay row. */
    open fun setPayClickListener(onClickListener: View.OnClickListener): BaseDialogFragment {
        payListener = onClickListener
        return this
    }

    // The smart-crop page's names for the setters above.
    open fun setVideoClickListener(onClickListener: View.OnClickListener) = setWatchVideoListener(onClickListener)

    /** Close runs the extra click listener (see UnlockResourceDialog). */
    open fun setCloseClickListener(onClickListener: View.OnClickListener) = setExtraClickListener(onClickListener)

    open fun setOnBackListener(listener: OnBackPressedListener) = setBackPressedListener(listener)

    // The story editor's names for the setters above.
    open fun setOnPayClick(onClickListener: View.OnClickListener) = setPayClickListener(onClickListener)

    open fun setOnVideoClick(onClickListener: View.OnClickListener) = setWatchVideoListener(onClickListener)

    open fun setOnCloseClick(onClickListener: View.OnClickListener) = setExtraClickListener(onClickListener)

    open fun setOnBackClick(listener: OnBackPressedListener) = setBackPressedListener(listener)

    /**
     * Both cancelable and setOutsideCancelable go through setDismissable, so they set the same
     * DialogFragment cancelable flag.
     */
    open fun cancelable(cancelable: Boolean) = setDismissable(cancelable)

    /** The video choice always shows; nothing to switch on. */
    open fun showVideoButton(): BaseDialogFragment = this

    open fun setSubTitleRes(@StringRes subtitleRes: Int) = setSubtitleRes(subtitleRes)

    open fun setDescription(text: String) = setDescText(text)

    open fun setOutsideCancelable(cancelable: Boolean) = setDismissable(cancelable)

    /** The dialog is its own builder: the built dialog is this one. */
    open fun build(): BaseDialogFragment = this

    /**
     * Returns early when this fragment is already added, so a repeated show does not add the same
     * fragment a second time. A destroyed manager is skipped silently, and a null tag becomes the
     * empty string.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (isAdded) {
            return
        }
        if (!manager.isDestroyed) {
            showDialog(manager, tag ?: "")
        }
    }

    protected open fun showDialog(manager: FragmentManager, tag: String) {
        val transaction = manager.beginTransaction().apply {
            add(this@BaseDialogFragment, tag)
        }
        // commitAllowingStateLoss lets the add go through even after the host has saved its state.
        // The added dialog may then be missing if that saved state is restored.
        transaction.commitAllowingStateLoss()
    }

    /**
     * This sets the DialogFragment cancel flag only. The back key handled in setupKeyListener is
     * consumed before any cancel check, so back still dismisses when this is false.
     */
    open fun setDismissable(dismissable: Boolean): BaseDialogFragment {
        super.setCancelable(dismissable)
        return this
    }

    /**
     * Does nothing by default. Subclasses that register themselves as a view's click listener
     * override it.
     */
    override fun onClick(v: View) = Unit
}
