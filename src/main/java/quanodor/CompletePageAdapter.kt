/*
 * Feeds a RecyclerView on the save-result page. The head card is expected at position 0, and it is
 * built with the presenter. Later positions hold material, artifact and native-ad cards, chosen by
 * each FeedBean's type. The presenter is passed to the card holders, and createItemView casts it
 * to MaterialOperation or ArtifactContract, so it must implement whichever types appear. Beans
 * enter the inherited items list through the add, insert and replace methods, and each of these
 * ends with a notify call. updateLikeState edits the matching beans and rebinds them, passing each
 * bean as a payload.
 */
package quanodor

import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ptu.photoeditor.R
import com.belsaren.quanodor.free.square.bean.Artifact
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.belsaren.quanodor.ugc.bean.SquareCallback
import com.belsaren.quanodor.ugc.bean.Timestamped
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import com.fennomex.camera.base.LoadMoreAdapter

class CompletePageAdapter(private val presenter: SaveResultPresenter) :
    LoadMoreAdapter<FeedBean>() {

    private val logTag = "CompletePageAdapter"
    /**
     * Set by the first addItems call so the head at position 0 is refreshed once; nothing resets
     * it afterwards.
     */
    private var headNotified = false
    /**
     * Gates the debug logs in updateLikeState.
     */
    private var showLoadingFlag = false

    /**
     * Routes payload binds through bindItemWithPayloads so the head card can react to payloads.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        bindItemWithPayloads(holder as BaseViewHolder, position, payloads)
    }

    fun addItems(data: List<FeedBean>) {
        // The notified range starts one below the count before the add and covers data.size
        // positions, e.g. a count of 5 and 3 new beans notify positions 4 to 6.
        val start = getItemCount() - 1
        items.addAll(data)
        notifyItemRangeChanged(start, data.size)
        if (!headNotified) {
            notifyItemChanged(0)
            headNotified = true
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only a base type of 1 is refined by the item's own type; a null item keeps 1.
        var viewType = super.getItemViewType(position)
        if (viewType == 1) {
            viewType = getItem(position)?.getType() ?: 1
        }
        return viewType
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        val item = getItem(position) ?: return
        if (viewHolder is ShareCardHolder) {
            // The head is told whether items holds more than one bean.
            viewHolder.bindData(items.size > 1)
        } else if (viewHolder is MaterialCardViewHolder) {
            // feedIndex is the position minus one, e.g. position 3 reports 2; the hard cast below
            // throws if the data isn't a MaterialBean, as does the Artifact cast for moment cards.
            viewHolder.feedIndex = position - 1
            viewHolder.setReportScene("saved_page", "saved_page")
            viewHolder.bindData(item.getData() as MaterialBean)
        } else if (viewHolder is MomentCardViewHolder) {
            viewHolder.feedIndex = position - 1
            viewHolder.setReportScene("saved_page", "saved_page")
            viewHolder.bindData(item.getData() as Artifact)
        } else if (viewHolder is AdCardViewHolder) {
            // Safe cast: an ad slot whose data isn't a NativeAdBean is left unbound.
            val nativeAdBean = item.getData() as? NativeAdBean
            if (nativeAdBean != null) {
                viewHolder.setIndex(nativeAdBean.index)
                viewHolder.setNativeAd(nativeAdBean.nativeAd)
            }
        }
    }

    fun bindItemWithPayloads(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        // The base bind always runs first; the head handling below is extra.
        super.onBindViewHolder(holder, position, payloads)
        if (position == 0 && holder is ShareCardHolder) {
            if (payloads.isEmpty()) return
            // Only the first payload is read: "remove" hides the watermark views, and any other
            // value applies the VIP style.
            if (payloads[0] == "remove") {
                holder.hideWatermarkViews()
            } else {
                holder.applyVipStyle()
            }
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val context = parent.context
        val layoutInflater = getLayoutInflater(context)
        // 1: material, 2: artifact, 768: native ad, 1792: page head
        return when (viewType) {
            // These casts throw ClassCastException if the presenter lacks the interface; unknown
            // view types also fall back to an ad holder.
            1 -> MaterialCardViewHolder.create(parent.context, presenter as MaterialOperation)
            2 -> MomentCardViewHolder.create(parent.context, presenter as ArtifactContract)
            768 -> AdCardViewHolder.create(parent)
            1792 -> {
                val inflate = layoutInflater.inflate(R.layout.item_complete_page_head, parent, false)
                ShareCardHolder(inflate, presenter)
            }
            else -> AdCardViewHolder.create(parent)
        }
    }

    fun insertItem(feedBean: FeedBean, index: Int) {
        items.add(index, feedBean)
        notifyItemInserted(index)
    }

    /**
     * An ad bean (type 768) at index is overwritten; otherwise the bean is inserted and later
     * beans shift by one. In both cases only one position is notified as changed.
     */
    fun replaceOrInsertItem(feedBean: FeedBean, index: Int) {
        val item = getItem(index)
        if (item != null && item.getType() == 768) {
            items[index] = feedBean
        } else {
            items.add(index, feedBean)
        }
        notifyItemRangeChanged(index, 1)
    }

    /**
     * Matches beans by timestamp: type-2 entries match only an Artifact and type-1 entries only a
     * MaterialBean, so a null or other baseBean changes nothing.
     */
    fun updateLikeState(baseBean: Timestamped?, isLike: Boolean, withMessage: Boolean) {
        if (items.isEmpty()) return
        if (showLoadingFlag) Log.d(logTag, "baseBean = $baseBean")
        val count = itemCount
        for (position in 0 until count) {
            val item = getItem(position)
            var data: SquareCallback? = null
            if ((item != null && item.getType() == 2 && baseBean is Artifact) ||
                (item != null && item.getType() == 1 && baseBean is MaterialBean)
            ) {
                data = item.getData() as SquareCallback?
            }
            if (data == null || baseBean == null || data.getTimestamp() != baseBean.getTimestamp()) continue
            // With withMessage, a non-empty supaNo is stored as the error text on like or the
            // message on unlike, and the error code becomes 1 or -1.
            if (withMessage) {
                val account = AccountUtils.getAccount(AppContext.getContext())
                val message = account?.supaNo
                if (showLoadingFlag) Log.d(logTag, "isLike = $isLike")
                if (isLike) {
                    if (!message.isNullOrEmpty()) {
                        data.setError(0, message)
                    }
                    data.setErrCode(1)
                } else {
                    if (!message.isNullOrEmpty()) {
                        data.setMessage(message)
                    }
                    data.setErrCode(-1)
                }
            }
            data.setSuccess(isLike)
            // The bean as payload sends the rebind through bindItemWithPayloads; the loop doesn't
            // stop, so every bean with the same timestamp is updated.
            notifyItemRangeChanged(position, 1, data)
        }
    }
}
