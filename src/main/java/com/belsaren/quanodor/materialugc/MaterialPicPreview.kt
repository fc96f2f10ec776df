package com.belsaren.quanodor.materialugc

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennomex.camera.lite.materialugc.PreviewAdapter
import com.fennomex.camera.lite.materialugc.PreviewItemDecoration
import quanodor.UploadAnalytics

/**
 * The pictures of a material upload (MaterialUploadActivity): a grid of the chosen pictures, each
 * with its delete button, and the "add" entry while fewer than 10 are chosen (PreviewAdapter).
 * The page hears when the count changes and when "add" is tapped.
 */
class MaterialPicPreview(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs),
    PreviewAdapter.OnPreviewActionListener {

    interface ChangedListener {
        fun onPicCountChanged(count: Int)
        fun onAddPicClicked()
    }

    private val previewAdapter = PreviewAdapter()
    private var listener: ChangedListener? = null
    private var fromSource: String? = null

    /** The chosen pictures' paths, in their order. */
    val finalPicList = ArrayList<String>()

    init {
        layoutManager = GridLayoutManager(context, 4)
        addItemDecoration(PreviewItemDecoration())
        previewAdapter.setListener(this)
        adapter = previewAdapter
        previewAdapter.setItems(finalPicList)
    }

    fun setChangedListener(listener: ChangedListener?) {
        this.listener = listener
    }

    fun setFromSource(source: String?) {
        fromSource = source
    }

    fun setPicList(list: List<String>?) {
        finalPicList.clear()
        list?.let { finalPicList.addAll(it) }
        previewAdapter.setItems(finalPicList)
        listener?.onPicCountChanged(finalPicList.size)
    }

    override fun onMoreClick(view: View) {
        UploadAnalytics.reportMaterialPage(fromSource, "picture")
        listener?.onAddPicClicked()
    }

    override fun onDeleteClick(view: View) {
        val position = getChildAdapterPosition(view)
        if (position == NO_POSITION || position >= finalPicList.size) return
        finalPicList.removeAt(position)
        previewAdapter.removeItem(position)
        listener?.onPicCountChanged(finalPicList.size)
    }

    override fun onItemClick(view: View) {}

    override fun onItemLongClick(view: View) {}
}
