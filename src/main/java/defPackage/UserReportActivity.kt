/*
 * Report screen for a user: the ReportView submit hands reportUserId, the reason type and extra
 * text to the presenter, which answers through the RetryView methods. showLoading and hideLoading
 * manage one reused dialog, showReportFailed shows a toast, and onRetry is the success path that
 * toasts and closes.
 */
package defPackage

import android.os.Bundle
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.square.R
import com.fennomex.camera.lite.utils.ToastUtils2
import quanodor.DialogUtils
import quanodor.ActivityLauncher
import quanodor.LoadingDialog
import quanodor.ReportUserPresenter

class UserReportActivity : BaseActivity(), RetryView {
    private lateinit var reportUserId: String
    private lateinit var userReportPresenter: ActivityLauncher
    private var loadingDialog: LoadingDialog? = null

    override fun getLayoutId(): Int = R.layout.square_act_user_report

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userReportPresenter = ReportUserPresenter().also { attachPresenter(it) }
        // Read once from "reportUserId"; lateinit, so any use before onCreate throws.
        reportUserId = intent.getStringExtra("reportUserId")
        findViewById<CommonTitleBar>(R.id.title_bar)
            .setBackClickListener { finish() }

        findViewById<ReportView>(R.id.report_view)
            .onSubmitListener = { type: Int, extraText: String ->
            userReportPresenter.openForResult(reportUserId, type, extraText)
        }
    }

    /**
     * Overriding finish makes every close, including back and onRetry, use the same transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(-1, -1)
    }

    override fun showLoading() {
        // The dialog is built once and reused across reports.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog?.setMessage(R.string.square_moment_upload_going)
        }
        DialogUtils.show(loadingDialog)
    }

    override fun hideLoading() {
        loadingDialog?.run { DialogUtils.dismiss(this) }
    }

    override fun showReportFailed() {
        ToastUtils2.show(applicationContext, R.string.square_report_ret_tip_failed)
    }

    override fun onRetry() {
        ToastUtils2.show(applicationContext, R.string.square_report_ret_tip_succeed)
        finish()
    }

}
