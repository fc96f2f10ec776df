/*
 * Shows a horizontal list of spiral, effect or mask resources with a row of group tabs above it.
 * loadLayout fetches grouped resources on the IO dispatcher, and showGroups flattens them into
 * mItems and builds one TextView tab per group. Scrolling the list highlights and scrolls the
 * matching tab, while tapping a tab scrolls the list to that group; autoScroll keeps these two
 * from driving each other. Item taps arrive through SpiralItemBinder at onItemClick, which opens
 * the gallery, defers to the pay listener, downloads, or selects a resource already on disk and
 * reports it through onSpiralClick.
 */
package defPackage

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.okdownload.DownloadInfo
import com.ptu.photoeditor.R
import com.belsaren.quanodor.free.resource.database.isResourceLocked
import com.belsaren.quanodor.free.widget.CustomLayoutManager
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.utils.MarketUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import java.io.File
import java.nio.charset.Charset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import quanodor.DensityUtils
import quanodor.DialogHelper
import quanodor.MaterialType
import quanodor.PayAdvanceListener
import quanodor.SaveFlags
import quanodor.UploadException

/**
 * 风格化/影像特效/蒙版列表
 */
class SpiralListView : LinearLayout, View.OnClickListener {
    /**
     * Receives the resource once it is selected with its files in place, either directly from
     * onItemClick or from a download callback.
     */
    var onSpiralClick: ((SpiralResource) -> Unit)? = null
    /**
     * Invoked by the upgrade dialog on close, on confirm and on dismiss.
     */
    var closeMenu: (() -> Unit)? = null

    private var mRecyclerView: RecyclerView? = null
    private var mGroupContainer: LinearLayout? = null
    /**
     * Created lazily by loadLayout and reset to null by release, so a later load gets a new scope.
     */
    private var mScope: CoroutineScope? = null
    private var mAdapter: ItemAdapter? = null
    /**
     * Flattened items of all groups in tab order; showGroups passes this list to the adapter, so
     * its indices serve as list positions.
     */
    private var mItems: MutableList<SpiralResource>? = null
    /**
     * Hash of the id last tapped. Download callbacks compare against it, so a finished download is
     * selected only if no other item was tapped meanwhile.
     */
    private var mSelectedId: Int = 0
    private var maskClickListener: View.OnClickListener? = null
    private var payAdvanceListener: PayAdvanceListener? = null
    private var mTabLayout: HorizontalScrollView? = null
    private var lineView: View? = null
    /**
     * Index of the highlighted tab; onScrolled compares against it so the tab row is moved only
     * when the group actually changes.
     */
    private var mSelectGroupIdx: Int = 0
    var mResourceType: ViewType = ViewType.SPIRAL
    /**
     * False while a programmatic scroll runs, so onScrolled does not move the tabs; set back to
     * true when the list starts dragging or goes idle.
     */
    private var autoScroll: Boolean = true
    /**
     * Group name to items; indexOfGroup uses each entry's iteration index as its tab index.
     */
    private var groupMaps: Map<String, List<SpiralResource>>? = null

    /**
     * A tap held back by the pay check; retryPendingClick replays it, and a tap that passes the
     * pay check clears it.
     */
    private var pendingItem: SpiralResource? = null
    private var pendingView: View? = null

    /**
     * Id of the current selection; scrollToSelected uses it to find the group and the item
     * position. Null when nothing is selected.
     */
    private var selectedStringId: String? = null

    fun setMaskGalleryClickListener(listener: View.OnClickListener?) {
        this.maskClickListener = listener
    }

    fun setPayAdvanceMaterialClickListener(payAdvanceListener: PayAdvanceListener?) {
        this.payAdvanceListener = payAdvanceListener
    }

    /**
     * Builds the child views at once, so they exist before any setter or load is called.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    /**
     * Does nothing unless a tap is pending. If the resource is still locked, onItemClick holds it
     * again and calls the pay listener again.
     */
    fun retryPendingClick() {
        pendingView?.let { view ->
            pendingItem?.let { item ->
                onItemClick(view, item)
            }
        }
    }

    private fun initViews() {
        inflate(context, R.layout.edit_spiral_list_view, this)
        mGroupContainer = findViewById(com.ellevan.edit.R.id.groups)
        lineView = findViewById(com.ellevan.edit.R.id.line)
        mTabLayout = findViewById(com.ellevan.edit.R.id.tab_layout)
        mRecyclerView = findViewById(R.id.rv_spiral)
        val layoutManager = CustomLayoutManager(mRecyclerView!!.context)
        layoutManager.setAutoMeasureEnabled(true)
        val itemDecoration = SpiralItemDecoration()
        mRecyclerView!!.layoutManager = layoutManager
        // Adds the decoration only when none is present, so the 6 dp gaps are not doubled.
        if (mRecyclerView!!.itemDecorationCount == 0) {
            mRecyclerView!!.addItemDecoration(itemDecoration)
        }
        val adapter = ItemAdapter()
        // The binder reads mResourceType at tap time, so a type change applies to later taps
        // without rebinding.
        adapter.onItemClickListener = SpiralItemBinder(adapter, this)
        mAdapter = adapter
        mRecyclerView!!.adapter = mAdapter
        mRecyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // A smooth scroll that is settling keeps autoScroll off until it stops at idle or
                // the user drags.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoScroll = true
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val ly = recyclerView.layoutManager
                if (ly is LinearLayoutManager) {
                    val firstVisibleItemPosition =
                        ly.findFirstVisibleItemPosition()
                    // With no visible item the position is -1, getOrNull yields null, and
                    // indexOfGroup falls back to tab 0.
                    val id = mItems?.getOrNull(firstVisibleItemPosition)?.id
                    val index = indexOfGroup(id)
                    if (mSelectGroupIdx != index && autoScroll) {
                        scrollGroupToPosition(index)
                        mSelectGroupIdx = index

                    }
                }
            }
        })
    }

    /**
     * 设置是否刻度线显示
     */
    fun setLineVisible(isVisible: Boolean) {
        lineView?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Returns the iteration index of the first group containing the id. For {A:[a1,a2], B:[b1]}
     * and id b1 it returns 1; an unknown id, a null id or a missing map gives 0.
     */
    private fun indexOfGroup(id: String?): Int {
        groupMaps?.entries?.forEachIndexed { index, entry ->
            if (entry.value.isNotEmpty()) {
                entry.value.forEach {
                    if (it.id == id) {
                        return index
                    }
                }
            }
        }
        return 0
    }

    private fun scrollGroupToPosition(index: Int) {
        // Indexes outside the tab row are ignored.
        if (index < 0 || (mGroupContainer?.childCount ?: 0) <= index) return
        var totalWidth = 0;
        var child = mGroupContainer?.getChildAt(index)
        // highlightGroup also updates mSelectGroupIdx from the tab's tag.
        highlightGroup(child?.tag.toString())
        // The scroll x is the summed width of the tabs before the target, so tabs of 80 and 100 px
        // with index 2 give scrollTo(180). Before layout the widths are 0, so the offset is 0.
        for (i in 0 until index) {
            totalWidth += mGroupContainer?.getChildAt(i)?.width ?: 0
        }
        mTabLayout?.scrollTo(totalWidth, 0)
    }

    fun loadLayout(exceptionLayout: ExceptionLayout) {
        val scope = mScope ?: MainScope().also { mScope = it }
        // MainScope runs this block on the main thread, so the state changes and showGroups touch
        // views there.
        scope.launch {
            exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.LOADING)
            try {
                val spirals = withContext(Dispatchers.IO) {
                    SpiralRepository.loadSpirals(mResourceType)
                }
                // An empty result shows the empty state and leaves the previous groups and items
                // in place.
                if (spirals.isEmpty()) {
                    exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.EMPTY)
                    return@launch
                }
                exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.DATA)
                showGroups(spirals)
            } catch (ex: UploadException) {
                exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.ERROR)
            }

        }
    }

    /**
     * Passes -1 as the selected id, empties mItems and cancels any load in progress.
     */
    fun release() {
        mAdapter?.setSelectedId(-1)
        mItems?.clear()
        mScope?.cancel()
        mScope = null
    }

    private fun showGroups(spirals: Map<String, List<SpiralResource>>) {
        groupMaps = spirals
        mItems = mutableListOf<SpiralResource>()
        mGroupContainer?.removeAllViews()
        // The map is cast to LinkedHashMap; any other map type throws ClassCastException here.
        SpiralRepository.listNames(
            mResourceType,
            spirals as LinkedHashMap<String, List<SpiralResource>>
        ).forEach {
            // A name with no entry in the map returns from showGroups entirely, skipping the
            // highlight and setData below.
            spirals[it]?.let { items ->
                mItems?.addAll(items)
            } ?: return

            val groupView = TextView(context)
            groupView.text = it
            groupView.isClickable = true
            groupView.setOnClickListener(this)
            // onClick and highlightGroup read the group name back from this tag, so it must stay a
            // String.
            groupView.tag = it
            groupView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            groupView.setPadding(
                DensityUtils.toPx(12f),
                0,
                DensityUtils.toPx(12f),
                0
            )
            mGroupContainer?.addView(groupView)
        }
        // If no tab is tagged "Original", every tab gets the unavailable colour.
        highlightGroup("Original")
        mAdapter?.type = mResourceType
        mAdapter?.setData(mItems ?: emptyList())
        // The list is reset to the start, so scrollToSelected's offset is measured from position
        // 0.
        mRecyclerView?.scrollToPosition(0)
        scrollToSelected()
    }

    private fun scrollToSelected() {
        // Posted 100 ms later so the new items have been laid out; autoScroll is turned off so the
        // scroll does not re-pick the tab.
        postDelayed({
            autoScroll = false
            val groupIndex = indexOfGroup(selectedStringId)
            scrollGroupToPosition(groupIndex)
            mSelectGroupIdx = groupIndex
            // Stays 0 when the id is not found; if several items match, the last one wins.
            var selectIndex = 0
            mItems?.let {
                it.forEachIndexed { index, item ->
                    if (item.id == selectedStringId) {
                        selectIndex = index
                    }
                }
            }
            // smoothScrollBy takes a relative distance, which offsetForPosition computes from the
            // current offset.
            mRecyclerView?.smoothScrollBy(offsetForPosition(selectIndex), 0)
        }, 100)
    }

    /**
     * 选中的分组样式变更
     * @param alphabet 分组名
     */
    private fun highlightGroup(alphabet: String) {
        val tp = mGroupContainer ?: return
        for (i in 0 until tp.childCount) {
            val currentAlphabet = tp.getChildAt(i).tag.toString()
            // showGroups adds only TextViews to the container, so this cast holds for every child.
            val indexView = tp.getChildAt(i) as TextView
            if (currentAlphabet == alphabet) {
                mSelectGroupIdx = i
                indexView.setTextColor(resources.getColor(com.camera.menu.R.color.common_normal_text_color))
            } else {
                indexView.setTextColor(resources.getColor(com.ellevan.edit.R.color.common_unavailable_text_color))
            }
        }
    }

    /**
     * 分组点击事件监听器
     * @param v view
     */
    override fun onClick(v: View) {
        // Stops onScrolled from moving the tabs while the list scrolls to the tapped group.
        autoScroll = false
        val alphabet = v.tag as String
        highlightGroup(alphabet)
        scrollToGroup(alphabet)
    }

    /**
     * 滚动到指定分组位置
     * @param group 分组名
     */
    private fun scrollToGroup(group: String) {
        postDelayed({
            val index = indexOfItem(group)
            mRecyclerView?.smoothScrollBy(offsetForPosition(index), 0)
        }, 100)
    }

    /**
     * Returns the first item whose title equals the group name, or 0 when there is none. Tab taps
     * therefore rely on item titles matching group keys.
     */
    private fun indexOfItem(group: String): Int {
        mItems?.forEachIndexed { index, item ->
            if (group == item.title) {
                return index
            }
        } ?: return 0
        return 0
    }

    /**
     * Assumes a fixed item width of 64 (spiral) or 72 (others) passed through DisplayUtils.toPx.
     * If that yields 128 px, index 3 maps to 384, and with a current offset of 100 the list
     * scrolls by 284.
     */
    private fun offsetForPosition(index: Int): Int {
        val singleTab: Float =
            if (mResourceType == ViewType.SPIRAL) {
                DisplayUtils.toPx(context, 64f)
            } else {
                DisplayUtils.toPx(context, 72f)
            }
        return (index * singleTab).toInt() - (mRecyclerView?.computeHorizontalScrollOffset() ?: 0)
    }

    internal fun onItemClick(itemView: View, item: SpiralResource) {
        // The "Gallery" entry only forwards to the gallery listener; it is never selected or
        // downloaded.
        if (item.topicName == "Gallery") {
            // 打开相册
            maskClickListener?.onClick(itemView)
            return
        }
        // Held only when a pay listener is set and the resource is an effect whose isUnlocked is
        // true while isResourceLocked still reports it locked.
        if (payAdvanceListener != null && item.stickerType == MaterialType.EFFECTS && item.isUnlocked && isResourceLocked(item.id)
        ) {
            pendingItem = item
            pendingView = itemView
            payAdvanceListener?.onPayAdvance(item.id, this)
            return
        }
        pendingItem = null
        pendingView = null
        // Set before any download so the callbacks can tell whether this item is still the latest
        // tap.
        mSelectedId = item.id.hashCode()

        highlightGroup(item.title)
        if (item.checked) {
            item.verifyFiles()
        }
        // checked is read again after verifyFiles, so any change verifyFiles makes to it decides
        // the branch.
        if (!item.checked) {
            SpiralRepository.download(context, item, object : SpiralDownloadListener() {
                override fun onStart() {
                    startTime = System.currentTimeMillis()
                    statsTag = "photo_edit_page"
                    // Progress starts at 0; the callbacks below set -1 once the download ends or
                    // fails.
                    resource?.progress = 0
                    mAdapter?.notifyDataSetChanged()
                }

                override fun onProgress(value: Int) {
                    resource?.progress = value
                    mAdapter?.notifyDataSetChanged()
                }

                override fun onInstalled() {
                    resource?.progress = -1
                    mAdapter?.notifyDataSetChanged()
                    ToastUtils2.show(
                        context,
                        context.getString(com.camera.menu.R.string.store_download_fail)
                    )
                }

                override fun onError(downloadInfo: DownloadInfo) {
                    super.onError(downloadInfo)
                    resource?.progress = -1
                    mAdapter?.notifyDataSetChanged()
                    ToastUtils2.show(
                        context,
                        context.getString(com.camera.menu.R.string.store_download_fail)
                    )
                }

                override fun onFilesReady(
                    config: File?,
                    back: File?,
                    front: File?
                ) {
                    // If any of the three files is null, the callback stops before resetting
                    // progress.
                    val data = resource ?: return
                    val configFile = config ?: return
                    val backImg = back ?: return
                    val frontImg = front ?: return
                    data.progress = -1
                    if (configFile.exists()) {
                        try {
                            val configData =
                                JSONObject(configFile.readText(Charset.defaultCharset()))
                            // changeColor == 1 in config.json sets downloaded; the local branch
                            // below applies the same rule.
                            data.downloaded = (configData.optInt("changeColor") == 1)
                            val version = configData.optInt("version")
                            // A config version above 1 shows the upgrade dialog and deletes all
                            // three files, so the item is never selected.
                            if (version > 1) {
                                showUpgradeDialog(context)
                                configFile.delete()
                                if (backImg.exists()) backImg.delete()
                                if (frontImg.exists()) frontImg.delete()
                                return
                            }
                        } catch (e: Exception) {
                        }
                    }
                    // Without local images both images are deleted and a failure toast is shown.
                    if (!data.hasLocalImages()) {
                        if (backImg.exists()) backImg.delete()
                        if (frontImg.exists()) frontImg.delete()
                        ToastUtils2.show(
                            context,
                            com.camera.menu.R.string.store_download_fail
                        )
                        return
                    }
                    // checked is true when either image exists.
                    data.checked = backImg.exists() || frontImg.exists()
                    // Selection and onSpiralClick happen only if this item is still the last one
                    // tapped.
                    if (data.id.hashCode() == mSelectedId) {
                        mAdapter?.setSelectedId(data.id.hashCode())
                        onSpiralClick?.invoke(data)
                        selectedStringId = item.id
                    }
                }

                override fun onDownloaded(absolutePath: String?) {
                    val data = resource ?: return
                    // Only effects and masks finish here; other types return without resetting
                    // progress.
                    if (data.stickerType != MaterialType.EFFECTS && data.stickerType != MaterialType.MASK
                    ) return

                    // A null path becomes File(""), which does not exist, so checked ends up false
                    // and filePath empty.
                    val configFile = File(absolutePath ?: "")
                    data.progress = -1
                    if (!data.hasLocalImages()) {
                        if (configFile.exists()) configFile.delete()
                        ToastUtils2.show(
                            context,
                            com.camera.menu.R.string.store_download_fail
                        )
                        return
                    }
                    data.checked = configFile.exists()
                    data.filePath = absolutePath ?: ""
                    if (data.id.hashCode() == mSelectedId) {
                        mAdapter?.setSelectedId(data.id.hashCode())
                        onSpiralClick?.invoke(data)
                    }
                }
            })
        } else {
            mAdapter?.setSelectedId(item.id.hashCode())
            selectedStringId = item.id
            // Reads config.json from the local zip folder for the download URL, so
            // already-downloaded items get the same downloaded flag as fresh ones.
            val configFile =
                File(
                    SpiralRepository.getLocalZipPath(item.downloadUrl),
                    "config.json"
                )
            if (configFile.exists()) {
                try {
                    val configData =
                        JSONObject(configFile.readText(Charset.defaultCharset()))
                    item.downloaded = (configData.optInt("changeColor") == 1)
                } catch (e: Exception) {
                }
            }
            onSpiralClick?.invoke(item)
        }
    }

    /**
     * 通过 null 或者 id 指定当前选中的风格
     */
    fun setSpiralSelectId(id: String?) {
        // Null or empty selects the hash of the fixed string "1600000" and clears selectedStringId
        // without scrolling.
        if (id.isNullOrEmpty()) {
            mAdapter?.setSelectedId(1600000.toString().hashCode())
            selectedStringId = null
            return
        }
        mAdapter?.setSelectedId(id.hashCode())
        // scrollToSelected runs 100 ms later, so it reads the id assigned on the next line.
        scrollToSelected()
        selectedStringId = id
    }

    private fun showUpgradeDialog(context: Context) {
        // closeMenu is wired to close, confirm and dismiss alike.
        val dialog = ResourceNotSupportedDialog(context)
        dialog.setListener(object : ResourceNotSupportedDialog.ResourceDialogListener {
            override fun onClose() {
                closeMenu?.invoke()
            }

            override fun onConfirm() {
                MarketUtils.openGooglePlay(context, "com.ptu.photoeditor")
                closeMenu?.invoke()
            }
        })
        dialog.setOnDismissListener { dialogInterface: DialogInterface? ->
            closeMenu?.invoke()
        }
        DialogHelper.show(dialog)
        // The description is set after DialogHelper.show has been called.
        dialog.setDescription(R.string.spiral_upgrade_des)
    }

}
