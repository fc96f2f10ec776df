/*
 * Turns a newline-separated "Key:value" report text into a request map, sends it through
 * CommunityApi in a Bolts background task, and reports the outcome on the UI thread. submitReport
 * returns at once without an attached view. When the task finishes, the view is read again, and
 * the result is shown only if it is then a ReportView.
 */
package quanodor

import bolts.Task
import com.belsaren.quanodor.free.community.R
import java.util.concurrent.Callable

class ReportPresenter : BasePresenter2(), ReportCallback {
    override fun submitReport(resourceType: Int, reportType: Int, resourceId: String?, content: String) {
        val baseView = view ?: return
        baseView.showLoading()

        val map = HashMap<String, String>()
        map["id"] = resourceId.toString()
        map["type"] = reportType.toString()

        // Each line is split on every colon and only parts[1] is kept, so a value ends at its
        // second colon. Lines with unknown keys add nothing.
        for (line in content.split("\n")) {
            val parts = line.split(":")
            when (parts[0]) {
                "Copyright" -> {
                    map["copyright"] = parts[1]
                }
                "UserName" -> {
                    map["name"] = parts[1]
                }
                "Description" -> {
                    map["description"] = parts[1]
                }
                "ContactInfo" -> {
                    // A ContactInfo value that matches the e-mail pattern is sent as "email", and
                    // anything else as "phone".
                    if (Regex("^([a-z0-9A-Z]+[-|.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}\$")
                            .matches(parts[1])) {
                        map["email"] = parts[1]
                    } else  {
                        map["phone"] = parts[1]
                    }
                }
                else -> ""
            }
        }

        // The continuation runs on the UI thread executor, so the view calls are made on the main
        // thread.
        Task.callInBackground<Boolean>(ReportTask(resourceType, map))
            .onSuccess({
                val view = view
                if (view is ReportView) {
                    view.hideLoading()
                    if (it.result) {
                        view.onReportSuccess()
                    } else {
                        // The failure text comes from the view captured at submit time and is
                        // empty when its host context is gone.
                        view.showToast(baseView.getHostContext()?.getString(R.string.square_report_ret_tip_failed) ?: "")
                    }
                }
            }, Task.UI_THREAD_EXECUTOR)
    }

    private class ReportTask(private val resourceType: Int, private val map: HashMap<String, String>) :
        Callable<Boolean> {
        override fun call(): Boolean = doReport()

        /**
         * Only UploadException becomes false. Any other exception faults the task, and onSuccess
         * then skips its continuation.
         */
        private fun doReport(): Boolean {
            var ret = false
            try {
                CommunityApi.reportContent(resourceType, map)
                ret = true
            } catch (e: UploadException) {
            }

            return ret
        }
    }
}
