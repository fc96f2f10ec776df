/*
 * Shows the footer of a LoadMoreAdapter list: a progress bar and a message whose text and
 * visibility follow one LoadState. The adapter is held weakly and only read when the error message
 * is tapped, to run its retryAction. showState clears the message's click listener first, so only
 * NET_ERROR leaves the footer tappable.
 */
package com.fennomex.camera.base

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import java.lang.ref.WeakReference

// 底部加载状态UI
class FooterViewHolder(itemView: View, adapter: LoadMoreAdapter<*>) : BaseListAdapter.BaseViewHolder(itemView) {
    /**
     * Both views must exist in the inflated footer layout, otherwise construction throws.
     */
    private val progressBar: ProgressBar = itemView.findViewById(R.id.pb_loading)!!
    private val messageView: TextView = itemView.findViewById(R.id.tv_message)!!
    /**
     * Weak, so the holder does not keep the adapter reachable by itself.
     */
    private val adapterRef = WeakReference(adapter)

    fun showState(state: LoadState) {
        messageView.setOnClickListener(null)
        when (state) {
            LoadState.LOADING -> {
                progressBar.visibility = View.VISIBLE
                messageView.visibility = View.VISIBLE
                messageView.text = itemView.resources.getString(R.string.loading)
            }
            LoadState.NO_DATA -> {
                progressBar.visibility = View.GONE
                messageView.visibility = View.VISIBLE
                messageView.text = itemView.resources.getString(R.string.store_no_more)
            }
            LoadState.NET_ERROR -> {
                progressBar.visibility = View.GONE
                messageView.visibility = View.VISIBLE
                messageView.text = itemView.resources.getString(R.string.no_network)
                messageView.setOnClickListener {
                    adapterRef.get()?.retryAction?.invoke()
                }
            }
            // COMPLETE hides the message as well, so the text set here is not shown.
            LoadState.COMPLETE -> {
                progressBar.visibility = View.GONE
                messageView.visibility = View.GONE
                messageView.text = itemView.resources.getString(R.string.done)
            }
            // NONE hides both views and keeps whatever text was there before.
            LoadState.NONE -> {
                progressBar.visibility = View.GONE
                messageView.visibility = View.GONE
            }
        }
    }
}
