/*
 * Carries a prize notice's title, icon id, prize name and picture, activity id and name, and text.
 */
package com.belsaren.quanodor.free.square.bean

data class AwardsMessage(
    val msgTitle: String = "",
    var senderIcon: Int = 0,
    val prizeName: String = "",
    val prizePic: String? = null,
    val activityId: Long = 0L,
    val activityName: String = "",
    val messageContent: String = ""
) : BaseMessage()
