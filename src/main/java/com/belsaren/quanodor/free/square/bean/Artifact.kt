package com.belsaren.quanodor.free.square.bean

import org.json.JSONObject

/**
 * A work posted for a mission, as a mission's JSON lists it: its id, whether others may reuse it
 * (isReusable 1, with the data to reuse) and, among a mission's winners, its rank.
 */
class Artifact(json: JSONObject, val isWinner: Boolean) {
    val id: String = json.optString("id")
    @get:JvmName("getIsReusable")
    val isReusable: Int = json.optInt("isReusable")
    val reuseData: String = json.optString("reuseData")
    val winRank: Int = json.optInt("winRank")
    /** The feed page's "session_id", set by FeedPageLoader for the impression logs. */
    var sessionId: Long = 0L

    companion object {
        /** A winning artifact (a mission's "win_arts" entry). */
        fun fromJson(json: JSONObject): Artifact = Artifact(json, true)
    }
}
