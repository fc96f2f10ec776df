package com.belsaren.quanodor.free.square.bean

/**
 * 作品审核通过消息
 */
data class PostPassedMessage(
    val msgTitle: String = "",
    var senderIcon: Int = 0,
    val messageContent: String = "",
    val artifactId: Long = 0,
    val thumbUrl:String?=null
) : BaseMessage()
