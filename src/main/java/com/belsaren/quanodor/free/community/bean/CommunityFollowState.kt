/*
 * Groups the integer codes for follow relationships in the companion of an annotation that is kept
 * only in source.
 */
package com.belsaren.quanodor.free.community.bean

@Retention(AnnotationRetention.SOURCE)
annotation class CommunityFollowState {
    companion object {
        // 未关注
        const val UN_FOLLOW = 2
        // 已关注
        const val FOLLOWED = 3
        // 关注
        const val FOLLOWING = -1
        // 被关注
        const val BE_FOLLOWED = 4
        // 互相关注
        const val FRIEND = 1
    }
}
