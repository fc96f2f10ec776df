/*
 * Carries a follow notice: the follower's supaNo, icon, name, certification flag, text and raw
 * follow status.
 */
package com.belsaren.quanodor.free.square.bean

data class FollowMessage(
    val msgTitle: String = "",
    val supaNo: String = "",
    val userIcon: String? = null,
    val userName: String? = null,
    val isCert: Boolean = false,
    val messageContent: String = "",
    val followStatus: Int = 0
) : BaseMessage()
