/*
 * Shows a paged list of materials for the user whose supaNo arrives in the fragment arguments. A
 * MaterialPageLoader fetches the pages: refresh resets it before loading, loadMore continues from
 * where it stopped, and onDestroy cancels it. onEvent routes incoming events to the
 * MaterialAdapter, which reloads, removes a material, changes a like state or updates an author's
 * follow state.
 */
package defPackage

import android.view.View
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.fennomex.camera.account.UserInfo
import quanodor.BaseListFragment
import quanodor.DataCallback
import quanodor.MaterialPageLoader
import quanodor.MaterialUploadHandler

class MaterialUgcFragment : BaseListFragment<MaterialBean, MaterialUploadHandler>() {

        private var dataProvider: MaterialPageLoader? = null
        private var cache: HashMap<*, *>? = null

        override fun createAdapter(): BaseListFragment.BeanAdapter<MaterialBean> {
            return MaterialAdapter(presenter)
        }

        override fun initView() {
            // Without arguments the loader stays null, so refresh and loadMore do nothing.
            val bundle = arguments ?: return

            forceRefresh = bundle.getBoolean("preload")
            dataProvider = MaterialPageLoader(bundle.getString("supaNo"))
        }

        override fun refresh(callback: DataCallback.ResultListener<MaterialBean>) {
            dataProvider?.reset()
            dataProvider?.load(callback)
        }

        override fun loadMore(callback: DataCallback.ResultListener<MaterialBean>) {
            dataProvider?.load(callback)
        }

        override fun onDestroy() {
            super.onDestroy()
            dataProvider?.cancel()
        }

        override fun onEvent(event: Int, data: Any?) {
            super.onEvent(event, data)
            when (event) {
                10 -> {
                    loadData(false)
                }
                9 -> {
                    if (data is Long) {
                        // If the removal empties the list, the page shows the empty state without
                        // a retry and stops loading more.
                        removeItem(data)
                        if (adapter.itemCount <= 0) {
                            pageLoadStateView.setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
                            pageLoadStateView.visibility = View.VISIBLE
                            this@MaterialUgcFragment.canLoadMore = false
                        }
                    }
                }
                8 -> {
                    // Expects an array whose first entry is the material id and whose second is
                    // the like level. Only 1L counts as liked, and a missing id becomes 0L.
                    val datas = data as? Array<*> ?: return
                    if (datas.size >= 2) {
                        val materialId = datas[0] as? Long
                        val likeLevel = datas[1] as? Long
                        adapter.updateItem(materialId ?: 0L, likeLevel == 1L)
                    }
                }
                12 -> {
                    if (data is UserInfo) {
                        adapter.onUserInfoChanged(data)
                    }
                }
                else -> {
                }
            }
        }


        override fun clearCache() {
            cache?.clear()
        }

        override fun onDestroyView() {
            super.onDestroyView()
            this.clearCache()
        }
    }
