package quanodor

/**
 * 举报回调接口
 */
interface ReportCallback : BaseContract {
    /** 提交举报 */
    fun submitReport(type: Int, reportType: Int, resourceId: String?, reportText: String)

}
