/*
 * Shows one page of a three-column resource grid with native ads placed among the items. onCreate
 * reads the page index, onViewCreated builds the grid and the ad manager, and the first onResume
 * asks childListener to load data for that index. The owner pushes results back through
 * updateView, which switches to the data state and can insert the first ad before a single
 * refresh. showStatus records the status even without a view, and onViewCreated replays it.
 */
package defPackage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennomex.camera.lite.ad.NativeFlowAdManager
import com.fennomex.camera.lite.puzzle.R
import quanodor.AdPlacementKeys
import quanodor.NativeAdBean
import quanodor.PlaceholderAd

class ResourceGridFragment : Fragment() {
    /**
     * Holds -1 until onCreate reads index_id; it is passed to ChildAdapter and to loadChildData.
     */
    private var index = -1
    private var childListener: ChildAdapterCallback? = null
    private var adapter: ChildAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    /**
     * Guards the automatic load so that only the first onResume triggers it.
     */
    private var loaded = false
    private var status = EditDisplayView.EditDisplayStatus.LOADING
    private var adManager: NativeFlowAdManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View? = inflater.inflate(R.layout.fragment_display_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showStatus(status)
        layoutManager = GridLayoutManager(context, 3)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        adapter = ChildAdapter(index)
        // The listener reaches the adapter only here, so setChildListener must run before the view
        // is created for the adapter to get it.
        adapter?.setContentProvider(childListener)
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = null
        view.findViewById<ExceptionLayout>(R.id.resource_exception_layout).setReloadOnclickListener(object : ExceptionLayout.ReloadOnclickListener {
            override fun onReloadOnclick() {
                // Retry repeats the load: the LOADING state first, then a new request for this
                // index.
                loadData()
            }
        })
        layoutManager?.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Ad rows take all three spans and fill a whole row; every other item takes one
                // column.
                return if (adapter?.isNativeAdPosition(position) == true) 3 else 1
            }
        })
        initAds()
    }

    override fun onResume() {
        super.onResume()
        if (!loaded) {
            loadData()
            // Set after the request, so later resumes do not reload; any further loads come only
            // from retry.
            loaded = true
        }
    }

    fun refillAds() {
        adManager?.checkAndRefill()
    }

    fun markAdsPending() {
        adManager?.markPendingShow()
    }

    private fun initAds() {
        adManager = NativeFlowAdManager(
            context,
            43,
            AdPlacementKeys.collageFeedsTopKey,
            44,
            AdPlacementKeys.collageFeedsKey,
            "collage_page",
            object : NativeFlowAdManager.AdEventListener {
                override fun onAdShown(position: Int, adInfo: NativeAdBean?) {
                    if (adInfo != null) {
                        // A shown ad replaces the item at its position; null ads are ignored.
                        adapter?.replaceNativeAd(position, adInfo)
                    }
                }

                override fun onAdShownWithFlag(position: Int, adInfo: NativeAdBean?, lock: Boolean) {
                    if (adInfo != null) {
                        // Here the ad is inserted as a new item, and lock is passed through to the
                        // adapter.
                        adapter?.insertNativeAd(position, adInfo, lock)
                    }
                }

                override fun onEvent(event: Int, data: Bundle?) {
                }
            },
            view!!.findViewById<RecyclerView>(R.id.recyclerView)
        )
    }

    private fun loadData() {
        showStatus(EditDisplayView.EditDisplayStatus.LOADING)
        childListener?.loadChildData(index)
    }

    fun updateView(updateAd: Boolean) {
        // Skipped while the fragment is not attached, because there is no view to update.
        if (!isAdded) {
            return
        }
        // Switches to DATA only when the adapter has items; an empty result keeps the current
        // status.
        if ((adapter?.itemCount ?: 0) > 0) {
            showStatus(EditDisplayView.EditDisplayStatus.DATA)
        }
        // Resetting the anchor and inserting the first ad before notifyDataSetChanged lets one
        // refresh show both; prepareAds restarts the manager only afterwards.
        if (updateAd) {
            adManager?.setAnchorPosition(0)
            loadAdIfNeeded()
        }
        adapter?.notifyDataSetChanged()
        if (updateAd) {
            prepareAds()
        }
    }

    private fun loadAdIfNeeded() {
        val manager = adManager ?: return
        manager.clearCurrentAd()
        if (context == null || !manager.canShowAd()) {
            return
        }
        val currentSize = adapter?.itemCount ?: 0
        // Inserts only when the list reaches past the ad slot: with adPosition 5, three items
        // insert nothing and six insert at index 5. A PlaceholderAd fills the slot when no ad is
        // loaded.
        if (currentSize > manager.adPosition) {
            val ad = manager.currentAd
            val adInfo = NativeAdBean(
                43, ad ?: PlaceholderAd(data = null)
            )
            adapter?.insertNativeAd(manager.adPosition, adInfo, false)
        }
    }

    private fun prepareAds() {
        adManager?.start()
        adManager?.setAnchorPosition(0)
        adManager?.setAdOffset(1)
    }

    override fun onDestroy() {
        super.onDestroy()
        adManager?.release()
    }

    fun showStatus(statusCode: EditDisplayView.EditDisplayStatus) {
        this.status = statusCode
        if (!isAdded) {
            return
        }
        val exceptionLayout = view!!.findViewById<ExceptionLayout>(R.id.resource_exception_layout)
        // Each EditDisplayStatus maps to the ExceptionLayout state of the same name; any other
        // value changes nothing.
        when (statusCode) {
            EditDisplayView.EditDisplayStatus.LOADING -> exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.LOADING)
            EditDisplayView.EditDisplayStatus.EMPTY -> exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.EMPTY)
            EditDisplayView.EditDisplayStatus.EMPTY_NO_TRY -> exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
            EditDisplayView.EditDisplayStatus.ERROR -> exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.ERROR)
            EditDisplayView.EditDisplayStatus.NO_NET -> exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.NO_NET)
            EditDisplayView.EditDisplayStatus.DATA -> exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.DATA)
            else -> {}
        }
    }

    fun setChildListener(childFragmentListener: ChildAdapterCallback) {
        childListener = childFragmentListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must hold index_id; the !! throws if the fragment was created without
        // arguments.
        index = arguments!!.getInt("index_id")
    }

    companion object {
    }
}
