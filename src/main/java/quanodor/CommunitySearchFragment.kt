package quanodor

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityRecord
import com.belsaren.quanodor.free.community.bean.CommunitySearchHotWord

/**
 * The community search page (SearchView2 over HotWordPresenter): a search box, the search history
 * and the hot words; a search shows SearchResultFragment (all / users / posts) below the box and
 * keeps the keyword in the history. A blank box searches nothing. The main page shows it for its
 * "search" link.
 */
class CommunitySearchFragment : PresenterFragment(), SearchView2, SearchKeywordListener {
    private val presenter = HotWordPresenter()
    private val adapter = CommunitySearchAdapter()
    private var resultFragment: SearchResultFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_community_search_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        attachPresenter(presenter)
        adapter.setListener(this)
        view.findViewById<RecyclerView>(R.id.rv_search_home).adapter = adapter
        view.findViewById<View>(R.id.iv_search_back).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<View>(R.id.tv_search).setOnClickListener { search(searchBox().text.toString()) }
        searchBox().setOnEditorActionListener { box, actionId, event ->
            val enter = actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER
            if (enter) search(box.text.toString())
            enter
        }
        resultFragment = SearchResultFragment().also {
            childFragmentManager.beginTransaction().add(R.id.fl_search_result, it).commitNow()
        }
        presenter.loadSearchData()
    }

    private fun searchBox(): EditText = requireView().findViewById(R.id.et_search)

    private fun search(text: String) {
        val keyword = text.trim()
        if (keyword.isEmpty()) return
        searchBox().setText(keyword)
        SearchHistory.addKeyword(keyword)
        presenter.loadHistory()
        requireView().findViewById<View>(R.id.rv_search_home).isVisible = false
        requireView().findViewById<View>(R.id.fl_search_result).isVisible = true
        resultFragment?.search(keyword)
    }

    override fun showSearchResult(list: List<Any>) {
        adapter.setData(list)
    }

    override fun showHotWords(list: List<CommunitySearchHotWord>) {
        adapter.setHotWords(list)
    }

    override fun showHistory(list: List<String>) {
        // The adapter adds the history only in front of what it shows; on an empty page it starts the list.
        if (adapter.itemCount > 0) adapter.setRecord(list) else if (list.isNotEmpty()) adapter.setData(listOf(CommunityRecord(list)))
    }

    override fun onKeywordSelected(keyword: String) {
        search(keyword)
    }

    override fun onKeywordsChanged(afterKeywords: List<String>) {
        SearchHistory.saveKeywords(afterKeywords)
    }

    companion object {
        /** Shows the search page over the activity's content; back closes it. */
        @JvmStatic
        fun show(activity: FragmentActivity) {
            activity.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, CommunitySearchFragment(), "community_search")
                .addToBackStack("community_search")
                .commit()
        }
    }
}
