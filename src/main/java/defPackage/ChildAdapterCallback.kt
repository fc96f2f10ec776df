/*
 * Supplies the data and views behind ChildAdapter. Every per-item method takes an indexId, so one
 * implementation can back several adapters, each passing its own id.
 */
package defPackage

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import quanodor.NativeAdBean

interface ChildAdapterCallback {
    fun getItemCountFor(indexId: Int): Int

    fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    fun onChildClick(indexId: Int, position: Int)

    fun bindChildViewHolder(indexId: Int, position: Int, holder: RecyclerView.ViewHolder)

    fun replaceNativeAd(indexId: Int, position: Int, nativeAd: NativeAdBean)

    fun insertNativeAd(indexId: Int, position: Int, nativeAd: NativeAdBean, notifyChanged: Boolean)

    fun loadChildData(indexId: Int)

    fun getChildViewType(indexId: Int, position: Int): Int
}
