/*
 * Shows a two-column grid of stories for one category, loaded through a presenter that reports
 * back through the view-state and StoryListener callbacks. Two kinds of tracking run over the
 * visible cards. reportStoryCards logs each story id at most once. reportVisibleExposure runs one
 * second after a resume, a data load or the end of a scroll; it queues downloads of missing
 * preview videos and cycles through the downloaded ones with StoryVideoManager. The handler,
 * exposedItems and exposureScheduled are shared, so scrolling, pausing or clicking cancels the
 * preview chain, and an EventBus message can restart it.
 */
package com.ellevan.activity

import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ellevan.bean.Story
import com.ellevan.edit.R
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.base.LoadState
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import defPackage.CommonTitleBar
import defPackage.ExceptionLayout
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quanodor.ScreenUtils
import quanodor.StoryCategoryPresenter
import quanodor.StoryGridAdapter
import quanodor.StoryListener
import quanodor.showStoryDialog
import quanodor.StoryVideo
import quanodor.StoryVideoManager

class StoryCategoryActivity : BaseActivity(), EventBusUtils.Registrable, ExceptionLayout.ReloadOnclickListener, StoryListener {
    /**
     * Created and attached in onCreate before any arguments are read, so it is null only before
     * that point.
     */
    private var presenter: StoryCategoryPresenter? = null
    /**
     * Stays -1 only when neither the Long extra nor a numeric String extra is present, and in that
     * case loadArguments calls finish().
     */
    private var categoryId: Long = 0L
    private var title: String = ""
    /**
     * Read from the "form_source" extra and sent with the page event in onStart.
     */
    private var formSource = ""
    private var adapter: StoryGridAdapter? = null
    // 添加一个标志位表示是否来自deeplink
    private var fromDeeplink = false
    /**
     * Keeps the deeplink dialog to one showing per activity instance, even though onResume runs on
     * every return to the foreground.
     */
    private var storyDialogShown = false
    // 已上报曝光的story ID集合
    private val reportedStoryIds = HashSet<Long>()
    // 曝光预览状态标记
    private var exposureScheduled = false
    /**
     * Set when visible previews exist but none is downloaded yet, and consumed by
     * onEventMainThread.
     */
    private var exposurePendingResume = false
    /**
     * Rebuilt by each reportVisibleExposure run, read by showNextPreview as its playlist, and
     * cleared by cancelExposure.
     */
    private val exposedItems = arrayListOf<StoryVideo>()
    /**
     * Every scheduling site first calls removeCallbacksAndMessages(null), so at most the latest
     * delayed exposure run is pending.
     */
    private val handler = Handler()
    private val delayMillis = 1000L
    override fun getLayoutId(): Int {
        return R.layout.activity_story_category
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT < 24) {
            window?.setFormat(PixelFormat.TRANSLUCENT)
        }
        // The presenter must exist before setCategoryId at the end of onCreate.
        presenter = StoryCategoryPresenter().also {
            attachPresenter(it)
        }

        // Arguments must be read first, because setupViews uses title and the click listener uses
        // categoryId and fromDeeplink.
        loadArguments()
        setupViews()
        presenter?.setCategoryId(categoryId)
    }

    override fun onStart() {
        super.onStart()
        StatisticsEvents.trackDeepEvent("story_category_page", formSource)
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so events arrive only while the page is in the
        // foreground.
        EventBusUtils.register(this)
        if (fromDeeplink && !storyDialogShown) {
            storyDialogShown = true
            showStoryDialog(this, categoryId, true, "story_category_page")
        }
        // Clears any earlier pending run so repeated resumes do not stack exposure callbacks.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            reportVisibleExposure()
        }, delayMillis)
    }

    override fun onPause() {
        super.onPause()
        // Stops the preview chain and drops pending exposure runs while the page is not in the
        // foreground.
        cancelExposure()
        EventBusUtils.unregister(this)
    }

    override fun onStop() {
        super.onStop()
        // Releases preview playback each time the page is stopped, not only when it is destroyed.
        StoryVideoManager.release()
    }

    override fun showLoading() {
        findViewById<ExceptionLayout>(R.id.exception_layout).setLayoutState(ExceptionLayout.LayoutState.LOADING)
    }

    override fun showContent() {
        findViewById<ExceptionLayout>(R.id.exception_layout).setLayoutState(ExceptionLayout.LayoutState.DATA)
    }

    override fun showNoNetwork() {
        findViewById<ExceptionLayout>(R.id.exception_layout).setLayoutState(ExceptionLayout.LayoutState.NO_NET)
    }

    override fun showEmpty() {
        findViewById<ExceptionLayout>(R.id.exception_layout).setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
    }

    override fun onReloadOnclick() {
        presenter?.setCategoryId(categoryId)
    }

    // StoryListener

    override fun onDataLoaded(data: List<Story>) {
        findViewById<ExceptionLayout>(R.id.exception_layout).setLayoutState(ExceptionLayout.LayoutState.DATA)
        // The card size is computed once, from the first story, while both dimensions are still 0.
        // first() throws on an empty list, so the first list delivered must hold at least one
        // story. Example: screen width 1080px with 14dp = 42px gives (1080 - 126) / 2 = 477; a
        // 600x900 story gives 477 * 900 / 600 = 715, and missing dimensions give 477 * 1.8 = 858.
        adapter?.let { adapter ->
            if (adapter.itemWidth == 0 && adapter.itemHeight == 0) {
                val item = data.first()
                // Three 14dp gaps cover the two outer margins and the center gap of the two
                // columns.
                adapter.itemWidth = ((ScreenUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 14f) * 3) / 2).toInt()
                adapter.itemHeight = if (item.width > 0 && item.height > 0) {
                    adapter.itemWidth * item.height / item.width
                } else {
                    (adapter.itemWidth * 1.8).toInt()
                }
            }

            adapter.setData(data)
            // New data changes what is visible, so the exposure run is rescheduled.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                reportVisibleExposure()
            }, delayMillis)
        }
        // Posting delays the card report until the RecyclerView has laid out the new items, so the
        // visible positions match the new data.
        findViewById<RecyclerView>(R.id.rv_story).post { reportStoryCards() }
    }

    override fun onRefreshComplete(success: Boolean?, message: String?) {
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
        findViewById<RecyclerView>(R.id.rv_story).scrollToPosition(0)
        // A non-blank message wins over success. A false success with no message empties the list
        // and shows the empty state. A true or null success with no message changes nothing beyond
        // stopping the spinner and scrolling to the top.
        if (message != null && !message.isBlank()) {
            ToastUtils2.show(this, getString(R.string.login_network_failed))
        } else if (success == false) {
            ToastUtils2.show(this, getString(R.string.community_no_data))
            adapter?.setData(emptyList())
            showEmpty()
        }
    }

    override fun onLoadMoreComplete(success: Boolean?, message: String?) {
        // A null success counts as an error, but the adapter state changes only if a non-blank
        // message came with it. True maps to COMPLETE and false maps to NONE.
        if (success == null) {
            if (message != null && !message.isBlank()) {
                adapter?.state = LoadState.NET_ERROR
                ToastUtils2.show(this, message)
            }
        } else if (success) {
            adapter?.state = LoadState.COMPLETE
        } else {
            adapter?.state = LoadState.NONE
        }
    }

    private fun loadArguments() {
        // Example: a String extra "42" becomes 42 and marks fromDeeplink, while "abc" gives null
        // and ends the activity.
        categoryId = intent.getLongExtra("extra_id", -1L)
        // 如果获取不到，尝试从deeplink获取
        if (categoryId == -1L) {
            val deeplinkId = intent.getStringExtra("extra_id")?.toLongOrNull()
            if (deeplinkId != null) {
                categoryId = deeplinkId
                // 标记为来自deeplink
                fromDeeplink = true
            } else {
                // 如果deeplink也获取不到，结束activity
                finish()
            }
        }
        // Missing title or source extras become empty strings rather than null.
        title = intent.getStringExtra("extra_title") ?: ""
        formSource = intent.getStringExtra("form_source") ?: ""
    }

    private fun setupViews() {
        findViewById<CommonTitleBar>(R.id.title_bar).apply {
            setTitle(this@StoryCategoryActivity.title)
            setBackClickListener { onBackPressed() }
        }

        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).apply {
            setColorSchemeColors(resources.getColor(R.color.colorPrimary))
            setOnRefreshListener { presenter?.loadMore() }
        }

        adapter = StoryGridAdapter().apply {
            loadMoreAction = { presenter?.refresh() }
            retryAction = { presenter?.refresh() }
            setItemClickListener {
                // Preview playback is stopped before the presenter handles the click.
                cancelExposure()
                presenter?.onStoryClick(categoryId, it, fromDeeplink)
            }
        }

        findViewById<RecyclerView>(R.id.rv_story).apply {
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(context, 2).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // The adapter is read on every call, so the full-width slot follows count
                    // changes. Example: with itemCount 11, position 10 spans both columns and
                    // positions 0 to 9 span one each.
                    override fun getSpanSize(position: Int): Int {
                        // 最后一项（加载更多）占满一行
                        return if (this@StoryCategoryActivity.adapter?.itemCount == position + 1) {
                            2
                        } else {
                            1
                        }
                    }
                }
            }
            adapter = this@StoryCategoryActivity.adapter
            addItemDecoration(GridSpacingDecoration())

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Any scroll state change drops the pending run. Reaching idle reports cards
                    // at once and schedules previews after the delay, while any other state also
                    // stops the current preview.
                    this@StoryCategoryActivity.handler.removeCallbacksAndMessages(null)

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        reportStoryCards()
                        this@StoryCategoryActivity.handler.postDelayed({
                            reportVisibleExposure()
                        }, delayMillis)
                    } else {
                        cancelExposure()
                    }
                }
            })
        }
        findViewById<ExceptionLayout>(R.id.exception_layout).setReloadOnclickListener(this)
    }

    private fun reportStoryCards() {
        val rv = findViewById<RecyclerView>(R.id.rv_story)
        val layoutManager = rv.layoutManager as GridLayoutManager
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        // Bails out when nothing is laid out (position -1) or when positions run past the
        // adapter's count.
        if (firstVisible < 0 || firstVisible > lastVisible || lastVisible >= (adapter?.itemCount ?: 0)) return
        for (i in firstVisible until lastVisible) {
            // A null item is skipped; the cast is non-safe, so a non-null item must be a Story.
            val story = adapter?.getItem(i) as Story? ?: continue
            if (!reportedStoryIds.contains(story.id)) {
                // Each story is sent once per activity instance, tagged with its position and with
                // "deeplink" only for deeplink launches.
                StatisticsEvents.trackContentClick(
                    "story_card",
                    "story_category_page",
                    story.id.toString(),
                    categoryId.toString(),
                    i.toString(),
                    if (fromDeeplink) "deeplink" else null
                )
                reportedStoryIds.add(story.id)
            }
        }
    }

    // 收集完全可见且带动态图的条目，下载缺失的视频并开始轮播预览
    private fun reportVisibleExposure() {
        // The flag is cleared first, so an early return leaves no chain marked as running.
        exposureScheduled = false
        val rv = findViewById<RecyclerView>(R.id.rv_story) ?: return
        // GridLayoutManager extends LinearLayoutManager, so this cast succeeds for the grid set up
        // in setupViews. Unlike the card report, only completely visible positions count here.
        val layoutManager = rv.layoutManager as? LinearLayoutManager ?: return
        val firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
        val lastVisible = layoutManager.findLastCompletelyVisibleItemPosition()
        if (firstVisible < 0 || firstVisible > lastVisible || lastVisible >= (adapter?.itemCount ?: 0)) return

        exposedItems.clear()
        for (i in firstVisible..lastVisible) {
            val story = adapter?.getItem(i) as Story? ?: continue
            val videoUrl = story.dynamicUrl ?: continue
            if (videoUrl.isBlank()) continue
            // Each entry records the card's screen position, size and thumbnail drawable along
            // with the video's URL and local path.
            val view = layoutManager.findViewByPosition(i) ?: continue
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val thumbView = view.findViewById<ImageView>(R.id.iv_story_thumb) ?: continue
            exposedItems.add(StoryVideo(videoUrl, story.videoPath ?: "", thumbView.drawable, location[0], location[1], view.width, view.height))
        }
        if (exposedItems.isEmpty()) return

        // Every visible item without a local file is queued for download in one call.
        exposedItems.filter { !File(it.videoLocalPath).exists() }.map { it.videoDownloadUrl }.let { urls ->
            StoryVideoManager.enqueueAll(this, urls)
        }

        // If nothing is downloaded yet, playback waits for the EventBus message instead of
        // starting now.
        if (exposedItems.count { File(it.videoLocalPath).exists() } == 0) {
            exposurePendingResume = true
            return
        }

        // This must be set before showNextPreview, which returns at once while the flag is false.
        exposureScheduled = true
        showNextPreview(null)
    }

    // 依次循环播放已下载完成的预览
    private fun showNextPreview(currentVideo: StoryVideo?) {
        // The flag is checked on every step, so cancelExposure ends the chain at the next
        // completion callback.
        if (!exposureScheduled) return
        val nextVideo = if (currentVideo == null) {
            exposedItems.firstOrNull { File(it.videoLocalPath).exists() } ?: return
        } else {
            val availableItems = exposedItems.filter { File(it.videoLocalPath).exists() }
            if (availableItems.isEmpty()) return
            // Example: with downloaded items [A, B, C], finishing C gives index 2, and 3 >= 3
            // wraps to A. An item missing from the list gives index -1 and restarts at the first.
            val index = availableItems.indexOf(currentVideo)
            availableItems[if (index + 1 >= availableItems.size) 0 else index + 1]
        }
        // StoryVideoManager hands back the video it just showed, which chains into the next call.
        StoryVideoManager.show(this, nextVideo) { showNextPreview(it) }
    }

    private fun cancelExposure() {
        exposureScheduled = false
        handler.removeCallbacksAndMessages(null)
        exposedItems.clear()
        StoryVideoManager.hide()
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(message: EventBusUtils.EventMessage<*>?) {
        // Any other code, or a message arriving when nothing is pending, is ignored.
        if (message?.code == 13 && exposurePendingResume) {
            exposurePendingResume = false
            exposureScheduled = true
            showNextPreview(null)
        }
    }
}
