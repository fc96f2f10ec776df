package com.belsaren.quanodor.free.community.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belsaren.quanodor.free.community.R
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.utils.ToastUtils2
import quanodor.ReportPresenter
import quanodor.ReportView
import defPackage.ReportView as ReportForm

/**
 * Reports a post (type 0) or a user (type 1): the report form (reason, and for a copyright claim
 * the owner's name, contact and copyright) goes through ReportPresenter to CommunityApi.reportContent.
 */
class CommunityReportActivity : BaseActivity(), ReportView {

    private val presenter = ReportPresenter()

    override fun getLayoutId(): Int = R.layout.activity_community_report

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val id = intent?.getStringExtra("extra_id")
        val type = intent?.getIntExtra("extra_type", 0) ?: 0
        attachPresenter(presenter)
        findViewById<ReportForm>(R.id.report_view)?.apply {
            setReportType(type)
            setupReportOptions()
            onSubmitListener = { reason, text -> presenter.submitReport(type, reason, id, text) }
        }
        findViewById<android.view.View>(R.id.title_bar_back)?.setOnClickListener { finish() }
    }

    override fun onReportSuccess() {
        ToastUtils2.showToast(this, R.string.community_report_done)
        finish()
    }

    override fun showMessage(message: String) {
        ToastUtils2.showToast(this, message)
    }

    companion object {
        @JvmStatic
        fun launch(context: Context, id: String, fromSource: String?, type: Int) {
            val intent = Intent(context, CommunityReportActivity::class.java)
            intent.putExtra("extra_id", id)
            intent.putExtra("form_source", fromSource)
            intent.putExtra("extra_type", type)
            context.startActivity(intent)
        }
    }
}
