package quanodor

/**
 * One page of results plus paging state; lastId starts at -1.
 */
class PagedResult<T> {
    var pageIndex: Int = 0
    var offset: Long = 0
    var items: List<T> = ArrayList()
    var total: Long = 0
    var pageSize: Long = 0
    var cacheTime: Long = 0
    var finished = false
    var lastId: Long = -1

    fun hasItems(): Boolean {
        return items.isNotEmpty()
    }

    /** A page that brought items; an empty page is the feed's "no more" (nothing is replaced). */
    val isSuccess: Boolean
        get() = hasItems()
}
