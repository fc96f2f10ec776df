/*
 * Pairs an integer type tag with a mutable payload of any type.
 */
package com.belsaren.quanodor.free.community.bean

data class CommunityCommentListBean(val type: Int, var data: Any)
