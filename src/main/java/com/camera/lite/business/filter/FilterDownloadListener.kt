/*
 * Base download callback for filter packages that reports each finished or failed download to
 * statistics and leaves preparation and installation to subclasses. The caller assigns filter,
 * statisticsSource and startTime before the download starts. The success and error callbacks then
 * read these fields to build one tracking event each.
 */
package com.camera.lite.business.filter

import com.okdownload.DownloadInfo
import com.fennomex.camera.lite.statistics.StatisticsEvents
import java.io.File
import quanodor.DownloadCallback

abstract class FilterDownloadListener : DownloadCallback {
  /**
   * When null, neither callback sends a tracking event.
   */
  var filter: Filter? = null
  var statisticsSource: String? = null

  /**
   * Epoch milliseconds set when the download starts. The reported duration is measured from this
   * value, so leaving it at 0 gives a huge duration.
   */
  var startTime: Long = 0

  /**
   * Falls back to 0 when no filter is attached.
   */
  fun getFilterId() : Int {
    return filter?.filterId ?: 0
  }

  override fun onSuccess(downloadInfo: DownloadInfo) {
    super.onSuccess(downloadInfo)
    val filter = this.filter
    if (filter != null) {
      // Integer division truncates, so 2500 ms elapsed is reported as 2 seconds.
      val seconds = ((System.currentTimeMillis() - startTime) / 1000).toInt()
      StatisticsEvents.trackFileOperation("filter_download", filter.filterId.toString(),
          downloadInfo.fileSize, seconds, statisticsSource, "", "200")
    }
  }

  override fun onError(downloadInfo: DownloadInfo) {
    val filter = this.filter
    if (filter != null) {
      val seconds = ((System.currentTimeMillis() - startTime) / 1000).toInt()
      StatisticsEvents.trackFileOperation("filter_download", filter.filterId.toString(),
          downloadInfo.fileSize, seconds, statisticsSource, "error", downloadInfo.errorCode.toString())
    }
  }

  abstract fun onPrepare()
  abstract fun onInstalled(imgFile: File, zipFile: File)
}
