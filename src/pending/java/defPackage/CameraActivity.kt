/*
 * Switches a single container between a camera fragment and a preview fragment. showingCamera
 * records which one is shown, and onBackPressed uses it. onCreate reads form_source, shows the
 * camera, refreshes filters and logs the GL version. The camera permission is checked on every
 * onResume. showCameraPreview swaps in a new preview fragment.
 */
package defPackage

import android.os.Bundle
import androidx.core.os.bundleOf
import com.camera.lite.business.filter.FilterManager
import com.ellevan.edit.R
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.permission.PermissionChecker
import com.fennomex.camera.lite.statistics.CameraLogger
import quanodor.CameraFragment
import quanodor.FilterSupport
import quanodor.PreviewFragment

class CameraActivity : BaseActivity() {
    private var cameraFragment: CameraFragment? = null
    private var previewFragment: PreviewFragment? = null
    private var formSource: String? = null
    private var permissionHelper: PermissionChecker? = null

    /**
     * True while the camera fragment holds the container; set in both show methods.
     */
    private var showingCamera = true

    companion object
    override fun getLayoutId(): Int {
        return com.ptu.photoeditor.R.layout.activity_camera_v2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        formSource = intent?.getStringExtra("form_source")
        showCameraFragment()
        FilterManager.refreshFilters(16)
        reportOpenglVersion()
    }

    private fun reportOpenglVersion() {
        val bundle = Bundle()
        bundle.putString("name_s", "opengl_version")
        // Formatted as zero-padded lowercase hex, so 0x30002 becomes "00030002".
        bundle.putString("trigger_s", String.format("%08x", FilterSupport.getGlVersion(this)))
        CameraLogger.logBundle(67244405, bundle)
    }

    override fun onResume() {
        super.onResume()
        if (permissionHelper == null) {
            permissionHelper = PermissionChecker()
        }
        permissionHelper?.checkAndRequest(this, "camera")
    }

    private fun showCameraFragment() {
        showingCamera = true
        supportFragmentManager.beginTransaction()
            .apply {
                // The camera fragment is reused, but its arguments are rewritten each time. After
                // a preview it receives "camera_preview_page".
                if (cameraFragment == null) {
                    cameraFragment = CameraFragment.newInstance()
                }
                cameraFragment?.apply {
                    val args = bundleOf("form_source" to formSource)
                    arguments = args
                    replace(R.id.container, this)
                }
                // commitAllowingStateLoss does not throw when state has already been saved.
                commitAllowingStateLoss()
            }
    }

    fun showCameraPreview(path: String?, editorType: String?, text: Int) {
        formSource = "camera_preview_page"
        showingCamera = false
        supportFragmentManager.beginTransaction()
            .apply {
                // Each preview gets a new fragment instance.
                previewFragment = PreviewFragment.newInstance(path, editorType, text)
                     previewFragment?.let {
                         replace(R.id.container, it)
                     }
                    commit()
            }
    }

    override fun onBackPressed() {
        // While the camera shows, back leaves only if consumeBackPress returns true. It does
        // nothing if that returns false or there is no fragment. From the preview, back returns to
        // the camera.
        if (showingCamera && cameraFragment?.consumeBackPress() != true) {
            return
        }
        if (!showingCamera) {
            showCameraFragment()
            return
        }
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        super.onBackPressed()
    }

}
