/*
 * Pairs a type tag with a nullable payload; the CommunityContent constructor always uses tag
 * 524289.
 */
package com.belsaren.quanodor.free.community.bean

data class CommunityRecommendBean(val type: Int, val data: Any?) {
    constructor(content: CommunityContent) : this(524289, content)
}
