/*
 * Shows a list of album buckets, read from the fragment arguments, through an AlbumAdapter with
 * one bucket marked as selected. Later item lists arrive through setAlbumItems, and bucket clicks
 * go to bucketSelectedCallback.
 */
package com.belsaren.quanodor.gallery.ui

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.gallery.R
import com.belsaren.quanodor.gallery.model.AlbumItem
import com.fennomex.camera.base.BaseFragment
import quanodor.ListUtils

internal class AlbumBucketListFragment : BaseFragment() {
    private var recyclerView: RecyclerView? = null
    private var adapter: AlbumAdapter? = null
    private var selectedBucketId: Long = -1
    /**
     * This is read only once, in initView, and handed to the adapter there, so it must be assigned
     * before the view is initialised; assigning it later does not reach the adapter.
     */
    var bucketSelectedCallback: ((bucketId: Int) -> Unit)? = null

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.album_bucket_list)
        val dataArray = arguments?.getParcelableArrayList<AlbumItem>("key_album_bucket_bundle") ?: arrayListOf()
        // When there are no arguments, this falls back to the first item's bucketId, or to -1 if
        // the list is empty.
        selectedBucketId = arguments?.getLong("key_album_bucket_id_SELECT")
            ?: (ListUtils.getOrNull(dataArray, 0)?.bucketId ?: -1L)
        recyclerView = view?.findViewById<RecyclerView>(R.id.rv_album_bucket)?.apply {
            adapter = AlbumAdapter().also {
                this@AlbumBucketListFragment.adapter = it
            }
        }
        adapter?.apply {
            setSelectedAlbumId(selectedBucketId)
            setData(dataArray)
            onAlbumClickListener = bucketSelectedCallback
        }
    }

    fun setAlbumItems(items: List<AlbumItem>) {
        // Items passed before the fragment is added, or before initView has created the adapter,
        // are dropped.
        if (isAdded) {
            adapter?.setData(items)
        }
    }

    companion object AlbumBucketListFragmentFactory {

    }
}
