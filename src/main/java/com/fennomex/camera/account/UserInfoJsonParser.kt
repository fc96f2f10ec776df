/*
 * Turns a user center JSON object into a UserInfo, reading each field with opt getters, so missing
 * keys become empty strings or zero instead of failing. isCert and isSelf count as true only when
 * their value is exactly 1. The optional topList array becomes a list of Rank entries, or stays
 * null when it is absent.
 */
package com.fennomex.camera.account

import org.json.JSONArray
import org.json.JSONObject

fun parseUserInfo(jsonObject: JSONObject): UserInfo {
    val userSupa = jsonObject.optString("supaNo")
    val userName = jsonObject.optString("userName")
    val avatarUrl = jsonObject.optString("userIcon")
    val hasIdentify = 1 == jsonObject.optInt("isCert", 0)
    val followState = jsonObject.optInt("followStatus")
    val followers = jsonObject.optInt("fans")
    val following = jsonObject.optInt("follows")
    // optInt never yields null, so a missing sex reads as 0 rather than null.
    val sex: Int? = jsonObject.optInt("sex")
    val insAccount: String? = jsonObject.optString("socialMediaInfo")
    val inSelf = 1 == jsonObject.optInt("isSelf", 0)
    val actifacts:Int = jsonObject.optInt("actifacts")
    val materials: Int = jsonObject.optInt("materials")
    val likes: Int = jsonObject.optInt("likes")//总点赞数
    val topList = jsonObject.optJSONArray("topList") // 排行榜
    var rankList: List<Rank>? = null
    if (topList != null) {
        rankList = parseRankList(topList)
    }
    return UserInfo(
            userSupa, userName, avatarUrl,
            hasIdentify, followState, followers,
            following, sex, insAccount, inSelf, actifacts, materials, likes, rankList)
}

fun parseRankList(array: JSONArray?): List<Rank>?{
    if(array != null)  {
        val list = mutableListOf<Rank>()
        for (i in 0 until array.length()) {
            // getJSONObject throws when an element is not an object, which fails the whole parse.
            val rJson = array.getJSONObject(i)
            val itemObj = Rank(topListType = rJson.optInt("topListType"), topListNum = rJson.optInt("topListNum"))
            list.add(itemObj)
        }
        return  list
    }
    return  null
}
