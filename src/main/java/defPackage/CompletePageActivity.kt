/*
 * Shows the page that follows saving an edited image: a status banner, a button to open the saved
 * file, and a RecyclerView whose content is driven by a SaveResultPresenter, with this activity
 * acting as its FeedView. onCreate builds and attaches the presenter before reading intent extras
 * and wiring views, because both steps hand data to it or ask it for the page type. The presenter
 * calls back through the FeedView methods to fill or extend the list, update single items, report
 * watermark removal and show or hide the loading indicator. On feed pages, scroll callbacks share
 * visiblePositions and loggedIds to animate a back-to-top button and log cards as they come into
 * view.
 */
package defPackage

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.belsaren.quanodor.free.helper.TemplateTrackHelper
import com.belsaren.quanodor.free.model.DownloadTask
import com.belsaren.quanodor.free.square.bean.Artifact
import com.belsaren.quanodor.free.square.bean.Mission
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.base.LoadState
import com.fennomex.camera.lite.R
import com.fennomex.camera.lite.ad.RewardAdManager
import com.fennomex.camera.lite.ad.RewardAdManager2
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.FileUtils2
import com.fennomex.camera.lite.utils.ToastUtils2
import java.io.File
import java.util.HashSet
import quanodor.ActivityCleaner
import quanodor.CompletePageAdapter
import quanodor.FeedBean
import quanodor.FeedView
import quanodor.HomeLauncher
import quanodor.MaterialRouter
import quanodor.RemoteConfig
import quanodor.RemoveWaterMarkTipDialog
import quanodor.SaveResultPresenter
import quanodor.ScreenUtils
import quanodor.SquareEventLogger
import quanodor.StringUtils2

class CompletePageActivity : BaseActivity(), FeedView {
    private var presenter: SaveResultPresenter? = null
    private var adapter: CompletePageAdapter? = null
    /**
     * Read from the "extra_statistic" extra; when present it drives the content_saved event in
     * onCreate and is forwarded to the image detail page.
     */
    private var statisticInfo: DownloadTask? = null
    private var mission: Mission? = null
    private var puzzleType: String? = null
    private var pictureCount = 0
    /**
     * Both toast icons are created lazily on the first showError call that needs them, given 17dp
     * square bounds, and reused afterwards.
     */
    private var successDrawable: Drawable? = null
    private var warnDrawable: Drawable? = null
    /**
     * Latest animations of the back-to-top button; each direction checks whether the other is
     * running and cancels it, so the two never play together.
     */
    private var showAnimator: AnimatorSet? = null
    private var hideAnimator: AnimatorSet? = null
    private var imagePath = ""
    private var originalBitmapCachePath = ""
    /**
     * Reused as the output array for the staggered grid's per-span visible-position queries, so
     * each query overwrites the values of the previous one.
     */
    private val visiblePositions = IntArray(2)
    /**
     * Ids already reported by logVisibleItems, kept for the life of the activity so scrolling back
     * over a card does not log it again.
     */
    private val loggedIds = HashSet<Long>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter transition is set before super.onCreate so it applies to this activity's
        // appearance.
        overridePendingTransition(com.ellevan.edit.R.anim.fade_in, com.ellevan.edit.R.anim.fade_out)
        super.onCreate(savedInstanceState)
        // Order matters: readIntentExtras passes data to the presenter and setupViews builds the
        // adapter from it, so both must run after it is attached.
        presenter = SaveResultPresenter().also { attachPresenter(it) }
        readIntentExtras()
        setupViews()
        presenter?.onPageShown()
        // The content_saved event is sent only when the caller supplied a DownloadTask.
        statisticInfo?.let {
            StatisticsEvents.trackContentFlow(
                "content_saved", it.category, it.resourceType, it.resourceName, "saved_page", it.id, it.extraArg, "saved"
            )
        }
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter?.onPause()
    }

    override fun onBackPressed() {
        // While the loading indicator is up, back only dismisses it and releases the reward ad
        // managers, keeping the user on this page.
        if (findViewById<LoadingProgressView>(R.id.circle_progress_bar).isLoading()) {
            findViewById<LoadingProgressView>(R.id.circle_progress_bar).hideLoading()
            RewardAdManager.getInstance().release()
            RewardAdManager2.getInstance(this).onBackPressed("QuanoDor2_ResSave_Rewarded")
            return
        }
        // Custom slide transition only when other activities sit beneath this one in the task.
        if (!isTaskRoot) {
            overridePendingTransition(com.ellevan.edit.R.anim.activity_in, com.ellevan.edit.R.anim.activity_out)
        }
        // Paths missing from the intent were stored as "", so this skips deletion when no cached
        // original bitmap was handed over.
        if (!StringUtils2.isEmpty(originalBitmapCachePath)) {
            FileUtils2.deleteFile(originalBitmapCachePath)
        }
        FileUtils2.deleteFile(FileUtils2.getDir(this) + File.separator + "watermark.png")
        super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, so duration is reported each time the page leaves the foreground,
        // not only when it is destroyed.
        presenter?.reportDuration()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityCleaner.clean(this)
    }

    override fun getLayoutId(): Int = com.ptu.photoeditor.R.layout.activity_complete_page

    override fun showFeedList(list: List<FeedBean>, append: Boolean) {
        // Appended items trigger impression logging, posted so it runs after the RecyclerView has
        // laid out the new rows; a full replace logs nothing here.
        if (append) {
            adapter?.addItems(list)
            findViewById<RecyclerView>(R.id.rv_content)?.post {
                logVisibleItems()
            }
        } else {
            adapter?.setData(list)
        }
    }

    override fun onRemoveWatermarkResult(success: Boolean) {
        // On success item 0 is refreshed with the "remove" payload, letting the adapter do a
        // partial rebind instead of a full one.
        if (success) {
            showError(getString(com.ptu.photoeditor.R.string.no_watermark_hd_photos_saved), false)
            adapter?.notifyItemChanged(0, "remove")
        } else {
            showError(getString(com.ellevan.edit.R.string.delete_fail), true)
        }
    }

    override fun showRemoveWatermarkTip() {
        val tip = RemoveWaterMarkTipDialog()
        // Both dialog choices are routed to the presenter, which then reports back through
        // onRemoveWatermarkResult or its other callbacks.
        tip.watchVideoCallback = {
            presenter?.showRewardAd()
        }
        tip.subscribeCallback = {
            presenter?.onPayClick()
        }
        tip.show(supportFragmentManager, "removeWaterMark")
        TemplateTrackHelper.trackEvent("remove_watermark")
    }

    override fun showLoading() {
        findViewById<LoadingProgressView>(R.id.circle_progress_bar).showLoading()
    }

    override fun hideLoading() {
        findViewById<LoadingProgressView>(R.id.circle_progress_bar).hideLoading()
    }

    /**
     * Serves both success and warning messages; showWarn only chooses the icon. The banner fades
     * in over 800 ms and is hidden 3000 ms later, and each call schedules its own hide.
     */
    override fun showError(message: String, showWarn: Boolean) {
        val drawable = if (showWarn) {
            if (warnDrawable == null) {
                warnDrawable = resources.getDrawable(com.ptu.photoeditor.R.drawable.icon_toast_warn)
                warnDrawable?.setBounds(0, 0, ScreenUtils.dpToPx(this, 17f), ScreenUtils.dpToPx(this, 17f))
            }
            warnDrawable
        } else {
            if (successDrawable == null) {
                successDrawable = resources.getDrawable(com.ptu.photoeditor.R.drawable.icon_toast_success)
                successDrawable?.setBounds(0, 0, ScreenUtils.dpToPx(this, 17f), ScreenUtils.dpToPx(this, 17f))
            }
            successDrawable
        }

        findViewById<TextView>(R.id.tv_toast).setCompoundDrawables(drawable, null, null, null)
        findViewById<TextView>(R.id.tv_toast).text = message
        findViewById<TextView>(R.id.tv_toast).visibility = View.VISIBLE
        val animator = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_toast), "alpha", 0.0f, 1.0f).setDuration(800)
        animator.start()

        findViewById<TextView>(R.id.tv_toast).postDelayed({
            findViewById<TextView>(R.id.tv_toast).visibility = View.GONE
        }, 3000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10001 && 1001 == resultCode) {
        } else if (requestCode == 1021 && resultCode == Activity.RESULT_OK) {
            adapter?.notifyItemChanged(0, "subscribe")
        }
    }

    override fun onFeedLoadMoreComplete(success: Boolean?, msg: String?) {
        // A null result means a failed request: the adapter shows NET_ERROR only when a non-empty
        // message came with it, otherwise its state is left as it was. True marks COMPLETE, false
        // marks NO_DATA.
        when {
            success == null -> {
                if (msg != null && !StringUtils2.isEmpty(msg)) {
                    adapter?.state = LoadState.NET_ERROR
                    ToastUtils2.show(this, msg)
                }
            }
            success -> {
                adapter?.state = LoadState.COMPLETE
            }
            else -> {
                adapter?.state = LoadState.NO_DATA
            }
        }
    }

    override fun getRecyclerView(): RecyclerView = findViewById(R.id.rv_content)

    override fun updateItem(feedBean: FeedBean, pos: Int, type: Int) {
        adapter?.also {
            val count = it.itemCount - 1
            // Only existing indexes are accepted, so positions past the end are ignored rather
            // than appended; with 5 items, pos 0 to 4 pass and pos 5 is dropped.
            if (pos in 0..count) {
                // Type 1 inserts a new row at pos; any other type replaces or inserts through the
                // adapter.
                if (type == 1) {
                    it.insertItem(feedBean, pos)
                } else {
                    it.replaceOrInsertItem(feedBean, pos)
                }
            }
        }
    }

    override fun finish() {
        super.finish()
        // Applied on every finish, including the one in closePage, so the exit animation plays
        // without a separate enter animation.
        overridePendingTransition(0, com.ellevan.edit.R.anim.activity_out)
    }

    private fun readIntentExtras() {
        // Missing string extras become "", which the back-press cleanup treats as nothing to
        // delete.
        imagePath = intent.getStringExtra("image_path") ?: ""
        originalBitmapCachePath = intent.getStringExtra("no_market_original_bitmap_cache_file_path") ?: ""
        statisticInfo = intent.getSerializableExtra("extra_statistic") as DownloadTask?
        mission = intent.getParcelableExtra("extra_b_b_m")
        puzzleType = intent.getStringExtra("puzzle_type")
        pictureCount = intent.getIntExtra("picture_count", 0)
        // Data is pushed to the presenter here, so the presenter must already exist when this
        // runs.
        presenter?.setData(statisticInfo, mission)
        presenter?.setImagePaths(imagePath, originalBitmapCachePath)
    }

    private fun setupViews() {
        // Without a presenter no adapter, listeners or banner state are set up at all.
        val p = presenter ?: return
        adapter = CompletePageAdapter(p)
        // Load-more, retry and the scroll listener are wired only for the FEED page type; other
        // page types get a static list.
        if (p.getPageType() == ItemType.FEED) {
            adapter?.loadMoreAction = { presenter?.loadMore() }
            adapter?.retryAction = { presenter?.loadMore() }
        }
        findViewById<RecyclerView>(R.id.rv_content).apply {
            adapter = this@CompletePageActivity.adapter
            if (p.getPageType() == ItemType.FEED) {
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)

                        (recyclerView.layoutManager as? StaggeredGridLayoutManager)?.also {
                            // Uses the first span's first visible position; past position 5 the
                            // button appears, e.g. reaching 6 shows it and returning to 5 hides
                            // it. This runs on every scroll event, so the show and hide methods
                            // guard against restarting.
                            val firstVisiblePosition = it.findFirstVisibleItemPositions(visiblePositions)[0]
                            if (firstVisiblePosition > 5) {
                                showBackToTopButton()
                            } else {
                                hideBackToTopButton()
                            }
                        }
                    }

                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Impressions are logged once scrolling settles, not on every scroll
                        // frame.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            logVisibleItems()
                        }
                    }
                })
            }
        }
        // The title bar's back goes through onBackPressed, so it also dismisses loading or deletes
        // the temporary files.
        findViewById<CommonTitleBar>(R.id.title_bar).setBackClickListener {
            p.sendLogClick("return(hp)")
            onBackPressed()
        }
        // The menu action leaves for the home screen via closePage instead of returning to the
        // previous screen.
        findViewById<CommonTitleBar>(R.id.title_bar).setMenuClickListener {
            p.sendLogClick("back")
            closePage()
        }
        findViewById<ImageView>(R.id.iv_back_to_above).setOnClickListener {
            // The click proceeds only when ClickUtils.isFastClick returns true.
            if (!ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            resetBackToTop()
        }
        findViewById<TextView>(R.id.tv_open_image).setOnClickListener {
            p.sendLogClick("open")
            val intent = Intent(this@CompletePageActivity, ImageDetailActivity::class.java)
            // The detail page opens the presenter's save path, not the imagePath extra.
            intent.putExtra("imagePath", p.getSavePath())
            intent.putExtra("isFromDCIM", true)
            intent.putExtra("form_source", "saved_page")
            intent.putExtra("extra_statistic", statisticInfo)
            startActivity(intent)
        }
        // The remote flag chooses between the new status banner with its open-image button and the
        // old status text without it.
        if (RemoteConfig.isNewSavePageEnabled()) {
            findViewById<TextView>(R.id.tv_save_state_old).visibility = View.GONE
            findViewById<View>(R.id.view_save_bg).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_save_state).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_open_image).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_save_state_old).visibility = View.VISIBLE
            findViewById<View>(R.id.view_save_bg).visibility = View.GONE
            findViewById<TextView>(R.id.tv_save_state).visibility = View.GONE

            findViewById<TextView>(R.id.tv_open_image).visibility = View.GONE
        }
    }

    /**
     * Collapses the button to scale 0 and hides it at once, so the next show animates from zero,
     * then smooth-scrolls the list to the top.
     */
    private fun resetBackToTop() {
        findViewById<ImageView>(R.id.iv_back_to_above).apply {
            scaleX = 0f
            scaleY = 0f
            visibility = View.GONE
        }
        findViewById<RecyclerView>(R.id.rv_content).smoothScrollToPosition(0)
    }

    private fun closePage() {
        // Same transition rule as onBackPressed before opening home and finishing.
        if (!isTaskRoot) {
            overridePendingTransition(com.ellevan.edit.R.anim.activity_in, com.ellevan.edit.R.anim.activity_out)
        }
        HomeLauncher.launchHome(this, false)
        finish()
    }

    private fun showBackToTopButton() {
        // Visibility is set first so a button hidden by resetBackToTop or a finished hide becomes
        // drawable before its scale grows.
        findViewById<ImageView>(R.id.iv_back_to_above).visibility = View.VISIBLE
        if (findViewById<ImageView>(R.id.iv_back_to_above).scaleX == 1F) {
            return
        }
        if (showAnimator?.isStarted == true) {
            return
        }
        if (hideAnimator?.isStarted == true) {
            hideAnimator?.cancel()
        }
        // Animates from the current scale rather than 0, so an interrupted hide turns into a show
        // without a jump; 480 ms with overshoot.
        val animatorX = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_back_to_above), "scaleX", findViewById<ImageView>(R.id.iv_back_to_above).scaleX, 1f)
        val animatorY = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_back_to_above), "scaleY", findViewById<ImageView>(R.id.iv_back_to_above).scaleY, 1f)
        showAnimator = AnimatorSet()
        showAnimator?.interpolator = OvershootInterpolator()
        showAnimator?.playTogether(animatorX, animatorY)
        showAnimator?.duration = 480
        showAnimator?.start()
    }

    private fun hideBackToTopButton() {
        // Scale 0 means already hidden, and a running hide is left to finish rather than
        // restarted.
        if (findViewById<ImageView>(R.id.iv_back_to_above).scaleX == 0F) {
            return
        }
        if (hideAnimator?.isStarted == true) {
            return
        }
        if (showAnimator?.isStarted == true) {
            showAnimator?.cancel()
        }
        val animatorX = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_back_to_above), "scaleX", findViewById<ImageView>(R.id.iv_back_to_above).scaleX, 0f)
        val animatorY = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_back_to_above), "scaleY", findViewById<ImageView>(R.id.iv_back_to_above).scaleY, 0f)
        hideAnimator = AnimatorSet()
        hideAnimator?.interpolator = DecelerateInterpolator()
        hideAnimator?.playTogether(animatorX, animatorY)
        hideAnimator?.duration = 480
        hideAnimator?.addListener(object : AnimatorListenerAdapter() {
            // The button is set GONE only when the shrink ends, so it stays visible while scaling
            // down.
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<ImageView>(R.id.iv_back_to_above).visibility = View.GONE
            }
        })
        hideAnimator?.start()
    }

    private fun logVisibleItems() {
        findViewById<RecyclerView>(R.id.rv_content)?.also { rv ->

            (rv.layoutManager as? StaggeredGridLayoutManager)?.also { layoutManager ->
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPositions(visiblePositions)[0] // 可见的第一个item的位置
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPositions(visiblePositions)[1] // 可见的最后一个item的位置
                adapter?.also {

                    val lastDataPos = it.itemCount - 1
                    // Logging requires a valid, ordered range ending before the adapter's last
                    // position; with 10 items lastDataPos is 9, so a visible range 2..7 is logged
                    // while one reaching 9 logs nothing in this pass.
                    if (firstVisibleItemPosition >= 0 && lastVisibleItemPosition < lastDataPos && firstVisibleItemPosition <= lastVisibleItemPosition) {
                        for (currentPos in firstVisibleItemPosition..lastVisibleItemPosition) {
                            (it.getItem(currentPos)).also { bean ->
                                bean?.also { itemBean ->
                                    itemBean.getData()?.also { data ->
                                        when (data) {
                                            is Artifact -> {
                                                if (!loggedIds.contains(data.id)) {
                                                    val tabId = data.getTabId().toString()
                                                    val post = data.getArtifactId().toString()
                                                    // Artifacts with post type 1 are logged as
                                                    // "post_template", all others as "post".
                                                    val type = if (data.getPostType() == 1) "post_template" else "post"
                                                    // The reported position is the adapter position
                                                    // minus one, e.g. a card at position 3 is logged as
                                                    // "2".
                                                    SquareEventLogger.logFlowCardShort(tabId, post, type, "", (currentPos - 1).toString(), data.getLogTag(), "saved_page", data.getLogExtra())
                                                    loggedIds.add(data.getArtifactId())
                                                }
                                            }
                                            is MaterialBean -> {
                                                if (!loggedIds.contains(data.id)) {
                                                    val tabId = data.getTabId().toString()
                                                    val post = data.materialId.toString()
                                                    // Material cards are logged as "material", with the
                                                    // subtype supplied by MaterialRouter.
                                                    val type = MaterialRouter.getMaterialType(data)
                                                    SquareEventLogger.logFlowCardShort(tabId, post, "material", type, (currentPos - 1).toString(), data.getLogTag(), "saved_page", data.getLogExtra())
                                                    loggedIds.add(data.id)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
