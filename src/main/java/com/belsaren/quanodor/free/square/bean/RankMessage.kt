package com.belsaren.quanodor.free.square.bean

/**
 * 榜单消息
 */
data class RankMessage(
    val msgTitle: String = "",
    var senderIcon: Int = 0,
    val messageContent: String = "",
    val topListId: Long = 0,
    val topListType: Int = 0,
    val topListName: String?=null
) : BaseMessage()
