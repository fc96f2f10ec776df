package defPackage

import quanodor.BaseView

/**
 * Callbacks for the shared loading / state UI
 * (pull-to-refresh, load-more footer, network error, etc.).
 *
 * Extended by [TemplateListCallback] and [TemplateRecyclerCallback].
 */
interface LoadStateCallback : BaseView {
    /**
     * Finish a pull-to-refresh.
     *
     * @param success  false when nothing new was loaded
     * @param message  error text; non-blank when the refresh failed
     */
    fun onRefreshComplete(success: Boolean? = null, message: String? = null)

    /**
     * Finish a load-more.
     *
     * @param success  true = load complete; false = no more data;
     *                 null = error, described by [message]
     * @param message  error text, shown as a toast when non-blank
     */
    fun onLoadMoreComplete(success: Boolean? = null, message: String? = null)

    /**
     * Show the loading indicator at the top.
     *
     * @return false if the scroll position is not at the very top; true otherwise
     */
    fun beginRefresh(): Boolean

    /** Nothing to list: the empty page. */
    fun showEmpty()

    /** The first load failed: the error page; message is the server's text when there is one. */
    fun showError(message: String? = null)
}
