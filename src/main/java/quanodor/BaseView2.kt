package quanodor

import com.fennomex.camera.lite.store.kotlin.constant.ResultCode

/**
 * View基类
 */
interface BaseView2 {
    /**
     * 加载失败，显示错误信息
     */
    fun showError(errorCode: ResultCode)

    /**
     * @param data
     * @param isRefresh 是否刷新
     * @param hasMore 是否还有更多数据
     */
    fun showData(data: Any?, isRefresh: Boolean, hasMore: Boolean)
}
