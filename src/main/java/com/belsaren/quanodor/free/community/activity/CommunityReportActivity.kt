package com.belsaren.quanodor.free.community.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.belsaren.quanodor.free.community.R
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.utils.ToastUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import quanodor.CommunityApi
import quanodor.UploadException

/**
 * Reports a post (type 0) or a user (type 1): the user picks a reason and the report goes to
 * CommunityApi.reportContent with the id, the reason and where it came from.
 */
class CommunityReportActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_community_report

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val id = intent?.getStringExtra("extra_id") ?: ""
        val type = intent?.getIntExtra("extra_type", 0) ?: 0
        val reasons = findViewById<RadioGroup>(R.id.rg_report_reason)
        resources.getStringArray(R.array.community_report_reasons).forEach {
            reasons?.addView(RadioButton(this).apply { text = it })
        }
        findViewById<TextView>(R.id.tv_report_submit)?.setOnClickListener {
            val reason = reasons?.findViewById<RadioButton>(reasons.checkedRadioButtonId)?.text?.toString()
                ?: return@setOnClickListener
            MainScope().launch {
                try {
                    withContext(Dispatchers.IO) {
                        CommunityApi.reportContent(type, mapOf("id" to id, "reason" to reason,
                            "fromSource" to (intent?.getStringExtra("form_source") ?: "")))
                    }
                    ToastUtils2.showToast(this@CommunityReportActivity, R.string.community_report_done)
                    finish()
                } catch (e: UploadException) {
                    ToastUtils2.showToast(this@CommunityReportActivity, R.string.login_network_failed)
                }
            }
        }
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
