package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belsaren.quanodor.free.square.bean.Artifact
import com.bumptech.glide.Glide
import com.ptu.photoeditor.R
import quanodor.ArtifactContract

/**
 * A square post's card (the post page's rows, the post rank's rows): the author, the picture, the
 * title, the likes and a report button. Its taps go to the page's ArtifactContract: the picture
 * opens the post, the author opens the author's profile, the heart likes or unlikes at once (the
 * page turns it back when the server refuses), the report button reports the post. bind with a
 * position shows the rank (position + 1).
 */
class MomentCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var proxy: ArtifactContract? = null
    private var artifact: Artifact? = null
    private var fromSource = ""
    private var container = ""
    private var position = 0
    private var logName = ""
    private var logParentId = ""

    private val rankView: TextView
    private val avatarView: CircleAvatarView
    private val authorView: TextView
    private val pictureView: ImageView
    private val titleView: TextView
    private val likeView: ImageView
    private val likeCountView: TextView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_moment_card, this)
        rankView = findViewById(R.id.tv_moment_rank)
        avatarView = findViewById(R.id.iv_moment_author_avatar)
        authorView = findViewById(R.id.tv_moment_author)
        pictureView = findViewById(R.id.iv_moment_picture)
        titleView = findViewById(R.id.tv_moment_title)
        likeView = findViewById(R.id.iv_moment_like)
        likeCountView = findViewById(R.id.tv_moment_like_count)
        pictureView.setOnClickListener { artifact?.let { proxy?.openArtifact(context, it, container, fromSource) } }
        val openAuthor = OnClickListener { proxy?.openTopic(context, artifact?.getAuthor()?.getUserId(), fromSource) }
        avatarView.setOnClickListener(openAuthor)
        authorView.setOnClickListener(openAuthor)
        likeView.setOnClickListener { toggleLike() }
        findViewById<View>(R.id.tv_moment_report).setOnClickListener { artifact?.let { proxy?.openMission(it) } }
    }

    fun setProxy(proxy: ArtifactContract?) {
        this.proxy = proxy
    }

    fun setFromSource(fromSource: String) {
        this.fromSource = fromSource
    }

    fun setContainer(container: String) {
        this.container = container
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    fun setLogName(name: String) {
        logName = name
    }

    fun setLogParerId(id: String) {
        logParentId = id
    }

    fun setMaxTagLines(lines: Int) {
        titleView.maxLines = lines
    }

    fun setArtifact(artifact: Artifact) {
        bind(artifact)
    }

    fun bind(artifact: Artifact, position: Int) {
        bind(artifact)
        rankView.text = (position + 1).toString()
        rankView.visibility = View.VISIBLE
    }

    fun bind(artifact: Artifact) {
        this.artifact = artifact
        val author = artifact.getAuthor()
        avatarView.loadUserAvatar(author?.getAvatarUrl())
        authorView.text = author?.getUserName()
        val picture = artifact.getCoverUrl().ifEmpty { artifact.getImageUrl() }
        Glide.with(pictureView).load(picture).placeholder(R.drawable.a_logo_app_placeholder_icon).into(pictureView)
        titleView.text = artifact.getTitle()
        titleView.visibility = if (artifact.getTitle().isEmpty()) View.GONE else View.VISIBLE
        showLikes(artifact)
    }

    /** A like change: only the heart and the count are redrawn. */
    fun updatePayload(artifact: Artifact) {
        this.artifact = artifact
        showLikes(artifact)
    }

    fun refreshArtifact(artifact: Artifact) {
        bind(artifact)
    }

    /** The rank moved: the rank number follows the row. */
    fun refresh(position: Int) {
        this.position = position
        if (rankView.visibility == View.VISIBLE) rankView.text = (position + 1).toString()
    }

    private fun showLikes(artifact: Artifact) {
        likeView.isSelected = artifact.liked
        likeCountView.text = artifact.getLikeCount().toString()
    }

    private fun toggleLike() {
        val item = artifact ?: return
        val like = !item.liked
        item.liked = like
        item.setLikeCount(item.getLikeCount() + if (like) 1 else -1)
        showLikes(item)
        proxy?.likeArtifact(item, like)
    }
}
