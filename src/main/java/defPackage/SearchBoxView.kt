/*
 * Search screen that takes a keyword, asks SearchPresenter2 for matching materials and lists them
 * in a two-column staggered grid. The view attaches itself to the presenter as its BaseView2.
 * Results come back through showData and failures through showError, and both stop the refresh
 * spinner that submitSearch started. lastQuery is set only from a delivered result's keywords; it
 * suppresses a repeat search for the same text and is the keyword passed to loadMore when the
 * scroll listener reaches the last item. A new result replaces the grid's items, while a further
 * page is appended to them.
 */
package defPackage

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fennomex.camera.lite.store.R
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode
import quanodor.MaterialInfo as SolidStoreInfo

import quanodor.BaseView2
import quanodor.ScreenUtils
import quanodor.SearchPresenter2
import quanodor.SearchRepository
import quanodor.SearchResultAdapter
import quanodor.StatisticsReporter

class SearchBoxView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttrs: Int = 0
) : FrameLayout(context, attrs, defStyleAttrs), BaseView2 {

    companion object {}

    private var inputMethodManager: InputMethodManager? = null
    private var lastQuery: String? = null
    private var presenter: SearchPresenter2? = null
    private var adapter: SearchResultAdapter? = null
    private var layoutManager: StaggeredGridLayoutManager? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.search_box_view, this)

        inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        presenter = SearchPresenter2(context).apply {
            attachView(this@SearchBoxView)
        }
        initViews()
    }

    private fun initViews() {
        // Pull-to-refresh is disabled, so this layout serves only as the spinner that
        // submitSearch, showData and showError toggle.
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isEnabled = false

        // Setting even an empty click listener makes the view clickable, so taps on it are
        // consumed instead of reaching views behind it.
        this.setOnClickListener(NoOpClickListener)

        findViewById<EditText>(R.id.search_box_edit_view).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The clear icon is shown only while the field holds text, including whitespace that
            // getEditContent would trim away.
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null && editable.isNotEmpty()) {
                    findViewById<ImageView>(R.id.search_box_clear_view).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.search_box_clear_view).visibility = View.GONE
                }
            }
        })

        findViewById<EditText>(R.id.search_box_edit_view).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        // The result is inverted. An empty query (submitSearch returns false)
                        // consumes the action. A submitted or unchanged query returns false and
                        // leaves the action to the editor's default handling.
                        return !submitSearch()
                    }
                }
                return false
            }
        })

        findViewById<ImageView>(R.id.search_box_clear_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<EditText>(R.id.search_box_edit_view).setText("")
            }
        })

        findViewById<ImageView>(R.id.search_box_icon_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The keyboard is hidden only when submitSearch returns true, so after the
                // empty-query toast it stays open.
                if (submitSearch()) {
                    inputMethodManager?.hideSoftInputFromWindow(windowToken, 0)
                }
            }
        })

        // set recycleview
        layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // A 2dp gap converted to pixels, which GridSpacingDecoration applies as left and bottom
        // offsets.
        val itemSpace = ScreenUtils.dp2px(context, 2f)
        findViewById<RecyclerView>(R.id.search_box_content_view).addItemDecoration(GridSpacingDecoration(itemSpace))
        findViewById<RecyclerView>(R.id.search_box_content_view).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.search_box_content_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.search_box_content_view).isFocusable = false
        adapter = SearchResultAdapter(context)
        findViewById<RecyclerView>(R.id.search_box_content_view).adapter = adapter
        findViewById<RecyclerView>(R.id.search_box_content_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.search_box_content_view).addOnScrollListener(LoadMoreScrollListener())
    }

    private fun getEditContent(): String {
        return findViewById<EditText>(R.id.search_box_edit_view).text.toString().trim()
    }

    /**
     * Returns false only for an empty trimmed query, after showing a toast. A new query starts the
     * spinner, asks the presenter and reports a click. A query equal to lastQuery returns true
     * without searching. Because lastQuery changes only in showData, tapping again before the
     * first result arrives sends the same query again.
     */
    private fun submitSearch(): Boolean {
        val query = getEditContent()
        if (TextUtils.isEmpty(query)) {
            Toast.makeText(context, R.string.search_box_empty_content_tip, Toast.LENGTH_SHORT).show()
        } else if (!TextUtils.equals(lastQuery, query)) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
            presenter?.search(query)
            StatisticsReporter.reportClick("search", null, "search_btn", null)
            return true
        } else {
            // keyword not change
            return true
        }
        return false
    }

    override fun showData(data: Any?, isNewData: Boolean, hasMore: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false

        // The cast checks only that data is a List; element types are not verified until data[0]
        // is read. Only that first SearchContent is ever used.
        data as List<SearchRepository.SearchContent>

        // An empty list is routed to showError with CODE_DATA_NULL, so the grid keeps its earlier
        // items and a failed result is reported.
        if (data.isEmpty()) {
            showError(ResultCode.CODE_DATA_NULL)
        } else {
            val result = data[0]
            val itemList = result.searchContentList as List<SolidStoreInfo>
            // New data swaps the logo for the grid and replaces its items; any other page is
            // appended to the current items.
            if (isNewData) {
                findViewById<RecyclerView>(R.id.search_box_content_view).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.search_box_logo_view).visibility = View.GONE
                adapter?.replaceItems(itemList)
            } else {
                adapter?.appendItems(itemList)
            }
            // lastQuery is set only here, so the duplicate check in submitSearch and the loadMore
            // keyword follow the keywords in the returned result, not the text in the field.
            lastQuery = result.keyWords
            StatisticsReporter.reportResult("search", null, "search", "1")
        }
    }

    /**
     * Every failure stops the spinner, shows a toast chosen by code and reports result "0",
     * against "1" in showData.
     */
    override fun showError(errorCode: ResultCode) {
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
        when (errorCode) {
            ResultCode.CODE_NO_NETWORK -> {
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show()
            }
            ResultCode.CODE_DATA_NULL -> {
                Toast.makeText(context, R.string.community_no_data, Toast.LENGTH_SHORT).show()
            }
            else -> {
                Toast.makeText(context, R.string.store_load_failed, Toast.LENGTH_SHORT).show()
            }
        }
        StatisticsReporter.reportResult("search", null, "search", "0")
    }


    /**
     * Precondition: lastPositions must be non-empty, since index 0 seeds the maximum. Here its
     * size is the span count, 2.
     */
    private fun findMax(lastPositions: IntArray): Int {
        var max = lastPositions[0]
        for (value in lastPositions) {
            if (value > max) {
                max = value
            }
        }
        return max
    }

    private class GridSpacingDecoration(val spacing: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: androidx.recyclerview.widget.RecyclerView, state: androidx.recyclerview.widget.RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            val position = parent.getChildAdapterPosition(view)

            // Positions from 1 upward get a bottom gap, and even positions also get a left gap.
            // Position 0, and NO_POSITION (-1) for a detached view, get none. If spacing were 6,
            // position 2 gets left 6 and bottom 6, while position 3 gets bottom 6 only.
            if (position > 0) {
                if (position % 2 == 0) {
                    outRect.left = spacing
                }
                outRect.bottom = spacing
            }
        }
    }

    private inner class LoadMoreScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val layoutManager = findViewById<RecyclerView>(R.id.search_box_content_view).layoutManager
                when (layoutManager) {
                    is StaggeredGridLayoutManager -> {
                        val lastPositions = IntArray(layoutManager.spanCount)
                        layoutManager.findLastVisibleItemPositions(lastPositions)
                        val last = findMax(lastPositions)
                        // load the next page once the last item is visible
                        if (layoutManager.childCount > 0 && last >= layoutManager.itemCount - 1 && layoutManager.itemCount >= layoutManager.childCount) {
                            presenter?.loadMore(lastQuery ?: "")
                        }
                    }
                }
            }
        }
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
        }
    }
}
