/*
 * Shows a live, filtered camera preview on a GL surface and turns taps and capture requests into
 * camera actions. The renderer is created when the view is built, and its first available surface
 * texture creates the camera controller, which then selects a camera and sizes the preview.
 * configure and switchCamera start a 16 ms render-request loop on a main-thread handler; the loop
 * ends when the renderer reports a drawn frame, and preview start or camera reselection follows
 * after 100 ms. A capture runs a countdown, then hands the JPEG bytes to a background task that
 * rotates, flips, filters, crops and saves them before notifying the listener on the UI thread.
 * Lifecycle events, once bound, restart, pause or release the camera.
 */
package defPackage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import bolts.Continuation
import bolts.Task
import com.camera.lite.business.filter.Filter
import com.camera.lite.business.filter.FilterManager
import com.ptu.photoeditor.R
import com.belsaren.quanodor.free.model.AspectRatio
import com.fennomex.camera.lite.utils.FileUtils2
import com.fennomex.camera.lite.utils.ScreenUtils2
import com.fennomex.camera.lite.utils.ToastUtils2
import java.io.File
import java.util.concurrent.Callable
import quanodor.FilterSupport
import quanodor.GpuFilterRunner
import quanodor.ImageFilter
import quanodor.ImageSaver
import quanodor.OnStateListener
import quanodor.OutputRenderer
import quanodor.PhotoCallback
import quanodor.CameraXRenderer
import quanodor.SurfaceTextureListener

class CameraView : FrameLayout, LifecycleObserver {

    companion object {
        private const val MSG_REQUEST_RENDER = 1001
        private const val MSG_START_PREVIEW = 1002
        private const val MSG_SWITCH = 1004
    }

    /**
     * Runs every message on the main looper. MSG_REQUEST_RENDER re-posts itself, so render
     * requests keep coming until renderListener.onFrameRendered removes the pending ones.
     * MSG_START_PREVIEW and MSG_SWITCH are the delayed second halves of configure and
     * switchCamera.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_REQUEST_RENDER -> {
                    renderer?.requestRender()
                    sendEmptyMessageDelayed(MSG_REQUEST_RENDER, 16L)
                }

                MSG_START_PREVIEW -> {
                    startPreview()
                    onCameraReady()
                }
                MSG_SWITCH -> {
                    pauseCamera()
                    restartCamera()
                }
            }
        }
    }

    /**
     * Inflates the layout and builds the renderer right away, so the child views and the renderer
     * exist before any public method is called.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    private var timeView: TextView? = null
    private var gridView: GridOverlayView? = null
    private var focusView: FocusView? = null
    private var progressView: LoadingView? = null
    private lateinit var glSurfaceView: OpenGlView
    /**
     * Stays null until the surface listener receives a texture. Most calls go through ?., so they
     * do nothing before then.
     */
    private var cameraController: CameraController2? = null
    private var renderer: CameraXRenderer? = null
    /**
     * Set by surfaceListener. startPreview does nothing while it is null.
     */
    private var surfaceTexture: SurfaceTexture? = null
    private var aspectRatio: AspectRatio? = null
    private var ratioMode: Int = 0
    private lateinit var outputDir: File
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Passed to the controller through setMirrored whenever it changes. It is also set by
     * setFlashMode and toggleFlash.
     */
    private var mirrored = false
    var mFilter: Filter? = null
    /**
     * Scaled by 1/100 to give the capture filter intensity, so 100 gives 1.0.
     */
    private var filterPercent = 100
    /**
     * When true, the next onCameraOpened calls restartCamera once and then clears the flag. resume
     * and pauseCamera set it.
     */
    var initCamera = false
    /**
     * Read once by applyRendererConfig and then reset, so only the first configuration after a
     * switch sees it.
     */
    var switchCamera = false
    private var touchState = 0
    /**
     * A copy of the ACTION_DOWN event made with MotionEvent.obtain. Its time and position are the
     * start of a possible tap.
     */
    private var touchEvent: MotionEvent? = null
    private var isCameraFront = false
    private var cameraReady = false
    private var imageUri: Uri? = null
    /**
     * Set when the countdown ends and cleared in onStop. While it is true, taps do not focus.
     */
    private var takingPhoto: Boolean = false
    private var photoListener: PhotoCallback? = null
    /**
     * Set by startPreview and cleared by restartCamera. Tap focus, takePicture and switchCamera
     * are ignored while it is false.
     */
    private var previewStarted = false
    var gridViewVisibility = false
    /**
     * Top-left corner of previewRect inside the view, written only by updatePreviewRect.
     */
    private var offsetX = 0
    private var offsetY = 0
    var cameraViewStatusListener: CameraViewStatusListener? = null

    interface CameraViewStatusListener {
        fun onFocusStarted()
    }

    private fun initViews() {
        View.inflate(context, R.layout.item_camera_preview, this)
        timeView = findViewById(R.id.tv_time)
        gridView = findViewById(R.id.grid_view)
        focusView = findViewById(R.id.camera_focus)
        progressView = findViewById(com.ellevan.edit.R.id.circle_progress_bar)
        focusView?.setUIMode(1)
        glSurfaceView = findViewById<View>(R.id.gl_surface_view) as OpenGlView
        outputDir = FileUtils2.getOutputDirectoryPath()!!
        glSurfaceView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                return detectTap(event)
            }
        })
        initRenderer()
    }

    private fun initRenderer() {
        if (renderer == null) {
            renderer = CameraXRenderer(glSurfaceView, surfaceListener, context)
            renderer?.setScaleMode(GpuFilterRunner.ScaleMode.CENTER_CROP)
        }
        glSurfaceView.setListener(cameraXGLViewListener)
        glSurfaceView.setGLRenderer(renderer)
    }

    private fun initController() {
        // Runs only from surfaceListener, once a texture exists. restartCamera then selects the
        // camera from isCameraFront.
        cameraController = CameraController2(context, controllerCallback, controllerListener)
        cameraController?.setMirrored(mirrored)
        restartCamera()
    }

    /**
     * Always stores the ratio and recomputes previewRect for tap hit-testing. With restart it
     * resumes the camera, starts the render loop, and hides the grid until renderListener sees a
     * frame. It then sizes and configures the renderer and starts the preview 100 ms later through
     * the handler.
     */
    fun configure(restart: Boolean, mode: Int, ratio: AspectRatio) {
        this.aspectRatio = ratio
        this.ratioMode = mode
        gridView?.setAspectRatio(mode, ratio)
        updatePreviewRect()
        if (restart) {
            openCamera()
            handler.sendEmptyMessageDelayed(MSG_REQUEST_RENDER, 16L)
            gridView?.visibility = View.GONE
            renderer?.setRenderListener(true, renderListener)
            computePreviewSizes()
            applyRendererConfig()
            handler.sendEmptyMessageDelayed(MSG_START_PREVIEW, 100L)
        }
    }

    // Fits the chosen aspect ratio into the area above the bottom bar and centers it
    private fun updatePreviewRect() {
        // Example: a 1080x2340 display with a 300 px bottom bar gives mHeightOutFilter 2040. A
        // ratio with width() 3 and height() 4 needs 2040*3/4 = 1530 px of width. Since 1080 <
        // 1530, height becomes 1080*4/3 = 1440, offsetY = (2040-1440)/2 = 300, and the rect is
        // (0,300,1080,1740). All of this uses integer division.
        var viewWidth = mDisplaySize.width
        var viewHeight = mDisplaySize.height
        // With mode 0, no ratio, or a ratio equal to the screen's own, the whole display is the
        // preview and there is no offset.
        if (ratioMode == 0 || aspectRatio == null || aspectRatio == AspectRatio.fromSize(mDisplaySize.width, mDisplaySize.height)) {
            viewWidth = mDisplaySize.width
            viewHeight = mDisplaySize.height
            offsetX = 0
            offsetY = 0
        } else {
            if (viewWidth < mHeightOutFilter * aspectRatio!!.width() / aspectRatio!!.height()) {
                viewHeight = viewWidth * aspectRatio!!.height() / aspectRatio!!.width()
                offsetX = 0
                offsetY = (mHeightOutFilter - viewHeight) / 2
            } else {
                // Reached when the ratio fits by height. For example, width() 9 and height() 32
                // give 2040*9/32 = 573 px wide, centered with offsetX = (1080-573)/2 = 253.
                viewWidth = mHeightOutFilter * aspectRatio!!.width() / aspectRatio!!.height()
                viewHeight = mHeightOutFilter
                offsetX = (mDisplaySize.width - viewWidth) / 2
                offsetY = 0
            }
        }
        previewRect = Rect(offsetX, offsetY, viewWidth + offsetX, viewHeight + offsetY)
    }

    /**
     * Marks initCamera so the next camera open reselects the camera. It then sizes, configures and
     * starts the preview at once, with no handler delay.
     */
    fun resume() {
        initCamera = true
        computePreviewSizes()
        applyRendererConfig()
        startPreview()
        onCameraReady()
    }

    fun startPreview() {
        // Needs a ratio and a non-zero preview height. previewStarted becomes true before the
        // controller and texture checks below.
        if (aspectRatio == null || previewSize.y == 0) {
            return
        }
        previewStarted = true
        if (cameraController != null) {
            if (surfaceTexture == null) {
                return
            }
            // Sizes the texture buffer to the chosen preview size before the controller attaches
            // it.
            surfaceTexture?.setDefaultBufferSize(previewSize.x, previewSize.y)
            cameraController?.setPreviewAndPictureSize(previewSize, pictureSize)
            cameraController?.setPreviewTexture(surfaceTexture)
        }
    }

    /**
     * Stays -1 until setOrientation runs. takePicture turns -1 into 0 before the value reaches the
     * rotation in processPhoto.
     */
    private var orientation = -1

    /**
     * Decoding, rotating, flipping, filtering, cropping and saving all run on a Bolts background
     * thread. The continuation runs on the UI thread executor.
     */
    private fun processPhoto(bytesData: ByteArray) {
        Task.callInBackground(Callable<Array<String>> {
            var aspect = pictureSize.x * 1.0f / pictureSize.y
            // When a ratio is set, preview becomes height()/width(). Example: a 720x720 picture
            // gives aspect 1.0 and a ratio of 3 by 4 gives 1.333, so the crop below runs; the crop
            // is skipped only on exact float equality.
            var preview = previewSize.x * 1.0f / previewSize.y
            if (aspectRatio != null) {
                preview = aspectRatio!!.height() * 1.0f / aspectRatio!!.width()
            }
            var bitmap = BitmapFactory.decodeByteArray(bytesData, 0, bytesData.size)
            val controller = cameraController
            if (controller != null) {
                // Rotate by sensor and device orientation, then mirror if needed
                val sensorOrientation = controller.sensorOrientation
                val backCamera = controller.isBackCamera
                val rotation: Int
                // Example: sensor 90 and orientation 0 rotate by 90. A back camera at orientation
                // 90 gives 0, so no rotation. A front camera with sensor 270 at orientation 90
                // turns by 360.
                rotation = if (backCamera) {
                    sensorOrientation - orientation
                } else {
                    sensorOrientation + orientation
                }
                if (rotation != 0) {
                    val matrix = Matrix()
                    matrix.postRotate(rotation.toFloat())
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
                }
                // The horizontal flip (scale -1 on x) is applied when the controller reports
                // isBackCamera.
                if (backCamera) {
                    val matrix = Matrix()
                    matrix.postScale(-1f, 1f)
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
                }
            }
            val currentFilter = mFilter
            // Capture filtering runs only for a set filter whose filterId is not 200070.
            if (currentFilter != null && currentFilter.filterId != 200070) {
                val imageFilter = FilterManager.createFilter(context, currentFilter)
                // Example: filterPercent 75 gives intensity 0.75.
                imageFilter?.intensity = filterPercent / 100f
                val filterBitmap = imageFilter?.let { renderFilter(it, bitmap) }
                if (filterBitmap != null) {
                    bitmap = filterBitmap
                }
            }
            // Crop the picture to the selected aspect ratio
            if (aspect != preview) {
                val w = bitmap.width
                val h = bitmap.height
                aspectRatio?.let {
                    if (w > h) {
                        // Landscape branch: hValue is the height the ratio would need at full
                        // width, and wValue is the width it would need at full height. The crop
                        // keeps the centered band that fits.
                        val hValue = it.width() * w / it.height()
                        val wValue = it.height() * h / it.width()
                        try {
                            bitmap = if (h >= hValue) {
                                Bitmap.createBitmap(bitmap, 0, (h - hValue) / 2, w, hValue)
                            } else {
                                Bitmap.createBitmap(bitmap, (w - wValue) / 2, 0, wValue, h)
                            }
                        } catch (e: Exception) {
                        }
                    } else {
                        // Example: a 3000x4000 bitmap with a 1 by 1 ratio gives hValue 3000. Since
                        // 4000 >= 3000, the crop keeps the 3000x3000 area from y = 500. If
                        // createBitmap throws, the uncropped bitmap is kept.
                        val hValue = it.height() * w / it.width()
                        val wValue = it.width() * h / it.height()
                        try {
                            bitmap = if (h >= hValue) {
                                Bitmap.createBitmap(bitmap, 0, (h - hValue) / 2, w, hValue)
                            } else {
                                Bitmap.createBitmap(bitmap, (w - wValue) / 2, 0, wValue, h)
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
            // The bitmap is saved twice. The continuation reads index 0 as the path and index 1 as
            // the secondary path.
            val filePath = ImageSaver.saveBitmap(context, bitmap)
            val filePathNoWaterMark = ImageSaver.saveBitmapNoWaterMark(context, bitmap)
            arrayOf(filePath, filePathNoWaterMark)
        }).continueWith(Continuation<Array<String>, Void?> { task ->
            if (task == null) {
                return@Continuation null
            }
            val pathInfo = PathInfo()
            val paths = task.result
            if (paths != null) {
                pathInfo.setPath(paths[0])
                if (paths.size > 1) {
                    pathInfo.setSecondaryPath(paths[1])
                }
                photoListener?.onItemSelected(pathInfo)
            }
            progressView?.hide()
            null
        }, Task.UI_THREAD_EXECUTOR)
    }

    /**
     * Renders the filter offscreen at the bitmap's own size, then releases the filter, the runner
     * and the output renderer. On OutOfMemoryError it returns the input bitmap unchanged.
     */
    private fun renderFilter(imageFilter: ImageFilter, bitmap: Bitmap): Bitmap {
        var bitmap = bitmap
        try {
            val filterRunner = GpuFilterRunner(imageFilter)
            val renderer = OutputRenderer(bitmap.width, bitmap.height)
            renderer.setRenderer(filterRunner)
            filterRunner.loadBitmap(bitmap, false)
            val resultBitmap = renderer.captureBitmap()
            imageFilter.recycle()
            filterRunner.release()
            renderer.release()
            bitmap = resultBitmap
        } catch (e: OutOfMemoryError) {
        }
        return bitmap
    }

    /**
     * Called from the handler, resume, tap focus and onCameraOpened. It sends the sizes to the
     * controller again and calls its takePicture, dropping CameraAccessException. It then
     * reapplies the stored filter and percent to the renderer.
     */
    fun onCameraReady() {
        cameraReady = true
        cameraController?.let {
            try {
                it.setPreviewAndPictureSize(previewSize, pictureSize)
                it.takePicture()
            } catch (e: CameraAccessException) {
            }
        }
        mFilter?.let {
            renderer?.setFilter(it)
            renderer?.setFilterPercent(filterPercent)
        }
    }

    private fun applyRendererConfig() {
        if (aspectRatio == null) return
        val screenSize = Size(ScreenUtils2.getScreenSize().x, ScreenUtils2.getScreenSize().y)
        val screenRatio = AspectRatio.fromSize(screenSize.width, screenSize.height)
        // The bottom bar height goes to the renderer only when the chosen ratio's mode differs
        // from the screen ratio's mode; otherwise it passes 0.
        val bottomHeight = if (aspectRatio?.mode() != screenRatio.mode()) ScreenLayoutUtils.getBottomBarHeight() else 0
        val display = aspectRatio
        renderer?.configure(display, bottomHeight, previewSize.x, previewSize.y, switchCamera)
        switchCamera = false
    }

    /**
     * In view coordinates, rebuilt by updatePreviewRect. Taps outside it, edges included, do
     * nothing.
     */
    private var previewRect = Rect()

    /**
     * Needs a started preview and a ready camera. It shows the focus ring, asks the controller to
     * focus, runs onCameraReady again and then notifies the status listener.
     */
    private fun handleTapFocus(event: MotionEvent) {
        if (!previewStarted) {
            return
        }
        if (!cameraReady) {
            return
        }
        val x = event.x.toInt()
        val y = event.y.toInt()
        if (x < previewRect.left || x > previewRect.right || y < previewRect.top || y > previewRect.bottom) {
            Log.d("CameraXView", "onSingleTapUp:点击区域不在预览区内rect = $previewRect")
            return
        }
        focusView?.startFocus(event.x, event.y, 0)
        focusAt(event.x.toInt(), event.y.toInt())
        onCameraReady()
        cameraViewStatusListener?.onFocusStarted()
    }

    private fun focusAt(x: Int, y: Int) {
        var touchX = x
        if (cameraController?.isBackCamera == true) {
            touchX = glSurfaceView.width - x
        }
        val flippedX = glSurfaceView.width - touchX
        Rect(0, 0, y, flippedX)
        // The controller gets the original tap point, a rect from the tap to the view's far
        // corner, and previewRect.
        val rect2 = Rect(x, y, glSurfaceView.width, glSurfaceView.height)
        cameraController?.focusAt(x, y, rect2, previewRect)
    }

    private fun computePreviewSizes() {
        if (aspectRatio == null) {
            return
        }
        // Example: width() 3 and height() 4 give 1.333.
        val heightToWidth = aspectRatio!!.height() * 1.0 / aspectRatio!!.width()
        val screenSize = Size(ScreenUtils2.getScreenSize().x, ScreenUtils2.getScreenSize().y)
        val picSize = cameraController?.getPictureSize(screenSize, heightToWidth)
        if (picSize != null) {
            // The controller's getPictureSize result is stored in previewSize. The getPreviewSize
            // lookup below uses the ratio of that new previewSize and fills pictureSize, so the
            // order of the two lookups matters.
            previewSize.set(picSize.width, picSize.height)
        }
        var preview: Size? = null
        if (cameraController != null) {
            preview = cameraController!!.getPreviewSize(screenSize, previewSize.x * 1.0 / previewSize.y)
        }
        if (preview != null) {
            pictureSize.set(preview.width, preview.height)
        }
    }

    /**
     * A filter with the same id as the current one is ignored. A type 1 filter on a device without
     * FilterSupport shows a toast and keeps the old filter. processPhoto reads mFilter when a
     * capture is processed.
     */
    fun setFilter(filter: Filter) {
        if (mFilter != null && mFilter?.filterId == filter.filterId) {
            return
        }
        if (filter.filterType == 1 && !FilterSupport.isSupported(context)) {
            ToastUtils2.showToast(context, R.string.not_support_filter)
            return
        }
        mFilter = filter
        renderer?.setFilter(filter)
    }

    /**
     * Stored for captures and pushed to the live renderer at the same time.
     */
    fun setFilterPercent(percent: Int) {
        this.filterPercent = percent
        renderer?.setFilterPercent(percent)
    }

    private fun openCamera() {
        cameraController?.resume()
    }

    private fun pauseCamera() {
        cameraController?.pause()
        // Makes the next onCameraOpened call restartCamera.
        initCamera = true
    }

    /**
     * Clears previewStarted until startPreview runs again, then selects the camera and recomputes
     * the sizes.
     */
    private fun restartCamera() {
        previewStarted = false
        cameraController?.selectCamera(isCameraFront)
        computePreviewSizes()
    }

    fun takePicture(delay: Long?, imageUri: Uri, listener: PhotoCallback) {
        // The listener is stored even when the call returns early because the preview has not
        // started.
        this.photoListener = listener
        if (!previewStarted) {
            return
        }
        listener.onRefresh()
        // A null delay keeps the current timer: 3000 on first use, but 0 or less after an earlier
        // countdown, which means capture without a countdown.
        if (delay != null) {
            timer = delay
        }
        this.imageUri = imageUri
        this.orientation = if (orientation == -1) 0 else orientation
        handler.post(timeRunnable)
    }

    private var timer = 3000L

    // Counts down once per second, then requests the picture
    private val timeRunnable: Runnable = object : Runnable {
        override fun run() {
            if (timer > 0) {
                timeView?.visibility = View.VISIBLE
                timeView?.text = (timer / 1000).toString()
                handler.postDelayed(this, 1000)
                timer -= 1000
            } else {
                timeView?.visibility = View.GONE
                takingPhoto = true
                cameraController?.setPictureCallback(capturePictureListener)
            }
        }
    }

    /**
     * onCaptureStarted shows the spinner through post so it runs on the UI thread. onPictureTaken
     * passes the bytes to processPhoto, whose continuation hides the spinner.
     */
    var capturePictureListener: CameraController2.PictureCallback = object : CameraController2.PictureCallback() {
        override fun onPictureTaken(bytes: ByteArray) {
            processPhoto(bytes)
        }

        override fun onCaptureStarted() {
            progressView?.post { progressView?.show() }
        }
    }

    var cameraXGLViewListener: OnStateListener = object : OnStateListener{
        override fun onReset() {
        }
        override fun onRangeChanged(oldW: Int, oldH: Int) {
        }
    }

    /**
     * ACTION_DOWN always returns true so the view keeps getting the gesture. On ACTION_UP, a
     * release within the tap timeout with touchState 0 and no capture in progress focuses at the
     * down event's coordinates.
     */
    private fun detectTap(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            touchState = 0
            touchEvent = MotionEvent.obtain(event)
        } else {
            if (touchState == 2) {
                return false
            }
            if (touchEvent == null) {
                return true
            }
            if (MotionEvent.ACTION_UP == event.actionMasked) {
                val preEvent = touchEvent
                var handle = true
                val isSingleTapUp = event.eventTime - preEvent!!.eventTime < ViewConfiguration.getTapTimeout() &&
                        touchState == 0
                if (isSingleTapUp && !takingPhoto) {
                    handleTapFocus(preEvent)
                } else {
                    touchState = 0
                    handle = false
                }
                return handle
            } else if (MotionEvent.ACTION_MOVE == event.actionMasked) {
                val preEvent = touchEvent
                // The move distance in pixels is compared against the
                // ViewConfiguration.getTapTimeout() value.
                val moveHead = Math.abs(event.x - preEvent!!.x) > ViewConfiguration.getTapTimeout() ||
                        Math.abs(event.y - preEvent.y) > ViewConfiguration.getTapTimeout()
                if (moveHead) {
                    touchEvent = event
                    touchState = 1
                }
            }
            touchState = 0
        }
        return true
    }

    private val surfaceListener = object : SurfaceTextureListener() {
        // Only the first texture, arriving while there is no controller, creates one. Later
        // textures only replace the field.
        override fun onSurfaceTextureAvailable(texture: SurfaceTexture?) {
            surfaceTexture = texture
            if (texture != null && this@CameraView.cameraController == null) {
                initController()
            }
        }

        override fun onSurfaceTextureDestroyed() {
        }
    }

    private val controllerCallback = object : CameraController2.CameraHost {
    }

    /**
     * onCameraOpened reselects the camera once if initCamera is set, then always runs
     * onCameraReady. onPreviewRequested retries startPreview.
     */
    private val controllerListener = object : CameraController2.StateCallback() {
        override fun onCameraOpened() {
            if (initCamera) {
                restartCamera()
                initCamera = false
            }
            onCameraReady()
        }

        override fun onPreviewRequested() {
            startPreview()
        }
    }
    /**
     * Both stay 720x720 until computePreviewSizes gets sizes from the controller.
     */
    private var previewSize = Point(720, 720)
    private var pictureSize = Point(720, 720)

    /**
     * Display height minus the bottom bar, computed on first use and then cached.
     */
    private val mHeightOutFilter: Int by lazy {
        return@lazy mDisplaySize.height - ScreenLayoutUtils.getBottomBarHeight()
    }

    /**
     * Cached on first use, so later changes to the screen size are not seen.
     */
    private val mDisplaySize: Size by lazy {
        return@lazy Size(ScreenUtils2.getScreenSize().x, ScreenUtils2.getScreenSize().y)
    }

    /**
     * The first drawn frame after configure or switchCamera ends the render loop. It shows the
     * grid again, on the UI thread, if the grid is enabled.
     */
    private val renderListener = object : CameraXRenderer.RenderListener() {
        override fun onFrameRendered() {
            handler.removeMessages(MSG_REQUEST_RENDER)
            if (gridViewVisibility && gridView != null) {
                gridView?.post(Runnable { gridView?.visibility = View.VISIBLE })
            }
        }
    }

    fun setCameraFront(isCameraFront: Boolean) {
        // Takes effect at the next restartCamera.
        this.isCameraFront = isCameraFront
    }

    /**
     * Ignored until the preview has started. It flips the camera choice, starts the render loop,
     * and sets switchCamera for the next applyRendererConfig. 100 ms later MSG_SWITCH pauses the
     * camera, which also sets initCamera, and then reselects it.
     */
    fun switchCamera() {
        if (!previewStarted) {
            return
        }
        isCameraFront = !isCameraFront
        handler.sendEmptyMessageDelayed(MSG_REQUEST_RENDER, 16L)
        gridView?.visibility = View.GONE
        renderer?.setRenderListener(true, renderListener)
        switchCamera = true
        handler.sendEmptyMessageDelayed(MSG_SWITCH, 100L)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        restartCamera()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Removing every message also stops a running render loop and a running countdown.
        cameraController?.release()
        handler.removeCallbacksAndMessages(null)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Cancels any pending countdown step and clears takingPhoto so taps can focus again.
        handler.removeCallbacks(timeRunnable)
        if (timeView != null) {
            timeView!!.visibility = View.GONE
        }
        takingPhoto = false
        pauseCamera()
    }

    fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
        // Lifecycle callbacks reach this view only after this registration.
        this.lifecycleOwner?.lifecycle?.addObserver(this)
    }

    fun setOrientation(orientation: Int) {
        // The result also depends on the previous value and feeds the capture rotation.
        this.orientation = ScreenUtils2.resolveOrientation(orientation, this.orientation)
    }

    fun setFlashMode(isFlashOpen: Boolean?) {
        // A null value counts as false; the value is stored in mirrored and passed to setMirrored.
        this.mirrored = isFlashOpen ?: false
        cameraController?.setMirrored(this.mirrored)
    }

    fun toggleFlash() {
        mirrored = !mirrored
        cameraController?.setMirrored(mirrored)
    }

    /**
     * Returns false when there is no controller.
     */
    fun isFrontCamera(): Boolean = cameraController?.isBackCamera ?: false

    fun setGridViewVisible(isVisible: Boolean) {
        // The flag also decides whether renderListener shows the grid again after configure or a
        // switch.
        gridViewVisibility = isVisible
        gridView?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

}
