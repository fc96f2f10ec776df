/*
 * Lists ranked Artifact cards, each drawn by a MomentCardView that is set up once per holder with
 * the shared ArtifactContract proxy and the "post_rank" source. Full binds go from bindItemView to
 * bindRank, which shows the rank tip only on the first row. Partial updates travel as payloads. An
 * Artifact payload rebinds one card after a like change, and a true Boolean payload refreshes the
 * tip and the card's position after a removal. setDataWithRankTip must run before the first bind,
 * because binding reads mRankTip.
 */
package quanodor

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.free.square.bean.Artifact
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import com.fennomex.camera.lite.square.R
import defPackage.MomentCardView

class RankAdapter(private val proxy: ArtifactContract) : BaseListAdapter<Artifact>() {

    /**
     * This is lateinit, so binding a row before setDataWithRankTip has set it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mRankTip: String

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return createCardHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Every bind is routed through bindPayloads, including binds whose payload list is empty.
        bindPayloads(holder as BaseViewHolder, position, payloads)
    }

    fun setDataWithRankTip(data: List<Artifact>, rankTip: String) {
        this.setData(data)
        mRankTip = rankTip
    }

    fun createCardHolder(parent: ViewGroup, viewType: Int): RankViewHolder {
        val context = parent.context
        val view = getLayoutInflater(context).inflate(R.layout.square_post_card_item, parent, false)
        return RankViewHolder(view, proxy)
    }

    override fun bindItemView(holder: BaseViewHolder, position: Int) {
        if (holder is RankViewHolder) {
            val artifact = getItem(position)
            if (artifact != null) {
                holder.bindRank(artifact, mRankTip, position)
            }
        }
    }

    fun removeArtifact(art: Artifact, afterDelete: List<Artifact>) {
        // The position is looked up in the current list before afterDelete replaces it.
        val pos = items.indexOf(art)
        setDataWithoutNotify(afterDelete)
        notifyItemRemoved(pos)
        // Payload true marks rows for a tip refresh, capped at the first three rows. With 10 items
        // left, rows 0–2 are marked; with 2 left, rows 0–1 are marked. A row that moved up to
        // position 0 therefore gains the tip.
        notifyItemRangeChanged(0, if (afterDelete.size < 3) afterDelete.size else 3, true)
    }

    fun updateLikeState(id: Long, liked: Boolean, updateLikeCount: Boolean) {
        // Items are matched by id, and an unknown id returns with nothing changed.
        val position = items.indexOfFirst { it.id == id }
        if (position < 0) {
            return
        }
        val artifact = items[position]
        // The count changes by one only when updateLikeCount is true, while the liked flag is
        // always written.
        if (updateLikeCount) {
            if (liked) {
                artifact.setLikeCount(artifact.getLikeCount() + 1)
            } else {
                artifact.setLikeCount(artifact.getLikeCount() - 1)
            }
        }
        artifact.liked = liked
        // The artifact payload makes bindPayloads rebind just the card, leaving the rank tip as it
        // is.
        notifyItemRangeChanged(position, 1, artifact)
    }

    fun bindPayloads(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the first payload is read. A false Boolean, or any payload that is neither Artifact
        // nor Boolean, changes nothing.
        if (!payloads.isEmpty() && holder is RankViewHolder) {
            when (val payload = payloads[0]) {
                is Artifact -> {
                    holder.bindArtifact(payload)
                }
                is Boolean -> {
                    if (payload) {
                        holder.updateRankTip(position, mRankTip)
                    }
                }
            }
        } else {
            // Empty payloads and other holder types go to the base adapter's three-argument bind.
            super.onBindViewHolder(holder as RecyclerView.ViewHolder, position, payloads)
        }
    }

    class RankViewHolder(itemView: View, proxy: ArtifactContract) : BaseViewHolder(itemView) {
        private val card: MomentCardView = itemView.findViewById(R.id.post_rank_card_view)
        private val rankTipView: TextView = itemView.findViewById(R.id.tv_post_rank_update_tip)

        init {
            card.setProxy(proxy)
            card.setMaxTagLines(2)
            card.setFromSource("post_rank")
            card.setContainer("post_rank")
        }

        fun bindRank(info: Artifact, tip: String, position: Int) {
            // The tip is visible only on the top-ranked row.
            rankTipView.visibility = if(position == 0) View.VISIBLE else View.GONE
            rankTipView.text = tip
            card.bind(info, position)
            card.setPosition(position)
        }

        fun bindArtifact(artifact: Artifact) {
            card.bind(artifact)
        }

        fun updateRankTip(position: Int, rankTipStr: String) {
            // The tip is shown only when row 0 still had it hidden, and card.refresh then receives
            // the new position in every case.
            if (position == 0 && rankTipView.visibility == View.GONE) {
                rankTipView.visibility = View.VISIBLE
                rankTipView.text = rankTipStr
            }
            card.refresh(position)
        }
    }
}
