package quanodor

/**
 * 举报回调接口
 */
interface ReportCallback : BaseContract {
    /** 举报提交结果 */
    fun onReportResult(type: Int, reportType: Int, resourceId: String?, reportText: String)

}
