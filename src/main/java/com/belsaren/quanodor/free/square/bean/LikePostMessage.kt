/*
 * Carries a like-on-post notice: the liker's supaNo, icon, name and certification flag, the text,
 * and the artifact id and thumbnail.
 */
package com.belsaren.quanodor.free.square.bean

data class LikePostMessage(
    val msgTitle: String = "",
    val supaNo: String = "",
    val userIcon: String? = null,
    val userName: String? = null,
    val isCert: Boolean = false,
    val messageContent: String = "",
    val artifactId: Long = 0L,
    val thumbUrl: String? = null,
) : BaseMessage()
