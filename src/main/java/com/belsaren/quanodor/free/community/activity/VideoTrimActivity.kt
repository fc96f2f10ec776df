/*
 * Lets the user pick a time range in a video, re-encodes that range into a new cache file, and
 * returns the result to the caller. The launch intent supplies the source path and an optional
 * TrimOperation. The confirm button runs startTrimming, which either hands back the untouched
 * source or starts an asynchronous composer job with this activity as its listener. The overridden
 * callbacks then route progress into the dialog and the outcome into handleTrimResult. On success,
 * handleTrimResult sets result code 3004 with a file Uri, and every path through it finishes the
 * activity.
 */
package com.belsaren.quanodor.free.community.activity

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.belsaren.quanodor.free.community.mp4trim.StoryCropVideoView
import com.belsaren.quanodor.free.community.mp4trim.TrimFileUtils
import com.belsaren.quanodor.gallery.R
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import quanodor.DialogHelper
import quanodor.DownloadProgressDialog2
import quanodor.brn
import quanodor.bru
import quanodor.brv
import quanodor.brw
import quanodor.bry
import quanodor.brz
import quanodor.bsc
import java.io.File
import java.util.concurrent.Future
import kotlin.math.abs

/**
 * The activity passes itself to the composer with `.a(this)`, so the overridden `a` and `f`
 * methods below receive that job's callbacks.
 */
class VideoTrimActivity : BaseActivity(), com.vie.codec.b {
    /** 裁剪源视频路径 */
    private var sourcePath: String = ""

    /** 裁剪结果输出路径 */
    private var outputPath: String? = null

    /**
     * Set by startTrimming. Both dialog buttons cancel it with interruption allowed.
     */
    private var trimFuture: Future<Void>? = null
    /**
     * May be null, in which case the discard calls are skipped.
     */
    private var trimOperation: TrimOperation? = null

    /** 裁剪进度弹窗 */
    private var progressDialog: DownloadProgressDialog2? = null

    /** 裁剪开始时间 */
    private var trimStartTimeMillis = 0L

    /** 音频转码策略，采样率22050 */
    private val audioStrategy = brw.a()
        .a(1)
        .b(22050)
        .b()

    override fun getLayoutId(): Int {
        return R.layout.activity_video_trim
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sourcePath = intent.getStringExtra("extra_data") ?: ""
        trimOperation = intent.getParcelableExtra("extra_operation")
        // Without a source path there is nothing to trim, so the activity closes before any view
        // or dialog is set up.
        if (sourcePath.isEmpty()) {
            finish()
            return
        }

        progressDialog = DownloadProgressDialog2(this, R.string.waiting).apply {
            listener = object : DownloadProgressDialog2.DownloadListener {
                override fun onCancel() {
                    trimFuture?.cancel(true)
                    // Cancel also discards the partial output, while onBack below only cancels the
                    // job.
                    trimOperation?.discard(this@VideoTrimActivity, outputPath)
                    DialogHelper.dismissDialog(progressDialog)
                }

                override fun onBack() {
                    trimFuture?.cancel(true)
                    DialogHelper.dismissDialog(progressDialog)
                }
            }
        }

        findViewById<ImageView>(R.id.iv_trim_back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.iv_trim_ok).setOnClickListener {
            // startTrimming runs only when onClickJudge returns true.
            if (!ClickUtils.onClickJudge()) return@setOnClickListener
            startTrimming()
        }

        val videoView = findViewById<StoryCropVideoView>(R.id.crop_video)
        // The file path is set only after the first layout pass, and the listener removes itself
        // so this runs once.
        videoView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<StoryCropVideoView>(R.id.crop_video).viewTreeObserver.removeOnGlobalLayoutListener(this)
                findViewById<StoryCropVideoView>(R.id.crop_video).setFilePath(sourcePath)
            }
        })
    }

    private fun startTrimming() {
        findViewById<StoryCropVideoView>(R.id.crop_video).pause()

        val cacheDir = TrimFileUtils.getTrimCacheDir(this)?.let { "$it${File.separator}" }
        // A timestamp name gives each trim its own file in the cache directory.
        outputPath = "${cacheDir}${System.currentTimeMillis()}.mp4"

        outputPath?.let { outPath ->
            val startMs = findViewById<StoryCropVideoView>(R.id.crop_video).getStartTimeMs()
            val endMs = findViewById<StoryCropVideoView>(R.id.crop_video).getEndTimeMs()
            // 如果裁剪时间几乎等于总时长，直接返回原视频
            if (abs(findViewById<StoryCropVideoView>(R.id.crop_video).durationMs - (endMs - startMs)) <= 50) {
                handleTrimResult(sourcePath, false)
                return
            }

            val mediaComposer = com.vie.codec.a.a(brn(outPath))
            val videoAsset = brv(this, sourcePath)
            // The millisecond bounds are scaled by 1000, so 1500 becomes 1500000.
            mediaComposer.a(bru(videoAsset, startMs * 1000, endMs * 1000))

            trimStartTimeMillis = System.currentTimeMillis()

            trimFuture = mediaComposer
                .a(this)
                .a(audioStrategy)
                .b(createVideoStrategy())
                .b()

            // The dialog appears only after the job has started, and it is reset to 0%.
            DialogHelper.showDialog(progressDialog)
            progressDialog?.setProgress(0)
            progressDialog?.setSpinSpeed(360.0f)
            progressDialog?.setFixedPercentage(true)
        }
    }

    /**
     * On success, the output must report a positive duration before it is returned. A non-numeric
     * duration throws and lands in the catch. The finally block always releases the retriever and
     * finishes, so an error or a discard closes the screen without setting a result.
     */
    private fun handleTrimResult(path: String?, isError: Boolean) {
        if (isError) {
            ToastUtils2.showToast(this, R.string.trim_video_fail)
            finish()
            return
        }

        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            if (!duration.isNullOrEmpty() && duration.toInt() > 0) {
                val intent = Intent()
                intent.data = Uri.fromFile(File(path))
                setResult(3004, intent)
            } else {
                trimOperation?.discard(this, path)
                ToastUtils2.showToast(this, R.string.trim_video_fail)
            }
        } catch (e: Exception) {
            ToastUtils2.showToast(this, R.string.trim_video_fail)
        } finally {
            retriever.release()
            isDialogShowing = false
            finish()
        }
    }

    private fun createVideoStrategy(): brz {
        val videoWidth = findViewById<StoryCropVideoView>(R.id.crop_video).videoWidth
        val videoHeight = findViewById<StoryCropVideoView>(R.id.crop_video).videoHeight
        val resolution = videoWidth * videoHeight

        // 低于1280x720的视频按原尺寸转码，否则按0.5比例缩小
        return if (resolution > 0 && resolution < 1280 * 720) {
            bry.a(videoWidth, videoHeight)
                .a(800000L).a(25).a(3.0f).b()
        } else {
            bry.a()
                .a(bsc(0.5f)).a(25).b()
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<StoryCropVideoView>(R.id.crop_video).pause()
        // The player is released only when the activity is finishing, so a plain pause can resume
        // later through onResume.
        if (isFinishing) {
            findViewById<StoryCropVideoView>(R.id.crop_video).release()
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<StoryCropVideoView>(R.id.crop_video).play()
    }

    override fun f() {}

    override fun a(code: Int) {
        // The code argument is not read. The bar is forced to 100 and outputPath is checked as a
        // success.
        progressDialog?.setProgress(100)
        handleTrimResult(outputPath, false)
    }

    override fun a(progress: Double) {
        // A progress of 0.42 shows as 42.
        val percent = (progress * 100).toInt()
        progressDialog?.setProgress(percent)
    }

    override fun a(exception: Throwable) {
        // Any throwable goes down the error path, which shows a toast and finishes without setting
        // a result.
        handleTrimResult(outputPath, true)
    }
}
