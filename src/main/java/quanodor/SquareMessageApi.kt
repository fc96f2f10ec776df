/*
 * Fetches and acknowledges community messages through JSON POST requests, built from ApiUrls paths
 * and sent via UploadClient. fetchMessageList sends the page number with a fixed page size of 20.
 * It passes the response body to parseMessages, which turns each list entry into a typed
 * BaseMessage chosen by msgType and copies the shared header fields onto it. markMessageRead posts
 * a single id and discards the returned body.
 */
package quanodor

import com.belsaren.quanodor.free.square.bean.BaseMessage
import com.belsaren.quanodor.free.square.bean.MessageParser
import org.json.JSONObject

/**
 * API client for community/square messages.
 */
object SquareMessageApi {

    fun fetchMessageList(page: Long): PagedResult<BaseMessage> {
        val url = ApiUrls.buildApiUrl("cut/v1/message/list")
        return UploadClient.postJson(
            url,
            { obj ->
                obj.put("currentPage", page)
                obj.put("pageSize", 20)
            },
            { body -> parseMessages(body) }
        )
    }

    fun markMessageRead(msgId: Long) {
        val url = ApiUrls.buildApiUrl("cut/v1/message/read")
        UploadClient.postJson(
            url,
            { obj -> obj.put("msgId", msgId) },
            { body -> body }
        )
    }

    private fun parseMessages(body: Any?): PagedResult<BaseMessage> {
        val result = PagedResult<BaseMessage>()
        // A body that is not a JSONObject returns the freshly constructed PagedResult without
        // reading any fields.
        if (body !is JSONObject) return result
        val listArray = body.optJSONArray("list")
        val messages = mutableListOf<BaseMessage>()
        // A missing "list" array gives a size of 0, so the loop is skipped and the !! below is
        // reached only when listArray is non-null.
        val size = listArray?.length() ?: 0

        for (i in 0 until size) {
            val item = listArray!!.getJSONObject(i)
            val msgId = item.optLong("msgId")
            val msgType = item.optInt("msgType")
            val createTime = item.optLong("createTime")
            // A missing status defaults to 1, so only an explicit 2 marks the message as read.
            val isRead = item.optInt("status", 1) == 2

            // Entries without an "extra" object are dropped and produce no message.
            val extra = item.optJSONObject("extra") ?: continue
            val baseMessage = when (msgType) {
                1100 -> MessageParser.parseLikePostMessage(extra)
                2100 -> MessageParser.parseLikeMaterialMessage(extra)
                3100 -> MessageParser.parseFollowMessage(extra)
                4100 -> MessageParser.parseAwardsMessage(extra)
                5200 -> MessageParser.parseArtifactMessage(extra)
                5300 -> MessageParser.parseTopListMessage(extra)
                5400 -> MessageParser.parseSimpleMessage(extra)
                6100 -> MessageParser.parseMaterialPassedMessage(extra)
                6200 -> MessageParser.parseRemarkMessage(extra)
                7200, 7300 -> MessageParser.parseAccountMessage(extra)
                else -> MessageParser.createUpgradeMessage()
            }
            baseMessage.createTime = createTime
            baseMessage.msgId = msgId
            baseMessage.msgType = msgType
            baseMessage.isRead = isRead
            messages.add(baseMessage)
        }

        result.items = messages
        // getLong throws a JSONException when pageNum is absent, unlike the opt calls above; the
        // page number becomes the result's offset.
        result.offset = body.getLong("pageNum")
        result.finished = body.optInt("isEnd") == 1
        return result
    }
}
