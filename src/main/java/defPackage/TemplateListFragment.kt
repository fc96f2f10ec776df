/*
 * Lists template use records on a single page. A refresh cancels any running TemplateDataSource
 * load before starting a new one, and load-more always reports empty. Data reloads on every resume
 * and on event 17. Event 18 passes the first two strings of its array to the adapter's
 * onPathChanged. The data source is created in initView and released in onDestroy.
 */
package defPackage

import android.os.Bundle
import com.fennomex.camera.lite.home.template.model.TemplateDataSource
import quanodor.BaseListFragment
import quanodor.DataCallback as ListLoader
import quanodor.TemplateSelectionView
import quanodor.TemplateUseAdapter
import quanodor.TemplateUseRecord

class TemplateListFragment(
    private val dataSource: TemplateSelectionView? = null,
    private val autoLoad: Boolean = false,
) : BaseListFragment<TemplateUseRecord, TemplateSelectionView>() {

    private var templateModel: TemplateDataSource? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        emptyState = true
    }

    override fun createAdapter(): BaseListFragment.BeanAdapter<TemplateUseRecord> =
        TemplateUseAdapter(dataSource, autoLoad)

    override fun initView() {
        templateModel = TemplateDataSource(autoLoad)
    }

    override fun refresh(listener: ListLoader.ResultListener<TemplateUseRecord>) {
        templateModel?.cancel()
        templateModel?.load(listener)
    }

    override fun loadMore(listener: ListLoader.ResultListener<TemplateUseRecord>) {
        listener.onEmpty()
    }

    override fun onResume() {
        super.onResume()
        loadData(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        templateModel?.release()
    }

    override fun onEvent(eventId: Int, data: Any?) {
        super.onEvent(eventId, data)
        when (eventId) {
            17 -> loadData(false)
            // A payload that is not an Array<String> is ignored.
            18 -> (data as? Array<String>)?.let { adapter.onPathChanged(it[0], it[1]) }
        }
    }
}
