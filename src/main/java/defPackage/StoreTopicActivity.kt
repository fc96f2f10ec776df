/*
 * Loads and shows one store topic's materials in a three-column grid. The ids come either from int
 * extras or from numeric text extras. Before each request the exception layout shows loading, and
 * after it shows data, no network or error; reload repeats the same request. A non-empty first
 * name from the presenter replaces the title. The presenter is attached in onCreate and detached
 * in onDestroy.
 */
package defPackage

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.store.R
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode
import quanodor.CategoryGroup
import quanodor.MaterialInfo
import quanodor.ResourceAdapter
import quanodor.TopicMorePresenter
import quanodor.TopicMoreView

/**
 * A store topic's page ("more" on a topic row): the topic's name and all its materials in a grid,
 * loaded by TopicMorePresenter. TopicNavigator opens it with the topic's classify ids, the store_topic
 * link with its type, classify and topic.
 */
class StoreTopicActivity : BaseActivity(), TopicMoreView {

    private var titleBar: CommonTitleBar? = null
    private var errorView: ExceptionLayout? = null
    private var adapter: ResourceAdapter? = null
    /**
     * The presenter is built lazily, on its first use in onCreate.
     */
    private val presenter by lazy { TopicMorePresenter(this) }
    private var classifyId1 = 0
    private var classifyId2 = 0
    private var topicId = 0

    override fun getLayoutId(): Int = R.layout.activity_store_topic

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // TopicNavigator passes the ids as ints; the store_topic link (DeepLinkRouter) passes its
        // query's type, classify and topic as strings.
        classifyId1 = intent.getIntExtra("classifyId_1", linkId("type"))
        // getIntExtra falls back to the link's text only when no int extra exists; missing or
        // non-numeric text gives 0.
        classifyId2 = intent.getIntExtra("classifyId_2", linkId("classify"))
        @Suppress("DEPRECATION")
        val topic = intent.getSerializableExtra("topic_detail") as? CategoryGroup
        // A serialized topic's classifyId takes precedence over the link's topic id.
        topicId = topic?.classifyId ?: linkId("topic")
        titleBar = findViewById(R.id.title_bar)
        // For a link the title is null at this point; setFirstName can fill it in later.
        titleBar?.setTitle(topic?.classifyName)
        titleBar?.setBackClickListener { finish() }
        errorView = findViewById(R.id.error_view)
        errorView?.setReloadOnclickListener(object : ExceptionLayout.ReloadOnclickListener {
            override fun onReloadOnclick() {
                load()
            }
        })
        adapter = ResourceAdapter(this, true, intent.getStringExtra("form_source"), intent.getStringExtra("two_class_name"))
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = adapter
        presenter.attachView(this)
        load()
    }

    /**
     * For example, type "3" gives 3, while "abc" or a missing extra gives 0.
     */
    private fun linkId(name: String): Int = intent.getStringExtra(name)?.toIntOrNull() ?: 0

    private fun load() {
        errorView?.setLayoutState(ExceptionLayout.LayoutState.LOADING)
        presenter.loadPage(classifyId1, classifyId2, topicId, true)
    }

    override fun setFirstName(firstName: String?) {
        if (!firstName.isNullOrEmpty()) titleBar?.setTitle(firstName)
    }

    override fun setSecondName(secondName: String?) {}

    override fun setThirdName(thirdName: String?) {}

    @Suppress("UNCHECKED_CAST")
    override fun showData(data: Any?, isRefresh: Boolean, hasMore: Boolean) {
        errorView?.setLayoutState(ExceptionLayout.LayoutState.DATA)
        // The data is cast to a list of MaterialInfo, copied into a new ArrayList and replaces
        // everything in the grid.
        adapter?.replaceResources(ArrayList(data as List<MaterialInfo>))
    }

    override fun showError(errorCode: ResultCode) {
        // Only CODE_NO_NETWORK shows the no-network state; every other code shows the error state.
        errorView?.setLayoutState(if (errorCode == ResultCode.CODE_NO_NETWORK) ExceptionLayout.LayoutState.NO_NET else ExceptionLayout.LayoutState.ERROR)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call in onCreate.
        presenter.detachView()
    }
}
