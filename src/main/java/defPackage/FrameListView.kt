/*
 * Shows a strip of group tabs above a horizontal list of frames and keeps the two in step.
 * loadFrames fetches frames grouped by name on the IO dispatcher, and renderGroups flattens them
 * in FrameManager.getFrameNames() order into one list with one tab per group. When the list
 * scrolls, the tab of the first visible frame's group is highlighted and scrolled into view;
 * tapping a tab scrolls the list to that group's first frame, and autoScroll keeps these two paths
 * from fighting. Tapping a frame selects it: a downloaded frame has its config applied and goes
 * straight to onFrameClick, while other frames are downloaded and checked first, then passed on
 * only if they are still selected.
 */
package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.okdownload.DownloadInfo
import com.belsaren.quanodor.free.widget.CustomLayoutManager
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.MarketUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import quanodor.DensityUtils
import quanodor.DialogHelper
import quanodor.UploadException
import java.io.File
import java.nio.charset.Charset

class FrameListView(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs), View.OnClickListener {

    private var recyclerView: RecyclerView? = null
    private var groupLayout: LinearLayout? = null
    private var scope: CoroutineScope? = null
    private var adapter: FrameAdapter? = null

    /**
     * All frames flattened group by group, so adapter positions index straight into it.
     */
    private var frameList: MutableList<PhotoFrame>? = null
    /**
     * Id of the frame last tapped; a download that finishes later is applied only if its frame
     * still has this id.
     */
    private var selectedId = 0

    private var tabScroll: HorizontalScrollView? = null
    /**
     * Frames keyed by group name as loaded; findGroupIndex counts groups in this map's entry
     * order.
     */
    private var groupedFrames: Map<String, List<PhotoFrame>>? = null
    /**
     * Index of the highlighted tab; onScrolled compares against it so the tab strip only moves
     * when the group changes.
     */
    private var selectedIndex = 0

    /**
     * Cleared by a tab tap and set again once the list is dragged or comes to rest, so the smooth
     * scroll that a tap starts doesn't drive the tab strip.
     */
    private var autoScroll = true

    /**
     * Id of the frame last handed to onFrameClick.
     */
    private var pendingId:Int? = null
    /**
     * Receives a frame once it is ready to show: at once when it is already downloaded, otherwise
     * after a successful download.
     */
    var onFrameClick: ((PhotoFrame) -> Unit)? = null
    var closeMenu: (() -> Unit)? = null

    init {
        initViews()
    }

    private fun initViews() {
        inflate(context, com.ptu.photoeditor.R.layout.edit_frame_list_view, this)

        groupLayout = findViewById(com.ellevan.edit.R.id.groups)
        tabScroll = findViewById(com.ellevan.edit.R.id.tab_layout)

        recyclerView = findViewById<RecyclerView>(com.ptu.photoeditor.R.id.rv_frame).apply {
            val layoutManager = CustomLayoutManager(context)
            layoutManager.setAutoMeasureEnabled(true)
            setLayoutManager(layoutManager)
            if (itemDecorationCount == 0) {
                addItemDecoration(FrameSpacingDecoration())
            }

            val adapter = FrameAdapter().apply {
                onItemClickListener = { _, position ->
                    val item = getItem(position)
                    if (item != null) {
                        // The item at position 0 is reported as "origin" instead of by its frame
                        // id.
                        StatisticsEvents.trackCategorizedResult(
                            "photo_edit_function",
                            null,
                            "frame",
                            "frame",
                            null, null, null, null,
                            if (position == 0) "origin" else item.frameId.toString(),
                            null, null, null, null, null
                        )
                        selectFrame(item)
                    }
                }
            }
            // The adapter is also kept in a field so that download callbacks and release can
            // update its selection and progress.
            this@FrameListView.adapter = adapter
            this.adapter = adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // SETTLING is not in this test, so a smooth scroll started from a tab keeps
                    // autoScroll false until the scroll stops.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                        autoScroll = true
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.getLayoutManager()
                    if (layoutManager is LinearLayoutManager) {
                        // Maps the first visible frame to its id and then to its group index; an
                        // empty list or a null id falls back to group 0.
                        val index = layoutManager.findFirstVisibleItemPosition()
                        val id = frameList?.getOrNull(
                            index
                        )?.frameId
                        val groupIndex: Int = findGroupIndex(id)
                        // scrollToGroupPosition also sets selectedIndex through highlightGroup; it
                        // is set here as well for the case where that call returns early because
                        // the tab is missing.
                        if (selectedIndex != groupIndex && autoScroll) {
                            scrollToGroupPosition(groupIndex)
                            selectedIndex = groupIndex
                        }
                    }
                }
            })
        }
    }

    /**
     * Returns the group's position in the map's iteration order, so it matches the tabs only when
     * that order follows FrameManager.getFrameNames(). A null id, no loaded groups or an unknown id all
     * give 0.
     */
    private fun findGroupIndex(id: Int?): Int {
        val groupedFrames = groupedFrames ?: return 0
        var index = 0
        for (entry in groupedFrames.entries) {
            val list = entry.value
            if (!list.isEmpty()) {
                for (frame in list) {
                    if (id != null && frame.frameId == id) {
                        return index
                    }
                }
            }
            index++
        }
        return 0
    }

    /**
     * Highlights tab groupIndex and scrolls the strip so that tab lands at the left edge; a
     * negative or out-of-range index does nothing.
     */
    private fun scrollToGroupPosition(groupIndex: Int) {
        if (groupIndex < 0) return
        val groupLayout = this.groupLayout ?: return
        if (groupLayout.childCount <= groupIndex) return

        val tab = groupLayout.getChildAt(groupIndex)
        highlightGroup(tab?.tag.toString())

        // 累加前面各个 Tab 的宽度作为滚动位置
        var scrollX = 0
        // For example, tabs 100 and 120 px wide with groupIndex 2 give scrollX 220; a tab that
        // hasn't been laid out yet counts as width 0.
        for (i in 0 until groupIndex) {
            val tab = groupLayout.getChildAt(i)
            scrollX += tab?.width ?: 0
        }

        tabScroll?.scrollTo(scrollX, 0)
    }

    /**
     * The main-thread scope is created lazily and reused until release. The load runs on
     * Dispatchers.IO and the result is rendered back on the main thread. Only UploadException is
     * mapped to the ERROR state.
     */
    fun loadFrames(exceptionLayout: ExceptionLayout) {
        var scope = this.scope
        if (scope == null) {
            scope = MainScope()
            this.scope = scope
        }
        scope.launch {
            exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.LOADING)
            try {
                val frameMap = withContext(Dispatchers.IO) {
                    FrameManager.loadFrames()
                }
                if (frameMap.isEmpty()) {
                    exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.EMPTY)
                } else {
                    exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.DATA)
                    renderGroups(frameMap)
                }
            } catch (e: UploadException) {
                exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.ERROR)
            }
        }
    }

    /**
     * Clears the list, cancels any running load and drops the scope, so the next loadFrames
     * creates a new one.
     */
    fun release() {
        adapter?.selectedId = 1500000
        frameList?.clear()
        scope?.cancel()
        scope = null
    }

    /**
     * frameList is rebuilt in FrameManager.getFrameNames() order, so adapter positions run group by
     * group. findFrameIndex and the scroll listener rely on this.
     */
    private fun renderGroups(frames: Map<String, List<PhotoFrame>>) {
        frameList = ArrayList()
        groupLayout?.removeAllViews()
        groupedFrames = frames
        // 遍历分组,添加tab
        for (groupName in FrameManager.getFrameNames()) {
            // A name from getFrameNames that has no entry in the map ends the method here, so no
            // later tabs are added and setData and scrollToPosition are skipped.
            val group = frames[groupName] ?: return
            frameList?.addAll(group)
            val tv = TextView(this.context).apply {
                text = groupName
                isClickable = true
                // All tabs share this view as click listener and carry their group name as a tag,
                // which onClick and highlightGroup read back.
                setOnClickListener(this@FrameListView)
                tag = groupName
                textSize = 12f
                setPadding(DensityUtils.dp2px(12f), 0, DensityUtils.dp2px(12f), 0)
            }
            groupLayout?.addView(tv)
        }
        // Starts with the tab tagged "Original" highlighted; if no tab has that tag, all tabs turn
        // grey and selectedIndex keeps its old value.
        highlightGroup("Original")
        // 设置数据
        adapter?.setData(frameList ?: emptyList())
        recyclerView?.scrollToPosition(0)
    }

    /**
     * Colours the tab whose tag equals groupName as selected and every other tab as unavailable,
     * and records its index; the TextView cast relies on renderGroups adding only TextViews.
     */
    private fun highlightGroup(groupName: String) {
        val groupLayout = this.groupLayout ?: return
        // 遍历所有子视图
        for (i in 0 until groupLayout.childCount) {
            val tag = groupLayout.getChildAt(i).tag.toString()
            val childTv = groupLayout.getChildAt(i) as TextView
            if (tag == groupName) {
                this.selectedIndex = i
                childTv.setTextColor(resources.getColor(com.camera.menu.R.color.common_normal_text_color))
            } else {
                childTv.setTextColor(resources.getColor(com.ellevan.edit.R.color.common_unavailable_text_color))
            }
        }
    }

    override fun onClick(v: View) {
        // Cleared before the list moves, so onScrolled leaves the tab just tapped highlighted
        // during the scroll that follows.
        this.autoScroll = false
        val groupName = v.getTag() as String
        highlightGroup(groupName)
        // 延迟滚动到该分组的第一个相框
        scrollToGroupDelayed(groupName)
    }

    // 处理滚动到指定组
    private fun scrollToGroupDelayed(groupName: String) {
        // Runs 100 ms later on the view's message queue, so the target index and the current
        // offset are read at that moment.
        postDelayed({
            val frameIndex = findFrameIndex(groupName)
            val offset = computeScrollOffset(frameIndex)
            recyclerView?.smoothScrollBy(offset, 0)
        }, 100)
    }

    /**
     * The first frame whose groupName matches marks where that group starts, because frameList is
     * built group by group; an unknown group or a missing list gives 0.
     */
    private fun findFrameIndex(groupName: String): Int {
        frameList?.let {
            for ((i, item) in it.withIndex()) {
                if (groupName == item.groupName) return i
            }
        }
        return 0
    }

    /**
     * Treats each item as 62dp wide: the target x is index × 62dp, minus the current horizontal
     * offset to give a relative distance. For example, index 5 at density 2 targets 620 px; with
     * 200 px already scrolled, smoothScrollBy moves 420 px.
     */
    private fun computeScrollOffset(groupIndex: Int): Int {
        val perPageHeight = (groupIndex * DisplayUtils.dp2px(context, 62f)).toInt()
        return perPageHeight - (recyclerView?.computeHorizontalScrollOffset() ?: 0)
    }

    // 选中相框
    private fun selectFrame(photoFrame: PhotoFrame) {
        // Recorded before any download starts, so a download that finishes late can tell whether a
        // different frame has been tapped since.
        selectedId = photoFrame.frameId
        highlightGroup(photoFrame.groupName)
        // 检查下载状态
        if (!photoFrame.alreadyDownload) {
            FrameManager.downloadFrame(context, photoFrame, object : FrameDownloadListener() {
                override fun onProgress(progress: Int) {
                    // this.frame is the listener's own frame; progress is shown by refreshing the
                    // whole adapter.
                    this.frame?.downloadProgress = progress
                    adapter?.notifyDataSetChanged()
                }

                override fun onExtracted(configFile: File, frameFile: File) {
                    val frame = this.frame
                    if (frame != null) {
                        // -1 ends this frame's progress display.
                        frame.downloadProgress = -1
                        if (configFile.exists()) {
                            try {
                                val json = configFile.readText(Charset.defaultCharset())
                                val config = JSONObject(json)
                                val type = config.optInt("type")
                                val version = config.optInt("version")
                                // 目前新型素材不支持显示
                                if (version > 1 || !FrameManager.isOriginalType(
                                        type
                                    )
                                ) {
                                    showUpgradeDialog(getContext())
                                    configFile.delete()
                                    if (frameFile.exists()) {
                                        frameFile.delete()
                                    }
                                    return
                                }

                                // 解析参数
                                photoFrame.type = type
                                // Each array is replaced only when its key is present; an
                                // exception anywhere in this block is swallowed, and values not
                                // yet set stay as they were.
                                parseIntArray(config.optJSONArray("borderSize"))?.let {
                                    frame.borderSize = it
                                }
                                parseIntArray(config.optJSONArray("cutPosition"))?.let {
                                    frame.cutPosition = it
                                }
                                parseIntArray(config.optJSONArray("tileSize"))?.let {
                                    frame.tileSize = it
                                }
                            } catch (e: Exception) {
                            }
                        }

                        // 校验文件完整性
                        if (!frameFile.exists() || !frame.loadBitmap()) {
                            // 损坏,删除文件
                            if (frameFile.exists()) {
                                // A frame file that exists but fails loadBitmap is removed;
                                // alreadyDownload stays false, so the next tap downloads it again.
                                frameFile.delete()
                            }
                            ToastUtils2.show(getContext(), com.camera.menu.R.string.store_download_fail)
                            return
                        }
                        frame.alreadyDownload = frameFile.exists()
                        // An earlier download that finishes after another frame was tapped marks
                        // its frame downloaded but does not replace the newer choice.
                        if (frame.frameId == selectedId) {
                            adapter?.selectedId = frame.frameId
                            onFrameClick?.invoke(frame)
                            pendingId = frame.frameId
                        }
                    }
                }

                override fun onExtractFailed() {
                    this.frame?.downloadProgress = -1
                    adapter?.notifyDataSetChanged()

                    ToastUtils2.show(getContext(), context.getString(com.camera.menu.R.string.store_download_fail))
                }

                override fun onError(downloadInfo: DownloadInfo) {
                    super.onError(downloadInfo)
                    this.frame?.downloadProgress = -1
                    adapter?.notifyDataSetChanged()

                    ToastUtils2.show(getContext(), context.getString(com.camera.menu.R.string.store_download_fail))
                }

                override fun onStart() {
                    this.startTime = System.currentTimeMillis()
                    this.zipUrl = "photo_edit_page"

                    // Progress 0 shows the download as started before any onProgress call arrives.
                    this.frame?.downloadProgress = 0
                    adapter?.notifyDataSetChanged()
                }

                fun onMessage(message: String) {
                }
            })
        } else {
            // An already-downloaded frame is selected at once; its config.json is read from the
            // frame's zip folder, with a null zipUrl used as an empty string.
            pendingId = photoFrame.frameId
            adapter?.selectedId = photoFrame.frameId
            // 已经下载，直接回调显示
            val file =
                File(FrameManager.getFrameZipPath(photoFrame.zipUrl ?: ""), "config.json")
            if (file.exists()) {
                try {
                    val json = file.readText(Charset.defaultCharset())
                    val obj = JSONObject(json)
                    photoFrame.type = obj.optInt("type")
                    parseIntArray(obj.optJSONArray("borderSize"))?.let {
                        photoFrame.borderSize = it
                    }
                    parseIntArray(obj.optJSONArray("cutPosition"))?.let {
                        photoFrame.cutPosition = it
                    }
                    parseIntArray(obj.optJSONArray("tileSize"))?.let {
                        photoFrame.tileSize = it
                    }
                } catch (e: Exception) {
                }
            }

            // Called even when config.json is missing or unreadable, with whatever type and arrays
            // the frame already had.
            onFrameClick?.invoke(photoFrame)
        }
    }

    /**
     * Null gives null; entries that aren't numbers become 0; an empty array gives an empty
     * IntArray, which still replaces the frame's value.
     */
    private fun parseIntArray(array: JSONArray?): IntArray? {
        if (array == null) return null
        val res = IntArray(array.length())
        for (i in 0 until array.length()) {
            res[i] = array.optInt(i)
        }
        return res
    }

    /**
     * Confirm, close and dismiss all invoke closeMenu; confirm opens the store page first.
     */
    private fun showUpgradeDialog(context: Context) {
        val dialog = ResourceNotSupportedDialog(context)
        dialog.setListener(object : ResourceNotSupportedDialog.ResourceDialogListener {
            override fun onConfirm() {
                // 打开Google Play
                MarketUtils.openGooglePlay(context, "com.ptu.photoeditor")
                closeMenu?.invoke()
            }

            override fun onClose() {
                closeMenu?.invoke()
            }
        })
        dialog.setOnDismissListener {
            closeMenu?.invoke()
        }
        DialogHelper.show(dialog)
        dialog.setDescription(com.ptu.photoeditor.R.string.frame_upgrade_des)
    }
}
