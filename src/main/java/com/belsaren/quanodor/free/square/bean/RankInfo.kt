/*
 * Describes one ranking by its id, type, time bounds and cycle.
 */
package com.belsaren.quanodor.free.square.bean

data class RankInfo(
    // 排行信息
    val rankId: String,
    val rankType: Int,
    val startTime: Long,
    val endTime: Long,
    val publishTime: Long,
    val rankCycle: Int
)
