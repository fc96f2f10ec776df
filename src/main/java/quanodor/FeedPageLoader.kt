/*
 * Fetches one page of the feed by posting a JSON request and parsing the reply into FeedBean
 * items. The request filler and the parser share the private batchId. Each parsed reply stores the
 * server's batchId, and the next request for a non-zero page sends it back, while page 0 always
 * sends 0. Results therefore depend on the order of calls, and the field is a plain var shared by
 * all callers.
 */
package quanodor

import com.belsaren.quanodor.free.square.bean.Artifact
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import org.json.JSONArray
import org.json.JSONObject

object FeedPageLoader {
    private var batchId = 0L

    fun getFeedPage(currentPage: Long): PagedResult<FeedBean> = UploadClient.postJson(ApiConfig.getBaseUrl() + "feed/v1/getPage", FeedRequestFiller(currentPage), FeedResponseParser)

    class FeedRequestFiller(private val page: Long) : (JSONObject) -> Unit {
        override fun invoke(json: JSONObject) {
            json.put("downOrUp", if (page == 0L) 1 else 0)
            json.put("currentPage", page)
            json.put("pageSize", FeedConfig.getFeedPageSize())
            json.put("batchId", if (page == 0L) 0L else batchId)
            // Requests type 1 only, or types 1 and 2 when SquareConfig.isSquareEnabled().
            json.put("dataType", JSONArray(if (SquareConfig.isSquareEnabled()) "[1,2]" else "[1]"))
        }
    }

    object FeedResponseParser : (Any?) -> PagedResult<FeedBean> {
        override fun invoke(data: Any?): PagedResult<FeedBean> = parseResponse(data)
    }

    /**
     * Any input that is not a JSONObject yields an empty item list and the default offset and
     * finished values.
     */
    private fun parseResponse(data: Any?): PagedResult<FeedBean> {
        val pagedResult = PagedResult<FeedBean>()
        val items = ArrayList<FeedBean>()

        if (data is JSONObject) {
            pagedResult.offset = data.optLong("currentPage", 0L)
            // finished is true only when ie is exactly 1. A missing key counts as not finished.
            pagedResult.finished = data.optInt("ie", 0) == 1
            batchId = data.optLong("batchId", 0L)

            val sessionId = data.optLong("session_id", 0L)
            // A reply without an items array returns early, before the empty list is assigned.
            val itemsArray = data.optJSONArray("items") ?: return pagedResult
            for (index in 0 until itemsArray.length()) {
                val itemObj = itemsArray.optJSONObject(index) ?: continue
                val dataType = itemObj.optInt("dt")
                // Only dt 2 (artifacts) and dt 1 (materials) are kept. Other types and non-object
                // entries are skipped, and materials whose classifyOne equals 1100000 are dropped.
                if (dataType == 2) {
                    val artifact = Artifact(itemObj, false)
                    artifact.sessionId = sessionId
                    items.add(FeedBean(dataType, artifact))
                } else if (dataType == 1) {
                    val material = MaterialBean(itemObj)
                    if (material.classifyOne != 1100000L) {
                        material.sessionId = sessionId
                        items.add(FeedBean(dataType, material))
                    }
                }
            }
        }

        pagedResult.items = items
        return pagedResult
    }
}
