/*
 * Runs a camera screen. On view creation it reads toggles from the element container (facing,
 * flash, grid, size, timer), configures the CameraView from them, wires up the filter panel and
 * guide overlay, and starts an orientation helper that passes rotation to the preview. User
 * actions arrive through the DragOverlayListener callbacks. Each one changes a single camera
 * setting and records a statistics event tagged with the form_source argument. A shot starts in
 * the filter panel's onShow and goes through capturePhoto, which names a timestamped JPEG and
 * passes it to takePicture together with photoCallback. Fields such as timerEnabled,
 * aspectRatioMode and currentSelection carry state between these callbacks.
 */
package quanodor

import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.camera.lite.business.filter.Filter
import com.camera.lite.business.filter.FilterManager
import com.belsaren.quanodor.free.model.AspectRatio
import com.fennomex.camera.base.BaseFragment
import com.fennomex.camera.lite.camera.element.CameraElementId
import com.fennomex.camera.lite.R
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.FileUtils2
import com.fennomex.camera.lite.utils.ScreenUtils2
import defPackage.CameraActivity
import defPackage.CameraGuideState
import defPackage.CameraView
import defPackage.CameraView.CameraViewStatusListener
import defPackage.DragOverlayListener
import defPackage.ElementContainerView
import defPackage.FilterOperationListener
import defPackage.FilterPanelLayout
import defPackage.GuidePreviewView
import defPackage.PagerCallback
import defPackage.PathInfo
import java.text.SimpleDateFormat
import java.util.Locale

class CameraFragment : BaseFragment(), DragOverlayListener {
    /**
     * Set from the TIME element at setup and by setLocked. onShow turns true into a 3000 ms delay
     * for capturePhoto and false into 0.
     */
    private var timerEnabled = false
    /**
     * Last index given to setAspectRatio: 0 is screen ratio, 1 is 9:16, 2 is 3:4, 3 is 1:1. It is
     * passed along with captured paths to CameraActivity.
     */
    private var aspectRatioMode = 0
    private var isViewReady = false
    /**
     * Mode 0 and unknown indexes reuse the screen ratio object, so they compare equal and give
     * true. A fixed ratio gives true only if it equals the screen ratio.
     */
    private var isFullScreenRatio = false
    /**
     * -1 means no filter has been committed yet, and initViews reloads the panel only in that
     * case. Otherwise it holds the last committed filterId.
     */
    private var currentSelection = -1

    /**
     * Read from arguments in onViewCreated and sent with each camera_page event. It stays null
     * when the argument is absent.
     */
    private var formSource: String? = null

    private var orientationHelper: OrientationHelper2? = null

    private val cameraViewStatusListener = object : CameraViewStatusListener {
        override fun onFocus() {
            StatisticsEvents.trackCategorizedResult("camera_page", formSource, "focus")
        }
    }

    /**
     * Looks up the CameraView on every change, so changes that arrive after the view is gone fall
     * through the null view and do nothing.
     */
    private val orientationListener = object : OrientationListener {
        override fun onOrientationChanged(orientation: Int) {
            view?.findViewById<CameraView>(R.id.cameraXView)?.let {
                it.orientation = orientation
            }
        }
    }

    /**
     * Given to takePicture. onItemSelected forwards both paths and the current aspectRatioMode
     * only when the host is a CameraActivity. onRefresh hides the controls until the next onStart.
     */
    private val photoCallback = object : OnDataListener {
        override fun onItemSelected(pathInfo: PathInfo) {
            val activity = activity
            if (activity is CameraActivity) {
                activity.showCameraPreview(pathInfo.path, pathInfo.secondaryPath, aspectRatioMode)
            }
        }

        override fun onRefresh() {
            setViewsVisible(false)
        }
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        setContentLayout(com.ptu.photoeditor.R.layout.fragment_camera_x)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before the first event and before initViews, so every later event carries the
        // source.
        formSource = arguments?.getString("form_source")
        StatisticsEvents.trackCameraEvent("camera_page", formSource)
        initViews()
    }

    private fun setupCamera() {
        val elementContainerView =
            view?.findViewById<ElementContainerView>(R.id.camera_element_view_group)
        var isFrontCamera = false
        var isFlashOn = false
        var shouldShowGrid = false
        if (elementContainerView != null) {
            val turnValue = elementContainerView.getElementValueByType(CameraElementId.TURN)
            if (turnValue == 1) isFrontCamera = true

            val flashValue = elementContainerView.getElementValueByType(CameraElementId.FLASH)
            if (flashValue == 1) isFlashOn = true

            val lineValue = elementContainerView.getElementValueByType(CameraElementId.LINE)
            if (lineValue == 1) shouldShowGrid = true

            val sizeValue = elementContainerView.getElementValueByType(CameraElementId.SIZE)
            // Runs before the CameraView block below, so configure is applied before bindLifecycle
            // and resume.
            setAspectRatio(sizeValue)

            val timer = elementContainerView.getElementValueByType(CameraElementId.TIME)
            timerEnabled = timer == 1
        } else {
            setAspectRatio(0)
            timerEnabled = false
        }
        view?.findViewById<CameraView>(R.id.cameraXView)?.apply {
            cameraFront = isFrontCamera
            gridViewVisible = shouldShowGrid
            // Facing, grid, flash and the focus listener are all set before resume is called.
            bindLifecycle(this@CameraFragment)
            flashMode = isFlashOn
            cameraViewStatusListener = this@CameraFragment.cameraViewStatusListener
            resume()
        }
    }

    /**
     * Camera setup comes first, then the listeners. The fragment itself receives element clicks
     * through DragOverlayListener.
     */
    private fun initViews() {
        setupCamera()
        val elementContainerView =
            view?.findViewById<ElementContainerView>(R.id.camera_element_view_group)
        elementContainerView?.setElementClickListener(this)
        val filterPanelLayout =
            view?.findViewById<FilterPanelLayout>(R.id.camera_capture_button)
        if (filterPanelLayout != null) {
            filterPanelLayout.setProgressBackground(2)
            // The panel reloads only on first setup. When a filter was committed before, setting
            // current below restores it instead.
            if (currentSelection == -1) {
                filterPanelLayout.reload()
            }
            filterPanelLayout.mListener = FilterOperationHandler(filterPanelLayout)
            filterPanelLayout.valueChangeListener = object : PagerCallback {
                override fun onPageScrolled(position: Int) {

                }

                override fun onPageSelected(position: Int) {
                    // The selected page position is written to filterPercent unchanged.
                    view?.findViewById<CameraView>(R.id.cameraXView)?.filterPercent =
                        position
                }

                override fun onClose() {

                }
            }
            filterPanelLayout.current = currentSelection
        }
        // Disabled in onDestroyView. Each new view creates and enables a fresh helper.
        orientationHelper = OrientationHelper2(activity, orientationListener).apply {
            enable()
        }
        val guidePreview = view?.findViewById<GuidePreviewView>(R.id.guide_preview)
        guidePreview?.let {
            // true toggles the top sheet and logs more. false stores already_show_camera_guide and
            // logs drag, so only this branch and the back handler mark the guide as seen.
            it.nextInvoke = {
                isDragEvent ->
                if (isDragEvent) {
                    view?.findViewById<ElementContainerView>(R.id.camera_element_view_group)?.toggleTopSheet()
                    StatisticsEvents.trackCategorizedResult("camera_guide", null, "button",
                            "more", null, null, "more")
                } else {
                    FeatureSwitch.putBoolean("already_show_camera_guide", true)
                    StatisticsEvents.trackCategorizedResult("camera_guide", null, "button",
                            "more", null, null, "drag")
                }

            }
            it.onBackPressed = {
                FeatureSwitch.putBoolean("already_show_camera_guide", true)
                StatisticsEvents.trackCategorizedResult("camera_guide", null,
                        "back", "more")
            }
        }
    }

    /**
     * countTime is the delay in milliseconds, 0 or 3000 when called from onShow. The file goes
     * into FileUtils2's output directory under a name built from the FILENAME pattern plus .jpg.
     * Nothing happens once the view is gone.
     */
    private fun capturePhoto(countTime: Long?) {
        val cameraView = view?.findViewById<CameraView>(R.id.cameraXView)
        cameraView?.let {
            val directory = FileUtils2.getOutputDirectory()
            val outputFile = createOutputFile(directory, FILENAME, PHOTO_EXTENSION)
            val uri = Uri.fromFile(outputFile)
            it.takePicture(countTime, uri, photoCallback)
        }
    }

    override fun onStart() {
        super.onStart()
        // Makes the controls visible again on each start after onRefresh hid them.
        setViewsVisible(true)
    }

    override fun onResume() {
        super.onResume()

        // The guide is shown only while CameraGuideState reports it unseen. Its animation is
        // resumed either way and paused again in onPause.
        if (!CameraGuideState.isCameraGuideShown()) {
            view?.findViewById<GuidePreviewView>(R.id.guide_preview)?.isVisible = true
            StatisticsEvents.trackCameraEvent("camera_guide", null, "more")
        }
        view?.findViewById<GuidePreviewView>(R.id.guide_preview)?.resumeGuideAnimation()
    }

    override fun onPause() {
        super.onPause()

        view?.findViewById<GuidePreviewView>(R.id.guide_preview)?.pauseGuideAnimation()
    }

    /**
     * Hiding uses INVISIBLE, so the views keep their layout space. The filter title also drops any
     * running animation.
     */
    private fun setViewsVisible(visible: Boolean) {
        if (visible) {
            view?.findViewById<ElementContainerView>(R.id.camera_element_view_group)?.visibility = View.VISIBLE
            view?.findViewById<FilterPanelLayout>(R.id.camera_capture_button)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<ElementContainerView>(R.id.camera_element_view_group)?.visibility = View.INVISIBLE
            view?.findViewById<FilterPanelLayout>(R.id.camera_capture_button)?.visibility = View.INVISIBLE
            view?.findViewById<LinearLayout>(R.id.ll_filter_title)?.apply {
                clearAnimation()
                visibility = View.INVISIBLE
            }
        }
    }

    private fun toggleCameraFlash() {
        view?.findViewById<CameraView>(R.id.cameraXView)?.toggleFlash()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops orientation updates bound to the old view. initViews makes a new helper for the
        // next view.
        orientationHelper?.disable()
        isViewReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Logs close and finishes the host activity.
     */
    override fun onSheetHidden() {
        StatisticsEvents.trackCategorizedResult("camera_page", formSource, "close")
        activity?.finish()
    }

    /**
     * Logs the state as on or off. On devices that RomNotchDetector reports as notched, the status
     * bar turns black while expanded and transparent otherwise, and expanded is passed to
     * setLightStatusBar.
     */
    override fun setSheetState(expanded: Boolean, height: Int) {
        val value = onOffText(expanded)
        StatisticsEvents.trackCategorizedResult("camera_page", formSource, "more", value)
        activity?.let {
            if (RomNotchDetector.hasNotch(it)) {
                val color = if (expanded) Color.BLACK else Color.TRANSPARENT
                StatusBarUtils.setStatusBarColor(it, color)
                StatusBarUtils.setLightStatusBar(it, expanded)
            }
        }
    }

    /**
     * Switches the camera, then reads the facing after the switch. With no view the logged value
     * is null.
     */
    override fun onSheetShown() {
        val cameraView = view?.findViewById<CameraView>(R.id.cameraXView)
        cameraView?.switchCamera()
        val camera = cameraView?.isFrontCamera()
        val cameraValue = if (camera == true) {
            "front"
        } else if (camera == false) {
            "back"
        } else null
        StatisticsEvents.trackCategorizedResult("camera_page", formSource, "flip", cameraValue)
    }

    override fun onSheetCollapsed() {
        // Toggles the filter panel open or shut and logs filter.
        view?.findViewById<FilterPanelLayout>(R.id.camera_capture_button)?.toggle()
        StatisticsEvents.trackCategorizedResult("camera_page", formSource, "filter")
    }

    /**
     * The flash is toggled whatever expanded is. expanded only chooses the logged on or off value.
     */
    override fun setSheetExpanded(expanded: Boolean) {
        toggleCameraFlash()
        val flash = onOffText(expanded)
        StatisticsEvents.trackCategorizedResult("camera_page", formSource, "flash", flash)
    }

    /**
     * Stores the timer choice. true becomes a 3000 ms shutter delay in onShow and is logged as 3.
     */
    override fun setLocked(expanded: Boolean) {
        timerEnabled = expanded
        val timer: String = if (expanded) "3" else "off"
        StatisticsEvents.trackCategorizedResult("camera_page", formSource, "timer", timer)
    }

    /**
     * The tab position is used directly as the aspect ratio index. tracking is true, so the ratio
     * is logged.
     */
    override fun onSheetTabSelected(position: Int) {
        setAspectRatio(position, true)
    }

    override fun setInteractive(interactive: Boolean) {
        // Shows or hides the preview grid and logs the matching on or off value.
        view?.findViewById<CameraView>(R.id.cameraXView)?.gridViewVisible = interactive
        var grid = onOffText(interactive)
        StatisticsEvents.trackCategorizedResult("camera_page", formSource, "grid", grid)
    }

    /**
     * Launches HomeLauncher with EnableLongPress set to true. Nothing launches without a context,
     * but album is still logged.
     */
    override fun refresh() {
        val bundle = Bundle()
        bundle.putBoolean("EnableLongPress", true)
        context?.let { HomeLauncher.launch(it, bundle) }
        StatisticsEvents.trackCategorizedResult("camera_page", formSource, "album")
    }

    // Returns true only when the guide, the element container and the filter panel all report true.
    fun consumeBackPress(): Boolean {
        // The checks short-circuit in the order guide, container, panel. A false from an earlier
        // one skips the later calls and the back event.
        val guidePreview = view?.findViewById<GuidePreviewView>(R.id.guide_preview)
        if (guidePreview != null && guidePreview.handleBackPress()) {
            val containerView = view?.findViewById<ElementContainerView>(R.id.camera_element_view_group)
            if (containerView != null && containerView.onBackPressed()) {
                val filterLayout = view?.findViewById<FilterPanelLayout>(R.id.camera_capture_button)
                if (filterLayout != null && filterLayout.tryCollapse()) {
                    StatisticsEvents.trackCategorizedResult("camera_page", formSource, "back")
                    return true
                }
            }
        }
        return false
    }

    private fun onOffText(b: Boolean) = if (b) "on" else "off"

    /**
     * Example: index 3 builds 1:1, configures CameraView with mode 1, sets progress background 1
     * and, when tracking, logs 1_1. Index 0 uses the screen's own ratio with mode 0. Any index
     * above 3 skips configure and the background but still stores the index and logs full.
     */
    private fun setAspectRatio(aR: Int, tracking: Boolean = false) {
        aspectRatioMode = aR
        val screenSize = ScreenUtils2.screenSize()
        // The screen size point is turned into a Size so its x and y become the ratio's width and
        // height.
        val screenSizeTemp = Size(screenSize.x, screenSize.y)
        val aspectRatio = AspectRatio.of(screenSizeTemp.width, screenSizeTemp.height)
        var ratio: String? = "full"
        val cameraView = view?.findViewById<CameraView>(R.id.cameraXView)
        val bottomBtn = view?.findViewById<FilterPanelLayout>(R.id.camera_capture_button)
        val newAR = when (aR) {
            0 -> {
                cameraView?.configure(tracking, 0, aspectRatio)
                bottomBtn?.setProgressBackground(2)
                aspectRatio
            }
            1 -> {
                val ar = AspectRatio.of(9, 16)
                cameraView?.configure(tracking, 1, ar)
                bottomBtn?.setProgressBackground(2)
                ratio = "9_16"
                ar
            }
            2 -> {
                val ar = AspectRatio.of(3, 4)
                cameraView?.configure(tracking, 1, ar)
                bottomBtn?.setProgressBackground(2)
                ratio = "3_4"
                ar
            }
            3 -> {
                val ar = AspectRatio.of(1, 1)
                cameraView?.configure(tracking, 1, ar)
                bottomBtn?.setProgressBackground(1)
                ratio = "1_1"
                ar
            }
            else -> aspectRatio
        }
        // Compared after the when, so unknown indexes count as full screen too.
        isFullScreenRatio = newAR == aspectRatio
        if (tracking) {
            StatisticsEvents.trackCategorizedResult("camera_page", formSource, "ratio", ratio)
        }
    }

    /**
     * Receives filter panel events. It keeps the last committed filter for the shutter log and
     * writes its id to the fragment's currentSelection.
     */
    private inner class FilterOperationHandler(private val panel: FilterPanelLayout): FilterOperationListener {
        private var currentFilter: Filter? = null

        override fun onFilterPreview(filter: Filter) {
            view?.findViewById<CameraView>(R.id.cameraXView)?.filter = filter
        }

        override fun onFilterCommit(filter: Filter, transientPosition: Int, forward: Boolean, supportSmoothScroll: Boolean) {
            currentFilter = filter
            // Lets a later initViews restore this filter rather than reload the panel.
            currentSelection = filter.filterId
            val filterTitle = view?.findViewById<TextView>(R.id.tv_filter_title)
            val filterCate = view?.findViewById<TextView>(R.id.tv_filter_cate)
            // The title appears only for non-original filters committed with smooth scroll.
            // downloadState 1 or 4 with sortOrder below 100 shows the downloading text, 3 shows
            // load failed, and anything else shows the name and group.
            if (filter != FilterManager.getOriginalFilter() && supportSmoothScroll) {
                if ((filter.downloadState == 1 || filter.downloadState == 4) && filter.sortOrder < 100) {
                    filterTitle?.text = panel.context.getString(com.camera.menu.R.string.store_downloading)
                    filterCate?.text = ""
                } else if (filter.downloadState == 3) {
                    filterTitle?.text = ""
                    filterCate?.text = panel.context.getString(com.ellevan.edit.R.string.store_load_failed)
                } else {
                    filterTitle?.text = filter.filterName
                    filterCate?.text = filter.group
                }
                view?.findViewById<LinearLayout>(R.id.ll_filter_title)?.apply {
                    visibility = View.VISIBLE
                    // The slide animation plays only when the commit did not move forward.
                    if (!forward) {
                        animation = AnimationUtils.loadAnimation(context, com.ptu.photoeditor.R.anim.slide_middle_to_left)
                    }
                }
            }else {
                view?.findViewById<LinearLayout>(R.id.ll_filter_title)?.apply {
                    clearAnimation()
                    visibility = View.GONE
                }
            }
        }

        override fun onReset() {

        }

        override fun onHide() {
            // Hides the title and cancels its animation. GONE, unlike setViewsVisible, frees the
            // layout space.
            view?.findViewById<LinearLayout>(R.id.ll_filter_title)?.apply {
                clearAnimation()
                visibility = View.GONE
            }
        }

        override fun onShow() {
            // Capture starts before logging. The filter value is not_enable before any commit,
            // none for the original filter, and otherwise the filter's name.
            capturePhoto(if (timerEnabled) 3000L else 0L)
            val filterValue = when {
                currentFilter == null -> "not_enable"
                currentFilter == FilterManager.getOriginalFilter() -> "none"
                else -> currentFilter?.filterName ?: "none"
            }
            StatisticsEvents.trackCategorizedResult("camera_page", formSource, "shutter", null, null, null, filterValue)
        }
    }

    companion object {
        private const val PHOTO_EXTENSION = ".jpg"
        /**
         * Used as a SimpleDateFormat pattern, so file names sort by capture time down to
         * milliseconds.
         */
        private const val FILENAME = "yyyy-MM-dd-HH-mm-ss-SSS"

        fun newInstance(): CameraFragment {
            return CameraFragment()
        }

        /**
         * Locale.US keeps the formatted digits ASCII on any device locale. Two calls in the same
         * millisecond produce the same name.
         */
        private fun createOutputFile(directory: java.io.File, format: String, extension: String): java.io.File {
            val dateFormat = SimpleDateFormat(format, Locale.US)
            return java.io.File(directory, dateFormat.format(System.currentTimeMillis()) + extension)
        }
    }
}
