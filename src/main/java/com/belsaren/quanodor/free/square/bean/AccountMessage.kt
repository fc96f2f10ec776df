/*
 * Carries an account notice's title, drawable icon id and text.
 */
package com.belsaren.quanodor.free.square.bean

data class AccountMessage(
    val msgTitle: String = "",
    var senderIcon: Int = 0,
    val messageContent: String = ""
) : BaseMessage()
