/*
 * Shows a pull-to-refresh, load-more list of template groups and receives results from a
 * TemplateListPresenter through the TemplateListCallback methods. The presenter is created in
 * onCreate, dropped in onDestroyView and rebuilt in onViewCreated. The dataLoaded flag makes the
 * first onResume after each creation call reload, while every resume calls refreshIfNeeded. An
 * ExceptionLayout switches between loading, data, empty and no-network states. The refresh spinner
 * is stopped when templates, refresh results, empty or error arrive. Template clicks pass the
 * tapped item's round container to the presenter.
 */
package defPackage

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fennomex.camera.base.BaseFragment
import com.fennomex.camera.base.Callback2
import com.fennomex.camera.base.LoadState
import com.fennomex.camera.lite.R
import com.fennomex.camera.lite.home.template.model.TemplateBean
import com.fennomex.camera.lite.utils.ToastUtils2
import quanodor.HomeCategoryAdapter
import quanodor.TemplateListCallback as TemplateListContract
import quanodor.TemplateListPresenter

class TemplateHorizontalFragment : BaseFragment(), Callback2, ExceptionLayout.ReloadOnclickListener, TemplateListCallback {
    /**
     * Typed as the quanodor contract imported under the alias TemplateListContract, which is
     * distinct from the TemplateListCallback interface this fragment implements.
     */
    private var presenter: TemplateListContract? = null
    private var adapter: HomeCategoryAdapter? = null
    /**
     * Makes the full reload happen only on the first onResume of each presenter; later resumes
     * only call refreshIfNeeded.
     */
    private var dataLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val p = TemplateListPresenter()
        attachPresenter(p)
        presenter = p
    }

    override fun initContent(bundle: Bundle?) {
        super.initContent(bundle)
        setContentLayout(com.ptu.photoeditor.R.layout.fragment_template_horizontal)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After onDestroyView clears the presenter, a recreated view gets a fresh presenter and a
        // reset flag, so the next onResume reloads.
        if (presenter == null) {
            presenter = TemplateListPresenter().also {
                attachPresenter(it)
            }
            dataLoaded = false
        }
        initViews()
    }

    override fun onResume() {
        super.onResume()
        if (!dataLoaded) {
            presenter?.reload()
            dataLoaded = true
        }
        presenter?.refreshIfNeeded()
    }

    // region TemplateListCallback
    override fun showLoading() {
        findView<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.LOADING)
    }

    override fun hideLoading() {
        findView<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.DATA)
    }

    override fun onTemplatesLoaded(data: List<TemplateBean>) {
        // Results that arrive while isActive() is false are dropped.
        if (!isActive()) return
        findView<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.DATA)
        findView<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
        adapter?.setData(data)
    }

    override fun onRefreshComplete(success: Boolean?, message: String?) {
        if (!isActive()) return
        findView<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
        // A non-blank message takes priority and shows a fixed network-failure text, not the
        // message itself. For example, success=false with message "" shows the no-data toast,
        // while success true or null with no message scrolls back to the top.
        when {
            !message.isNullOrBlank() -> ToastUtils2.show(requireContext(), getString(com.ptu.photoeditor.R.string.login_network_failed))
            success == false -> ToastUtils2.show(requireContext(), getString(com.camera.menu.R.string.community_no_data))
            else -> {
                findView<TouchInterceptRecyclerView>(R.id.recycler_view)?.scrollToPosition(0)
            }
        }
    }

    override fun onLoadMoreComplete(success: Boolean?, message: String?) {
        if (!isActive()) return
        // A null success with a blank message leaves the footer state unchanged. Only a non-blank
        // error sets NET_ERROR and toasts the message itself.
        when (success) {
            null -> if (!message.isNullOrBlank()) {
                adapter?.state = LoadState.NET_ERROR
                ToastUtils2.show(requireContext(), message)
            }
            true  -> adapter?.state = LoadState.COMPLETE
            false -> adapter?.state = LoadState.NO_DATA
        }
    }

    /**
     * Returns false without showing the spinner when the list view is missing or its scrollY is
     * not zero.
     */
    override fun beginRefresh(): Boolean {
        val recycler = findView<TouchInterceptRecyclerView>(R.id.recycler_view) ?: return false
        if (recycler.scrollY != 0) return false
        findView<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = true
        return true
    }

    override fun showEmpty() {
        findView<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
        findView<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
    }

    override fun showError(message: String?) {
        findView<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
        findView<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.NO_NET)
    }
    // endregion

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter from the RecyclerView and dropping the presenter lets
        // onViewCreated build both again for a new view.
        findView<TouchInterceptRecyclerView>(R.id.recycler_view)?.adapter = null
        adapter = null
        presenter = null
    }

    /**
     * Stops any fling before jumping to the first item, so the old scroll does not carry on
     * afterwards.
     */
    override fun execute() {
        findView<TouchInterceptRecyclerView>(R.id.recycler_view)?.run {
            stopScroll()
            scrollToPosition(0)
        }
    }

    override fun onReloadOnclick() {
        presenter?.reload()
    }

    // ── internal ──────────────────────────────────────────────────────────────


    private fun initViews() {
        findView<SwipeRefreshLayout>(R.id.refresh_layout)?.apply {
            setColorSchemeColors(resources.getColor(com.camera.menu.R.color.colorPrimary))
            setOnRefreshListener { presenter?.refresh() }
        }

        // The click callback looks up the tapped item's container view so the presenter can use
        // it. The view is null when the item is not laid out.
        adapter = HomeCategoryAdapter(
            onTemplateClickListener = { groupPos, pos ->
                val container = findRoundContainer(groupPos, pos)
                presenter?.onTemplateClick(groupPos, pos, container)
            }
        ).also {
            // Reaching the footer and tapping retry both ask the presenter for the next page.
            it.loadMoreAction = { presenter?.loadMore() }
            it.retryAction = { presenter?.loadMore() }
        }

        findView<TouchInterceptRecyclerView>(R.id.recycler_view)?.apply {
            adapter = this@TemplateHorizontalFragment.adapter
            setHasFixedSize(true)
        }

        findView<ExceptionLayout>(R.id.page_load_state_view)?.setReloadOnclickListener(this)
    }

    /**
     * Walk down: RecyclerView → group holder → nested RecyclerView → item holder → round_container.
     */
    private fun findRoundContainer(groupPosition: Int, itemPosition: Int): View? {
        val recycler = findView<TouchInterceptRecyclerView>(R.id.recycler_view)
        // findViewByPosition returns null for positions not currently laid out, so an off-screen
        // group or item yields null.
        val headerView = recycler?.layoutManager?.findViewByPosition(groupPosition)
        val nestedRv = headerView?.findViewById<RecyclerView>(com.ellevan.edit.R.id.rv_item_template)
            ?: return null
        return nestedRv.layoutManager
            ?.findViewByPosition(itemPosition)
            ?.findViewById(com.ptu.photoeditor.R.id.round_container)
    }
}
