/*
 * Holds a ranking list type and the user's place on it.
 */
package com.fennomex.camera.account

data class Rank(
        /**排行榜类型 */
        val topListType: Int = 0,
        /**用户上榜名次 */
        val topListNum: Int = 0
)
