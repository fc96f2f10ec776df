/*
 * Shows a ranked list of users in a RecyclerView and switches a load-state view between loading,
 * data, empty, no-network and error layouts as a presenter reports back. onCreate registers for
 * bus events and attaches the presenter, and onViewCreated wires the list and the reload listener.
 * loadData is called from outside and fires the request at most once, until reload or the reload
 * button clears the guard flag. Bus events with code 12 update a single user inside the adapter.
 */
package app.square.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.belsaren.quanodor.free.square.bean.RankInfo
import com.fennomex.camera.account.UserInfo
import com.fennomex.camera.lite.square.R
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import kotlinx.android.synthetic.main.square_rank_user_fragment.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quanodor.MessagePresenter
import quanodor.PresenterFragment
import quanodor.UserRankAdapter
import defPackage.ExceptionLayout
import defPackage.UserListView

class RankUserFragment : PresenterFragment(), EventBusUtils.Registrable,
    ExceptionLayout.ReloadOnclickListener, UserListView {
    private var adapter: UserRankAdapter? = null
    private var presenter: MessagePresenter? = null
    /**
     * Guards loadData against repeat requests. Only reload and onReloadOnclick set it back to
     * false, so a failed load is not retried on its own.
     */
    private var isDataRequested = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.square_rank_user_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy, so events are received for the whole fragment
        // lifetime, not only while the view exists.
        EventBusUtils.register(this)
        presenter = MessagePresenter().also {
            attachPresenter(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_user.layoutManager = LinearLayoutManager(requireContext())
        // The adapter only exists from here on, so presenter or bus callbacks that arrive earlier
        // find it null and are skipped by the ?. calls.
        adapter = UserRankAdapter()
        rv_user.adapter = adapter
        page_load_state_view.setReloadOnclickListener(this)
    }

    fun loadData() {
        // For example, two loadData calls in a row send one request, because the second call
        // returns here.
        if (isDataRequested) return
        isDataRequested = true
        presenter?.loadTopUsers()
    }

    override fun showNetworkError() {
        page_load_state_view.setLayoutState(ExceptionLayout.LayoutState.NO_NET)
    }

    override fun showEmpty() {
        page_load_state_view.setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
    }

    override fun showLoading() {
        page_load_state_view.setLayoutState(ExceptionLayout.LayoutState.LOADING)
    }

    override fun hideLoading() {
        page_load_state_view.setLayoutState(ExceptionLayout.LayoutState.DATA)
    }

    override fun showErrorMessage(message: String) {
        // The message is toasted and the page also switches to the error layout, hiding any list
        // shown before.
        ToastUtils2.show(requireContext(), message)
        page_load_state_view.setLayoutState(ExceptionLayout.LayoutState.ERROR)
    }

    override fun showFollowers(rankInfo: RankInfo, list: MutableList<UserInfo>) {
        // rankInfo is assigned before the list is handed to the adapter.
        adapter?.rankInfo = rankInfo
        adapter?.setData(list)
    }

    override fun onReloadOnclick() {
        // The flag must be cleared first, or loadData would return without requesting.
        isDataRequested = false
        loadData()
    }

    // Event code 12 carries an updated user
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventBusUtils.EventMessage<*>?) {
        when (event?.code) {
            12 -> {
                val data = event.data
                if (data is UserInfo) {
                    adapter?.updateUser(data)
                }
            }
        }
    }

    /**
     * Same reset-then-load as the reload button, for callers outside the fragment.
     */
    fun reload() {
        isDataRequested = false
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

}
