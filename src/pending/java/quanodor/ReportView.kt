package quanodor

/**
 * onReportSuccess is called only when the report call returns without UploadException.
 */
interface ReportView : BaseView {
    fun onReportSuccess()
}
