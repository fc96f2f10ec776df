/*
 * Frame layout that inflates item_camera_element into itself from either constructor. It holds a
 * ToolbarItemState for callers, and setIcon sets an image resource on a child image view.
 */
package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.ptu.photoeditor.R

class CameraElementView : FrameLayout {
    /**
     * Stays null until setElementInfo is called.
     */
    private var elementInfo: ToolbarItemState? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.item_camera_element, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.item_camera_element, this)
    }

    fun setElementInfo(info: ToolbarItemState) {
        elementInfo = info
    }

    fun getElementInfo(): ToolbarItemState? {
        return elementInfo
    }

    fun setIcon(drawable: Int) {
        // The id comes from a different R class than the layout; if no such child is found, the
        // call does nothing.
        findViewById<ImageView>(com.fennomex.camera.lite.R.id.iv_image)?.setImageResource(drawable)
    }

}
