package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.belsaren.quanodor.free.resource.database.isResourceLocked
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.fennomex.camera.account.hasRight
import com.fennomex.camera.lite.GlideImageLoader
import com.ptu.photoeditor.R
import quanodor.MaterialMoreMenu
import quanodor.MaterialOperation
import quanodor.PayAdvanceListener
import quanodor.StatisticsReporter
import quanodor.SquareEventLogger

/**
 * A material's card on its detail page (MaterialDetailAdapter): author, picture, title and topic,
 * like, share and the more menu, and the bottom bar. Its actions go to the page's
 * MaterialOperation (proxy); a paid material that the user has neither unlocked nor a right to
 * asks the page to unlock it (PayAdvanceListener) or opens the subscription.
 */
class MaterialCardView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    var proxy: MaterialOperation? = null
    var position = 0
    private var fromSource = ""
    private var logParerId = ""
    private var container = ""
    private var logName = ""
    private var payAdvanceListener: PayAdvanceListener? = null
    private var material: MaterialBean? = null

    private val authorView: TextView
    private val pictureView: ImageView
    private val titleView: TextView
    private val topicView: TextView
    private val likeView: ImageView
    private val likeCountView: TextView
    private val bottomView: BottomView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.material_card_view, this)
        authorView = findViewById(R.id.tv_material_author)
        pictureView = findViewById(R.id.iv_material_picture)
        titleView = findViewById(R.id.tv_material_title)
        topicView = findViewById(R.id.tv_material_topic)
        likeView = findViewById(R.id.iv_material_like)
        likeCountView = findViewById(R.id.tv_material_like_count)
        bottomView = findViewById(R.id.material_bottom_view)

        topicView.setOnClickListener { v ->
            material?.let { proxy?.openTopic(v.context, it.topicId.toString(), it.topicName) }
        }
        likeView.setOnClickListener {
            val bean = material ?: return@setOnClickListener
            // The icon turns at once; the page sets the count (and turns it back on a failure).
            likeView.isSelected = !bean.iLike
            proxy?.likeMaterial(bean, !bean.iLike)
        }
        findViewById<View>(R.id.iv_material_share).setOnClickListener { v ->
            material?.let { proxy?.shareMaterial(v.context, it) }
        }
        findViewById<View>(R.id.iv_material_more).setOnClickListener { v ->
            val bean = material ?: return@setOnClickListener
            (v.context as? FragmentActivity)?.let { MaterialMoreMenu(it, bean.materialId, bean.mine).showMenu(v) }
        }
        bottomView.onUse = {
            material?.let {
                SquareEventLogger.logFlowCardFull(logName, "use", it.sessionId.toString(), it.materialId.toString(), "material",
                    StatisticsReporter.toSourceName(it.classifyOne.toInt()), position.toString(), it.strategy, container,
                    it.recommendId, logParerId)
                proxy?.useMaterial(context, it)
            }
        }
        bottomView.onUnlock = { material?.let { payAdvanceListener?.onPayAdvance(it.materialId.toString(), bottomView) } }
        bottomView.onSubscribe = { SubscribeActivity.launch(context, fromSource, material?.materialId?.toString()) }
    }

    fun setFromSource(source: String) {
        fromSource = source
    }

    fun setLogParerId(parerId: String) {
        logParerId = parerId
    }

    fun setContainer(container: String) {
        this.container = container
    }

    fun setLogName(name: String) {
        logName = name
    }

    fun setPayAdvanceMaterialClickListener(listener: PayAdvanceListener?) {
        payAdvanceListener = listener
    }

    fun bindMaterial(bean: MaterialBean) {
        updateMaterial(bean)
        (pictureView.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            // whRatio is width / height; an unknown ratio shows a square.
            it.dimensionRatio = if (bean.whRatio > 0) "h,${bean.whRatio}:1" else "h,1:1"
            pictureView.layoutParams = it
        }
        Glide.with(pictureView).load(GlideImageLoader.toWebpUrl(bean.bannerUrl.ifEmpty { bean.previewUrl }))
            .placeholder(R.drawable.store_item_placeholder).error(R.drawable.store_item_placeholder).into(pictureView)
        titleView.text = bean.title
        titleView.visibility = if (bean.title.isEmpty()) View.GONE else View.VISIBLE
        topicView.text = bean.topicName
        topicView.visibility = if (bean.topicName.isEmpty()) View.GONE else View.VISIBLE
        updateStatus(bean)
    }

    /** The like state and the author, as a like or a follow elsewhere changed them. */
    fun updateMaterial(bean: MaterialBean) {
        material = bean
        authorView.text = bean.author?.getUserName()
        likeView.isSelected = bean.iLike
        likeCountView.text = bean.likeTimes.toString()
    }

    /** Locked while the material is paid, the user has no right and no rewarded ad unlocked it. */
    fun updateStatus(bean: MaterialBean) {
        bottomView.setLocked(bean.price > 0 && !hasRight() && !isResourceLocked(bean.materialId.toString()))
    }
}
