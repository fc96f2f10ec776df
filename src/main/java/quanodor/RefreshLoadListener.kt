package quanodor

interface RefreshLoadListener<T> : BaseView {
    fun onDataLoaded( data: List<T>)
    /**
     * isSuccess and msg default to null when a caller passes neither.
     */
    fun onRefreshComplete(isSuccess: Boolean? = null,msg:String? = null)
    fun onLoadMoreComplete( isSuccess: Boolean? = null,msg:String? = null)
    /** The first load's outcome: data, none, or a failed request. */
    fun showContent()
    fun showEmpty()
    fun showNoNetwork()
}
