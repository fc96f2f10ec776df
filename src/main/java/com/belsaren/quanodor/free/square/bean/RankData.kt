/*
 * Pairs optional ranking metadata with a typed list of items.
 */
package com.belsaren.quanodor.free.square.bean

class RankData<T> {
    // 排行信息
    var rankInfo: RankInfo? = null

    // 排行数据
    var items: List<T> = emptyList()

    // 是否有数据
    fun hasContent(): Boolean {
        // Metadata alone, without any items, still counts as empty.
        return rankInfo != null && items.isNotEmpty()
    }
}
