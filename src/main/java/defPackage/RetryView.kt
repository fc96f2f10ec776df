package defPackage

import quanodor.BaseView

/**
 * Screens implement onRetry to restart their failed request.
 */
interface RetryView : BaseView {
    fun onRetry()

    /** The report could not be sent. */
    fun showReportFailed()
}
