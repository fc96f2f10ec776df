/*
 * Shows a horizontal strip of toolbar items in an inflated RecyclerView and lets callers insert,
 * move, replace and remove one temp-data item (built with ToolbarItemState(true)) by matching
 * on-screen rectangles. setup must run before show: it copies the manager's enabled elements,
 * sizes the strip and installs the layout manager, and show then hands the list to the adapter
 * once. Afterwards, every change edits the shared elements list, passes it with
 * setDataWithoutNotify, and then notifies exactly the affected range. Hit tests use
 * elementHelper.getVisibleRect, shrinking anchors to their central half and widening children to
 * the left to cover the gaps between them.
 */
package defPackage

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.ptu.photoeditor.R
import com.fennomex.camera.base.DisplayUtils
import kotlinx.android.synthetic.main.layout_camera_top_sheet.view.*
import java.util.Collections

class TopSheetLayout(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * Display order of the strip, shared with the adapter; every temp-data lookup uses
     * indexOfFirst, so only the first such entry is ever found.
     */
    private val elements = ArrayList<ToolbarItemState>()

    private var adapter: CameraTopSheetAdapter? = null
    /**
     * Set by the first show() that has data; later show() calls do not resend the list, so changes
     * after that reach the adapter only through the notify calls in the other methods.
     */
    private var initialized = false

    /**
     * Spacing in pixels; the small value is used once there are more than five items.
     */
    private val marginSmall = DisplayUtils.dp2px(context, 6f).toInt()
    private val marginLarge = DisplayUtils.dp2px(context, 10f).toInt()

    private var clickListener: View.OnClickListener? = null
    private var longClickListener: View.OnLongClickListener? = null

    /**
     * Strip bounds in local coordinates with origin 0,0, set in setup; getTopSheetRectF returns
     * this object itself, not a copy.
     */
    private val topSheetRect = RectF()
    private var elementHelper: ElementManager? = null
    /**
     * Time of the last moveElementTo call, used for its 150 ms debounce.
     */
    private var lastClickTime = 0L

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_camera_top_sheet, this)

        adapter = CameraTopSheetAdapter().apply {
            // Clicks are forwarded only when at least 80% of the item is shown, so partly
            // scrolled-off items do not fire.
            setOnItemClickListener { view, position ->
                if (isItemVisible(position)) {
                    clickListener?.onClick(view)
                }
            }
            // The long click is consumed only if the item is visible and the listener returns
            // true.
            setOnItemLongClickListener { view, position ->
                isItemVisible(position) && (longClickListener?.onLongClick(view) == true)
            }
            rv_top_sheet?.adapter = this
        }

        rv_top_sheet?.run {
            HorizontalSnapHelper().attachToRecyclerView(this)
        }
    }

    /**
     * Requires a non-null manager and existing layoutParams. Height is the button size plus 8dp;
     * for example, a 48px button with 8dp = 16px gives a 64px strip.
     */
    fun setup(elementHelper: ElementManager?) {
        if (elementHelper == null) {
            throw NullPointerException("elementHelper must not null ")
        }
        this.elementHelper = elementHelper
        elements.clear()
        val enabledElements = elementHelper.getEnabledElements()
        if (enabledElements.isNotEmpty()) {
            elements.addAll(enabledElements)
        }

        val viewWidth = elementHelper.getViewWidth()
        val buttonSize = elementHelper.getButtonSize()

        topSheetRect.set(
            0f,
            0f,
            viewWidth.toFloat(),
            buttonSize + DisplayUtils.dp2px(context, 8f)
        )

        layoutParams.run {
            height = topSheetRect.height().toInt()
        }

        adapter?.run {
            setElementWidth(this@TopSheetLayout.elementHelper?.getButtonSize() ?: 0)
            setHorizontalMargin(marginLarge)
        }

        // Until this runs, findViewAtPosition and getItemCount fall back to the RecyclerView's
        // attached children.
        rv_top_sheet?.layoutManager = ToggleScrollLayoutManager(context, elementHelper)
    }

    fun getTopSheetRectF(): RectF {
        return topSheetRect
    }

    fun containsRect(rect: RectF?): Boolean {
        return rect?.run { topSheetRect.contains(this) } ?: false
    }

    fun containsPoint(x: Float, y: Float): Boolean {
        return topSheetRect.contains(x, y)
    }

    fun setElementClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun setElementLongClickListener(listener: View.OnLongClickListener?) {
        longClickListener = listener
    }

    fun show() {
        // With six enabled elements the small margin is used, and with five or fewer the large
        // one.
        if (!initialized && elements.isNotEmpty()) {
            adapter?.setHorizontalMargin(if (elements.size > 5) marginSmall else marginLarge)
            adapter?.setData(elements)
            initialized = true
        }
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    fun updateElement(element: ToolbarItemState) {
        val index = elements.indexOfFirst { it.getId() == element.getId() }
        // Payload 1 asks the adapter for a partial rebind of that single item instead of a plain
        // change.
        adapter?.notifyItemChanged(index, 1)
    }

    /**
     * If a temp item exists, it is moved to the child under the anchor (to the end if there is
     * none); otherwise a new one is inserted at that child or appended.
     */
    fun scrollToView(anchor: View?) {
        anchor ?: return
        val anchorRect = getViewRect(anchor)

        val from = elements.indexOfFirst { it.isTempData() }
        if (from != -1) {
            val fromView = findViewAtPosition(rv_top_sheet, from)
            fromView ?: return
            val fromRect = Rect().apply {
                elementHelper?.getVisibleRect(fromView, this)
            }

            // anchor still lies within the placeholder, nothing to move
            if (anchorRect.left >= fromRect.left && anchorRect.right <= fromRect.right) {
                return
            }

            val toView = findChildAtRect(anchorRect)
            // When no child lies under the anchor, the temp item goes to the last position.
            val to = if (toView == null) {
                elements.lastIndex
            } else {
                val position = rv_top_sheet?.getChildAdapterPosition(toView) ?: -1
                if (position == -1) {
                    return
                }
                position
            }

            if (from == to) {
                return
            }
            moveItem(from, to)
            return
        }

        // no placeholder yet: insert one where the anchor is
        val toView = findChildAtRect(anchorRect)
        val to: Int
        if (toView == null) {
            to = elements.size
            elements.add(ToolbarItemState(true))
        } else {
            to = rv_top_sheet?.getChildLayoutPosition(toView) ?: -1
            if (to == -1) {
                return
            }
            elements.add(to, ToolbarItemState(true))
        }

        // The range change after the insert rebinds every later item for its new position; with 4
        // items and an insert at 1, it covers positions 1 to 4.
        adapter?.run {
            setDataWithoutNotify(elements)
            notifyItemInserted(to)
            notifyItemRangeChanged(to, elements.size - to)
        }
    }

    /**
     * Returns null when there is no temp item or its view is not currently laid out.
     */
    fun getTempDataRect(): Rect? {
        val position = elements.indexOfFirst { it.isTempData() }
        if (position == -1) {
            return null
        }

        val view = findViewAtPosition(rv_top_sheet, position)
        val rect = if (view == null) {
            null
        } else {
            Rect().apply {
                elementHelper?.getVisibleRect(view, this)
            }
        }

        return rect
    }

    fun getElementRect(element: ToolbarItemState?): Rect? {
        if (element == null) {
            return null
        }

        // The element is found by equals, not by id as in updateElement.
        val position = elements.indexOf(element)
        if (position == -1) {
            return null;
        }

        var viewPosition = position
        val view = findViewAtPosition(rv_top_sheet, viewPosition)
        val rect = if (view == null) {
            null
        } else {
            Rect().apply {
                elementHelper?.getVisibleRect(view, this)
                // use the view's own horizontal bounds when the rect is not square
                if (width() != height() && width() != 0) {
                    if (view.left != 0) {
                        left = view.left
                        right = view.right
                    }
                }
            }
        }

        return rect
    }

    /**
     * The new element takes the temp item's slot, is marked as in the strip, and gets that index
     * as its sort order.
     */
    fun replaceTempElement(element: ToolbarItemState?): Boolean {
        if (element == null) {
            return false
        }

        val position = elements.indexOfFirst { it.isTempData() }
        if (position == -1) {
            return false
        }

        element.setInTopSheet(true)
        element.setSortOrder(position)
        elements[position] = element
        adapter?.run {
            setDataWithoutNotify(elements)
            notifyItemChanged(position)
        }

        return true
    }

    fun moveElementTo(anchor: View?, element: ToolbarItemState?) {
        // Any call within 150 ms of the previous one is ignored, and the timestamp is updated even
        // when a later check returns early.
        if (System.currentTimeMillis() - lastClickTime < 150) {
            return
        }
        lastClickTime = System.currentTimeMillis()

        if (anchor == null) {
            return
        }

        val anchorRect = getViewRect(anchor)
        if (anchorRect.isEmpty) {
            return
        }

        // The temp item is moved if there is one; otherwise the given element itself is moved.
        var from = elements.indexOfFirst { it.isTempData() }
        if (from == -1) {
            from = elements.indexOf(element)
        }
        if (from == -1) {
            return
        }

        // Here children are not widened to the left, so the anchor center must fall inside a
        // child's own bounds.
        val toView = findChildAtRect(anchorRect, false)
        var to = toView?.run {
            rv_top_sheet?.getChildLayoutPosition(toView)
        } ?: return

        if (to == -1) {
            return
        }

        if (from != to) {
            moveItem(from, to)
        }
    }

    fun removeElement(element: ToolbarItemState?) {
        if (element == null) {
            return
        }

        val index = elements.indexOf(element)
        if (index == -1) {
            return
        }

        // The range change rebinds the items that shifted down into the freed index.
        elements.removeAt(index)
        adapter?.run {
            setDataWithoutNotify(elements)
            notifyItemRemoved(index)
            notifyItemRangeChanged(index, elements.size - index)
        }
    }

    fun removeTempElement() {
        val index = elements.indexOfFirst { it.isTempData() }
        if (index == -1) {
            return
        }

        elements.removeAt(index)
        adapter?.run {
            setDataWithoutNotify(elements)
            notifyItemRemoved(index)
            notifyItemRangeChanged(index, elements.size - index)
        }
    }

    /**
     * Widens the rect to the left by dx pixels, for example from 100 to 80 with dx 20.
     */
    private fun insetLeft(rect: Rect, dx: Int) {
        rect.left = rect.left - dx
    }

    // an item counts as visible when at least 80% of its size is shown
    private fun isItemVisible(position: Int): Boolean {
        rv_top_sheet?.layoutManager?.findViewByPosition(position)?.run {
            val itemSize: Int = elementHelper?.getButtonSize() ?: return false
            val visibleRect = Rect()
            getLocalVisibleRect(visibleRect)
            val visibleWidth = visibleRect.width()
            // For a 50px button, at least 40px must be visible.
            return visibleWidth >= (itemSize * 0.8)
        }
        return false
    }

    /**
     * Shrinks the rect on every side by a quarter of its width; for example, an 80px-wide rect is
     * inset by 20 and becomes 40px wide, and its height also loses 40px.
     */
    private fun getViewRect(view: View): Rect {
        return Rect().apply {
            elementHelper?.getVisibleRect(view, this)
            val inset = width() / 4
            inset(inset, inset)
        }
    }

    /**
     * Returns the first child whose rect contains the anchor's center x. The child's own centerY
     * is used, so vertical position is ignored. With left set, each child after the first is
     * widened left by twice the spacing, so a point in the gap maps to the following child.
     */
    private fun findChildAtRect(rect: Rect, left: Boolean = true): View? {
        rv_top_sheet?.run {
            val childRect = Rect()
            val space = if (getItemCount(this) > 5) marginSmall else marginLarge
            for (position in 0 until getItemCount(this)) {
                val child = findViewAtPosition(this, position) ?: continue
                elementHelper?.getVisibleRect(child, childRect)
                if (left && position != 0) {
                    insetLeft(childRect, space * 2)
                }

                if (childRect.contains(rect.centerX(), childRect.centerY())) {
                    return child
                }
            }
        }
        return null
    }

    private fun findViewAtPosition(view: RecyclerView?, position: Int): View? {
        var x: View? = view?.run {
            // Without a layout manager, falls back to the attached child at that index.
            if (layoutManager != null) layoutManager?.findViewByPosition(position) else getChildAt(position)
        }
        return x
    }

    /**
     * Prefers the layout manager's item count and returns 0 without a RecyclerView.
     */
    private fun getItemCount(view: RecyclerView?): Int {
        return view?.run {
            layoutManager?.itemCount ?: childCount
        } ?: 0
    }

    /**
     * Shifts by adjacent swaps so the other items keep their order; moving 1 to 3 swaps (1,2) then
     * (2,3), and items 2 and 3 slide to 1 and 2.
     */
    private fun moveItem(from: Int, to: Int) {
        if (from < to) {
            for (i in from until to) {
                Collections.swap(elements, i, i + 1)
            }
        } else if (from > to) {
            for (i in from downTo to + 1) {
                Collections.swap(elements, i, i - 1)
            }
        }

        adapter?.run {
            setDataWithoutNotify(elements)
            notifyItemMoved(from, to)
            // Posted so it runs after the move is applied. With exactly five items the strip
            // scrolls back to the start; otherwise it scrolls only when the target is the first or
            // last position, keeping that item in view.
            post {
                if (rv_top_sheet?.layoutManager?.itemCount == 5) {
                    rv_top_sheet?.scrollToPosition(0)
                } else {
                    if (to == 0 || to == elements.lastIndex) {
                        rv_top_sheet?.scrollToPosition(to)
                    }
                }
            }
        }
    }
}
