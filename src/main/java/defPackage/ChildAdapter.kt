/*
 * A RecyclerView adapter for one child list that holds no data of its own. Every count, view type,
 * bind, click and native ad change is forwarded to a ChildAdapterCallback along with this
 * adapter's indexId, so the callback can tell its lists apart. setContentProvider must be called
 * before the adapter is attached, because view creation and item counting dereference the callback
 * with !!.
 */
package defPackage

import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import quanodor.NativeAdBean

class ChildAdapter(private val indexId: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var contentProvider: ChildAdapterCallback? = null

    companion object {
        private const val DEBUG = false
    }

    fun setContentProvider(contentProvider: ChildAdapterCallback?) {
        this.contentProvider = contentProvider
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return contentProvider!!.createViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        contentProvider?.bindChildViewHolder(indexId, position, holder)
        // The click listener is replaced on each bind and reports the position from that bind.
        holder.itemView.setOnClickListener {
            contentProvider?.onChildClick(indexId, position)
        }
    }

    override fun getItemCount(): Int {
        val childContentCount = contentProvider!!.getItemCountFor(indexId)
        if (DEBUG) {
            Log.d("DisplayChildAdapter", "childContentCount:$childContentCount")
        }
        return childContentCount
    }

    override fun getItemViewType(position: Int): Int {
        // With no callback set, every position gets view type -1.
        return contentProvider?.getChildViewType(indexId, position) ?: -1
    }

    fun replaceNativeAd(position: Int, nativeAd: NativeAdBean) {
        contentProvider?.replaceNativeAd(indexId, position, nativeAd)
    }

    fun insertNativeAd(position: Int, nativeAd: NativeAdBean, notifyChanged: Boolean) {
        contentProvider?.insertNativeAd(indexId, position, nativeAd, notifyChanged)
    }

    // View type 1 marks a native ad item
    fun isNativeAdPosition(position: Int): Boolean {
        return getItemViewType(position) == 1
    }
}
