/*
 * Loads the category list once through the shared CaseDispatcher, parsing with TopicListParser,
 * and shows it as a refresh with no further pages. onSuccess2 forwards to onSuccessComplete, so
 * both success paths run the same filtering and display. Errors and empty or null lists go to
 * showError.
 */
package quanodor

import android.content.Context
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode

/**
 * 分类 Presenter
 */
class CategoryPresenter(private val context: Context) : BasePresenter3<BaseView2>() {
    private var store: CaseDispatcher? = CaseDispatcher.getInstance()
    private var repository: CategoryRepository = CategoryRepository(context)

    override fun loadFirstPage() {
        val data = CategoryRepository.CategoryRequest(0, null, null)
        //设置解析方式
        val parser = TopicListParser(context)
        // With a null dispatcher nothing is requested and the view receives no callback.
        store?.let {
            it.execute(repository, data, parser, object : BaseRepository.ResultCallback<CategoryRepository.CategoryResponse> {
                override fun onSuccess2(t: CategoryRepository.CategoryResponse) {
                    onSuccessComplete(t)
                }

                override fun onError2(errorCode: ResultCode) {
                    view?.showError(errorCode)
                }

                override fun onSuccessComplete(t: CategoryRepository.CategoryResponse) {
                    val result = t.categories
                    if (result != null && !result.isEmpty()) {
                        val resultList = t.categories as ArrayList<SolidCategoryInfo>
                        // 移除第一个 id 为 1200000 或 1100000 的分类
                        for (info in resultList) {
                            // Only the first matching category is removed; the break ends the loop
                            // right after remove, so the for-each iterator is never advanced over
                            // the modified list.
                            if (info.classifyId == 1200000 || info.classifyId == 1100000) {
                                resultList.remove(info)
                                break
                            }
                        }
                        view?.showData(resultList, true, false)
                    } else {
                        view?.showError(ResultCode.CODE_DATA_NULL)
                    }
                }
            })
        }
    }
}
