/*
 * Shows a report form for one material, sends the chosen reason and text through
 * MaterialRepository, and closes on success. onCreate reads the material id, wires the ReportView
 * submit callback to doSubmitReport and logs a page event. doSubmitReport shows a loading dialog
 * and keeps the returned request id, and the repository answers through onSuccess or onError on
 * this activity. The submitting flag blocks a second submit until one of those callbacks clears
 * it, and onDestroy cancels the stored request id.
 */
package defPackage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.materialugc.R
import com.fennomex.camera.lite.utils.ToastUtils2
import quanodor.ActivityRouter
import quanodor.ApiCallback
import quanodor.DialogUtils
import quanodor.LoadingDialog
import quanodor.MaterialRepository

class MaterialReportActivity : BaseActivity(), ApiCallback.Callback2<Boolean> {
    private var loadingDialog: LoadingDialog? = null
    /**
     * Null only when the activity has no intent; a missing "extra_id" gives -1, which onCreate
     * rejects before any view is wired.
     */
    private var materialId: Long? = null
    private var fromSource: String? = null
    /**
     * Stays -1 until a report is sent; onDestroy passes it to ApiCallback.cancel either way.
     */
    private var requestId: Long = -1
    private var submitting = false

    override fun getLayoutId(): Int {
        return R.layout.activity_material_report_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        materialId = intent?.getLongExtra("extra_id", -1L)
        if (materialId != null && materialId!! < 0L) {
            finishActivity()
            return
        }
        findViewById<ReportView>(R.id.report_view).onSubmitListener = { choseIndex, msg ->
            doSubmitReport(choseIndex, msg)
        }

        findViewById<ImageView>(R.id.title_bar_back).setOnClickListener {
            finishActivity()
        }

        fromSource = intent?.getStringExtra("form_source")
        val bundle = Bundle()
        bundle.putString("name_s", "report_asset_page")
        bundle.putString("from_source_s", fromSource)
        bundle.putString("text_s", materialId.toString())
        ActivityRouter.Registry2.get()?.logEvent(67240565, bundle)
    }

    override fun onSuccess(result: Boolean?) {
        result as Boolean
        handleSubmitResult(result)
    }

    override fun onError(errorCode: Int, errorMsg: String?) {
        // The flag is cleared before the lifecycle check so it is reset even when the callback
        // arrives after the screen started closing; only the dialog and toast are skipped then.
        submitting = false
        if (isFinishing || isDestroyed) return
        DialogUtils.dismiss(loadingDialog)
        ToastUtils2.show(applicationContext, R.string.square_report_ret_tip_failed)
    }

    private fun doSubmitReport(choseIndex: Int, msg: String) {
        if (submitting) {
            return
        }
        submitting = true
        loadingDialog = LoadingDialog(this)
        loadingDialog?.setMessage(R.string.square_moment_upload_going)
        DialogUtils.show(loadingDialog)
        val materialBean = MaterialBean(materialId!!)
        // The picker index is zero-based and is sent one higher as text, so the first reason
        // (index 0) goes out as "1".
        requestId = MaterialRepository.default
            .reportMaterial(materialBean, (choseIndex + 1).toString(), msg, this)
    }

    fun handleSubmitResult(success: Boolean) {
        submitting = false
        if (isFinishing || isDestroyed) return
        DialogUtils.dismiss(loadingDialog)
        ToastUtils2.show(applicationContext, R.string.square_report_ret_tip_succeed)
        finishActivity()
    }

    private fun finishActivity() {
        finish()
        // Called right after finish so the given transition applies to this close.
        overridePendingTransition(-1, -1)
    }

    override fun onDestroy() {
        super.onDestroy()
        ApiCallback.cancel(*longArrayOf(requestId))
    }

    companion object MaterialReportLauncher {
        @JvmStatic
        fun launch(context: Context, assetId: Long, fromSource: String) {
            val intent = Intent(context, MaterialReportActivity::class.java)
            // Starting an activity from a context that is not an Activity, such as the application
            // context, requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("extra_id", assetId)
            intent.putExtra("form_source", fromSource)
            context.startActivity(intent)
        }
    }

}
