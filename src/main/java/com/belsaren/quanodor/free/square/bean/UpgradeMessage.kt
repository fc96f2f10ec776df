package com.belsaren.quanodor.free.square.bean

/**
 * 升级消息
 */
data class UpgradeMessage(
    var senderIcon: Int = 0,
    val messageContent: Int = 0
) : BaseMessage()
