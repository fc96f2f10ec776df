package quanodor

/**
 * onReportSuccess is called only when the report call returns without UploadException.
 */
interface ReportView : BaseView {
    fun onReportSuccess()

    /** The presenter's name for a short message. */
    fun showToast(message: String) = showMessage(message)
}
