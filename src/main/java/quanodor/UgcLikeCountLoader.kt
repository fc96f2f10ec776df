package quanodor

import com.belsaren.quanodor.ugc.bean.SquareCallback

/**
 * 获取点赞数
 */
interface UgcLikeCountLoader<T : SquareCallback> {
    /**
     * 查询点赞数及是否点赞
     *
     * @param item 要查询的条目
     * @param queryServer 是否直接后台查询
     * @param callback 是否点赞的回调
     * @return 点赞数
     */
    fun queryLikeCount(item: T, queryServer: Boolean, callback: ApiCallback.Callback2<Boolean>): Long
}
