package quanodor

import com.belsaren.quanodor.free.community.bean.CommunitySearchHotWord

/**
 * 搜索视图接口
 */
interface SearchView2 : BaseView {
    /** 显示热门搜索词 */
    fun showHotWords(list: List<CommunitySearchHotWord>)
    /** 显示搜索历史记录 */
    fun showHistory(list: List<String>)
    /** 显示搜索结果 */
    fun showSearchResult(list: List<Any>)
}
