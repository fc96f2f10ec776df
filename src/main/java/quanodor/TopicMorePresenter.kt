/*
 * Loads the first page of a three-level topic list through the shared CaseDispatcher with a
 * MaterialParser. When the list is not empty, it sets the three level names on the view, then
 * shows the list as a refresh with no more pages.
 */
package quanodor

import android.content.Context
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode

class TopicMorePresenter(private val context: Context) : BasePresenter3<TopicMoreView>() {

    private var store: CaseDispatcher? = CaseDispatcher.getInstance()
    private var repository: TopicMoreRepository = TopicMoreRepository(context)

    override fun loadPage(oneClassifyId: Int, twoClassifyId: Int, threeClassifyId: Int, useCache: Boolean) {
        // Page 1 with page size -1; these values go into both the request body and the page id
        // built in TopicMoreRepository.
        val data = TopicMoreRepository.TopicMoreParams(oneClassifyId, twoClassifyId, threeClassifyId, 1, -1)
        // cacheEnabled keeps its default.
        data.useCache = useCache
        val parser = MaterialParser(context)
        // With a null dispatcher nothing is requested and the view receives no callback.
        store?.let {
            it.execute(repository, data, parser, object : BaseRepository.ResultCallback<TopicMoreRepository.TopicMoreResponse> {
                override fun onSuccess2(t: TopicMoreRepository.TopicMoreResponse) {
                    onSuccessComplete(t)
                }

                override fun onSuccessComplete(t: TopicMoreRepository.TopicMoreResponse) {
                    val result = t.list
                    if (result != null && !result.isEmpty()) {
                        view?.setFirstName(t.firstName)
                        view?.setThirdName(t.thirdName)
                        view?.setSecondName(t.secondName)
                        view?.showData(result, true, false)
                    } else {
                        view?.showError(ResultCode.CODE_DATA_NULL)
                    }
                }

                override fun onError2(errorCode: ResultCode) {
                    view?.showError(errorCode)
                }
            })
        }
    }
}
