/*
 * Declares two argument-free loading actions, for history and search data.
 */
package quanodor

/**
 * 占位符接口
 */
interface PlaceholderView : BaseContract {
    fun loadHistory()
    fun loadSearchData()
}
