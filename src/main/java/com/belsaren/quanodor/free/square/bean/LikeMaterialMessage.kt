/*
 * Carries a like-on-material notice: the liker's supaNo, icon, name and certification flag, the
 * text, and the material id and thumbnail.
 */
package com.belsaren.quanodor.free.square.bean

data class LikeMaterialMessage(
    val msgTitle: String = "",
    val supaNo: String = "",
    val userIcon: String? = null,
    val userName: String? = null,
    val isCert: Boolean = false,
    val messageContent: String = "",
    val materialId: Long = 0L,
    val thumbUrl: String? = null
) : BaseMessage()
