package quanodor

import android.content.Context
import android.util.Log
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode

class TopicPresenter(private val context: Context) : BasePresenter3<BaseView2>() {

    private var currentPage: Int = 1
    private var pageSize: Int = 7
    private var store: CaseDispatcher? = CaseDispatcher.getInstance()
    private var repository: StoreTopicRepository = StoreTopicRepository(context)
    /**
     * While set, both loadMore and refresh return without sending a request.
     */
    private var loadsBlocked: Boolean = false

    override fun loadMore(oneClassifyId: Int, twoClassifyId: Int) {
        if (loadsBlocked) {
            // isLoading only gates the log line. The early return happens either way.
            if (isLoading) {
                Log.d("xx", "++++++正在加载数据++++++")
            }
            return
        }
        loadsBlocked = true
        // The page advances before the request and is restored on error but not on an empty result, so
        // after an empty result the next call asks for the page after it.
        ++currentPage
        val data = StoreTopicRepository.StoreTopicParams(oneClassifyId, twoClassifyId, currentPage, pageSize, -1)
        val parser = CategoryGroupParser(context, twoClassifyId)
        store?.let {
            it.execute(repository, data, parser, object : BaseRepository.ResultCallback<StoreTopicRepository.StoreTopicResponse> {
                // Empty here, so load-more results arrive only through onSuccessComplete.
                // loadsBlocked stays true until that or onError2 runs.
                override fun onSuccess2(t: StoreTopicRepository.StoreTopicResponse) {
                }

                override fun onSuccessComplete(t: StoreTopicRepository.StoreTopicResponse) {
                    val result = t.list
                    if (result != null && !result.isEmpty()) {
                        view?.showData(result, false, true)
                    } else {
                        view?.showError(ResultCode.CODE_DATA_NULL)
                    }
                    loadsBlocked = false
                }

                override fun onError2(errorCode: ResultCode) {
                    --currentPage
                    view?.showError(errorCode)
                    loadsBlocked = false
                }
            })
        }
    }

    override fun refresh(oneClassifyId: Int, twoClassifyId: Int, useCache: Boolean) {
        if (loadsBlocked) {
            if (isLoading) {
                Log.d("xx", "++++++正在加载数据++++++")
            }
            return
        }
        if (isLoading) {
            Log.d("xx", "++++++++++++专题 refreshTopic++++++id1=$oneClassifyId++++++d2=$twoClassifyId++++++=")
        }
        // Resetting to 1 makes the repository take its first-page path and compute a request key.
        currentPage = 1
        val data = StoreTopicRepository.StoreTopicParams(oneClassifyId, twoClassifyId, currentPage, pageSize, -1)
        // The repository reads refresh as its cache flag.
        data.refresh = useCache
        val parser = CategoryGroupParser(context, twoClassifyId)
        // Set before execute, so another refresh or load-more during this request is ignored.
        loadsBlocked = true
        store?.let {
            it.execute(repository, data, parser, object : BaseRepository.ResultCallback<StoreTopicRepository.StoreTopicResponse> {
                override fun onSuccess2(t: StoreTopicRepository.StoreTopicResponse) {
                    // With hasMore false, loadsBlocked stays true and blocks further loads until
                    // onSuccessComplete or onError2 clears it. For example, hasMore=false gives
                    // loadsBlocked=true.
                    loadsBlocked = !t.hasMore
                    val result = t.list
                    if (result != null && !result.isEmpty()) {
                        view?.showData(result, true, t.hasMore)
                    } else {
                        view?.showError(ResultCode.CODE_DATA_NULL)
                    }
                }

                override fun onSuccessComplete(t: StoreTopicRepository.StoreTopicResponse) {
                    val result = t.list
                    if (result != null && !result.isEmpty()) {
                        // This path always reports more pages, whatever hasMore says.
                        view?.showData(result, true, true)
                    } else {
                        view?.showError(ResultCode.CODE_DATA_NULL)
                    }
                    loadsBlocked = false
                }

                override fun onError2(errorCode: ResultCode) {
                    view?.showError(errorCode)
                    loadsBlocked = false
                }
            })
        }
    }
}
