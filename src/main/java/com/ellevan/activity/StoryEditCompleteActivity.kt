/*
 * Shows a finished story template as a scaled preview and lets the user save or share it as a PNG
 * still or a rendered MP4, depending on the share_static_check checkbox. Once the container has
 * been laid out, the intent extras drive the preview setup, which sizes the card and play view and
 * then either starts or freezes playback. Saving and sharing both go through prepareShareFile. It
 * either captures the preview bitmap on the IO dispatcher or renders each frame through
 * ScreenVideoRecorder behind a progress dialog. The resulting paths are kept in imagePath and
 * videoPath and sent to the media scanner when saved and again on pause.
 */
package com.ellevan.activity

import android.content.Intent
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.ellevan.edit.R
import com.ellevan.edit.ui.StoryPlayView
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.ad.RewardAdManager
import com.fennomex.camera.lite.ad.RewardAdManager2
import com.fennomex.camera.lite.socialshare.ShareIntents
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.FileUtils2
import com.fennomex.camera.lite.utils.ToastUtils2
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import quanodor.AdFreeChecker
import quanodor.BitmapSaver
import quanodor.ConfigHolder
import quanodor.DialogUtils
import quanodor.EventLogger
import quanodor.ListUtils
import quanodor.ScreenUtils
import quanodor.ScreenVideoRecorder
import quanodor.ShareAppInfo
import quanodor.StoryDownloader
import quanodor.clearTemplate
import quanodor.getTemplate
import quanodor.UploadProgressDialog
import quanodor.StringUtils2

/**
 * Acts as its own checkbox listener, so toggling share_static_check switches the preview between a
 * frozen frame and running playback.
 */
class StoryEditCompleteActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {

    /**
     * Paths of the last produced image and video, one slot per mode. A non-empty value lets
     * shareToTarget reuse that file instead of rendering again, and neither slot is reset in this
     * class.
     */
    private var imagePath: String? = null
    private var videoPath: String? = null

    enum class ShareTarget { WHATSAPP, INSTAGRAM, OTHER }

    override fun getLayoutId() = R.layout.activity_edit_complete

    private var adHelper: RewardAdManager? = null
    private var formSource: String? = null

    /**
     * Defaults to 1f when the extra is absent and is only forwarded to StoryPlayView.setFromScale.
     */
    private var fromScale = 1f
    /**
     * A value of 0 means the extra was missing, and readIntentExtras then stops before any preview
     * setup.
     */
    private var storyId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readIntentExtras()
        setupClickListeners()
        StatisticsEvents.logPageShow("story_done_page", "story_done_page")
    }

    override fun onStart() {
        super.onStart()
        StatisticsEvents.logPageView("story_done_page", storyId = storyId.toString())
    }

    private fun readIntentExtras() {
        storyId = intent.getLongExtra("extra_id", 0)
        formSource = intent.getStringExtra("form_source")
        fromScale = intent.getFloatExtra("extra_arg1", 1f)

        if (storyId == 0L) return

        // Posting defers setup until the container has been measured; run directly, its width and
        // height could still be 0 and the computed scale would collapse.
        findViewById<LinearLayout>(R.id.ll_story_play_container).post {
            setupStoryPreview()
        }
    }

    private fun setupStoryPreview() {
        try {
            // A null template leaves the preview empty. clearTemplate right after means the stored
            // template is consumed by this one read.
            val template = getTemplate() ?: return
            clearTemplate()

            // For a loaded template the checkbox is forced on and disabled, so only the image path
            // (screenshot) can be saved or shared.
            val isStatic = template.loaded
            if (isStatic) {
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // its minimum size first.
                val disabledDrawable = resources.getDrawable(R.drawable.icon_share_checked_disable).apply {
                    setBounds(0, 0, minimumWidth, minimumHeight)
                }
                findViewById<CheckBox>(R.id.share_static_check).apply {
                    setCompoundDrawables(disabledDrawable, null, null, null)
                    isChecked = true
                    isEnabled = false
                }
            }

            val project = template.projectConfig
            val encodeWidth = project.width
            val encodeHeight = project.height

            // 预览可用高度为容器高度减去上边距 12dp 和下边距 16dp
            val topMargin = ScreenUtils.dp2px(this, 12f)
            val bottomMargin = ScreenUtils.dp2px(this, 16f)

            val containerWidth = findViewById<LinearLayout>(R.id.ll_story_play_container).width
            val containerHeight = findViewById<LinearLayout>(R.id.ll_story_play_container).height - topMargin - bottomMargin

            // 计算缩放比例
            val scale = Math.min(
                1.0f * containerWidth / encodeWidth,
                1.0f * containerHeight / encodeHeight
            )

            // 设置 CardView 和 StoryPlayView 尺寸
            findViewById<CardView>(R.id.story_complete_card_view).apply {
                (layoutParams as LinearLayout.LayoutParams).apply {
                    this.topMargin = topMargin
                    this.bottomMargin = bottomMargin
                    width = (encodeWidth * scale).toInt()
                    height = (encodeHeight * scale).toInt()
                }
            }

            // The play view gets the same scaled size as the card, while setScale tells it how
            // project coordinates map onto that size.
            findViewById<StoryPlayView>(R.id.story_play_view).apply {
                layoutParams.width = (encodeWidth * scale).toInt()
                layoutParams.height = (encodeHeight * scale).toInt()
                requestLayout()
                setScale(scale)
                setFromScale(this@StoryEditCompleteActivity.fromScale)
                setStoryTemplate(template)
                // Posted so that freezing or starting happens after the requestLayout above has
                // taken effect.
                post {
                    if (isStatic) {
                        freezeFrame()
                    } else {
                        start()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun setupClickListeners() {

        // 返回
        findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener {
                reportShareResult("back")
                onBackPressed()
            }

        // Saved
        findViewById<ImageView>(R.id.iv_home)
            .setOnClickListener {
                reportShareResult("home_page")
                exitToSavedPage()
            }

        // 订阅
        findViewById<LinearLayout>(R.id.ll_story_order).apply {
            // Hidden until onResume decides, from the ad-free state, whether to show it.
            visibility = View.GONE
            setOnClickListener {
                reportShareResult("premium")
                openPayment()
            }
        }

        // Share on Ins
        findViewById<LinearLayout>(R.id.ll_share_ins)
            .setOnClickListener {
                reportShareResult("instagram")
                shareToTarget(ShareTarget.INSTAGRAM)
                EventLogger.logEvent("5ux32e")
            }

        // Share on whatsApp
        findViewById<LinearLayout>(R.id.ll_share_whats_app)
            .setOnClickListener {
                reportShareResult("whatsapp")
                shareToTarget(ShareTarget.WHATSAPP)
                EventLogger.logEvent("5ux32e")
            }

        // Share
        findViewById<LinearLayout>(R.id.ll_share)
            .setOnClickListener {
                reportShareResult("share")
                shareToTarget(ShareTarget.OTHER)
                EventLogger.logEvent("5ux32e")
            }

        findViewById<CheckBox>(R.id.share_static_check)
            .setOnCheckedChangeListener(this)

        // Save To Album
        findViewById<LinearLayout>(R.id.ll_save_to_gallery)
            .setOnClickListener {
                reportShareResult("save")
                EventLogger.logEvent("yrvlup")
                // Rejects rapid repeated taps so that two saves are not started at once.
                if (ClickUtils.isValidClick(1000)) {
                    MainScope().launch {
                        val file = prepareShareFile()
                        if (file != null && file.exists()) {
                            val path = file.absolutePath
                            // The checkbox is read again after the suspend call, and the path is
                            // stored in the slot for the current mode.
                            if (findViewById<CheckBox>(R.id.share_static_check).isChecked) {
                                imagePath = path
                            } else {
                                videoPath = path
                            }
                            // Broadcasts the new file so the gallery indexes it without waiting
                            // for onPause.
                            scanMediaFile(path)

                            ToastUtils2.show(
                                this@StoryEditCompleteActivity,
                                getString(R.string.save_to_gallery_success)
                            )
                        }
                    }
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // 未去广告时显示订阅入口
        findViewById<LinearLayout>(R.id.ll_story_order).visibility =
            if (AdFreeChecker.isAdFree()) View.GONE else View.VISIBLE
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Only the static checkbox is registered with this listener, but the id check keeps other
        // buttons from toggling playback.
        if (buttonView?.id == R.id.share_static_check) {
            if (isChecked) {
                findViewById<StoryPlayView>(R.id.story_play_view).freezeFrame()
            } else {
                findViewById<StoryPlayView>(R.id.story_play_view).start()
            }
        }
    }

    private fun releaseAd() {
        adHelper?.release()
        adHelper = null
    }

    /**
     * Images are saved on the IO dispatcher. Video export is not wrapped, because it switches
     * context itself and must touch views and the dialog on the main thread. Any exception yields
     * null, which callers treat as "nothing to save or share".
     */
    private suspend fun prepareShareFile(): File? {
        return try {
            return if (findViewById<CheckBox>(R.id.share_static_check).isChecked) {
                withContext(Dispatchers.IO) {
                    saveScreenshotToFile()
                }
            } else {
                exportStoryVideo()
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Any existing file at the generated path is deleted and recreated empty before the preview
     * bitmap is written to it at quality 100.
     */
    private fun saveScreenshotToFile(): File {
        val file = File(FileUtils2.createImagePath(this, ".png"))
        if (file.exists()) file.delete()
        file.parentFile.mkdirs()
        file.createNewFile()
        BitmapSaver.save(this,
            findViewById<StoryPlayView>(R.id.story_play_view).previewBitmap,
            file.absolutePath,
            100)
        return file
    }

    private suspend fun exportStoryVideo(): File? {
        // The dialog is shown before recording starts and is dismissed on both the success and
        // failure paths.
        val dialog = UploadProgressDialog(this).also { DialogUtils.show(it) }
        val videoFile = File(FileUtils2.createVideoPath(this, ".mp4"))
        // Playback is stopped so that the recorder, not the running animation, decides which frame
        // is drawn.
        findViewById<StoryPlayView>(R.id.story_play_view).stop()

        if (videoFile.exists()) videoFile.delete()
        videoFile.parentFile.mkdirs()
        videoFile.createNewFile()

        val project = findViewById<StoryPlayView>(R.id.story_play_view).getProjectConfig()
        // Odd sizes are rounded down to even, for example 721 to 720, because video encoders
        // commonly reject odd dimensions.
        val encodeWidth = if (project.width and 1 == 1) project.width - 1 else project.width
        val encodeHeight = if (project.height and 1 == 1) project.height - 1 else project.height
        // Multiplied by 1000 to give the same unit as the timeMs values passed to frameDrawer. For
        // 15.0 that is 15000, so frame time 7500 reports 50 percent progress.
        val duration = (project.duration * 1000).toInt()
        val fps = project.frameRate
        val bitrateRate = 0.6 // 压缩视频文件大小
        // 计算比特率并调整为整数
        val targetBitrate = (encodeWidth * encodeHeight * 11.4 * bitrateRate).toInt()

        // Called by the recorder for each frame off the main thread. It draws that frame onto the
        // encoder canvas and posts the progress update to the UI thread.
        val frameDrawer = { timeMs: Int, canvas: Canvas ->
            findViewById<StoryPlayView>(R.id.story_play_view).drawFrame(timeMs, canvas)
            runOnUiThread { dialog.setProgress(timeMs * 100 / duration) }
        }

        val recorder = ScreenVideoRecorder(
            frameDrawer,
            bitrate = targetBitrate,
            keyFrameInterval = 1,
            frameRate = fps,
            width = encodeWidth,
            height = encodeHeight,
            duration = duration,
            videoPath = videoFile,
            player = findViewById<StoryPlayView>(R.id.story_play_view)
        )

        // On failure the toast, dialog dismissal and error logging are posted to the UI thread,
        // and the block returns false instead of rethrowing.
        val success = withContext(Dispatchers.IO) {
            try {
                recorder.recordFrames()

                true
            } catch (e: Exception) {
                runOnUiThread {
                    ToastUtils2.show(
                        this@StoryEditCompleteActivity,
                        getString(R.string.save_failed)
                    )
                    DialogUtils.dismiss(dialog)
                    StatisticsEvents.logOperation("save_video", errorCode = e.localizedMessage)
                }
                false
            }
        }

        // Both outcomes rewind and restart the preview, since it was stopped before recording
        // began.
        if (!success) {
            findViewById<StoryPlayView>(R.id.story_play_view).let {
                it.rewindTime()
                it.start()
            }
            return null
        }

        ToastUtils2.show(this, getString(R.string.save_to_gallery_success))
        dialog.setProgress(100)
        DialogUtils.dismiss(dialog)

        findViewById<StoryPlayView>(R.id.story_play_view).let {
            it.rewindTime()
            it.start()
        }
        return videoFile
    }

    private fun shareToTarget(target: ShareTarget) {
        MainScope().launch {
            // WhatsApp and Instagram map to fixed package and activity targets. OTHER yields null,
            // which is passed through to ShareIntents unchanged.
            val appInfo = when (target) {

                ShareTarget.WHATSAPP -> {
                    ShareAppInfo().apply {
                        setAppName("WhatsApp")
                        setLauncherName("com.whatsapp.ContactPicker")
                        setPackageName("com.whatsapp")
                    }
                }

                ShareTarget.INSTAGRAM -> {
                    ShareAppInfo().apply {
                        setAppName("Stories")
                        setLauncherName("com.instagram.share.handleractivity.StoryShareHandlerActivity")
                        setPackageName("com.instagram.android")
                    }
                }

                ShareTarget.OTHER -> null
            }

            // The install check applies only to named targets. A missing app shows a toast and
            // ends the share before any file is produced.
            appInfo?.let {
                if (!StoryDownloader.isPackageInstalled(
                        this@StoryEditCompleteActivity,
                        it.getPackageName()
                ) ) {
                    ToastUtils2.showRes(
                        this@StoryEditCompleteActivity,
                        R.string.app_not_install
                )
                    return@launch
                }
            }

            val isStatic = findViewById<CheckBox>(R.id.share_static_check).isChecked
            if (isStatic) {
                // An existing path is reused. If producing a new file fails, the coroutine simply
                // ends, and the only feedback is the toast exportStoryVideo shows on video
                // failure.
                if (imagePath.isNullOrEmpty()) {
                    imagePath = prepareShareFile()?.absolutePath ?: return@launch
                }
            } else {
                if (videoPath.isNullOrEmpty()) {
                    videoPath = prepareShareFile()?.absolutePath ?: return@launch
                }
            }

            // 分享
            val success = if (isStatic) {
                ShareIntents.shareToApp(this@StoryEditCompleteActivity,
                    appInfo,
                    "",
                    null,
                    ListUtils.asList(arrayOf(imagePath)),
                    false)
            } else {
                ShareIntents.shareVideo(this@StoryEditCompleteActivity,
                    appInfo, null,
                    videoPath
                )
            }

            // 兜底方案
            if (!success && target == ShareTarget.INSTAGRAM) {
                ShareAppInfo().apply {
                    setAppName("Stories")
                    setLauncherName("com.instagram.share.handleractivity.ShareHandlerActivity")
                    setPackageName("com.instagram.android")
                }.let {
                    if (isStatic) {
                        ShareIntents.shareToApp(this@StoryEditCompleteActivity,
                            it,
                            "",
                            null,
                            ListUtils.asList(arrayOf(imagePath)),
                            false)
                    } else {
                        ShareIntents.shareVideo(this@StoryEditCompleteActivity, it, null, videoPath)
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Rescans both remembered paths on every pause, so files saved during share flows also
        // reach the gallery.
        imagePath?.let { scanMediaFile(it) }
        videoPath?.let { scanMediaFile(it) }
    }

    /**
     * 回到 Saved 页
     */
    private fun exitToSavedPage() {
        ConfigHolder.getListener().openPage(this, "saved_page")
        finish()
    }

    /**
     * 打开订阅页面
     */
    private fun openPayment() {
        // The click is logged before handing off to the configured listener with this page's
        // source and story id.
        StatisticsEvents.logClick("story_done_page", formSource, contentLocation = "pay")
        ConfigHolder.getListener().launchWithParams(
            this,
            20002,
            formSource,
            storyId.toString(),
            "story_done_page",
            "pay",
            ""
        )
    }

    private fun reportShareResult(destination: String) {
        // Tags the event with "image" or "video" according to the checkbox state at the moment of
        // the tap.
        val isStatic = findViewById<CheckBox>(R.id.share_static_check).isChecked
        StatisticsEvents.logOperation(
            "story_done_page",
            formSource,
            contentLocation = destination,
            objectName = if (isStatic) "image" else "video",
            storyId = storyId.toString()
        )
    }

    /**
     * Null or blank paths are ignored. Otherwise a scan broadcast is sent for the file's URI.
     */
    private fun scanMediaFile(filePath: String?) {
        filePath ?: return
        if (StringUtils2.isBlank(filePath)) return
        val mediaScanIntent =
            Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(filePath)))
        this.sendBroadcast(mediaScanIntent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the local ad helper and also resets the shared RewardAdManager2 instance for
        // this context.
        releaseAd()
        RewardAdManager2.getInstance(this).reset()
    }
}
