/*
 * Shows challenge artifacts in a list view, numbering each loaded page so every artifact carries
 * the page that brought it. setData replaces the rows and restarts numbering at page 1, and
 * addData appends the next page. Tapping an item shows a toast for pending or failed checks and
 * asks callback to share the artifact by id with "challenge_detail" and source. Like and removal
 * updates find rows by artifactId and notify only the affected row.
 */
package quanodor

import android.text.TextUtils
import android.view.ViewGroup
import com.google.android.gms.common.util.CollectionUtils
import com.belsaren.quanodor.free.square.bean.Artifact
import com.fennomex.camera.lite.square.R
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.ToastUtils2

class ChallengeArtifactAdapter(
    private val callback: ArtifactShareNavigator?,
    private val source: String?,
) : ArtifactListView.ArtifactAdapterBase<ArtifactViewHolder2>() {
    /**
     * Last page number handed out; stampPageNumbers increments it before stamping.
     */
    private var pageIndex = 0
    private val artifacts = ArrayList<Artifact>()

    override fun createHolder(viewGroup: ViewGroup, i: Int): ArtifactViewHolder2 {
        return ArtifactViewHolder2.createViewHolder(viewGroup.context)
    }

    override fun bindHolder(viewHolder: ArtifactViewHolder2, i: Int) {
        val artifact = artifacts[i]
        // imageUrl and liked must be non-null here or the bind throws.
        viewHolder.bind(artifact.imageUrl!!, artifact.likeCount, artifact.liked!!, artifact.checkState)
        viewHolder.itemView.tag = artifact
        viewHolder.setOnItemClick { view ->
            // 0: still being checked, 2: check failed
            val tag: Int = artifact.checkState
            // Check states other than 0 and 2, such as 1, show no toast.
            if (tag == 0) {
                ToastUtils2.show(view.context, R.string.moment_checking_tip)
            } else if (tag != 1 && tag == 2) {
                ToastUtils2.show(view.context, R.string.moment_check_fail_tip)
            }
        }
        viewHolder.itemView.setOnClickListener { view ->
            if (!ClickUtils.isClickable()) {
                return@setOnClickListener
            }
            if (callback != null) {
                if (viewHolder.itemView.tag is Artifact) {
                    val artifact = viewHolder.itemView.tag as Artifact
                    callback.shareById(view.context, artifact.artifactId, "challenge_detail", source)
                }
            }
        }
    }

    override fun getDataCount(): Int {
        return if (ListUtils.isEmpty(artifacts)) {
            0
        } else {
            artifacts.size
        }
    }

    /**
     * Example: setData then two addData calls stamp pages 1, 2 and 3. A null list clears the rows
     * without resetting pageIndex.
     */
    override fun setData(list: List<Artifact>?) {
        artifacts.clear()
        if (list != null) {
            pageIndex = 0
            stampPageNumbers(list)
            artifacts.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun addData(list: List<Artifact>) {
        if (CollectionUtils.isEmpty(list)) {
            return
        }
        stampPageNumbers(list)
        artifacts.addAll(list)
        // Example: 10 rows plus a 5-item page notifies 5 inserted rows starting at position 10.
        notifyItemRangeInserted(artifacts.size - list.size, list.size)
    }

    private fun stampPageNumbers(list: List<Artifact>) {
        pageIndex++
        for (artifact in list) {
            artifact.setPageIndex(pageIndex)
        }
    }

    /**
     * Every artifact with a matching id is updated, not just the first. The account's f value is
     * put at the front of likeUsers on like unless already there, and removed on unlike; the count
     * moves by one either way, even with no account id.
     */
    override fun updateLikeState(artifactId: Long, liked: Boolean) {
        for (i in 0 until artifacts.size) {
            val artifact: Artifact = artifacts[i]
            if (artifact.artifactId == artifactId) {
                val userInfo = AccountUtils.getAccount(
                    AppContext.getContext()
                )
                val personId = userInfo?.f

                if (liked) {
                    if (!TextUtils.isEmpty(personId)) {
                        if (artifact.likeUsers == null) {
                            artifact.setLikeUsers(ArrayList<String>())
                        }
                        if (!artifact.likeUsers.contains(personId)) {
                            artifact.likeUsers.add(0, personId!!)
                        }
                    }
                    artifact.setLikeCount(artifact.likeCount + 1)
                } else {
                    if (!TextUtils.isEmpty(personId) && !ListUtils.isEmpty(artifact.likeUsers)) {
                        artifact.likeUsers.remove(personId)
                    }
                    artifact.setLikeCount(artifact.likeCount + -1)
                }
                artifact.liked = liked
                notifyItemRangeChanged(i, 1, artifact)
            }
        }
    }

    /**
     * Linear search; only the first match is removed, and an unknown id changes nothing.
     */
    override fun removeArtifact(artifactId: Long) {
        var hitArtifact: Artifact? = null
        var index = 0
        while (index < artifacts.size) {
            if (artifacts[index].artifactId == artifactId) {
                hitArtifact = artifacts[index]
                break
            }
            index++
        }
        if (hitArtifact != null) {
            artifacts.removeAt(index)
            notifyItemRemoved(index)
        }
    }
}
