/*
 * Pages through the materials for the supaNo given at construction, fetching one page per load()
 * call from MaterialRepository and passing its items to the listener. Each successful response
 * supplies the two cursors sent with the next request, so pages must be requested in order, and
 * reset() returns both cursors to zero to start again. The loading flag keeps one request in
 * flight at a time, and the listener is cleared once items or an error reach it.
 */
package quanodor

import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.belsaren.quanodor.ugc.bean.SquareError

class MaterialPageLoader(private val supaNo: String) : DataCallback<MaterialBean> {
    private var callback: DataCallback.ResultListener<MaterialBean>? = null
    private var lastCursor: Long = 0
    private var nextCursor: Long = 0
    private var requestId: Long = 0
    private var exhausted = false
    private var loading = false

    override fun reset() {
        lastCursor = 0
        nextCursor = 0
        exhausted = false
    }

    override fun load(listener: DataCallback.ResultListener<MaterialBean>) {
        callback = listener
        // Once a page came back empty or flagged as the last one, later loads answer onEmpty
        // straight away without a request, until reset() clears the flag.
        if (exhausted) {
            callback!!.onEmpty()
            return
        }
        // A load made while a request is in flight only replaces the listener, so the pending
        // response goes to the newest listener.
        if (loading) return
        loading = true
        // The returned id is kept so that cancel() can pass it to ApiCallback.cancel.
        requestId = MaterialRepository.getInstance()
            .fetchMyMaterials(
                lastCursor,
                nextCursor,
                CutConfig.getPageSize(),
                supaNo,
                object : ApiCallback.Callback2<ApiCallback.ResultPage<MaterialBean>> {
                    override fun onSuccess(result: ApiCallback.ResultPage<MaterialBean>) {
                        lastCursor = result.lastCursor
                        nextCursor = result.nextCursor
                        loading = false
                        // An empty page marks the end whatever result.exhausted says, and the
                        // listener is kept because only onEmpty was called.
                        if (result.items.isEmpty()) {
                            exhausted = true
                            callback?.onEmpty()
                        } else {
                            exhausted = result.exhausted
                            callback?.onItems(result.items)
                            callback = null
                        }
                    }

                    override fun onError(errCode: Int, message: String) {
                        loading = false
                        // Errors reach the listener's onError as a SquareError.
                        callback?.onError(SquareError(errCode, message))
                        callback = null
                    }
                }
            )
    }

    override fun cancel() {
        // This cancels the request from the most recent load(); before any load the id is still 0.
        ApiCallback.cancel(requestId)
    }
}
