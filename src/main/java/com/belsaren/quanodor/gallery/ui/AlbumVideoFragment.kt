/*
 * Shows a three-column grid of videos and lets the user pick from it, driven by an
 * AlbumVideoPresenter. newInstance stores a MediaSelectConfig in the arguments, and onViewCreated
 * reads it back and hands it to the presenter. The presenter pushes lists through onDataChanged,
 * and the fragment either fills the VideoTimelineAdapter or shows the empty layout. Header rows
 * span all three columns, and ItemOffsetDecoration calls back into computeItemOffsets to space the
 * cells. The fragment forwards its resume, pause and destroy callbacks to the presenter, and the
 * selectionListener setter passes the listener on as well.
 */
package com.belsaren.quanodor.gallery.ui

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belsaren.quanodor.gallery.R
import com.belsaren.quanodor.gallery.listener.AlbumActionListener
import com.belsaren.quanodor.gallery.model.MediaSelectConfig
import com.belsaren.quanodor.gallery.model.Video
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.utils.ClickUtils
import quanodor.AlbumVideoPresenter
import quanodor.BaseFragment
import quanodor.ListUtils
import quanodor.PickerView
import quanodor.VideoTimelineAdapter

internal class AlbumVideoFragment : BaseFragment(), PickerView.PickerViewCallback {
    /**
     * The presenter is created on first access, which may be the selectionListener setter before
     * any view exists.
     */
    private val presenter by lazy { AlbumVideoPresenter(this) }
    private val mAlbumVideoAdapter by lazy { VideoTimelineAdapter() }
    /**
     * This is assigned only in onViewCreated, after the activity checks pass, from the arguments
     * or from a default config.
     */
    private lateinit var selectConfig: MediaSelectConfig

    var selectionListener: AlbumActionListener? = null
        set(value) {
            field = value
            presenter.setActionListener(value)
        }

    var videoClickCallback: ((Video) -> Unit)? = null
    var retryCallback: (() -> Unit)? = null

    override fun getHostActivity(): Activity? {
        return activity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_album_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity ?: return
        // Setup is skipped when the fragment is detached or its activity is finishing or
        // destroyed. onResume, onDataChanged and showEmptyView repeat the same guard.
        if (!isAdded || activity.isDestroyed || activity.isFinishing) {
            return
        }
        selectConfig = arguments?.getParcelable("extra_select_config") ?: MediaSelectConfig()
        if (debugLog) Log.d(TAG, "init SelectConfig -> $selectConfig")
        presenter.setSelectConfig(selectConfig)
        mAlbumVideoAdapter.apply {
            setClickListener {
                if (ClickUtils.canClick()) {
                    retryCallback?.invoke()
                }
            }
            setItemClickListener { position: Int ->
                // video item
                if (ClickUtils.canClick()) {
                    val item = getItem(position)
                    if (item is Video) {
                        videoClickCallback?.invoke(item)
                    }
                }
            }
        }
        val layoutManager = GridLayoutManager(activity, 3)
        // 适配header
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (mAlbumVideoAdapter.isHeader(position)) 3 else 1
            }
        }
        with(view) {
            findViewById<RecyclerView>(R.id.recyclerView)?.run {
                this.layoutManager = layoutManager
                adapter = mAlbumVideoAdapter
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (!isAdded || activity.isFinishing || activity.isDestroyed) return
                        // Glide requests are paused during a fling and resumed once scrolling goes
                        // idle. A drag changes nothing, so requests paused by a fling stay paused
                        // until the list settles.
                        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                            Glide.with(activity).pauseRequests()
                        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            Glide.with(activity).resumeRequests()
                        }
                    }
                })
                // For every child, the decoration calls back into computeItemOffsets on this
                // fragment.
                addItemDecoration(ItemOffsetDecoration(this, this@AlbumVideoFragment, layoutManager, activity))
            }
            findViewById<LinearLayout>(R.id.no_video_layout)?.setOnClickListener(NoVideoClickListener)
        }
    }

    override fun onResume() {
        super.onResume()
        val activity = activity ?: return
        if (!isAdded || activity.isDestroyed || activity.isFinishing) {
            return
        }
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter's data is cleared before the presenter is torn down.
        mAlbumVideoAdapter.clearDataList()
        presenter.onDestroy()
    }

    override fun onDataChanged(data: List<Any>) {
        val activity = activity ?: return
        if (!isAdded || activity.isDestroyed || activity.isFinishing) {
            return
        }
        if (debugLog) Log.d(TAG, "showDataListToView() called  with: data = [$data]")
        if (data.isNotEmpty()) {
            view?.findViewById<LinearLayout>(R.id.no_video_layout)?.visibility = View.GONE
            mAlbumVideoAdapter.setDataList2(data)
        } else {
            // An empty result also clears the adapter, so earlier videos do not remain behind the
            // empty layout.
            mAlbumVideoAdapter.setDataList2(ListUtils.emptyList())
            showEmptyView()
        }
    }

    private fun showEmptyView() {
        val activity = activity ?: return
        if (!isAdded || activity.isDestroyed || activity.isFinishing) {
            return
        }
        view?.findViewById<LinearLayout>(R.id.no_video_layout)?.apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Sets horizontal spacing by column and a 3dp bottom gap. Each cell gets 2dp of side insets in
     * total (0+2, 1+1 and 2+0), so all columns keep an equal width. Neighbouring columns end up
     * 3dp apart (2+1 and 1+2), which matches the vertical gap.
     */
    fun computeItemOffsets(context: Context, outRect: Rect, itemPosition: Int) {
        // A negative position such as -1 gives -1 % 3 = -1 in Kotlin. That matches no branch
        // below, so left and right stay as they were and only bottom is set. A full-span header
        // gets span index 0.
        val spanIndex = if (itemPosition < 0) itemPosition % 3 else
            (view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager as? GridLayoutManager)
                ?.spanSizeLookup?.getSpanIndex(itemPosition, 3) ?: (itemPosition % 3)
        when (spanIndex) {
            0 -> {
                outRect.run {
                    left = 0
                    right = DisplayUtils.dpToPx(context, 2F).toInt()
                }
            }
            1 -> {
                outRect.run {
                    left = DisplayUtils.dpToPx(context, 1F).toInt()
                    right = DisplayUtils.dpToPx(context, 1F).toInt()
                }
            }
            2 -> {
                outRect.run {
                    left = DisplayUtils.dpToPx(context, 2F).toInt()
                    right = 0
                }
            }
        }
        outRect.bottom = DisplayUtils.dpToPx(context, 3F).toInt()
    }

    companion object AlbumVideoFragmentFactory {
        private const val TAG = "AlbumVideoFragment"
        /**
         * The flag is false by default and private, so other classes read it through
         * isDebugLogEnabled.
         */
        private var debugLog = false

        fun isDebugLogEnabled(): Boolean = AlbumVideoFragment.debugLog

        /**
         * The config goes into the arguments, which Android restores when it re-creates the
         * fragment, and onViewCreated reads it from there.
         */
        fun newInstance(config: MediaSelectConfig): AlbumVideoFragment {
            return AlbumVideoFragment().apply {
                arguments = bundleOf(
                    "extra_select_config" to config
                )
            }
        }
    }
}
