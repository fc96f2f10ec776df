/*
 * Bottom panel for picking a photo frame that connects a FrameListView to the presenter supplied
 * by BasePanel. Frame taps are forwarded as onFrameSelected, and the close and save buttons call
 * the presenter. initViews must run first because it finds the views that bindFrameControl uses.
 * The ExceptionLayout's reload button reruns the same binding so the frames load again.
 */
package defPackage

import android.view.View
import android.widget.TextView
import com.ptu.photoeditor.R
import com.fennomex.camera.base.DisplayUtils
import quanodor.BasePanel
import quanodor.FrameMenuCallback
import quanodor.ViewUtils

class FrameOperationFragment: BasePanel<FrameMenuCallback>() {

    private var exceptionLayout: ExceptionLayout? = null
    private var nameView: TextView? = null
    private var frameControl: FrameListView? = null

    /**
     * Closing goes through ViewUtils.post on the root view instead of calling the presenter
     * inline, unlike the list's own closeMenu callback.
     */
    private fun closeWithDelay() {
        ViewUtils.post(rootView, Runnable {
            presenter?.close()
        })
    }

    /**
     * Frames load only when the exception layout was found, and that layout is handed to the list;
     * running this again only reassigns the same two callbacks.
     */
    private fun bindFrameControl() {
        exceptionLayout?.apply {
            frameControl?.loadFrames(this)
        }

        frameControl?.onFrameClick = { model ->
            presenter?.onFrameSelected(model)
        }

        frameControl?.closeMenu = {
            presenter?.close()
        }
    }

    private fun save() {
        presenter?.save()
    }

    override fun getLayoutId(): Int = R.layout.item_operation_ui_frame_layout

    override fun getContentHeight(rootView: View): Int {
        // Fixed panel height of 160dp, converted to pixels.
        return DisplayUtils.dp2px(rootView.context, 160f).toInt()
    }

    override fun release() {
        frameControl?.release()
    }

    override fun initViews() {
        rootView.findViewById<View>(R.id.close_button).setOnClickListener {
            closeWithDelay()
        }
        rootView.findViewById<View>(R.id.save_button).setOnClickListener {
            save()
        }
        nameView = rootView.findViewById<TextView>(com.camera.menu.R.id.tv_name_view)
        frameControl = rootView.findViewById<FrameListView>(R.id.frame_control)
        exceptionLayout = rootView.findViewById<ExceptionLayout>(R.id.exception_layout)
            exceptionLayout?.setReloadOnclickListener(object : ExceptionLayout.ReloadOnclickListener {
                override fun onReloadOnclick() {
                    bindFrameControl()
                }
        })

        cachedContents?.let {
            nameView?.setText(it.titleRes)
        }
        // Binding happens after the reload listener and title are set, and onMenuShow is reported
        // last, once the list has been wired.
        bindFrameControl()
        presenter?.onMenuShow()
    }
}
