/*
 * Keeps the list of camera toolbar items with their icons, positions and top-sheet order, and
 * persists it as a JSON array in the camera_element preferences. init must run first: it stores
 * the width and button size, opens preferences through the root view's context and fills the list
 * from saved data or from defaults built with those sizes. Callers then query enabled or disabled
 * items, save the list back with saveElements, set a Y offset for visible-rect lookups and run
 * press animations whose final visibility depends on the paused flag.
 */
package defPackage

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.fennomex.camera.lite.camera.element.CameraElementId
import com.ptu.photoeditor.R
import org.json.JSONArray

/**
 * rootView only supplies the Context; a null root makes init throw through requireContext.
 */
class ElementManager(private var rootView: ViewGroup?) {

    private var viewWidth: Int = 0

    private var buttonSize: Int = 0

    /**
     * Public and mutable; init fills it only while it is empty, so items added before init
     * suppress both loading and defaults.
     */
    val elements: ArrayList<ToolbarItemState> = arrayListOf()

    private var preferences: SharedPreferences? = null

    /**
     * Tracks only the shrink-and-return stage of the latest press so a new press can cancel it;
     * the haptic enlarge stage is never stored here.
     */
    private var currentAnimator: ValueAnimator? = null

    /**
     * Read when the haptic stage ends, leaving the button INVISIBLE while paused instead of
     * VISIBLE.
     */
    var isPaused: Boolean = false
        private set

    private var yOffset: Int = 0

    /**
     * A later call updates the sizes but reuses the existing preferences and list, so default
     * rects keep the sizes from the first build.
     */
    fun init(w: Int, size: Int) {
        viewWidth = w
        buttonSize = size
        if (preferences == null) {
            preferences =
                requireContext().getSharedPreferences("camera_element", Context.MODE_PRIVATE)
        }
        if (elements.isEmpty()) {
            loadElements()
            if (elements.isEmpty()) {
                buildDefaultElements()
            }
        }
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    fun setYOffset(offset: Int) {
        yOffset = offset
    }

    /**
     * 获取View的可见矩形，考虑Y轴偏移
     */
    fun getVisibleRect(view: View, rect: Rect) {
         view.getGlobalVisibleRect(rect)

         // Skipped for a zero offset or an empty rect, such as a view that is not visible; with an
         // offset of 100, a rect top of 300 becomes 200.
         if (yOffset != 0 && !rect.isEmpty) {
             rect.offset(0, -yOffset)
         }

    }


    fun getEnabledElements(): List<ToolbarItemState> {
        // Only top-sheet items, ordered by sortOrder; getDisabledElements keeps list order
        // instead.
        return elements.filter { it.inTopSheet }.sortedBy { it.sortOrder }
    }

    fun getDisabledElements(): List<ToolbarItemState> {
        return elements.filter { !it.inTopSheet }
    }

    fun playClickAnimation(
        btn: View?,
        haptic: Boolean = false,
        callback: (() -> Unit)? = null
    ) {
        // A null button does nothing, and the callback is never run.
        if (btn != null) {
            // On Android, cancel() also delivers onAnimationEnd, so the earlier press still runs
            // its end logic, including its callback, before the new animation starts.
            currentAnimator?.cancel()
            // Scales from 1 to 0.8 and back to 1 over 200 ms.
            ValueAnimator.ofFloat(1f, 0.8f, 1f).apply {
                addUpdateListener { btn.setScale(it.animatedValue as Float) }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) = Unit
                    override fun onAnimationCancel(animation: Animator) = Unit

                    // Without haptic, the callback runs once the 200 ms shrink ends; with haptic,
                    // it runs only after a further 200 ms enlarge to 1.2.
                    override fun onAnimationEnd(animation: Animator) {
                        currentAnimator = null
                        // The visibility update runs only on this haptic path. Without haptic, the
                        // callback runs right away.
                        if (haptic) {
                            btn.performHapticFeedback(0, 2)
                            ValueAnimator.ofFloat(1f, 1.2f).apply {
                                addUpdateListener { btn.setScale(it.animatedValue as Float) }
                                addListener(object : Animator.AnimatorListener {
                                    override fun onAnimationStart(animation: Animator) = Unit
                                    override fun onAnimationCancel(animation: Animator) = Unit
                                    override fun onAnimationEnd(animation: Animator) {
                                        btn.visibility = if (this@ElementManager.isPaused) View.INVISIBLE else View.VISIBLE
                                        // Scale snaps back to 1 after the 1.2 peak, and the
                                        // callback runs last so it sees the final visibility.
                                        btn.setScale(1f)
                                        callback?.invoke()
                                    }

                                    override fun onAnimationRepeat(animation: Animator) = Unit
                                })
                                duration = 200
                                start()
                            }
                        } else {
                            callback?.invoke()
                        }
                    }

                    override fun onAnimationRepeat(animation: Animator) = Unit
                })
                duration = 200
                start()
                // Assigned after start() so the field holds the animator that is running now.
                currentAnimator = this
            }
        }
    }

    fun getButtonSize(): Int = buttonSize

    fun getViewWidth(): Int = viewWidth

    /**
     * Example with width 1080 and button size 120: CLOSE at (0,0,120,120), MORE at
     * (960,0,1080,120), TURN at (960,120,1080,240) and FILTER at (960,240,1080,360). The five
     * top-sheet items get no rect and sortOrder 0 to 4.
     */
    private fun buildDefaultElements() {
        elements.clear()

        // CLOSE and MORE are the two items marked locked.
        ToolbarItemState().apply {
            id = CameraElementId.CLOSE
            setIconStates(intArrayOf(R.drawable.icon_circle_close_white))
            locked = true
            location = Rect(0, 0, buttonSize, buttonSize)
            elements.add(this)
        }

        ToolbarItemState().apply {
            id = CameraElementId.MORE
            setIconStates(
                intArrayOf(
                    R.drawable.icon_circle_more_white,
                    R.drawable.icon_circle_more_close_white
                )
            )
            locked = true
            location = Rect(viewWidth - buttonSize, 0, viewWidth, buttonSize)
            elements.add(this)
        }

        ToolbarItemState().apply {
            id = CameraElementId.TURN
            setIconStates(
                intArrayOf(
                    R.drawable.icon_circle_turn_white,
                    R.drawable.icon_circle_turn_white
                )
            )
            location = Rect(viewWidth - buttonSize, buttonSize, viewWidth, buttonSize * 2)
            elements.add(this)
        }

        ToolbarItemState().apply {
            id = CameraElementId.FILTER
            setIconStates(intArrayOf(R.drawable.icon_camera_filter_white))
            location = Rect(viewWidth - buttonSize, buttonSize * 2, viewWidth, buttonSize * 3)
            elements.add(this)
        }

        ToolbarItemState().apply {
            id = CameraElementId.FLASH
            setIconStates(
                intArrayOf(
                    R.drawable.icon_camera_flash_off,
                    R.drawable.icon_camera_flash_on
                )
            )
            inTopSheet = true
            sortOrder = 0
            elements.add(this)
        }

        ToolbarItemState().apply {
            id = CameraElementId.TIME
            setIconStates(
                intArrayOf(
                    R.drawable.icon_camera_time_off,
                    R.drawable.icon_camera_time_3s
                )
            )
            inTopSheet = true
            sortOrder = 1
            elements.add(this)
        }

        ToolbarItemState().apply {
            id = CameraElementId.SIZE
            setIconStates(
                intArrayOf(
                    R.drawable.icon_camera_size_full,
                    R.drawable.icon_camera_size_9_16,
                    R.drawable.icon_camera_size_3_4,
                    R.drawable.icon_camera_size_1_1
                )
            )
            inTopSheet = true
            sortOrder = 2
            elements.add(this)
        }

        ToolbarItemState().apply {
            id = CameraElementId.LINE
            setIconStates(
                intArrayOf(
                    R.drawable.icon_camera_line,
                    R.drawable.icon_camera_line
                )
            )
            inTopSheet = true
            sortOrder = 3
            elements.add(this)
        }

        ToolbarItemState().apply {
            id = CameraElementId.GALLERY
            setIconStates(intArrayOf(R.drawable.icon_camera_gallery))
            inTopSheet = true
            sortOrder = 4
            elements.add(this)
        }
    }

    private fun loadElements() {
        // Missing or blank data returns without touching the list, letting init fall back to
        // defaults.
        val jsonStr = preferences?.getString("saved_element", null)
        if (jsonStr != null && jsonStr.isNotBlank()) {
            // The list is cleared before parsing, so malformed JSON makes JSONArray throw
            // JSONException out of init and leaves the list empty.
            elements.clear()
            val jsonArray = JSONArray(jsonStr)
            for (i in 0 until jsonArray.length()) {
                val item = ToolbarItemState().fromJson(jsonArray.optString(i))
                // Icon sets are reassigned by id after parsing, matching buildDefaultElements; any
                // id not listed, including GALLERY, gets the gallery icon.
                when (item.id) {
                    CameraElementId.CLOSE -> item.setIconStates(intArrayOf(R.drawable.icon_circle_close_white))
                    CameraElementId.MORE -> {
                        // MORE is reset to its first icon state on every load.
                        item.iconState = 0
                        item.setIconStates(
                            intArrayOf(
                                R.drawable.icon_circle_more_white,
                                R.drawable.icon_circle_more_close_white
                            )
                        )
                    }
                    CameraElementId.TURN -> item.setIconStates(
                        intArrayOf(
                            R.drawable.icon_circle_turn_white,
                            R.drawable.icon_circle_turn_white
                        )
                    )
                    CameraElementId.FILTER -> item.setIconStates(intArrayOf(R.drawable.icon_camera_filter_white))
                    CameraElementId.FLASH -> item.setIconStates(
                        intArrayOf(
                            R.drawable.icon_camera_flash_off,
                            R.drawable.icon_camera_flash_on
                        )
                    )
                    CameraElementId.TIME -> item.setIconStates(
                        intArrayOf(
                            R.drawable.icon_camera_time_off,
                            R.drawable.icon_camera_time_3s
                        )
                    )
                    CameraElementId.SIZE -> item.setIconStates(
                        intArrayOf(
                            R.drawable.icon_camera_size_full,
                            R.drawable.icon_camera_size_9_16,
                            R.drawable.icon_camera_size_3_4,
                            R.drawable.icon_camera_size_1_1
                        )
                    )
                    CameraElementId.LINE -> item.setIconStates(
                        intArrayOf(
                            R.drawable.icon_camera_line,
                            R.drawable.icon_camera_line
                        )
                    )
                    else -> item.setIconStates(intArrayOf(R.drawable.icon_camera_gallery))
                }
                elements.add(item)
            }
        }
    }

    private fun requireContext(): Context {
        return rootView?.context ?: throw IllegalArgumentException("must set rootView")
    }

    /**
     * Writes only items passing isTempData, in sortOrder order.
     */
    fun saveElements() {
        val convertedArray = JSONArray()
        elements.sortedBy { it.sortOrder }.filter { it.isTempData() }.map { it.toJson() }
            .forEach { convertedArray.put(it) }
        // An empty result skips the write and keeps earlier saved data; before init, preferences
        // is null and nothing is written, and apply() writes asynchronously.
        if (convertedArray.length() != 0) {
            preferences?.edit()
                ?.putString("saved_element", convertedArray.toString())
                ?.apply()
        }
    }
}
