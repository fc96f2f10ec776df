package quanodor

/** The search page's keyword lists (history, hot words) tell it a keyword was picked, and the history its keywords after one is deleted. */
interface SearchKeywordListener {
    fun onKeywordSelected(keyword: String)

    fun onKeywordsChanged(afterKeywords: List<String>) {}
}
