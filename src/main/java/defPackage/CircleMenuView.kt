/*
 * Draws and lays out a radial menu as a ViewGroup whose arc opens upward from the middle of its
 * bottom edge. setMenus adds one inflated child per item, then a center ImageView as the last
 * child. onMeasure derives the ring and inner-circle radii from the width, and onLayout spreads
 * the item children on an arc that begins at startAngle. show runs animateIn, which grows the
 * white ring and red disc and then calls animateOpen; that call sweeps startAngle, reveals
 * children frame by frame and finally sets isOpen. Closing does nothing until isOpen is true.
 */
package defPackage

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.ptu.photoeditor.R
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class CircleMenuView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private var centerX = 0f
    private var centerY:Float = 0f
    /**
     * Degrees spanned by the item arc. With padding removed, 164 degrees remain to share between
     * the items.
     */
    private var sweepAngle = 210 - 38
    /**
     * Evaluates to -(210 - 172) = -38, the closed-state start angle. closeMenu restores the same
     * value with sweepAngle - 210.
     */
    private var startAngle = -(if(sweepAngle == 210) 0 else (210 - sweepAngle))
    private var centerRadius:Float = 72f
    private var menuRadius:Float = 420f
    /**
     * Lift of the red circle and the center button above the bottom edge. bottomOffset does the
     * same for the white ring and the item arc.
     */
    private val bottomMargin = dpToPx(context, 28f)
    private var padding = 8
    /**
     * Subtracted from centerRadius when drawing the red circle. A value of centerRadius draws a
     * zero-radius circle, and 0 draws the full one.
     */
    private var currentRadius:Float = 72f
    /**
     * Subtracted from menuRadius when drawing the white ring. Starting at menuRadius means no ring
     * is visible before the first animation.
     */
    private var ringOffset = menuRadius
    private val bottomOffset = dpToPx(context, 26f)
    private val centerPadding = dpToPx(context, 5f).roundToInt()

    var onMenuClick:((Int)->Unit)? = null

    //属性动画-是否处于打开状态
    private var isOpen = false


    private var redPaint = Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#FF2D67")
    }

    private var whitePaint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
    }


    init {
        setWillNotDraw(false)


        // Taps on the backdrop outside the children close the menu with animation.
        setOnClickListener {
            collapse()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthTmpSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthSize:Int
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)

        val heightTmpSize = MeasureSpec.getSize(heightMeasureSpec)
        var heightSize:Int
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // Unless both specs are EXACTLY, width and height fall back to the same value, giving a
        // square. With a zero suggested minimum, that value is the shorter screen side.
        if(widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            widthSize = suggestedMinimumWidth.takeIf { it != 0 } ?: getDefaultWidth()
            heightSize = suggestedMinimumHeight.takeIf { it != 0 } ?: getDefaultWidth()
        } else {
            // Under exact specs, the smaller side becomes the width and the larger the height,
            // whatever the given orientation.
            widthSize = minOf(widthTmpSize, heightTmpSize)
            heightSize = maxOf(widthTmpSize, heightTmpSize)
        }

        setMeasuredDimension(widthSize, heightSize)

        //计算menu item的半径
        menuRadius = (widthSize * 2/3)/2f
        //计算内圆的半径
        centerRadius = (widthSize * 74/360)/2f
        //菜单的中心点坐标
        centerX = widthSize/2f
        // The arc's pivot sits on the bottom edge. Drawing and layout lift it by bottomOffset or
        // bottomMargin.
        centerY = heightSize.toFloat()

        //测量child
        for(i in 0 until childCount) {
            val child = getChildAt(i)
            val childSize:Int
            // For a 1080 px width, menuRadius = 720/2 = 360 and centerRadius = (79920/360)/2 =
            // 111. The center child is therefore measured 111 px square, and each item 249 px
            // square.
            if (child.id == R.id.id_circle_menu_item_center) {
                childSize = MeasureSpec.makeMeasureSpec(
                    centerRadius.toInt(),
                    MeasureSpec.EXACTLY
                )
            } else {
                childSize = MeasureSpec.makeMeasureSpec(
                    (menuRadius - centerRadius).toInt(),
                    MeasureSpec.EXACTLY
                )
            }

            // The same spec is used for both axes, so every child is square and onLayout can use
            // its width as the diameter.
            child.measure(childSize, childSize)
        }
    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        //所有item的分布角度
        val eachAngle = (sweepAngle - padding)/(childCount-2)

        //对圆形菜单的item进行布局
        for(i in 0 until childCount - 1) {
            // The loop stops before the last child, the center button. eachAngle divides by
            // childCount - 2, the number of gaps between items, so 5 items (6 children) give 164 /
            // 4 = 41.
            val child = getChildAt(i)
            if(child.id == R.id.id_circle_menu_item_center
                || child.visibility == View.GONE
            ) {
                continue
            }

            //item的宽高
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight

            //当前item的中心角度
            val currentAngle = startAngle - i * eachAngle * 1.0

            // Angles grow counter-clockwise because y is subtracted. Once open, startAngle is 172,
            // so the items sit at 172, 131, 90, 49 and 8 degrees, from left over the top to right.
            val rad = Math.toRadians(currentAngle)

            //计算当前item的左上角坐标
            val childHalfWidth = childWidth/2
            // The child's center lies centerRadius plus half its width from the pivot, so a 249 px
            // child is centred 111 + 124 = 235 px out. Subtracting the half sizes turns that
            // center into the top-left corner.
            val x = centerX + (centerRadius + childHalfWidth) * cos(rad) - childHalfWidth
            val y = centerY - (centerRadius + childHalfWidth) * sin(rad) - childHeight / 2 - bottomOffset

            child.layout(
                x.roundToInt(), y.roundToInt(),
                x.roundToInt() + childWidth, y.roundToInt() + childHeight
            )

        }

        //处理中间得点menu
        val centerButton:View = findViewById(R.id.id_circle_menu_item_center)
        // Centred horizontally, with its middle bottomMargin above the bottom edge, the same point
        // the red circle is drawn around.
        val centerLeft = (measuredWidth - centerButton.measuredWidth)/2
        val centerRight = centerLeft + centerButton.measuredWidth
        val centerTop = (centerY - bottomMargin - centerButton.measuredHeight/2).toInt()
        val centerBottom = centerTop + centerButton.measuredHeight
        centerButton.layout(centerLeft, centerTop, centerRight, centerBottom)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawCircle(
            centerX, centerY - bottomOffset,
            menuRadius - ringOffset,
            whitePaint
        )

        //绘制内圆
        canvas.drawCircle(
            centerX, centerY - bottomMargin,
            centerRadius - currentRadius,
            redPaint
        )
    }

    fun setMenus(menus:List<CircleMenuItem>) {
        // 往圆形菜单上添加子view
        val inflater:LayoutInflater? = LayoutInflater.from(context)
        inflater?.apply {
            for((i, item) in menus.withIndex()) {
                // Each item starts GONE; animateOpen and showChildren reveal it later.
                val containView = inflate(R.layout.circle_menu_item, null)

                containView?.apply {
                    val imgView = findViewById<ImageView>(R.id.id_circle_menu_item_image)
                    imgView.visibility = View.VISIBLE
                    imgView.setImageResource(item.iconRes)

                    //文字菜单
                    if(!item.text.isNullOrBlank()) {
                        val textView = findViewById<TextView>(R.id.id_circle_menu_item_text)
                        textView.visibility = View.VISIBLE
                        textView.text = item.text
                    }

                    // The tag holds the item's position in menus, which the listener passes to
                    // onMenuClick before closing without animation.
                    tag = i
                    setOnClickListener{
                        onMenuClick?.invoke(it.tag as Int)
                        closeMenu(false)
                    }

                    visibility = View.GONE
                    addView(containView)
                }
            }

            //初始化中心点icon
            val centerPoint = ImageView(context).apply {
                // The id lets measuring, layout and the animators find this view. Adding it after
                // the items keeps it the last child, which the loops stopping at childCount - 1
                // rely on.
                id = R.id.id_circle_menu_item_center
                setImageResource(R.drawable.icon_home_center_tab_cutout)
                // Starts at -45 degrees, the angle animateOut rotates from and animateIn rotates
                // back to.
                rotation = -45f
                setPadding(centerPadding, centerPadding, centerPadding, centerPadding)
                setOnClickListener {
                    collapse()
                }
            }

            addView(centerPoint)

        }
    }

    fun show() {
        visibility = View.VISIBLE
        animateIn()
    }

    fun isShowing() = visibility == View.VISIBLE

    fun collapse() {
        closeMenu()
    }

    //关闭菜单
    private fun closeMenu(animate: Boolean = true) {
        // isOpen becomes true only when animateOpen ends, so a close requested during opening is
        // ignored.
        if(!isOpen) return

        //重置开启角度
        startAngle = sweepAngle - 210

        // Hides every item but leaves the last child, the center button, visible.
        repeat(childCount - 1) {
            getChildAt(it)?.visibility = View.GONE
        }

        if (animate) {
            animateOut()
        } else {
            isOpen = false
            visibility = View.GONE
        }
    }

    private fun animateOut() {
        // Raising currentRadius to centerRadius shrinks the red circle to nothing. This listener's
        // invalidate also redraws the ring, whose own listener does not invalidate.
        val closeAnimator = ValueAnimator.ofFloat(0f, centerRadius).apply {
            addUpdateListener{
                currentRadius = it.animatedValue as Float
                invalidate()
            }
        }


        // The ring offset ends at menuRadius - centerRadius, so the white ring shrinks to a radius
        // of centerRadius rather than vanishing.
        val ringAnimator = ValueAnimator.ofFloat(
            0f,
            menuRadius - centerRadius
        ).apply {
            addUpdateListener{
                ringOffset = it.animatedValue as Float
            }
        }

        //中间的菜单按钮动画
        val centerAnimator = findViewById<View>(R.id.id_circle_menu_item_center)?.let {

            // Without a center child, for example before setMenus, the function returns before
            // anything starts, leaving isOpen and visibility as they were.
            ObjectAnimator.ofFloat(
                it, "rotation",
                -45f, 0f
            )
        } ?: return

        //总的背景动画
        val animatorSet = AnimatorSet()
        animatorSet.apply {

            val alphaAnimator = ObjectAnimator.ofFloat(this@CircleMenuView, "alpha", 1f, 0f)
            // A duration set on the AnimatorSet applies to each of its four animators, so all of
            // them run for 100 ms.
            duration = 100

            playTogether(closeAnimator, ringAnimator, centerAnimator, alphaAnimator)
            start()

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    // Closing completes only here, after the fade, by clearing isOpen and hiding
                    // the view.
                    isOpen = false
                    visibility = View.GONE
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}

            })
        }

    }


    private fun animateIn() {
        // The reverse of animateOut: currentRadius falling from centerRadius to 0 grows the red
        // circle to full size.
        val openAnimator = ValueAnimator.ofFloat(centerRadius, 0f).apply {
            addUpdateListener{
                currentRadius = it.animatedValue as Float
                invalidate()
            }
        }

        //绘制中心大圆的动画背景
        val ringAnimator = ValueAnimator.ofFloat(
            menuRadius - centerRadius,0f
        ).apply {
            addUpdateListener{
                ringOffset = it.animatedValue as Float
            }
        }

        //中间的菜单按钮动画
        val centerAnimator = findViewById<View>(R.id.id_circle_menu_item_center)?.let {

            ObjectAnimator.ofFloat(
                it, "rotation",
                0f, -45f
            )
        } ?: return

        //总的背景动画
        val animatorSet = AnimatorSet()
        animatorSet.apply {

            // Fades in from 0.2 rather than 0, over 150 ms for all four animators.
            val alphaAnimator = ObjectAnimator.ofFloat(this@CircleMenuView, "alpha", .2f, 1f)
            duration = 150

            playTogether(openAnimator, ringAnimator, centerAnimator, alphaAnimator)
            start()

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    // The arc sweep begins only after the circles reach full size.
                    animateOpen()
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}

            })
        }




    }

    //重走onLayout，为适应子view的排列动画
    private fun animateOpen() {
        // Splits 210 degrees among all children, including the center, so 6 children give 42
        // degrees per reveal step.
        val eachAngle = 210 / (childCount - 1)

        val openAnimator = ValueAnimator.ofInt(210, 0)

        openAnimator.apply {
            duration = 200

            addUpdateListener{
                val endAngle = it.animatedValue as Int
                //算出当前child的index
                val index = (210- endAngle)/eachAngle

                // For example, endAngle 130 gives (210 - 130)/42 = 1, and endAngle 0 gives 5, the
                // center button.
                getChildAt(index)?.apply {
                    visibility = View.VISIBLE
                }

                // startAngle runs from -38 up to 172, rotating the whole arc counter-clockwise
                // into place. requestLayout makes onLayout reposition the children each frame.
                startAngle = sweepAngle - endAngle
                requestLayout()
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    isOpen = true
                    // Makes visible any child that the integer stepping skipped.
                    showChildren()
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}

            })

            start()
        }

    }

    private fun showChildren() {
        (0 until childCount).forEach {
            val child = getChildAt(it) ?: return
            if(child.visibility == View.GONE) {
                child.visibility = View.VISIBLE
            }
        }

    }


    private fun getDefaultWidth():Int {
        return (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).run {
            // Uses the shorter side of the default display, in pixels.
            val metrics = DisplayMetrics().also { this.defaultDisplay.getMetrics(it) }
            minOf(metrics.widthPixels, metrics.heightPixels)
        }
    }

    private fun dpToPx(context: Context, dp: Float): Float {
        // Adds 0.5 px before callers round. At density 3, 5 dp gives 15.5, which centerPadding
        // rounds to 16.
        return dp * context.resources.displayMetrics.density + 0.5f
    }



}
