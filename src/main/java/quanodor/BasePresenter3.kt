/*
 * Base presenter holding the attached view and four empty load hooks for subclasses to override;
 * detachView nulls the view, so subclass calls made through view?. afterwards are skipped.
 */
package quanodor

/**
 * Presenter基类
 */
abstract class BasePresenter3<T : BaseView2> {
    protected var view: T? = null
        private set
    var isLoading: Boolean = false
        private set

    fun attachView(baseView: T) {
        this.view = baseView
    }

    fun detachView() {
        this.view = null
    }

    //加载第一页数据
    open fun loadFirstPage() {}

    //加载默认分类的数据(布尔值是否从缓存获取)
    open fun loadPage(oneClassifyId: Int, twoClassifyId: Int, threeClassifyId: Int, useCache: Boolean) {}

    //加载专题数据
    open fun loadMore(oneClassifyId: Int, twoClassifyId: Int) {}

    //下拉刷新
    open fun refresh(oneClassifyId: Int, twoClassifyId: Int, useCache: Boolean) {}
}
