/*
 * Holds one user's profile as parsed from the server. Follow state, follower counts, the self flag
 * and extra stay mutable so callers can update them. followState defaults to 2 and extra to 0
 * until set.
 */
package com.fennomex.camera.account

data class UserInfo(
        /** 用户的supaNo */
        val userSupa: String,
        /** 用户名 */
        val userName: String,
        /** 用户头像url */
        val avatarUrl: String? = null,
        /** 是否认证用户 */
        val hasIdentify: Boolean = false,
        /** 关注状态 */
        @FollowState var followState: Int = 2,
        /** 粉丝数量 */
        var followers: Int = 0,
        /** 关注数量 */
        var following: Int = 0,
        /** 用户性别 */
        val sex: Int? = null,
        /** 社交媒体账号信息 */
        val insAccount: String? = null,
        /** 是否为本人（true：本人；false：其他用户） */
        var isSelf: Boolean = false,
        val actifacts:Int = 0,
        val materials:Int = 0,
        /**总点赞数**/
        val likes:Int = 0,
        /**排行榜信息**/
        val inRanking:List<Rank>? = null) {
    var extra: Any = 0
}
