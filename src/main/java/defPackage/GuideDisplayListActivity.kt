/*
 * Shows a list of banner entries in a RecyclerView, with a refresh indicator while data loads and
 * an error panel that retries when tapped. onCreate builds the list, which starts the first load
 * at once. StoreDataLoader reports back through onSuccess or onError: both stop the indicator,
 * then either fill the adapter or show the error panel. Tapping an item logs a click and hands the
 * item's link to the action callback held by StatisticsHolder. Page shows and item clicks are both
 * logged under the "guide_display_list_page" category.
 */
package defPackage

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.guide.R
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode
import kotlinx.android.synthetic.main.activity_guide_display_list.*
import quanodor.BannerInfo

class GuideDisplayListActivity : BaseActivity(), View.OnClickListener, StoreDataCallback {

    private var debug = false

    /**
     * Evaluated once, when the activity is constructed, from the starting value of debug, so
     * changing debug later does not change tag.
     */
    private val tag = if (debug) {
        GuideDisplayListActivity::class.java.name
    } else {
        null
    }

    private lateinit var mAdapter: GuideBannerAdapter

    companion object {}

    override fun getLayoutId() = R.layout.activity_guide_display_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initViews must run before bindListeners, because bindListeners reads the lateinit
        // mAdapter that initViews assigns.
        initViews()
        bindListeners()
        logPageShow()
    }

    private fun initViews() {
        mAdapter = GuideBannerAdapter(this)
        // getDimension returns pixels as a float, and toInt truncates it, so 32.7 becomes 32.
        val dp32 = resources.getDimension(R.dimen.dimen_dp32).toInt()
        val umaPadding = resources.getDimension(R.dimen.uma_padding).toInt()
        rv_listView.adapter = mAdapter
        rv_listView.layoutManager = LinearLayoutManager(this)
        rv_listView.addItemDecoration(SpaceItemDecoration(dp32, umaPadding))

        loadData()
    }

    private fun bindListeners() {
        titlebar_left.setOnClickListener(this)
        mAdapter.setClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val info = mAdapter.getItem(position)
                if (debug) {
                    Log.d(
                        tag,
                        "onItemClick view:$view position:$position info:$info"
                    )
                }
                // A null item is skipped entirely, so nothing is logged and no link is opened.
                if (info != null) {
                    logItemClick(info)
                    // TextUtils.isEmpty is true for both null and "", so the !! below cannot
                    // throw. If actionCallback is null, the click is still logged but nothing
                    // opens.
                    if (!TextUtils.isEmpty(info.link)) {
                        val actionCallback = StatisticsHolder.actionCallback
                        actionCallback?.handle(this@GuideDisplayListActivity, info.link!!, info.title)
                    }
                }
            }
        })
        rl_error_view.setOnClickListener {
            loadData()
        }
    }

    override fun onSuccess(response: List<BannerInfo>) {
        // Results that arrive after the activity has started finishing are dropped, so its views
        // are not touched.
        if (!isFinishing) {
            setRefreshing(false)
            mAdapter.setItems(response)
        }
    }

    override fun onError(errorCode: ResultCode) {
        if (!isFinishing) {
            setRefreshing(false)
            showErrorView(true, errorCode)
        }
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        if (debug) {
            Log.d(tag, "onClick  viewId:$viewId")
        }
        // Only the title bar's back view is handled. Any other id falls through the when
        // unchanged.
        if (viewId != null) {
            when (viewId) {
                titlebar_left.id -> {
                    onBackPressed()
                }
            }
        }
    }


    private fun loadData() {
        // The order is: hide any earlier error panel, show the indicator, then start the load.
        // This activity is passed both as the context and as the callback that receives onSuccess
        // or onError.
        showErrorView(false, null)
        setRefreshing(true)
        StoreDataLoader.load(this, this)
    }

    private fun showErrorContent(code: ResultCode?) {
        // Maps the result code to an icon and a message. CODE_NO_NETWORK and CODE_DATA_NULL get
        // their own pair; every other code falls to the generic load-failed pair.
        when (code) {
            ResultCode.CODE_NO_NETWORK -> {
                iv_load_icon?.setImageResource(R.drawable.icon_g_no_net)
                tv_failed_page_tv?.text = resources.getString(R.string.no_network)
            }
            ResultCode.CODE_DATA_NULL -> {
                iv_load_icon?.setImageResource(R.drawable.icon_g_empty)
                tv_failed_page_tv?.text = resources.getString(R.string.community_no_data)
            }
            else -> {
                iv_load_icon?.setImageResource(R.drawable.icon_g_error)
                tv_failed_page_tv?.text = resources.getString(R.string.store_load_failed)
            }
        }
    }

    private fun showErrorView(show: Boolean, code: ResultCode?) {
        rl_error_view.visibility = if (show) View.VISIBLE else View.GONE
        // A null code only hides or shows the panel and leaves the icon and text from the last
        // error in place.
        if (code != null) {
            showErrorContent(code)
        }
    }

    private fun setRefreshing(refresh: Boolean) {
        refresh_layout.isRefreshing = refresh
        // The refresh layout is enabled only while a load is running. Otherwise it is disabled, so
        // reloading after a failure goes through the error panel.
        refresh_layout.isEnabled = refresh
    }


    private fun logPageShow() {
        if (debug) {
            Log.d(tag, "logXalShow dev->StatisticsKeys.UI_ITEM_GUIDE_DISPLAY_LIST_PAGE")
        }
        // Reads the same "form_source" extra that the launchers put in. It is null when absent and
        // is passed on as is.
        val formSource = intent.getStringExtra("form_source")
        StatisticsHolder.getStatistics()?.logCategory("guide_display_list_page", formSource)
    }

    private fun logItemClick(info: BannerInfo) {
        if (debug) {
            Log.d(tag, "logXalItemClick info:$info")
        }
        // Only the item name and the banner's activity id are filled in. The id becomes null when
        // bannerActivityId is null.
        StatisticsHolder.getStatistics()?.logCategorySix(
            "guide_display_list_page",
            null,
            null,
            "guide_display_list_item",
            info.bannerActivityId?.toString(),
            null
        )
    }

}
