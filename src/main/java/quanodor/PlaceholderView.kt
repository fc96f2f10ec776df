package quanodor

/**
 * 占位符接口
 */
interface PlaceholderView : BaseContract {
    fun loadHotWords()
    fun loadSearchData()
}
