/*
 * Shows a horizontal menu of adjustment items over a seek bar and turns menu picks and slider
 * moves into changes on the AdjustParams supplied by a PortraitListener. setEditMenuManager must
 * be called before setSubMenu, because refreshMenus skips every layer while no manager is set.
 * Selecting an item goes through updateSeekBar, which configures the SeekBarPresenter; the
 * presenter's callback then runs applyValue, which writes the rounded value back through
 * updateParams. pendingUpdate is raised after a rebuild or after the auto pick and cleared by the
 * slider items, and applyPendingUpdate consumes it with one adapter refresh.
 */
package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ptu.photoeditor.R
import com.fennomex.camera.lite.statistics.StatisticsEvents
import quanodor.AdjustParams
import quanodor.AdjustSeekItem
import quanodor.BaseListener
import quanodor.EditMenuManager
import quanodor.ItemView
import quanodor.LayerListener
import quanodor.MenuAdapter2
import quanodor.ScreenUtils
import quanodor.SeekBarPresenter
import quanodor.SubMenuListener

/**
 * portrait page menu and manage
 *
 */
class PortraitMenuView : FrameLayout {

    private var editMenuManager: EditMenuManager? = null
    private var adjustSeekBar: HorizontalSeekBarView? = null
    private var bottomList: RecyclerView? = null
    private var menuAdapter: MenuAdapter2? = null
    private var seekBarController: SeekBarPresenter? = null
    private var portraitListener: PortraitListener? = null
    private var pendingUpdate: Boolean = false
    private var subMenus: List<LayerListener>? = null
    /**
     * Layers present as keys here are skipped when refreshMenus rebuilds the list; reset empties
     * it.
     */
    private val itemStates: HashMap<LayerListener, BaseListener> = HashMap()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    fun setPortraitListener(listener: PortraitListener?) {
        portraitListener = listener
    }

    fun setSubMenu(subMenus: List<LayerListener>?) {
        this.subMenus = subMenus
        refreshMenus()
    }

    fun setEditMenuManager(manager: EditMenuManager) {
        this.editMenuManager = manager
    }

    /**
     * A selected value of -1 clears the highlighted value before the items are removed;
     * pendingUpdate is left unchanged.
     */
    fun reset() {
        menuAdapter?.let {
            it.setSelectedValue(-1)
            it.clear()
        }
        itemStates.clear()
        adjustSeekBar?.visibility = View.GONE
    }

    fun applyPendingUpdate() {
        if (pendingUpdate) {
            menuAdapter?.refresh()
            pendingUpdate = false
        }
    }

    /**
     * The childCount, null and itemDecorationCount checks keep a repeated call from inflating
     * twice, stacking EdgeSpacingDecoration or replacing the adapter and presenter.
     */
    private fun initViews() {
        if (childCount == 0) {
            inflate(context, R.layout.edit_v2_portrait_main_layout, this)
        }
        val bar = findViewById<HorizontalSeekBarView>(R.id.adjust_seek_bar)
        bar.visibility = View.GONE
        if (seekBarController == null) {
            seekBarController = SeekBarPresenter(bar)
        }
        adjustSeekBar = bar
        val list = findViewById<RecyclerView>(R.id.bottom_list)
        list.layoutManager = LinearLayoutManager(list.context, RecyclerView.HORIZONTAL, false)
        if (list.itemDecorationCount == 0) {
            list.addItemDecoration(EdgeSpacingDecoration())
        }
        if (null == menuAdapter) {
            menuAdapter = MenuAdapter2()
        }
        bottomList = list
        menuAdapter?.setSubMenuListener(object : SubMenuListener {
            override fun onSubMenuSelect(item: ItemView<Any>) {
                trackMenuSelection(item)
                updateSeekBar(portraitListener?.getParams(), item)
            }
        })
        menuAdapter?.setScrollListener(object : MenuAdapter2.ScrollListener {
            // Scrolls by the view's centre minus half the screen width. With a 1080 px screen and
            // a view at left 700 with width 100, the centre 750 gives a scroll of 210 px to the
            // right.
            override fun scrollToCenter(view: View) {
                val screenW = (ScreenUtils.getScreenWidth(view.context) / 2).toInt()
                val center = view.left + view.width / 2
                val dis = center - screenW
                bottomList?.smoothScrollBy(dis, 0)
            }
        })
        // currentValue is rounded half up for the adapter, so 49.6 becomes 50, while applyValue
        // receives originValue.
        seekBarController?.listener = { type, originValue, currentValue ->
            menuAdapter?.setSelectedValue((currentValue + 0.5f).toInt())
            applyValue(type, originValue)
        }
    }

    private fun trackMenuSelection(adm: ItemView<Any>) {
        val type: String = when (adm.layer.id) {
            10201 -> "brightness"
            10207 -> "auto"
            10208 -> "edge"
            else -> return
        }
        StatisticsEvents.trackCategorizedResult(
            name = "edit_portrait_function",
            category = "tab_portrait",
            type = type
        )
    }

    private fun refreshMenus() {
        menuAdapter?.clear()
        subMenus?.let { layers ->
            for (item in layers) {
                if (itemStates.containsKey(item)) {
                    continue
                }
                // A layer is skipped, not treated as an error, when there is no manager or the
                // manager returns no view for it.
                val manager = editMenuManager ?: continue
                val itemView = manager.createItemView(item) ?: continue
                itemView.data = manager.getState(item)
                itemView.layer = item
                menuAdapter?.addItem(itemView)
            }
        }
        bottomList?.adapter = menuAdapter
        val items = menuAdapter?.getItems()
        // The only condition is that getItems is non-null, so the bar is hidden and pendingUpdate
        // is set even when no items were added.
        if (null != items) {
            menuAdapter?.notifyDataSetChanged()
            adjustSeekBar?.visibility = View.GONE
            pendingUpdate = true
        }
    }

    private fun updateSeekBar(extra: AdjustParams?, itemView: ItemView<*>) {
        val layer = itemView.layer
        // With no params nothing happens, including for the auto item, so onAutoEnhance is not
        // reached on this path.
        if (null == extra) {
            return
        }
        var type = 0
        val item = AdjustSeekItem()
        // The type set for each id must match a branch in applyValue: 0 writes brightness and 7
        // writes highlights. Id 10207 hides the slider and triggers auto enhance instead, and any
        // other id leaves the slider untouched.
        when (layer.id) {
            10201 -> {
                pendingUpdate = false
                adjustSeekBar?.visibility = View.VISIBLE
                item.min = 0f
                item.max = 100f
                item.default = 50f
                item.value = extra.brightness
            }
            10208 -> {
                pendingUpdate = false
                adjustSeekBar?.visibility = View.VISIBLE
                item.min = 0f
                item.max = 100f
                item.default = 0f
                item.value = extra.highlights
                type = 7
            }
            10207 -> {
                pendingUpdate = true
                adjustSeekBar?.visibility = View.GONE
                portraitListener?.onAutoEnhance()
                return
            }
            else -> return
        }
        item.type = type
        seekBarController?.applyAdjust(item)
    }

    private fun applyValue(type: Int, value: Float) {
        val extra = portraitListener ?: return
        val params = extra.getParams() ?: return
        // Rounds half up to a whole number kept as a float, so 37.5 is stored as 38.0. Types other
        // than 0 and 7 still call updateParams, with the params unchanged.
        val progress = (value + 0.5f).toInt().toFloat()
        when (type) {
            0 -> params.brightness = progress
            7 -> params.highlights = progress
            else -> {
            }
        }
        extra.updateParams(params)
    }

    interface PortraitListener {
        fun getParams(): AdjustParams?
        fun updateParams(params: AdjustParams)
        fun onAutoEnhance()
    }
}
