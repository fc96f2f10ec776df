/*
 * Runs drag-and-drop of camera toolbar elements over the screen. startDrag pauses the
 * ElementManager and adds a floating CameraElementView copy of the pressed element; from then on
 * the overlay intercepts touches for as long as the manager reports paused. Each move shifts the
 * copy by the finger's delta, tracks whether the finger is over the top sheet or a workspace slot,
 * and redraws a dashed highlight for the current target. On up or cancel the manager is resumed,
 * and the copy either snaps back, lands in the top sheet or animates into a workspace rect;
 * element state is then updated and saved, and resetState clears the fields.
 */
package defPackage

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.R
import com.fennomex.camera.lite.statistics.StatisticsEvents

class DragOverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    private var rootLayout: ElementContainerView? = null
    /**
     * Supplies the paused flag that marks a drag as active, plus the visible-rect lookup, the
     * click animation and persistence through saveElements.
     */
    private var dragCallback: ElementManager? = null
    private var elementInfo: ToolbarItemState? = null
    /**
     * Floating copy that follows the finger; it is removed from the overlay when the drop
     * finishes.
     */
    private var dragView: CameraElementView? = null
    private var sourceView: View? = null
    /**
     * Last touch position in overlay coordinates; onDragMove updates it on every move so each step
     * applies only the delta since the previous event.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * Whether the finger was over the top sheet at the last move; it starts from the element's own
     * isInTopSheet and picks the drop path in dropElement.
     */
    private var inMoreSheet = false
    /**
     * Workspace slot under the finger, or null when there is none or the finger is over the sheet;
     * when set, onDraw highlights it instead of the origin.
     */
    private var dropRect: RectF? = null
    private val borderPaint = Paint()
    private val fillPaint = Paint()
    /**
     * Highlight rects are shrunk by this on every side, so at density 1 a slot spanning 0..100 px
     * is outlined from 8 to 92 px.
     */
    private val insetPx: Float = DisplayUtils.dpToPx(context, 8f)
    private val cornerRadiusPx: Float = DisplayUtils.dpToPx(context, 6f)
    private val topSheetCornerPx: Float = DisplayUtils.dpToPx(context, 20f)
    /**
     * Origin rect of the dragged element, filled by getVisibleRect and later moved to a sheet
     * slot; it is both the snap-back target and the default highlight.
     */
    private val elementRect = Rect()

    init {
        setBackgroundColor(Color.TRANSPARENT)
        initPaints()
    }

    /**
     * Must run before startDrag; without a callback isPaused is never true, so no move, highlight
     * or drop handling happens.
     */
    fun setup(root: ElementContainerView, dragCallback: ElementManager?) {
        this.rootLayout = root
        this.dragCallback = dragCallback
    }

    /**
     * Returns false and does nothing when the element carries no info. Otherwise it pauses the
     * manager, records the origin and adds a hidden copy, which becomes visible only when the
     * click animation's completion callback runs.
     */
    fun startDrag(element: CameraElementView): Boolean {
        val info = element.elementInfo ?: return false
        dragCallback?.pause()
        inMoreSheet = info.isInTopSheet
        elementInfo = info
        sourceView = element
        dragCallback?.getVisibleRect(element, elementRect)
        dragCallback?.playClickAnimation(element, true) {
            dragView?.isVisible = true
        }
        addDragView(element, info)
        return true
    }

    /**
     * Draws only while a drag is active, in this priority: a workspace drop slot, else the whole
     * top sheet (border plus fill) while hovering it, else the inset origin rect.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (dragCallback?.isPaused == true) {
            dropRect?.let {
                canvas.drawRoundRect(
                    it.left + insetPx,
                    it.top + insetPx,
                    it.right - insetPx,
                    it.bottom - insetPx,
                    cornerRadiusPx,
                    cornerRadiusPx,
                    borderPaint
                )
            } ?: run {
                if (inMoreSheet) {
                    val sheet = findViewById<TopSheetLayout>(R.id.element_top_sheet)
                    // This return ends onDraw when the sheet or its rect is missing.
                    val rect = sheet?.topSheetRectF ?: return
                    canvas.drawRoundRect(rect, topSheetCornerPx, topSheetCornerPx, borderPaint)
                    canvas.drawRoundRect(rect, topSheetCornerPx, topSheetCornerPx, fillPaint)
                } else if (elementInfo != null && sourceView != null) {
                    canvas.drawRoundRect(
                        elementRect.left + insetPx,
                        elementRect.top + insetPx,
                        elementRect.right - insetPx,
                        elementRect.bottom - insetPx,
                        cornerRadiusPx,
                        cornerRadiusPx,
                        borderPaint
                    )
                }
            }
        }
    }

    /**
     * Move events are consumed only during a drag; up and cancel always call endDrag, which does
     * nothing unless the manager is paused.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> if (dragCallback?.isPaused == true) {
                onDragMove(ev)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> endDrag()
        }
        return super.onTouchEvent(ev)
    }

    /**
     * Records the down position as the starting point for delta tracking, and intercepts every
     * event while the manager is paused so that moves reach onTouchEvent instead of child views.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> endDrag()
        }
        return dragCallback?.isPaused ?: super.onInterceptTouchEvent(ev)
    }

    /**
     * The copy starts at the origin's top-left, enlarged 1.2x and sized like the source view; it
     * stays invisible until the animation callback in startDrag.
     */
    private fun addDragView(source: View, info: ToolbarItemState) {
        val cameraElement = CameraElementView(context).apply {
            elementInfo = info
            setIcon(info.currentIconId)
        }
        cameraElement.isVisible = false
        cameraElement.translationX = elementRect.left.toFloat()
        cameraElement.translationY = elementRect.top.toFloat()
        cameraElement.scaleX = 1.2f
        cameraElement.scaleY = 1.2f
        addView(cameraElement, source.width, source.height)
        dragView = cameraElement
    }

    /**
     * Example: last point (100,200) and an event at (110,195) move the copy by (+10,-5), and
     * (110,195) becomes the new reference.
     */
    private fun onDragMove(ev: MotionEvent) {
        // Cleared first so that only the final branch can set a slot target, and hovering the
        // sheet never leaves a stale slot highlight.
        dropRect = null
        val moveX = ev.x - downX
        val moveY = ev.y - downY
        downX = ev.x
        downY = ev.y
        dragView?.apply {
            translationX += moveX
            translationY += moveY
        }
        val sheet = findViewById<TopSheetLayout>(R.id.element_top_sheet)
        // Tested against the current finger position, since downX and downY were just updated.
        val inSheet = sheet?.containsPoint(downX, downY) == true
        when {
            // Still over the sheet: the sheet repositions the copy among its slots.
            inMoreSheet && inSheet -> {
                sheet?.moveElementTo(dragView, elementInfo)
            }
            // Just left the sheet. For a workspace element, the sheet's temporary slot becomes the
            // snap-back rect and the workspace is told which id it belongs to. For a sheet
            // element, the origin follows that element's current sheet rect.
            inMoreSheet && !inSheet -> {
                if (elementInfo?.isInTopSheet == false) {
                    sheet?.tempDataRect?.let { rect ->
                        elementRect.set(rect)
                        findViewById<ElementLayout>(R.id.element_workspace)?.tempValidRectElementId = elementInfo?.id ?: 0
                    }
                } else if (elementInfo?.isInTopSheet == true) {
                    sheet?.getElementRect(elementInfo)?.let { rect ->
                        if (rect.left != elementRect.left || rect.right != elementRect.right) {
                            elementRect.set(rect)
                        }
                    }
                }
            }
            // Just entered the sheet with a workspace element: the sheet scrolls toward the copy.
            !inMoreSheet && inSheet -> {
                if (elementInfo?.isInTopSheet == false) {
                    sheet?.scrollToView(dragView)
                }
            }
            else -> {
                // A slot found under the point is kept only when isTouchOutside reports true.
                dropRect = findViewById<ElementLayout>(R.id.element_workspace)?.findElementAt(ev.x, ev.y)
                if (dropRect != null && findViewById<ElementLayout>(R.id.element_workspace)?.isTouchOutside(ev) == false) {
                    dropRect = null
                }
            }
        }
        // Stored after the branches so the next move compares against this one.
        inMoreSheet = inSheet
        postInvalidate()
    }

    /**
     * Resumes the manager, then runs the drop, then clears the workspace's temporary element id.
     */
    private fun endDrag() {
        if (dragCallback?.isPaused == true) {
            dragCallback?.resume()
            dropElement()
            findViewById<ElementLayout>(R.id.element_workspace)?.tempValidRectElementId = 0
        }
    }

    /**
     * The border is a 2dp dashed stroke (4dp dash, 4dp gap) in translucent white; the fainter
     * translucent fill is used only for the sheet highlight.
     */
    private fun initPaints() {
        borderPaint.apply {
            color = Color.parseColor("#66FFFFFF")
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = DisplayUtils.dpToPx(context, 2f)
            val dash = DisplayUtils.dpToPx(context, 4f)
            pathEffect = DashPathEffect(floatArrayOf(dash, dash), 0f)
        }
        fillPaint.apply {
            color = Color.parseColor("#1AFFFFFF")
            isAntiAlias = true
            style = Paint.Style.FILL
        }
    }

    /**
     * Checked in order: ending over the sheet, no target slot, or a slot that already holds an
     * element. Only an empty slot gets the viewfinder drop.
     */
    private fun dropElement() {
        when {
            inMoreSheet -> finishDropToMore()
            dropRect == null -> animateReturn()
            findViewById<ElementLayout>(R.id.element_workspace)?.findElementInRect(dropRect) != null -> animateReturn()
            else -> animateDropToViewfinder()
        }
    }

    /**
     * Animates the copy back to elementRect over 200 ms while scaling from 1.2 to 1. At the end, a
     * true result from replaceTempElement means the layout changed, so the workspace is rebuilt
     * and saved; otherwise the source view is shown again.
     */
    private fun animateReturn() {
        val dragView = dragView ?: return
        val moveX = ObjectAnimator.ofFloat(dragView, "translationX", dragView.translationX, elementRect.left.toFloat()).apply { duration = 200 }
        val moveY = ObjectAnimator.ofFloat(dragView, "translationY", dragView.translationY, elementRect.top.toFloat()).apply { duration = 200 }
        val scale = ValueAnimator.ofFloat(1.2f, 1f).apply {
            duration = 200
            addUpdateListener { setScale(dragView, it.animatedValue as Float) }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    if (findViewById<TopSheetLayout>(R.id.element_top_sheet)?.replaceTempElement(elementInfo) == true) {
                        findViewById<ElementLayout>(R.id.element_workspace)?.apply {
                            rebuildViews()
                            requestLayout()
                        }
                        dragCallback?.saveElements()
                    } else {
                        sourceView?.isVisible = true
                    }
                    removeView(this@DragOverlayView.dragView)
                    resetState()
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
        }
        moveX.start()
        moveY.start()
        scale.start()
    }

    /**
     * Logs with the page read before isInTopSheet changes, so it records where the element came
     * from. A sheet element simply reappears; a workspace element is flagged as in the sheet, the
     * workspace is rebuilt and the sheet's temporary slot is replaced. No animation runs here.
     */
    private fun finishDropToMore() {
        trackDrag("more", null)
        if (elementInfo?.isInTopSheet == true) {
            sourceView?.isVisible = true
        } else {
            elementInfo?.isInTopSheet = true
            findViewById<ElementLayout>(R.id.element_workspace)?.apply {
                rebuildViews()
                requestLayout()
            }
            findViewById<TopSheetLayout>(R.id.element_top_sheet)?.replaceTempElement(elementInfo)
        }
        dragCallback?.saveElements()
        removeView(dragView)
        resetState()
    }

    /**
     * Tracking happens before the null checks, so the drop is logged even when there is no copy or
     * target.
     */
    private fun animateDropToViewfinder() {
        val workspace = findViewById<ElementLayout>(R.id.element_workspace)
        trackDrag("viewfinder", workspace?.getAreaName(dropRect))
        val dragView = dragView ?: return
        val target = dropRect ?: return
        // Decided once, from the target, before the animation starts.
        val isInSheet = findViewById<TopSheetLayout>(R.id.element_top_sheet)?.containsRect(target) == true
        val moveX = ObjectAnimator.ofFloat(dragView, "translationX", dragView.translationX, target.left).apply { duration = 200 }
        val moveY = ObjectAnimator.ofFloat(dragView, "translationY", dragView.translationY, target.top).apply { duration = 200 }
        val scale = ValueAnimator.ofFloat(1.2f, 1f).apply {
            duration = 200
            addUpdateListener { setScale(dragView, it.animatedValue as Float) }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    val inMore = elementInfo?.isInTopSheet == true
                    // Falls back to the smallest integer rect enclosing the target when the
                    // workspace returns no rounded rect.
                    val rect = findViewById<ElementLayout>(R.id.element_workspace)?.getRoundedOffsetRect(target) ?: Rect().apply { target.roundOut(this) }
                    when {
                        // Sheet element moved out: it takes the slot, its sortOrder resets to 0,
                        // the workspace is rebuilt and the element is removed from the sheet.
                        inMore && !isInSheet -> {
                            elementInfo?.apply {
                                location.set(rect)
                                sortOrder = 0
                                isInTopSheet = false
                            }
                            findViewById<ElementLayout>(R.id.element_workspace)?.apply {
                                rebuildViews()
                                requestLayout()
                            }
                            findViewById<TopSheetLayout>(R.id.element_top_sheet)?.removeElement(elementInfo)
                        }
                        // Workspace element moved to another slot: only its location changes, so a
                        // relayout is enough. The hidden source reappears and the sheet's
                        // temporary element is dropped. A target inside the sheet matches neither
                        // branch and only removes the copy.
                        !inMore && !isInSheet -> {
                            elementInfo?.apply {
                                location.set(rect)
                                isInTopSheet = false
                            }
                            findViewById<ElementLayout>(R.id.element_workspace)?.requestLayout()
                            sourceView?.isVisible = true
                            findViewById<TopSheetLayout>(R.id.element_top_sheet)?.removeTempElement()
                        }
                    }
                    removeView(this@DragOverlayView.dragView)
                    resetState()
                    dragCallback?.saveElements()
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
        }
        moveX.start()
        moveY.start()
        scale.start()
    }

    /**
     * sourceView and elementRect are left as they are; the next startDrag overwrites them.
     */
    private fun resetState() {
        elementInfo = null
        dragView = null
        dropRect = null
        inMoreSheet = false
    }

    /**
     * page reflects isInTopSheet at call time, entrance is the drop destination, and the area name
     * is sent as avatarPackageId.
     */
    private fun trackDrag(target: String, area: String?) {
        val info = elementInfo
        StatisticsEvents.trackPaymentResult(
            result = "drag_icon",
            element = info?.actionName,
            page = if (info?.isInTopSheet == true) "more" else "viewfinder",
            entrance = target,
            avatarPackageId = area,
            pageDim2 = "camera_page"
        )
    }
}
