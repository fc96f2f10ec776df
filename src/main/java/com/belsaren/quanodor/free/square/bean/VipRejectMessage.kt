package com.belsaren.quanodor.free.square.bean

/**
 * VIP作者审核失败消息
 */
data class VipRejectMessage(
    val msgTitle: String = "",
    var senderIcon: Int = 0,
    val messageContent: String = "",
    val remark: String = ""
) : BaseMessage()
