/*
 * Bottom panel for portrait editing, with tabs that switch between a portrait menu, a blur menu
 * and a focus tab that hides both. Tabs are built from the cached menu children. The two menu
 * views report to this panel as their listener, and it forwards their parameter changes, auto
 * enhance, blur type and blur radius events to the PortraitMenuCallback presenter. A blur type
 * change and the end of a blur seek first call applyPendingUpdate on the portrait view. Cancel
 * resets the portrait view and closes, apply saves, and both are tracked as edit_portrait_function
 * statistics.
 */
package defPackage

import android.view.View
import common.widget.tab.BottomTabLayout
import com.ptu.photoeditor.R
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.statistics.StatisticsEvents
import quanodor.AdjustParams
import quanodor.BasePanel
import quanodor.EditMenuManager
import quanodor.PortraitMenuCallback
import quanodor.ScreenUtils
import quanodor.TabData
import quanodor.TabItem
import quanodor.TabSelectListener

class PortraitOperationFragment(private val editMenuManager: EditMenuManager) : BasePanel<PortraitMenuCallback>(), PortraitMenuView.PortraitListener, BlurMenuView.BlurListener {

    private var tabLayout: BottomTabLayout? = null
    private var portraitView: PortraitMenuView? = null
    private var blurView: BlurMenuView? = null

    override fun getLayoutId(): Int = R.layout.item_operation_ui_portrait_layout

    override fun getContentHeight(rootView: View?): Int {
        // Height is a quarter of the screen width less 26dp on each side, plus 132dp. At 1080 px
        // and 3 px per dp: (1080 - 156) / 4 = 231, plus 396 gives 627. A null root or context
        // gives 0.
        return rootView?.context?.let {
            val menuWidth = (ScreenUtils.getScreenWidth(it) - DisplayUtils.dp2px(it, 26f * 2f)) / 4
            (menuWidth + DisplayUtils.dp2px(it, 132f)).toInt()
        } ?: 0
    }

    /**
     * Does nothing without a tab layout or menu children; otherwise it makes one tab per child,
     * titled from its titleRes and in child order, so tab positions index the children directly.
     */
    private fun setupTabs() {
        val layout = tabLayout ?: return
        val children = cachedContents?.children ?: emptyList()
        if (children.isEmpty()) {
            return
        }
        val tabs = ArrayList<TabItem>()
        children.forEach { item ->
            val title = rootView.resources.getString(item.titleRes)
            tabs.add(TabData(item.id, title, 0, 0))
        }
        layout.setTabData(tabs)
        layout.setOnTabSelectListener(object : TabSelectListener {
            override fun onTabSelected(position: Int) {
                val item = cachedContents?.children?.get(position) ?: return
                val statSection: String
                // Each known id sets both menu visibilities and the statistics section; any other
                // id returns before anything is tracked.
                when (item.id) {
                    1020_9 -> {
                        portraitView?.visibility = View.GONE
                        blurView?.visibility = View.GONE
                        statSection = "tab_focus"
                    }
                    1021_0 -> {
                        portraitView?.visibility = View.VISIBLE
                        blurView?.visibility = View.GONE
                        statSection = "tab_portrait"
                    }
                    1021_1 -> {
                        portraitView?.visibility = View.GONE
                        blurView?.visibility = View.VISIBLE
                        statSection = "tab_blur"
                    }
                    else -> return
                }
                StatisticsEvents.trackCategorizedResult("edit_portrait_function", category = statSection)
            }

            override fun onTabReselected(position: Int) {}
        })
        // Opens on the child with id 1021_0, the same child whose sub-menus feed the portrait
        // view; if no child has that id, indexOfFirst gives -1.
        layout.currentTab = children.indexOfFirst { it.id == 1021_0 }
    }

    private fun onCancel() {
        StatisticsEvents.trackCategorizedResult("edit_portrait_function", type = "cancel")
        portraitView?.reset()
        presenter?.close()
    }

    private fun onApply() {
        StatisticsEvents.trackCategorizedResult("edit_portrait_function", type = "apply")
        presenter?.save()
    }

    override fun initViews() {
        rootView.findViewById<View>(R.id.close_button).setOnClickListener { onCancel() }
        rootView.findViewById<View>(R.id.save_button).setOnClickListener { onApply() }
        tabLayout = rootView.findViewById(com.ellevan.edit.R.id.bottom_sliding_tab_layout)
        // Tabs are set up before the menu views are found, so initViews sets the starting
        // visibility itself: portrait shown and blur hidden, matching the tab chosen in setupTabs.
        setupTabs()
        portraitView = rootView.findViewById<PortraitMenuView>(R.id.portrait_view).apply {
            visibility = View.VISIBLE
            setEditMenuManager(editMenuManager)
            setPortraitListener(this@PortraitOperationFragment)
            val subMenus = cachedContents?.children?.firstOrNull { it.id == 1021_0 }?.children
            setSubMenu(subMenus)
        }
        blurView = rootView.findViewById<BlurMenuView>(R.id.blur_view).apply {
            visibility = View.GONE
            setBlurListener(this@PortraitOperationFragment)
            reset()
        }
        presenter?.onMenuShow()
    }

    /**
     * PortraitMenuView reads and writes adjustment values through these two methods, which pass
     * straight to the presenter; getParams returns null when no presenter is attached.
     */
    override fun updateParams(adjustBean: AdjustParams) {
        presenter?.onAdjustChanged(adjustBean)
    }

    override fun getParams(): AdjustParams? {
        return presenter?.getAdjustBean()
    }

    override fun release() {

    }

    override fun onAutoEnhance() {
        presenter?.autoEnhance()
        blurView?.reset()
    }

    override fun onBlurProgress(progress: Int) {
        presenter?.onBlurRadiusChanged(progress)
    }

    override fun onBlurTypeChanged(type: Int) {
        portraitView?.applyPendingUpdate()
        presenter?.onBlurTypeChanged(type)
    }

    override fun onSeekStart() {
        presenter?.onBlurAdjustStart()
    }

    override fun onSeekStop() {
        portraitView?.applyPendingUpdate()
        presenter?.onBlurRadiusChangeEnd()
    }
}
