package quanodor

/**
 * 用户页 presenter 接口
 */
interface StateView : BaseContract {
    /** 打开列表中该位置的帖子 */
    fun openContent(position: Int)

    /**
     * The first load, a pull refresh, the next page, and unfollowing the shown user.
     */
    fun load()

    fun refresh()

    fun loadMore()

    fun unfollowUser()
}
