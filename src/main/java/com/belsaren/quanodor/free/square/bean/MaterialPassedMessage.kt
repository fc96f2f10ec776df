/*
 * Carries a material notice's title, drawable icon id, text, material id and thumbnail.
 */
package com.belsaren.quanodor.free.square.bean

data class MaterialPassedMessage(
    val msgTitle: String = "",
    var senderIcon: Int = 0,
    val messageContent: String = "",
    val materialId: Long = 0L,
    val thumbUrl: String? = null
) : BaseMessage()
