/*
 * Pairs an integer type tag with a nullable payload of any type.
 */
package com.belsaren.quanodor.free.community.bean

data class CommunitySearchWrapper(val type: Int, val data: Any?)
