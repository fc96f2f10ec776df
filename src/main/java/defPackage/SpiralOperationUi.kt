/*
 * A bottom panel that hosts the spiral list with close and save buttons, and forwards every user
 * action to the presenter. initViews finds the views, shows the cached title, wires the list
 * callbacks and then tells the presenter that the menu is shown. The reload action of the
 * exception layout repeats the list wiring. release passes cleanup on to the list.
 */
package defPackage

import android.view.View
import android.widget.TextView

import com.ptu.photoeditor.R
import com.fennomex.camera.base.DisplayUtils
import quanodor.BasePanel
import quanodor.SpiralMenuCallback
import quanodor.ViewUtils

/**
 * Spiral UI operation.
 */
class SpiralOperationUi : BasePanel<SpiralMenuCallback>() {

    private var nameView: TextView? = null
    private var spiralControl: SpiralListView? = null
    private var exceptionLayout: ExceptionLayout? = null


    override fun getPanelHeight(rootView: View): Int {
        // A fixed height of 160 dp, converted to pixels for the current display.
        return DisplayUtils.dp2px(rootView.context, 160F).toInt()
    }

    override fun release() {
        spiralControl?.release()
    }


    override fun initViews() {

        // Closing is posted to rootView, so presenter.close runs after the current click has been
        // handled.
        rootView.findViewById<View>(R.id.close_button).setOnClickListener { closeWithDelay() }
        rootView.findViewById<View>(R.id.save_button).setOnClickListener { save() }

        nameView = rootView.findViewById(com.camera.menu.R.id.tv_name_view)
        spiralControl = rootView.findViewById(R.id.spiral_control)
        exceptionLayout = rootView.findViewById(R.id.exception_layout)
        // Reload runs the same wiring again, which calls loadLayout once more and resets the
        // selection.
        exceptionLayout?.setReloadOnclickListener {
            bindSpiralListeners()
        }

        cachedContents?.apply {
            nameView?.text = this.title
        }

        bindSpiralListeners()
        presenter?.onMenuShow()
    }

    private fun bindSpiralListeners() {
        exceptionLayout?.let {
            // The list loads only when the exception layout was found, since loadLayout takes it
            // as its argument.
            spiralControl?.loadLayout(it)
        }

        spiralControl?.onSpiralClick = { presenter?.onSpiralSelected(it) }
        spiralControl?.closeMenu = { presenter?.close() }
        spiralControl?.setSpiralSelectId(null)
    }


    private fun save() {
        presenter?.save()
    }

    private fun closeWithDelay() {
        ViewUtils.post(rootView, Runnable {
            presenter?.close()
        })
    }


    override fun getLayoutId(): Int {
        return R.layout.item_operation_ui_spiral_layout
    }
}
