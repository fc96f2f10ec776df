package quanodor

/**
 * What the home feed page asks of its presenter: the first load when it shows, pull-down refresh,
 * load-more, its resume and pause, and a tap on a template card (by template id).
 */
interface TemplateFeedView : BaseContract {
    fun onShow()
    fun pullDownRefresh()
    fun loadMore()
    fun onResume()
    fun onPause()
    fun onTemplateClick(templateId: String)
}
