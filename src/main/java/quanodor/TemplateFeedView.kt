package quanodor

/**
 * Contract for the template feed view: what HomeFeedPresenter overrides beyond BaseContract.
 */
interface TemplateFeedView : BaseContract {
    fun onShow()
    fun pullDownRefresh()
    fun loadMore()
    fun onResume()
    fun onPause()
    fun onTemplateClick(templateId: String)
}
