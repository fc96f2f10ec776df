/*
 * Lists the upload topics in a vertical list. onCreate shows loading, asks MaterialRepository for
 * the topics and keeps the request id. Success shows the list, or an empty state; failure shows no
 * network or error. onDestroy cancels the request by that id. Tapping a row returns its topic with
 * RESULT_OK and closes the page.
 */
package defPackage

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.materialugc.bean.TopicBean
import com.fennomex.camera.base.BaseActivity
import com.ptu.photoeditor.R
import quanodor.ApiCallback
import quanodor.MaterialRepository

/**
 * The topics a material can be uploaded to (MaterialUploadActivity, request 8003): the store's
 * topics from MaterialRepository.fetchTopicList; a tapped topic goes back as
 * "extra_selected_topic".
 */
class TopicChooseActivity : BaseActivity() {

    /**
     * Stays 0 until fetchTopicList returns; onDestroy cancels with it.
     */
    private var requestId = 0L

    override fun getLayoutId(): Int = R.layout.activity_topic_choose

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val titleBar = findViewById<CommonTitleBar>(R.id.title_bar)
        titleBar.setTitle(getString(R.string.topic_choose_title))
        titleBar.setBackClickListener { finish() }
        val errorView = findViewById<ExceptionLayout>(R.id.error_view)
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(this)
        errorView.setLayoutState(ExceptionLayout.LayoutState.LOADING)
        requestId = MaterialRepository.getInstance().fetchTopicList(object : ApiCallback.Callback2<List<TopicBean>> {
            override fun onSuccess(data: List<TopicBean>) {
                // An empty result uses EMPTY_NO_TRY rather than the data state.
                errorView.setLayoutState(if (data.isEmpty()) ExceptionLayout.LayoutState.EMPTY_NO_TRY else ExceptionLayout.LayoutState.DATA)
                // Each success builds a new adapter around the whole list.
                list.adapter = TopicListAdapter(data)
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                // Only ApiCallback.ERROR_NETWORK shows the no-network state; any other code shows
                // the error state.
                errorView.setLayoutState(if (errorCode == ApiCallback.ERROR_NETWORK) ExceptionLayout.LayoutState.NO_NET else ExceptionLayout.LayoutState.ERROR)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels by the id that fetchTopicList returned.
        ApiCallback.cancel(requestId)
    }

    private inner class TopicListAdapter(private val topics: List<TopicBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_topic_choose, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val topic = topics[position]
            (holder.itemView as TextView).text = topic.topicName
            holder.itemView.setOnClickListener {
                // The whole topic goes into the result intent, so TopicBean must be Serializable
                // or Parcelable.
                setResult(RESULT_OK, Intent().putExtra("extra_selected_topic", topic))
                finish()
            }
        }

        override fun getItemCount() = topics.size
    }
}
