package com.belsaren.quanodor.free.square.bean

/**
 * A message of the square's message center (SquareMessageApi sets the list fields after parsing):
 * its id, type (the source the statistics log), time and read state.
 */
abstract class BaseMessage {
    var msgId: Long = 0L
    var msgType: Int = 0
    var createTime: Long = 0L
    var isRead: Boolean = false

    val id: Long
        get() = msgId
    val messageId: Long
        get() = msgId
    val sourceId: Int
        get() = msgType

    /** The time as the list shows it ("today", "yesterday" or the date). */
    val timestamp: String
        get() = MessageParser.formatDate(createTime)
}
