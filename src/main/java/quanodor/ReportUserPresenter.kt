/*
 * Sends a user report through CutUserRepository on the IO dispatcher from a main-thread coroutine.
 * When the view is a RetryView, success is signalled with onRetry and failure with
 * showReportFailed.
 */
package quanodor

import defPackage.RetryView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReportUserPresenter : BasePresenter2(), ActivityLauncher {

    override fun openForResult(reportUserId: String, reason: Int, description: String) {
        launchMain {
            view?.showLoading()
            try {
                withContext(Dispatchers.IO) {
                    CutUserRepository.getOrCreate().reportUser(reportUserId, reason, description)
                }
                view?.hideLoading()
                (view as? RetryView)?.onRetry()
            } catch (e: UploadException) {
                // Loading is hidden on this path too, so the indicator does not stay up after an
                // UploadException.
                view?.hideLoading()
                (view as? RetryView)?.showReportFailed()
            }
        }
    }
}
