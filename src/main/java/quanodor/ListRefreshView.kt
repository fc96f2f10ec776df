package quanodor

/**
 * A list view that refreshes, pages and reports whether more data remains.
 */
interface ListRefreshView : BaseView {
    fun onRefreshComplete(success: Boolean? = null, msg: String? = null)
    fun setData(data: List<Any>, hasMore: Boolean)
    fun onLoadMoreComplete(success: Boolean? = null, msg: String? = null)
    fun hasMore(): Boolean

    /** The page's states: loading ended, the first load failed, the screen still shown. */
    fun stopLoading()
    fun showError(message: String)
    fun isViewActive(): Boolean
}
