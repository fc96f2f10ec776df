/*
 * Routes a launch from the lock page to either the editor or the rubbish clean scan, after a
 * storage permission check. start passes the route as extra_type, and onCreate reads it into
 * launchType. onActivityResult uses the same value to finish the route once a result comes back.
 */
package com.belsaren.quanodor.free.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ptu.photoeditor.R
import com.cynorix.clean.files.ui.activity.rubbish.RubbishCleanScanActivity
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.permission.PermissionChecker
import com.fennomex.camera.lite.utils.ToastUtils2
import defPackage.EditActivity

class LockTransitActivity : BaseActivity() {

    companion object {
        fun start(context: Context, type: Int) {
            val intent = Intent(context, LockTransitActivity::class.java)
            intent.putExtra("extra_type", type)
            // NEW_TASK lets start be called with a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    private var permissionHelper: PermissionChecker? = null
    private var launchType: Int = 0

    override fun getLayoutId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (permissionHelper == null) {
            permissionHelper = PermissionChecker()
        }
        launchType = intent?.getIntExtra("extra_type", 0) ?: 0
        // Type 0 opens the editor, type 1 opens the clean scan and any other type finishes at
        // once. When requestPermission returns true, only a toast is shown and the activity stays
        // open for a result.
        when (launchType) {
            0 -> {
                if (permissionHelper?.requestPermission(this, "lock_page") == true) {
                    ToastUtils2.show(this, R.string.no_storage_permission)
                } else {
                    EditActivity.startClearTop(this, "lock_page", false,
                        true)
                    finish()
                }
            }
            1 -> {
                if (permissionHelper?.requestPermission(this, "lock_page", true) == true) {
                    ToastUtils2.show(this, R.string.no_storage_permission)
                } else {
                    launchRubbishClean()
                    finish()
                }
            }
            else -> finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // RESULT_OK repeats the route for launchType and finishes; result code 9001 only finishes,
        // and other codes leave the activity open.
        if (resultCode == Activity.RESULT_OK) {
            when (launchType) {
                0 -> {
                    EditActivity.startClearTop(
                        this, "lock_page", false,
                        true
                    )
                }
                1 -> {
                    launchRubbishClean()
                }
            }
            finish()
        } else if (resultCode == 9001) {
            finish()
        }
    }

    private fun launchRubbishClean() {
        val intent = Intent(this, RubbishCleanScanActivity::class.java)
        // Same flags as start, so an existing scan screen in the task is reused and the activities
        // above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }
}
