/*
 * Hosts a MediaSelectFragment built from the config in the launch intent and acts as its
 * AlbumMediaView. It answers the fragment's callbacks with proxy objects or by opening the home
 * screen through HomeLauncher. Activity results and back presses are forwarded to the fragment, so
 * the fragment has to exist from onCreate onward.
 */
package defPackage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.ellevan.edit.R
import com.belsaren.quanodor.gallery.listener.AlbumActionListener
import com.belsaren.quanodor.gallery.listener.AlbumDataSource
import com.belsaren.quanodor.gallery.listener.AlbumMediaView
import com.belsaren.quanodor.gallery.model.MediaSelectConfig
import com.belsaren.quanodor.gallery.ui.MediaSelectFragment
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.utils.DeviceUtils
import quanodor.AlbumDataProxy
import quanodor.HomeLauncher
import quanodor.PortraitDataProxy

class GalleryActivity : BaseActivity(), AlbumMediaView {

    private lateinit var mMediaSelectFragment: MediaSelectFragment

    companion object Launcher {
        /**
         * Starts the activity for a result with request code 3000, passing the config under
         * extra_select_config.
         */
        fun launch(activity: Activity, mediaSelectConfig: MediaSelectConfig) {
            val intent = Intent(activity, GalleryActivity::class.java)
            intent.putExtra("extra_select_config", mediaSelectConfig)
            activity.startActivityForResult(intent, 3000)
        }
    }

    override fun getLayoutId(): Int {
        return com.ptu.photoeditor.R.layout.activity_image_selector
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        val config: MediaSelectConfig? = intent?.getParcelableExtra("extra_select_config")
        mMediaSelectFragment = MediaSelectFragment.newInstance(config)
        mMediaSelectFragment.also {
            it.listener = this
        }
        val tran = supportFragmentManager.beginTransaction()
        // commitAllowingStateLoss lets the replace go through even after state has been saved,
        // though the transaction may then be missing when state is restored.
        tran.replace(R.id.mFlContainer, mMediaSelectFragment, MediaSelectFragment::class.java.simpleName).commitAllowingStateLoss()
    }

    /**
     * Reports the device level from DeviceUtils, not a count kept by this class.
     */
    override val selectedCount: Int
        get() = DeviceUtils.getDeviceLevel()

    /**
     * Ignores open and launches the home screen with edit mode 0 and no request code.
     */
    override fun setRefreshing(open: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean("gallery_to_camera", true)
        bundle.putInt("EDIT_MODE", 0)
        bundle.putString("form_source", "album_media")
        HomeLauncher.launch(this, bundle)
    }

    /**
     * Each access creates a new proxy instance, so nothing is shared between calls.
     */
    override val albumActionListener: AlbumActionListener
        get() = AlbumDataProxy()

    override val dataSource: AlbumDataSource
        get() = PortraitDataProxy()

    override fun refresh() {
        val bundle = bundleOf(
            "camera_to_gallery" to true,
            "gallery_to_camera" to true,
            "EDIT_MODE" to 20,
            "form_source" to "album_media"
        )
        // Unlike setRefreshing, this passes edit mode 20, the camera_to_gallery flag and request
        // code 2000.
        HomeLauncher.launch(this, bundle, 2000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mMediaSelectFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        if (!mMediaSelectFragment.onBackPressed()) {
            super.onBackPressed()
        }
    }

}
