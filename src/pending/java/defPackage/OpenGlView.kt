/*
 * A GL surface whose height follows the screen's aspect ratio for the measured width, and which
 * reports that size to a state listener. `setListener` checks for OpenGL ES 2 and configures the
 * EGL context and surface holder. `setGLRenderer` must come after it, since `GLSurfaceView`
 * requires the context version and config chooser before `setRenderer`. When the surface is
 * destroyed, the listener is told to reset before the base class tears down.
 */
package defPackage

import android.content.Context
import android.graphics.PixelFormat
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.util.Size
import android.view.SurfaceHolder
import android.view.View
import android.widget.Toast
import com.ellevan.edit.R
import com.fennomex.camera.lite.utils.ScreenUtils2
import quanodor.CameraXRenderer
import quanodor.FilterSupport
import quanodor.OnStateListener

class OpenGlView(context: Context?, attrs: AttributeSet?)
    : GLSurfaceView(context, attrs) {

    companion object

    private var listener: OnStateListener? = null
    private var renderer: CameraXRenderer? = null
    /**
     * Read once at first use, so later screen-size changes are not picked up.
     */
    private val mDisplaySize by lazy {
        DisplaySizeProvider.createDisplaySize()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        if (mDisplaySize != null) {
            // Integer math scales the screen ratio to this width. For example, a 1080x2340 screen
            // with width 540 gives 2340 * 540 / 1080 = 1170.
            val measureHeight = mDisplaySize.height * width / mDisplaySize.width
            setMeasuredDimension(width, measureHeight)
            listener?.onRangeChanged(width, measureHeight)
        } else {
            listener?.onRangeChanged(width, height)
        }

    }

    fun setListener(listener: OnStateListener?) {
        // The toast is shown and then the exception propagates, so callers must handle it.
        if (!FilterSupport.isOpenGlEs2Supported(context)) {
            Toast.makeText(context.applicationContext,
                    R.string.unsupported_opengles_version, Toast.LENGTH_LONG)
                    .show()
            throw UnsupportedOperationException()
        }
        try {
            this.listener = listener
            super.setEGLContextClientVersion(2)
            // 8 bits per colour channel and alpha, a 16-bit depth buffer and no stencil buffer.
            super.setEGLConfigChooser(8, 8, 8, 8, 16, 0)
            super.getHolder().setFormat(PixelFormat.RGB_888)
            super.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
            super.getHolder().addCallback(this)
        } catch (err: Exception) {
            // If setup fails, the listener is cleared so it gets no range or reset callbacks.
            this.listener = null
        }
    }

    fun setGLRenderer(renderer: CameraXRenderer?) {
        this.renderer = renderer
        super.setRenderer(this.renderer)
        super.setRenderMode(RENDERMODE_WHEN_DIRTY)   //初始为lazy模式，需要手动requestRender();
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The listener is notified while the surface still exists, before the base class releases
        // it.
        listener?.onReset()
        super.surfaceDestroyed(holder)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        super.surfaceCreated(holder)
    }

    private object DisplaySizeProvider {
        fun createDisplaySize(): Size {
            // Width and height come from two separate screen-size reads.
            return Size(ScreenUtils2.getScreenSize().x, ScreenUtils2.getScreenSize().y)
        }
    }
}
