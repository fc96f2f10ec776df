package com.fennomex.camera.base

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.fennomex.camera.lite.permission.PermissionChecker
import quanodor.PresenterActivity
import quanodor.StatusBarUtils

/**
 * The app's screens: sets the layout that getLayoutId names, an immersive or translucent window
 * when the screen asks for it, and hands the permission answer to onActivityResult under the
 * checker's request code.
 */
abstract class BaseActivity : PresenterActivity() {

    /** When false, the screen closes without the window animation. */
    @JvmField
    protected var enableExitAnimation = true

    /** Whether a progress dialog of the screen is up; screens clear it when they close theirs. */
    @JvmField
    protected var isDialogShowing = false

    /** Whether the screen still owes its caller a result; a page clears it once it has set one. */
    var resultPending = false

    /** The content layout, or 0 when the screen sets its own. */
    open fun getLayoutId(): Int = 0

    protected open fun isImmersiveStyle(): Boolean = false

    protected open fun isTranslucent(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        if (isTranslucent()) window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        super.onCreate(savedInstanceState)
        if (isImmersiveStyle()) StatusBarUtils.setTransparent(this)
        val layoutId = getLayoutId()
        if (layoutId != 0) setContentView(layoutId)
    }

    /** Told by a confirm dialog that it closed. */
    open fun onDialogClosed() {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PermissionChecker.REQUEST_CODE) {
            val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            @Suppress("DEPRECATION")
            onActivityResult(requestCode, if (granted) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        }
    }

    override fun finish() {
        super.finish()
        if (!enableExitAnimation) overridePendingTransition(0, 0)
    }
}
