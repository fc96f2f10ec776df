/*
 * Builds a round floating button that, on each tap, moves a set of item buttons between a hidden
 * stack under it and places spread along an arc. Items are added one by one with addMenuItem. open
 * works out each item's angle from its index and animates it away from the button's own spot, and
 * close animates every item back and then hides it. The isOpen flag is the shared state: both
 * methods return early when it already holds, so the toggle listener hears only real changes.
 * Angles and radius are read only when open runs, so set them before that.
 */
package com.belsaren.quanodor.free.view

import android.content.Context
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

/**
 * The floating "+" button with menu items that fan out on an arc between the start and end angles
 * (degrees: -90 straight up, 0 across towards the screen's middle) at the given radius when it is tapped, and fold back on close.
 * Like every FloatingButton it adds itself to the Activity's content view.
 */
class ArcMenu private constructor(
    context: Context, position: Position, size: Int, iconPadding: Int,
    marginHorizontal: Int, marginVertical: Int, private val duration: Long, backgroundRes: Int, iconRes: Int
) : FloatingButton(context, position, size, iconPadding, marginHorizontal, marginVertical, "", backgroundRes, iconRes) {

    interface OnToggleListener {
        fun onOpen()
        fun onClose()
    }

    interface OnArcMenuItemClickListener {
        fun onItemClick(index: Int, view: View?)
    }

    /**
     * Items in the order they were added. An item's index here is both what the click listener
     * reports and what sets its place on the arc.
     */
    private val items = ArrayList<FloatingButton>()
    private var toggleListener: OnToggleListener? = null
    private var itemClickListener: OnArcMenuItemClickListener? = null
    private var startAngle = -90
    private var endAngle = 0
    /**
     * In pixels. At the default 0, every item opens in place on top of the button.
     */
    private var radius = 0
    var isOpen = false
        private set

    init {
        // A tap toggles the menu, so open and close need no other caller.
        setOnClickListener { if (isOpen) close() else open() }
    }

    fun setToogleListener(listener: OnToggleListener?) {
        toggleListener = listener
    }

    fun setOnArcMenuItemClickListener(listener: OnArcMenuItemClickListener?) {
        itemClickListener = listener
    }

    fun setStartAngle(angle: Int) { startAngle = angle }

    fun setEndAngle(angle: Int) { endAngle = angle }

    fun setRadius(radius: Int) { this.radius = radius }

    /** An item button (size, margin in px; 0 = wrap) under this one, shown when the menu opens. */
    fun addMenuItem(itemSize: Int, itemMargin: Int, backgroundRes: Int, iconRes: Int, text: String) {
        // Taken before the add, so the first item reports 0, the second 1, and so on. The click
        // lambda keeps this value.
        val index = items.size
        // The item takes this button's position and margins, so it sits under the button until
        // open translates it out.
        val item = FloatingButton(context, position, itemSize, itemMargin, layoutMarginHorizon, layoutMarginVertical, text, backgroundRes, iconRes)
        item.visibility = View.GONE
        item.setOnClickListener { itemClickListener?.onItemClick(index, it) }
        items.add(item)
        // Keeps this button drawn above the new item that shares its spot.
        bringToFront()
    }

    fun open() {
        if (isOpen) return
        isOpen = true
        // Example with angles -90 to 0, radius 200 and three items: i 0, 1 and 2 give -90, -45 and
        // 0 degrees. The first item moves 200 up, the second about 141 across and 141 up, and the
        // third 200 across. With fewer than two items the divisor would be zero, so a single item
        // goes to startAngle.
        items.forEachIndexed { i, item ->
            val angle = Math.toRadians(if (items.size < 2) startAngle.toDouble()
                else startAngle + (endAngle - startAngle) * i / (items.size - 1.0))
            // -90 is straight up and 0 is away from the screen edge the button sits on.
            val towardsCenter = if (isLeft()) 1 else -1
            // Made visible before the animation so the item is seen moving. Alpha runs to 1
            // because a close leaves it at 0.
            item.visibility = View.VISIBLE
            item.animate().translationX((towardsCenter * radius * cos(angle)).toFloat())
                .translationY((radius * sin(angle)).toFloat()).alpha(1f).setDuration(duration).start()
        }
        toggleListener?.onOpen()
    }

    fun close() {
        if (!isOpen) return
        isOpen = false
        // The end action checks isOpen again because an open during this animation makes the item
        // visible again. Without the check, the late end action would hide an item of an open
        // menu.
        items.forEach { item ->
            item.animate().translationX(0f).translationY(0f).alpha(0f).setDuration(duration)
                .withEndAction { if (!isOpen) item.visibility = View.GONE }.start()
        }
        toggleListener?.onClose()
    }

    /**
     * Only the left positions count as left. Every other position flips x, so the items still
     * spread towards the middle.
     */
    private fun isLeft() = position == Position.POSITION_BOTTOM_LEFT || position == Position.POSITION_TOP_LEFT
            || position == Position.POSITION_CENTER_LEFT

    /**
     * Collects the button's look and placement. Angles, radius and items are set on the built menu
     * instead.
     */
    class Builder(private val context: Context) {
        private var size = 0
        private var iconRes = 0
        private var iconPadding = 0
        private var position = getDefaultPosition()
        private var marginHorizontal = 0
        private var marginVertical = 0
        /**
         * Milliseconds for each open and close animation.
         */
        private var duration = 300L
        private var backgroundRes = 0

        fun setSize(size: Int) = apply { this.size = size }
        fun setIcon(iconRes: Int) = apply { this.iconRes = iconRes }
        fun setIconPadding(padding: Int) = apply { iconPadding = padding }
        fun setPosition(position: Position) = apply { this.position = position }
        fun setHorizontalMargin(margin: Int) = apply { marginHorizontal = margin }
        fun setVerticalMargin(margin: Int) = apply { marginVertical = margin }
        fun setDuration(duration: Long) = apply { this.duration = duration }
        fun setBackground(backgroundRes: Int) = apply { this.backgroundRes = backgroundRes }

        fun build() = ArcMenu(context, position, size, iconPadding, marginHorizontal, marginVertical, duration, backgroundRes, iconRes)
    }
}
