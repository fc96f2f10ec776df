/*
 * Shows a small bottom-anchored guide dialog on a transparent, undimmed window, with a Lottie
 * guide animation and a ripple view that acts as the confirm button. onViewCreated looks up the
 * views and keeps them in nullable fields, which onStart, onStop and onDismiss use to start, stop
 * or pause the animations. A 3-second delayed task sets confirmed, shows the close area and turns
 * on touch-outside cancel; until it runs, back presses are swallowed. Tapping the ripple calls the
 * registered OnConfirmListener and then dismisses, while the close area dismisses without calling
 * it.
 */
package defPackage

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.ellevan.edit.R
import com.belsaren.quanodor.free.widget.GuideAnimationLoader
import quanodor.ScreenUtils

class CutoutGuideDialog : DialogFragment() {

    companion object Factory {
        fun newInstance(): CutoutGuideDialog {
            return CutoutGuideDialog()
        }
    }

    private var lottieView: GuideLottieView? = null
    private var rippleView: RippleAnimationView? = null
    private var constraintLayout: ConstraintLayout? = null
    private var dialogBackground: LinearLayout? = null
    private var closeLayout: LinearLayout? = null
    /**
     * Only the delayed task in onViewCreated sets this, and the key listener reads it to decide
     * whether back may dismiss.
     */
    private var confirmed = false
    /**
     * Kept only in this instance's field; the ripple tap invokes it before dismiss().
     */
    private var confirmListener: OnConfirmListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(1)
        // Without a dialog window there is nothing to style, so no view is inflated and null is
        // returned.
        val win = dialog?.window ?: return null
        win.let {
            it.decorView.setPadding(0, 0, 0, 0)
            val lp = it.attributes
            lp.windowAnimations = R.style.Animation_Design_BottomSheetDialog
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.BOTTOM
            val width = it.windowManager.defaultDisplay.width
            // The horizontal offset is half of the display width minus 170dp in pixels; for
            // example, a 1080px display where dp2px gives 510 yields (1080 - 510) / 2 = 285.
            lp.x = (width - context?.let { ctx -> ScreenUtils.dp2px(ctx, 170f) }!!) / 2
            it.setDimAmount(0f)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.attributes = lp
        }
        return inflater.inflate(com.ptu.photoeditor.R.layout.dialog_more_cutout_guide, container, false)
    }

    override fun onStart() {
        super.onStart()
        // This is applied again on every start, so touch-outside cancel is switched off each time
        // the dialog starts.
        dialog?.setCanceledOnTouchOutside(false)
        // The running check keeps a ripple that onViewCreated already started from being
        // restarted.
        rippleView?.let {
            if (!it.isRippleAnimationRunning()) {
                it.startRippleAnimation()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        rippleView?.let {
            if (it.isRippleAnimationRunning()) {
                it.stopRippleAnimation()
            }
        }
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.confirmListener = listener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        lottieView = view.findViewById(R.id.lottie_view)
        rippleView = view.findViewById(com.ptu.photoeditor.R.id.ripple_animation_view)
        constraintLayout = view.findViewById(R.id.constraintLayout)
        dialogBackground = view.findViewById(com.ptu.photoeditor.R.id.ll_dialog_bg)
        closeLayout = view.findViewById(com.ptu.photoeditor.R.id.llClose)

        closeLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        // After 3000 ms the close area appears and both back press and outside touch can dismiss;
        // the task reads closeLayout and dialog only when it runs.
        closeLayout?.postDelayed(object : Runnable {
            override fun run() {
                closeLayout?.visibility = View.VISIBLE
                confirmed = true
                dialog?.setCanceledOnTouchOutside(true)
            }
        }, 3000L)

        rippleView?.startRippleAnimation()

        lottieView?.let { lottie ->
            if (!lottie.isAnimating()) {
                GuideAnimationLoader.playGuide(lottie, "more_cutout_guide.json")
                lottie.setInterruptWaitTime(1500)
                lottie.playAnimation()
            }
        }

        rippleView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                confirmListener?.onConfirm()
                dismiss()
            }
        })

        // Setting these no-op listeners makes both containers clickable, so taps on them stop
        // there instead of reaching the views underneath.
        dialogBackground?.setOnClickListener(ConsumeClickListener)
        constraintLayout?.setOnClickListener(SwallowClickListener)

        // Back is always consumed by returning true, so the dialog is never cancelled by back
        // directly; it dismisses only once confirmed is set, and other keys return false.
        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (confirmed) {
                        dismiss()
                    }
                    return true
                }
                return false
            }
        })
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Pauses a running Lottie animation and drops the reference before the superclass handles
        // the dismiss.
        lottieView?.let {
            if (it.isAnimating()) {
                it.pauseAnimation()
            }
        }
        lottieView = null
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
