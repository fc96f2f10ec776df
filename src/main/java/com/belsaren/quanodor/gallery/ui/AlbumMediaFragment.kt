/*
 * Shows one album's media as a three-column grid and relays its taps to a PictureSelectListener.
 * The album and the selection config arrive as arguments through newInstance. The presenter is
 * built with this fragment and the album id, and it is resumed and paused with the fragment.
 * onDataChanged puts a camera tile first when capture is enabled, marks pictures whose path
 * matches an already selected one, and hands the list and any stored ids to the adapter. Image
 * loading pauses while a fling settles and resumes once the grid is idle.
 */
package com.belsaren.quanodor.gallery.ui

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.belsaren.quanodor.gallery.R
import com.belsaren.quanodor.gallery.listener.AlbumActionListener
import com.belsaren.quanodor.gallery.listener.PictureSelectListener
import com.belsaren.quanodor.gallery.model.AlbumItem
import com.belsaren.quanodor.gallery.model.GalleryCameraInfo
import com.belsaren.quanodor.gallery.model.MediaSelectConfig
import com.belsaren.quanodor.gallery.model.Picture
import com.belsaren.quanodor.gallery.widget.GridSpacingDecoration
import quanodor.AlbumMediaAdapter
import quanodor.AlbumMediaPresenter
import quanodor.BaseFragment
import quanodor.PhotoAlbumView
import quanodor.PhotoPageView

class AlbumMediaFragment : BaseFragment(), PhotoPageView, PhotoAlbumView.PhotoAlbumViewCallback {
    private var albumItem: AlbumItem? = null
    private var selectConfig: MediaSelectConfig? = null
    private var listener: PictureSelectListener? = null
    private var albumListener: AlbumActionListener? = null
    /**
     * Holds the ids passed to the adapter on each data change. While this is null, the adapter's
     * ids are left as they are.
     */
    private var selectedIds: List<Long>? = null

    /**
     * Lazy, so it reads the album id from the arguments on first use, and the id is -1 when the
     * arguments hold no album.
     */
    private val presenter: AlbumMediaPresenter by lazy {
        AlbumMediaPresenter(this, arguments?.getParcelable<AlbumItem>(EXTRA_ALBUM_DATA)?.id ?: -1)
    }

    private val mAdapter: AlbumMediaAdapter by lazy {
        AlbumMediaAdapter(this)
    }

    override fun getHostActivity(): Activity? {
        return activity
    }

    fun setSelectedIds(selectedIds: List<Long>?) {
        this.selectedIds = selectedIds
    }

    fun setListener(listener: PictureSelectListener?) {
        this.listener = listener
    }

    /**
     * Touching the presenter here creates it if needed. The arguments should already be set by
     * then, or the album id resolves to -1.
     */
    fun setAlbumActionListener(listener: AlbumActionListener?) {
        this.albumListener = listener
        presenter.setListener(listener)
    }

    companion object {
        private const val TAG = "AlbumMediaFragment"
        private const val EXTRA_ALBUM_DATA = "extra_album_data"
        private const val EXTRA_SELECT_CONFIG = "extra_select_config"

        /**
         * Logging switch: while it is false, every Log call below is skipped.
         */
        private var DEBUG = false

        /**
         * Both values are Parcelable, so they can be kept in the argument bundle and restored
         * along with the fragment.
         */
        fun newInstance(album: AlbumItem, selectConfig: MediaSelectConfig) =
            AlbumMediaFragment().apply {
                arguments = bundleOf(
                    EXTRA_ALBUM_DATA to album,
                    EXTRA_SELECT_CONFIG to selectConfig
                )
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_album_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no config in the arguments, the defaults apply: for example, at most 3 selections
        // and no camera tile.
        selectConfig =
            arguments?.getParcelable<MediaSelectConfig>(EXTRA_SELECT_CONFIG) ?: MediaSelectConfig()
        if (DEBUG) Log.d(TAG, "init SelectConfig -> $selectConfig")
        mAdapter.setSelectConfig(selectConfig)

        albumItem = arguments?.getParcelable(EXTRA_ALBUM_DATA)
        val margin = resources.getDimensionPixelSize(R.dimen.media_grid_spacing)
        this.view?.findViewById<RecyclerView>(R.id.recyclerView)?.run {
            adapter = mAdapter
            // The column count of 3 must match the span count given to GridSpacingDecoration
            // below.
            layoutManager = GridLayoutManager(this@AlbumMediaFragment.context, 3)
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            addItemDecoration(GridSpacingDecoration(3, margin, true, false))

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    activity?.run {
                        // Inside run, isAdded refers to the fragment, while isDestroyed and
                        // isFinishing refer to the activity. Glide is used only while both are
                        // alive.
                        if (isAdded && !isDestroyed && !isFinishing) {
                            when (newState) {
                                // Requests pause while a fling coasts and resume when the grid is
                                // idle. Dragging leaves them as they are.
                                RecyclerView.SCROLL_STATE_SETTLING -> {
                                    Glide.with(this)
                                        .pauseRequests()
                                }
                                RecyclerView.SCROLL_STATE_IDLE -> {
                                    Glide.with(this)
                                        .resumeRequests()
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.run {
            if (isAdded && !isDestroyed && !isFinishing) {
                if (DEBUG) Log.d(TAG, "onResume")
                // The presenter resumes only while the host activity is alive. onPause below makes
                // no such check.
                presenter.onResume()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (DEBUG) Log.d(TAG, "nonPause")
        presenter.onPause()
    }

    override fun onDataChanged(dataList: List<Any>) {
        activity?.run {
            if (isAdded && !isDestroyed && !isFinishing) {
                if (DEBUG) Log.d(
                    TAG,
                    "showDataListToView() called  with: dataSize = [${dataList.size}]"
                )
                // A fresh list puts the camera tile, when enabled, at index 0 ahead of the media,
                // so 10 pictures give 11 items.
                val combinedList = ArrayList<Any>()
                if (selectConfig?.captureEnable == true) {
                    combinedList.add(GalleryCameraInfo(R.drawable.photo_camera))
                }
                for (item in dataList) {
                    if (item is Picture) {
                        // Pictures are matched by path, not identity, so a reloaded Picture object
                        // keeps its selected state. This loop only ever sets items selected and
                        // never clears them.
                        listener?.getSelectedPictures()?.let { selectedPictures ->
                            for (picture in selectedPictures) {
                                if (TextUtils.equals(picture.path, item.path)) {
                                    item.setSelected(true)
                                    break
                                }
                            }
                        }
                    }
                    combinedList.add(item)
                }
                // The ids are given to the adapter ahead of setItems, so they are in place when
                // the new list arrives.
                selectedIds?.let {
                    mAdapter.setSelectedIds(it)
                }
                mAdapter.setItems(combinedList)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (DEBUG) Log.d(TAG, "onDestroy")
        mAdapter.clearItems()
        presenter.onDestroy()
    }


    /**
     * Forwards to onPictureRemoved, so this callback reports a deselection.
     */
    override fun onPhotoSelected(picture: Picture, position: Int) {
        if (DEBUG) Log.i(TAG, "onItemDeleted -> picture: ${picture.path}")
        listener?.onPictureRemoved(picture)
    }

    /**
     * Forwards to onPictureSelected, so this callback reports a new selection.
     */
    override fun showPhoto(picture: Picture, position: Int) {
        if (DEBUG) {
            Log.d(TAG, "onItemSelected -> picture: ${picture.path}")
        }
        listener?.onPictureSelected(picture)
    }

    override fun openCamera() {
        if (DEBUG) Log.d(TAG, "openCamera() called ")
        listener?.openCamera()
    }

    override fun onConfirm() {
        listener?.onConfirm()
    }

    override fun showPhotos(photos: kotlin.collections.ArrayList<Picture>, selectedPosition: Int) {
        // The preview title is the album name, or the recent label when no album was given.
        listener?.onPreview(photos, selectedPosition, albumItem?.name ?: getString(R.string.recent))
    }

    /**
     * Replaces the adapter's selected ids, then clears the given picture's selection in the grid.
     */
    fun updateSelection(selectedIds: List<Long>, picture: Picture) {
        mAdapter.setSelectedIds(selectedIds)
        mAdapter.unselectPicture(picture)
    }

    /**
     * Rebinds every row so the new ids show. Unlike updateSelection, it changes no single picture.
     */
    fun refreshSelectedIds(ids: List<Long>) {
        mAdapter.setSelectedIds(ids)
        mAdapter.notifyDataSetChanged()
    }

    override fun canSelectMore(): Boolean {
        // With no listener attached, no further selection is allowed.
        return listener?.canSelectMore() ?: false
    }
}
