/*
 * Holds a mixed row list for a detail screen: one main artifact, an optional source artifact under
 * a title, related artifacts under a second title, or placeholder rows instead. Titles are stored
 * as string resource ids (Int), artifacts as Artifact and placeholders as Placeholder, and
 * getItemViewType picks the layout from the item's runtime class alone. The presenter, page name
 * and detail id are read only when a card holder is created, so they should be set before the list
 * first lays out. Like, follow and removal updates find rows by id and notify with the Artifact as
 * payload, which the payload onBindViewHolder turns into an in-place card refresh.
 */
package quanodor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.free.square.bean.Artifact
import com.belsaren.quanodor.free.square.bean.RelatedArtifact
import com.fennomex.camera.account.UserInfo
import com.fennomex.camera.lite.square.R
import defPackage.MomentCardView

class ArtifactFlowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val TYPE_UNKNOWN = 0
        private const val TYPE_LED_TEXT = 1
        private const val TYPE_MOMENT = 2
        private const val TYPE_PLACEHOLDER = 3
    }

    private var momentCardPresenter: ArtifactPresenter? = null
    private var pageName: String? = null
    private var detailId: Long = 0L

    /**
     * Main and related data can arrive in either order; these fields keep whichever came first so
     * rebuildItems can combine them later.
     */
    private var mainArtifact: Artifact? = null
    private var sourceArtifact: Artifact? = null
    private var relatedArtifacts: ArrayList<Artifact>? = null

    private val items = ArrayList<Any>()

    fun setMomentCardPresenter(momentCardPresenter: ArtifactPresenter) {
        this.momentCardPresenter = momentCardPresenter
    }

    fun setDetailId(detailId: Long) {
        this.detailId = detailId
    }

    fun setPageName(pageName: String) {
        this.pageName = pageName
    }

    fun setMainArtifact(artifact: Artifact) {
        mainArtifact = artifact
        rebuildItems()
    }

    fun setRelatedData(relatedArtifact: RelatedArtifact) {
        sourceArtifact = relatedArtifact.source
        relatedArtifacts = relatedArtifact.recommendArtifacts

        // With neither a source nor recommendations the rows are left as they are, although the
        // two fields above were already replaced.
        if (sourceArtifact == null && relatedArtifacts.isNullOrEmpty()) {
            return
        }

        // Without a main artifact nothing is shown yet; setMainArtifact later rebuilds using the
        // related data stored here.
        if (mainArtifact != null) {
            rebuildItems()
        }
    }

    /**
     * Returns null rather than throwing for positions outside 0 until itemCount.
     */
    fun getItem(position: Int): Any? {
        if (position < 0 || position >= itemCount) {
            return null
        }

        return items[position]
    }

    /**
     * Switches the list to placeholder rows and drops the related data; mainArtifact stays set, so
     * a later setMainArtifact or setRelatedData call rebuilds the artifact rows.
     */
    fun setItems(list: ArrayList<Placeholder>?) {
        sourceArtifact = null
        sourceArtifact = null
        relatedArtifacts = null
        items.clear()
        if (!list.isNullOrEmpty()) {
            items.addAll(list)
        }
        notifyDataSetChanged()
    }

    // Main artifact first, then the source post and the related posts, each under a title
    private fun rebuildItems() {
        // Example: a main artifact, a source and three related artifacts give seven rows: main,
        // source title, source, related title, then the three related posts. Placeholder rows are
        // discarded because the list is cleared first.
        items.clear()
        mainArtifact?.let {
            // flowType records the section an artifact sits in (0 main, 1 source, 2 related);
            // DetailCardViewHolder.bindArtifact maps it to the log name.
            it.flowType = 0
            items.add(it)
        }

        sourceArtifact?.let { artifact ->
            items.add(R.string.source)
            artifact.flowType = 1
            items.add(artifact)
        }

        relatedArtifacts?.let { list ->
            if (list.isNotEmpty()) {
                items.add(R.string.related_posts)
                for (i in 0 until list.size) {
                    list[i].flowType = 2
                }
                items.addAll(list)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Every artifact whose author id equals userSupa gets the new follow state, so an author
     * appearing in several rows updates all of them, each with its own one-row payload notify.
     */
    fun updateUserInfo(userInfo: UserInfo) {
        for (i in 0 until items.size) {
            val item = items[i]
            if (item is Artifact) {
                val supa = item.getAuthor()?.getUserId()
                if (supa != null && userInfo.userSupa == supa) {
                    item.getAuthor()?.setFollowState(userInfo.followState)
                    notifyItemRangeChanged(i, 1, item)
                }
            }
        }
    }

    /**
     * Only the first artifact with this id is changed. When updateLikeCount is false only liked is
     * set; otherwise, for example, a count of 5 becomes 6 on like or 4 on unlike.
     */
    fun updateLikeState(artifactId: Long, isLike: Boolean, updateLikeCount: Boolean) {
        val index = items.indexOfFirst { item ->
            item is Artifact && item.id == artifactId
        }

        if (index < 0) {
            return
        }

        val item = items[index]
        if (item is Artifact) {
            if (updateLikeCount) {
                if (isLike) {
                    item.setLikeCount(item.getLikeCount() + 1)
                } else {
                    item.setLikeCount(item.getLikeCount() + -1)
                }
            }
            item.liked = isLike
            notifyItemRangeChanged(index, 1, item)
        }
    }

    /**
     * Returns false and changes nothing when no artifact has this id.
     */
    fun removeItem(artifactId: Long): Boolean {
        val index = items.indexOfFirst { item ->
            item is Artifact && item.id == artifactId
        }
        if (index < 0) {
            return false
        }
        // A title right above the artifact is removed together with it
        if (getItemViewType(index - 1) == TYPE_LED_TEXT) {
            // The artifact is removed before its title so index - 1 still points at the title, and
            // one range notify covers both rows. Example: a source at index 2 under its title at 1
            // removes both and notifies range (1, 2). For index 0 the probe at -1 yields
            // TYPE_UNKNOWN, so only the artifact goes.
            items.removeAt(index)
            items.removeAt(index - 1)
            notifyItemRangeRemoved(index - 1, 2)
        } else {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
        return true
    }

    /**
     * Binds a section title whose stored item is the string resource id itself.
     */
    class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindText(stringId: Int) {
            itemView.findViewById<TextView>(R.id.tv_moment_text).setText(stringId)
        }
    }

    /**
     * Presenter, source note and parent id are fixed at creation from the adapter's fields at that
     * moment; later setter calls do not reach existing holders.
     */
    class DetailCardViewHolder(
        itemView: View,
        sourceNote: String?,
        private val momentPresenter: ArtifactContract?,
        private val parentId: Long?
    ) : RecyclerView.ViewHolder(itemView) {

        init {
            // Proxy and initial from-source are set once per holder; bindArtifact overwrites the
            // from-source with "flow_detail" on every full bind.
            itemView.findViewById<MomentCardView>(R.id.moment_card_view).setProxy(momentPresenter)
            itemView.findViewById<MomentCardView>(R.id.moment_card_view).setFromSource(sourceNote ?: "")
        }

        fun bindArtifact(position: Int, artifact: Artifact) {
            itemView.findViewById<MomentCardView>(R.id.moment_card_view).setPosition(position)
            itemView.findViewById<MomentCardView>(R.id.moment_card_view).setFromSource("flow_detail")
            itemView.findViewById<MomentCardView>(R.id.moment_card_view).setContainer("flow_detail")

            itemView.findViewById<MomentCardView>(R.id.moment_card_view).setArtifact(artifact)
            val name = when (artifact.flowType) {
                0 -> "flow_card"
                1 -> "source_post"
                2 -> "related_post"
                else -> "unknown"

            }
            itemView.findViewById<MomentCardView>(R.id.moment_card_view).setLogName(name)
            itemView.findViewById<MomentCardView>(R.id.moment_card_view).setLogParerId(parentId?.toString() ?: "")

            // Reports a show event on each full bind, including rebinding after scrolling back;
            // payload refreshes go through updatePayload and report nothing.
            momentPresenter?.onArtifactShow("flow_detail", position, artifact, parentId?.toString() ?: "")
        }

        fun updatePayload(artifact: Artifact) {
            itemView.findViewById<MomentCardView>(R.id.moment_card_view).updatePayload(artifact)
        }

        fun refreshArtifact(artifact: Artifact) {
            itemView.findViewById<MomentCardView>(R.id.moment_card_view).refreshArtifact(artifact)
        }
    }

    class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_LED_TEXT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.squart_item_moment_detail_text, parent, false)
                TextViewHolder(view)
            }
            TYPE_MOMENT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.squart_item_moment_detail_moment, parent, false)
                // The page name becomes the holder's source note and detailId its parentId; the
                // cast requires the presenter, when set, to be an ArtifactContract.
                DetailCardViewHolder(view, pageName, momentCardPresenter as ArtifactContract?, detailId)
            }
            TYPE_PLACEHOLDER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.squart_item_moment_placeholder, parent, false)
                PlaceholderViewHolder(view)
            }
            else -> {
                super.createViewHolder(parent, viewType)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is TextViewHolder -> {
                // Title rows hold an Int resource id, matching what getItemViewType saw;
                // placeholder holders have nothing to bind.
                holder.bindText(item as Int)
            }
            is DetailCardViewHolder -> {
                holder.bindArtifact(position, item as Artifact)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the first payload is examined; an Artifact payload on a card row refreshes the card
        // in place, and any other case falls to the default, which does a full bind through the
        // two-argument overload.
        if (payloads.isNotEmpty()) {
            val payload = payloads[0]
            if (payload is Artifact && holder is DetailCardViewHolder) {
                holder.updatePayload(payload)
                holder.refreshArtifact(payload)
            } else {
                super.onBindViewHolder(holder, position, payloads)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Out-of-range positions and unrecognised items give TYPE_UNKNOWN (0), which removeItem relies
     * on when probing the row above position 0.
     */
    override fun getItemViewType(position: Int): Int {
        if (!(position < 0 || position >= itemCount)) {
            when (getItem(position)) {
                is Int -> {
                    return TYPE_LED_TEXT
                }
                is Artifact -> {
                    return TYPE_MOMENT
                }
                is Placeholder -> {
                    return TYPE_PLACEHOLDER
                }
                else -> return TYPE_UNKNOWN
            }
        }
        return TYPE_UNKNOWN
    }
}
