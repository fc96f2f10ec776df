/*
 * Shows one CameraElementView for each entry in the helper's disabledElements, places each child
 * at that entry's own location rect, and passes clicks and long clicks on to listeners set from
 * outside. setup must run first: it stores the ElementManager, rebuilds the children, copies the
 * bounds and builds ten slot rectangles below layoutBounds.bottom. There are three slots along the
 * top, five down the right edge and two down the left, grouped into top, right and left areas. Hit
 * tests map a point to a slot, then a slot to an element with the accepted id whose shifted centre
 * lies inside it. Child i always corresponds to workspaceElements[i], and every index-based lookup
 * depends on this.
 */
package defPackage

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.camera.element.CameraElementId

@Suppress("NestedBlockDepth")
class ElementLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    View.OnClickListener, View.OnLongClickListener {

    /**
     * Set only by setup; rebuildViews and computeSlotRects throw while it is null.
     */
    private var elementHelper: ElementManager? = null
    private var elementClickListener: View.OnClickListener? = null
    private var elementLongClickListener: View.OnLongClickListener? = null

    /**
     * Fixed order: indices 0-2 are the top row, 3-7 the right column and 8-9 the left column, and
     * the area rects read them by these indices.
     */
    private val slotRects = ArrayList<RectF>()
    private val topRect = RectF()
    private val leftRect = RectF()
    private val rightRect = RectF()

    /**
     * Only its bottom is used: slots start at this y, element centres are shifted down by it
     * before hit tests, and getRoundedOffsetRect shifts rects back up by it.
     */
    private val layoutBounds = RectF()

    private val workspaceElements = ArrayList<ToolbarItemState>()

    /**
     * The only element id findElementInRect accepts; elements with any other id never match.
     */
    var tempValidRectElementId = 0

    /**
     * Bounds are copied after the rebuild but before the slots are computed, so the slots use the
     * new bounds; null bounds keep the previous ones.
     */
    fun setup(helper: ElementManager?, bounds: RectF?) {
        if (helper == null) {
            throw NullPointerException("elementHelper must not null ")
        }
        elementHelper = helper
        rebuildViews()
        if (bounds != null) {
            layoutBounds.set(bounds)
        }
        computeSlotRects()
    }

    fun rebuildViews() {
        val helper = elementHelper ?: throw NullPointerException("must invoke setup first")
        val elements = helper.disabledElements
        // Removes the children without an immediate layout pass; the addView calls below request
        // layout again.
        removeAllViewsInLayout()
        workspaceElements.clear()
        if (elements.isNotEmpty()) {
            workspaceElements.addAll(elements)
            val size = helper.buttonSize
            val length = workspaceElements.size
            for (i in 0 until length) {
                val info = workspaceElements[i]
                val view = CameraElementView(context)
                view.elementInfo = info
                view.setIcon(info.currentIconId)
                view.setOnClickListener(this)
                view.setOnLongClickListener(this)
                // Each child gets size×size layout params, but onLayout places it by
                // info.location, so the location sets its final bounds.
                addView(view, size, size)
            }
        }
    }

    fun findElementAt(x: Float, y: Float): RectF? {
        // Returns a copy, so callers such as getRoundedOffsetRect can move it without shifting the
        // stored slot; returns null when no slot contains the point.
        return slotRects.firstOrNull { it.contains(x, y) }?.run { RectF(this) }
    }

    fun getRoundedOffsetRect(rectF: RectF) : Rect {
        // Changes the caller's rect in place, then roundOut expands it to whole pixels, e.g.
        // 10.2..20.7 becomes 10..21.
        rectF.offset(0f, -layoutBounds.bottom)
        val rect = Rect()
        rectF.roundOut(rect)
        return rect
    }

    fun setElementClickListener(l: View.OnClickListener?) {
        elementClickListener = l
    }

    fun setElementLongClickListener(l: View.OnLongClickListener?) {
        elementLongClickListener = l
    }

    /**
     * 沿y轴从0平移到offset，并更新id为20002的element的图标
     * @param animateEnd 动画结束后要做的事情
     */
    fun animateElementIn(offset: Float, animateEnd: () -> Unit) {
        // With no MORE element, indexOfFirst gives -1 and getOrNull gives null, so nothing
        // animates and animateEnd is never called.
        val elementIndex = workspaceElements.indexOfFirst { it.id == CameraElementId.MORE }
        val element = workspaceElements.getOrNull(elementIndex)
        if(element != null) {
            // The icon state changes now, but the view shows the new icon only when the slide
            // ends.
            element.setIconState(1)
            // Slides the whole layout, not just this element, over 200 ms.
            val animator = ObjectAnimator.ofFloat(this, "translationY", 0f, offset)
            animator.duration = 200L
            animator.addListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    (getChildAt(elementIndex) as? CameraElementView)?.setIcon(element.currentIconId)
                    animateEnd()
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationStart(animation: Animator) {
                }
            })
            animator.start()
        }
    }

    /**
     * 沿y轴从offset平移回0，图标也恢复
     */
    fun animateElementOut(offset: Float) {
        val elementIndex = workspaceElements.indexOfFirst { it.id == CameraElementId.MORE }
        val element = workspaceElements.getOrNull(elementIndex)
        if(element != null) {
            // Same sequence as animateElementIn in reverse, without a completion callback.
            element.setIconState(0)
            val animator = ObjectAnimator.ofFloat(this, "translationY", offset, 0f)
            animator.duration = 200L
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    (getChildAt(elementIndex) as? CameraElementView)?.setIcon(element.currentIconId)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            animator.start()
        }
    }

    /**
     *@info:更新element的图标
     */
    fun updateElementIcon(element: ToolbarItemState) {
        // An unknown id gives index -1, getChildAt returns null for it, and nothing changes.
        val index = workspaceElements.indexOfFirst { it.id == element.id }
        (getChildAt(index) as? CameraElementView)?.setIcon(element.currentIconId)
    }

    fun findElementInRect(rect: RectF?): ToolbarItemState? {
        if (rect == null) {
            return null
        }
        workspaceElements.asSequence().filter {
            it.id == tempValidRectElementId
        }.forEach {
            // Only the y of the centre is shifted by layoutBounds.bottom to match slot
            // coordinates; the first matching element is returned.
            if (rect.contains(it.location.centerX().toFloat(), it.location.centerY() + layoutBounds.bottom)) {
                return it
            }
        }
        return null
    }

    /**
     * super.onLayout is not called; children are placed only at their element locations, and l, t,
     * r, b are ignored.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val size = childCount
        for (i in 0 until size) {
            val element = workspaceElements.getOrNull(i)
            if(element != null) {
                (getChildAt(i)?.layout(
                    element.location.left, element.location.top,
                    element.location.right, element.location.bottom))
            }
        }
    }

    fun isTouchOutside(ev: MotionEvent): Boolean{
        val rect = findElementAt(ev.x, ev.y)
        // Outside means the point hits no slot, or the slot it hits holds no element with the
        // accepted id.
        return rect == null || findElementInRect(rect) == null
    }

    /**
     * 位置
     */
    private fun computeSlotRects() {
        val helper = elementHelper ?: throw NullPointerException("must invoke setup first")
        val width = helper.viewWidth
        val buttonSize = helper.buttonSize
        slotRects.clear()
        val spacing = DisplayUtils.dp2px(context, 20f)
        val topSlots = 1..3
        for (index in topSlots) {
            val slot = RectF()
            slot.run {
                // Slots start at index 1, so with 60 px spacing and 150 px buttons the top lefts
                // are 210, 420 and 630.
                left = index * spacing + index * buttonSize
                top = layoutBounds.bottom
                right = left + buttonSize
                bottom = top + buttonSize
            }
            slotRects.add(slot)
        }
        topRect.run {
            set(slotRects.first().left, slotRects.first().top, slotRects[2].right, slotRects.first().bottom)
        }

        for (index in 1..5) {
            val slot = RectF()
            slot.run {
                left = width.toFloat() - buttonSize
                // The column starts one button below layoutBounds.bottom; with 150 px buttons the
                // tops run from bottom + 150 to bottom + 750.
                top = layoutBounds.bottom + index * buttonSize
                right = width.toFloat()
                bottom = top + buttonSize
            }
            slotRects.add(slot)
        }
        rightRect.run {
            set(slotRects[3].left, slotRects[3].top, slotRects[3].right, slotRects[7].bottom)
        }
        for (index in 1..2) {
            val slot = RectF()
            slot.run {
                left = 0f
                // The left column starts at the same height as the right column but holds only two
                // slots.
                top = layoutBounds.bottom + index * buttonSize
                right = buttonSize.toFloat()
                bottom = top + buttonSize
            }
            slotRects.add(slot)
        }
        leftRect.run {
            set(0f, slotRects[8].top, slotRects[8].right, slotRects[9].bottom)
        }
    }

    private fun isInTopArea(rect: RectF?): Boolean{
        // RectF.contains needs full enclosure; a copy from findElementAt matches because equal
        // edges count as inside.
        return rect != null && topRect.contains(rect)
    }

    private fun isInLeftArea(rect: RectF?): Boolean{
        return rect != null && leftRect.contains(rect)
    }

    private fun isInRightArea(rect: RectF?): Boolean{
        return rect != null && rightRect.contains(rect)
    }

    fun getAreaName(rect: RectF?): String?{
        // Areas are tested in the order top, left, right and the first match wins; a null rect or
        // one outside all three gives null.
        return when {
            isInTopArea(rect) -> "top"
            isInLeftArea(rect) -> "left"
            isInRightArea(rect) -> "right"
            else -> null
        }
    }

    private fun getInTopLineCount(): Int {
        // Counts elements whose location lies wholly inside the area; an element crossing the edge
        // is not counted.
        return workspaceElements.count {
            topRect.contains(RectF(it.location))
        }
    }

    private fun getInLeftLineCount(): Int {
        return workspaceElements.count {
            leftRect.contains(RectF(it.location))
        }
    }

    private fun getInRightLineCount(): Int {
        return workspaceElements.count {
            rightRect.contains(RectF(it.location))
        }
    }

    override fun onLongClick(v: View?): Boolean {
        // Returns false when no listener is set, so the long press is not consumed.
        return elementLongClickListener?.onLongClick(v) ?: false
    }

    override fun onClick(v: View?) {
        elementClickListener?.onClick(v)
    }
}
