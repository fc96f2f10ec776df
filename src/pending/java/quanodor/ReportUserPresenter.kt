package quanodor

import defPackage.RetryView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReportUserPresenter : BasePresenter2(), ActivityLauncher {

    override fun openForResult(reportUserId: String, reason: Int, description: String) {
        launchMain {
            getView2()?.showLoading()
            try {
                // The report call runs on the IO dispatcher; an UploadException from it is shown
                // as a network error.
                withContext(Dispatchers.IO) {
                    CutUserRepository.get().reportUser(reportUserId, reason, description)
                }
                getView2()?.hideLoading()
                (getView2() as? RetryView)?.onRetry()
            } catch (e: UploadException) {
                getView2()?.hideLoading()
                getView2()?.showNetworkError()
            }
        }
    }
}
