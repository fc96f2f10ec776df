/*
 * Hosts the camera element toolbar: it inflates a workspace, a top sheet with its background and a
 * drag layer, and gives all of them one ElementManager. Clicks on CameraElementView children are
 * routed by element id. Most handlers advance the element's icon state, save it and pass the new
 * state to the external DragOverlayListener. The top sheet can be toggled open or closed, and a
 * long press starts a drag only while the sheet is open and the element is unlocked.
 */
package defPackage

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.ptu.photoeditor.R
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.camera.element.CameraElementId
import com.fennomex.camera.lite.utils.ClickUtils
import quanodor.ScreenUtils

class ElementContainerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    View.OnClickListener, View.OnLongClickListener {
    /**
     * Created and sized before the children are set up, because each child's setup receives it.
     */
    private var elementAdapter: ElementManager
    private var topSheetExpanded = false
    private var workspace: ElementLayout? = null
    private var dragLayer: DragOverlayView? = null
    private var topSheet: TopSheetLayout? = null
    private var topSheetBg: View? = null
    private var elementClickListener: DragOverlayListener? = null
    private var topOffset : Int = 0

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.layout_camera_element_container, this)
        elementAdapter = ElementManager(this)
        updateElementSizes()

        dragLayer = (findViewById<DragOverlayView>(R.id.element_drag_layer))?.apply {
            setup(this@ElementContainerView, elementAdapter)
        }

        topSheet = (findViewById<TopSheetLayout>(R.id.element_top_sheet))?.apply {
            setup(elementAdapter)
            setElementClickListener(this@ElementContainerView)
            setElementLongClickListener(this@ElementContainerView)
        }

        // The background height comes from the top sheet rect, so the sheet has to be set up
        // first; the workspace receives the same rect.
        topSheetBg = findViewById<View>(R.id.view_top_sheet_bg)?.apply {
            layoutParams.height = topSheet?.getTopSheetRectF()?.height()?.toInt() ?: 0
        }

        workspace = (findViewById<ElementLayout>(R.id.element_workspace))?.apply {
            setup(elementAdapter, topSheet?.getTopSheetRectF())
            setElementClickListener(this@ElementContainerView)
            setElementLongClickListener(this@ElementContainerView)
        }
    }

    /**
     * Icon state of the element whose id equals type, or 0 when no element matches or the list is
     * null.
     */
    fun getElementValueByType(type: Int): Int {
        return elementAdapter.getElements()?.find { it.getId() == type }?.getIconState() ?: 0
    }

    fun getTopSheetHeight(): Float {
        return topSheet?.getTopSheetRectF()?.height() ?: 0f
    }

    // Allow external configuration of listener
    fun setElementClickListener(listener: DragOverlayListener?) {
        elementClickListener = listener
    }

    /**
     * Returns false when the press was used to collapse the sheet, and true when nothing was done.
     */
    fun onBackPressed(): Boolean {
        if (topSheetExpanded) {
            toggleTopSheet()
            return false
        }
        return true
    }

    /**
     * Fits five items into the screen width minus 80 dp; a 1080 px screen at 3 px per dp leaves
     * 840, so each item is 168 px.
     */
    private fun updateElementSizes() {
        val screenWidth = ScreenUtils.getScreenWidth(context).toInt()
        val sideMargin = DisplayUtils.dp2px(context, 20f) * 4
        val itemSizeSum = screenWidth - sideMargin
        val itemSize = (itemSizeSum / 5f).toInt()
        elementAdapter.init(screenWidth, itemSize)
    }

    /**
     * Returns true only when the drag layer starts a drag.
     */
    override fun onLongClick(v: View): Boolean {
        val element = (v as? CameraElementView)?.getElementInfo() ?: return false
        if (topSheetExpanded && !element.isLocked()) {
            return dragLayer?.startDrag(v as CameraElementView) ?: false
        }
        return false
    }

    override fun onClick(v: View) {
        if (!ClickUtils.canClick(1000)) return
        val element = (v as? CameraElementView)?.getElementInfo() ?: return
        // The animation plays for any element view; ids not listed below get nothing more.
        elementAdapter.playClickAnimation(v)

        when (element.getId()) {
            CameraElementId.CLOSE -> {
                elementClickListener?.onSheetHidden()
            }
            CameraElementId.MORE -> toggleTopSheet()
            CameraElementId.TURN -> onElementSelected(element)
            CameraElementId.FILTER -> onSheetConfirm()
            CameraElementId.FLASH -> onElementFlagged(element)
            CameraElementId.TIME -> onElementToggledOff(element)
            CameraElementId.SIZE -> onElementValueChanged(element)
            CameraElementId.LINE -> onElementFlipped(element)
            CameraElementId.GALLERY -> onSheetDismiss()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Posted so the on-screen rect is read after inflation. A top of 0 leaves both offsets
        // unchanged.
        post {
            var rect = Rect()
            getGlobalVisibleRect(rect)
            if (rect.top != 0) {
                elementAdapter?.setYOffset(rect.top)
                topOffset = rect.top
            }
        }
    }

    private fun onSheetDismiss() {
        if (topSheetExpanded) {
            toggleTopSheet()
        }
        elementClickListener?.refresh()
    }

    private fun onSheetConfirm() {
        if (topSheetExpanded) {
            toggleTopSheet()
        }
        elementClickListener?.onSheetCollapsed()
    }

    private fun onElementSelected(element: ToolbarItemState) {
        updateElementState(element)
        elementClickListener?.onSheetShown()
    }

    private fun onElementFlipped(element: ToolbarItemState) {
        val newState = updateElementState(element)
        elementClickListener?.setInteractive(newState == 1)
    }

    private fun onElementValueChanged(element: ToolbarItemState) {
        val newState = updateElementState(element)
        elementClickListener?.onSheetTabSelected(newState)
    }

    private fun onElementToggledOff(element: ToolbarItemState) {
        val newState = updateElementState(element)
        elementClickListener?.setLocked(newState == 1)
    }

    private fun onElementFlagged(element: ToolbarItemState) {
        val newState = updateElementState(element)
        elementClickListener?.setSheetExpanded(newState == 1)
    }

    /**
     * Does nothing while the sheet rect is null. The listener hears the new state and the height
     * first. Expanding shows the sheet and background only in the animation callback, while
     * collapsing hides them at once. The flag flips immediately, before any animation ends.
     */
    fun toggleTopSheet() {
        val sheetRect = topSheet?.getTopSheetRectF()
        if (sheetRect != null) {
            val sheetHeight = sheetRect.height().toInt()
            val new = !topSheetExpanded
            elementClickListener?.setSheetState(new, sheetHeight)
            if (new) {
                workspace?.animateElementIn(sheetRect.height()) {
                    topSheet?.show()
                    topSheetBg?.isVisible = true
                }
            } else {
                topSheet?.hide()
                topSheetBg?.isVisible = false
                workspace?.animateElementOut(sheetRect.height())
            }
            topSheetExpanded = new
        }
    }

    /**
     * Refreshes the view in whichever container holds the element and saves all elements; the
     * handlers compare the returned index with 1.
     */
    private fun updateElementState(element: ToolbarItemState): Int {
        val newState = element.getNextIconIndex()
        element.setIconState(newState)
        if (!element.isInTopSheet()) {
            workspace?.updateElementIcon(element)
        } else {
            topSheet?.updateElement(element)
        }
        elementAdapter.saveElements()
        return newState
    }
}
