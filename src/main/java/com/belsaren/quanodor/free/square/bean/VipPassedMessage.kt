package com.belsaren.quanodor.free.square.bean

/**
 * VIP作者审核通过消息
 */
data class VipPassedMessage(
    val msgTitle: String = "",
    var senderIcon: Int = 0,
    val messageContent: String = ""
) : BaseMessage()
