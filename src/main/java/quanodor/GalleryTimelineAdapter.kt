/*
 * Supplies a RecyclerView with a mixed list of date headers (plain strings), pictures, a camera
 * tile, an optional guide or sample tile and native ads. getItemViewType maps each item's runtime
 * class to a type constant, onCreateViewHolder inflates the layout for that type, and
 * onBindViewHolder casts the item according to which holder class it receives. setData fills the
 * list and may add one extra tile: a guide after the first camera item once enableGuide has been
 * called, otherwise a sample before the first picture when the sample file exists. Ad entries are
 * inserted or swapped in place, and the holders reach back through weak references for the shared
 * listener, placeholder, scale type and background.
 */
package quanodor

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.belsaren.quanodor.gallery.model.GalleryCameraInfo
import com.belsaren.quanodor.gallery.model.Picture
import com.fennomex.camera.lite.ad.NativeFlowAdManager
import defPackage.AdGalleryItemView
import com.fennomex.camera.lite.ad.NativeAdView
import java.io.File
import java.lang.ref.WeakReference

/**
 * The context is used to create the inflater, to load the placeholder drawable and to check
 * whether an Activity host is finishing.
 */
class GalleryTimelineAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The view type ids are returned by getItemViewType and read by onCreateViewHolder. An item of
     * any other class gets the default type from super, falls to the else branch and receives a
     * PictureViewHolder, which casts its item to Picture. The list should therefore hold only the
     * handled classes.
     */
    companion object {
        private const val TYPE_HEADER = 1
        private const val TYPE_PICTURE = 2
        private const val TYPE_CAMERA = 3
        private const val TYPE_GUIDE = 4
        private const val TYPE_ALBUM_AD = 5
        private const val TYPE_AD_NATIVE = 6
        private const val TYPE_SAMPLE = 7
    }

    /**
     * A null listener means clicks and long presses on the picture, camera, guide and sample tiles
     * do nothing.
     */
    private var itemListener: GalleryCallback? = null
    /**
     * A PictureViewHolder reads this only in its init block, so a change affects only holders
     * created afterwards.
     */
    private var placeholderDrawable: Drawable? = null
    /**
     * Created on first use from the placeholder color, this one drawable instance is then handed
     * to every camera, guide and sample tile.
     */
    private var itemBackground: Drawable? = null
    /**
     * Read on every picture bind. FIT_CENTER selects Glide's fitCenter, and null or any other
     * value selects centerCrop.
     */
    private var scaleType: ImageView.ScaleType? = null
    /**
     * While this is null, replaceAdsInRange finds no replacement and leaves the placeholders as
     * they are.
     */
    private var adSource: NativeFlowAdManager? = null
    /**
     * An item's index in this list is its adapter position, so any insert or removal here shifts
     * the positions of everything after it.
     */
    private val items = ArrayList<Any>()
    /**
     * This is overwritten each time a guide or sample holder is created, so it refers to the most
     * recently inflated one.
     */
    var guideImageView: View? = null
        private set
    /**
     * Nothing in this class sets this back to false, and clearState leaves it untouched.
     */
    private var guideEnabled = false
    private var sampleImagePath: String? = null

    /**
     * Any other presenter type, or null, keeps whatever ad source was set before.
     */
    fun setAdSource(presenter: GalleryViewContract.GalleryPresenterExtra?) {
        if (presenter is PhotosPresenter) {
            this.adSource = presenter.nativeFlowAdManager
        }
    }

    /**
     * The guide and sample types share one layout, and the camera and picture types share another.
     * RecyclerView pools views by type, so a view restyled by one holder class is never reused by
     * the other.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val view = inflater.inflate(com.ptu.photoeditor.R.layout.item_gallery_timeline_header_view, parent, false)
                HeaderViewHolder(view)
            }
            TYPE_CAMERA -> {
                val view = inflater.inflate(com.ptu.photoeditor.R.layout.item_gallery_timeline_normal_view, parent, false)
                CameraViewHolder(view, this)
            }
            TYPE_GUIDE -> {
                val view = inflater.inflate(com.ptu.photoeditor.R.layout.item_gallery_timeline_guide_view, parent, false)
                // This is a side effect of creation, kept so callers can reach the guide image
                // through the public getter.
                guideImageView = view.findViewById(com.ellevan.edit.R.id.image_view)
                GuideViewHolder(view, this)
            }
            TYPE_ALBUM_AD -> {
                val adView = inflater.inflate(com.ptu.photoeditor.R.layout.item_gallery_timeline_ad_view, parent, false)
                GalleryAdViewHolder(adView, this)
            }
            TYPE_AD_NATIVE -> {
                val adView = inflater.inflate(com.ptu.photoeditor.R.layout.snippet_album_native_view, parent, false)
                NativeAdViewHolder(adView, this)
            }
            TYPE_SAMPLE -> {
                val view = inflater.inflate(com.ptu.photoeditor.R.layout.item_gallery_timeline_guide_view, parent, false)
                guideImageView = view.findViewById(com.ellevan.edit.R.id.image_view)
                SampleViewHolder(view, this)
            }
            else -> {
                val view = inflater.inflate(com.ptu.photoeditor.R.layout.item_gallery_timeline_normal_view, parent, false)
                PictureViewHolder(view, this)
            }
        }
    }

    /**
     * This takes effect only at the next setData call, and there the guide tile takes priority
     * over the sample tile.
     */
    fun enableGuide() {
        guideEnabled = true
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * An ad bean is split by its display mode. GALLERY gives TYPE_ALBUM_AD (5), and any other mode
     * gives TYPE_AD_NATIVE (6), which isFullWidthItem treats as full width.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is String -> TYPE_HEADER
            is Picture -> TYPE_PICTURE
            is GalleryCameraInfo -> TYPE_CAMERA
            is GalleryGuideInfo -> TYPE_GUIDE
            is GallerySampleInfo -> TYPE_SAMPLE
            is NativeAdBean -> {
                val adType = item.adType
                if (adType == NativeFlowAdManager.DisplayMode.GALLERY) TYPE_ALBUM_AD else TYPE_AD_NATIVE
            }
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Both ends are inclusive. For example, from = 3 and to = 5 on a list of 10 items visits
     * positions 3, 4 and 5, while to = 10 or from > to returns at once.
     */
    fun replaceAdsInRange(from: Int, to: Int) {
        if (from < 0 || to < 0 || from > to || to >= itemCount) {
            return
        }
        var position = from
        while (true) {
            val placeHolder = getItemAt(position)
            // Only GALLERY-mode placeholders whose ad object is still null are refilled, so ads
            // that are already loaded are kept.
            if (placeHolder != null &&
                placeHolder is NativeAdBean &&
                placeHolder.adType == NativeFlowAdManager.DisplayMode.GALLERY &&
                placeHolder.nativeAd.getAdObject() == null) {
                val bean = adSource?.createGalleryAd()
                // When the ad source has nothing ready, the placeholder stays and can be filled by
                // a later call over the same range.
                if (bean != null) {
                    items[position] = bean
                    // Each replaced slot is refreshed on its own, so the other rows are not
                    // rebound.
                    notifyItemChanged(position)
                }
            }
            // The exit test comes after the visit so that position `to` is also handled. The
            // bounds check above guarantees the loop reaches `to`.
            if (position == to) {
                return
            }
            position++
        }
    }

    /**
     * Each cast relies on the type-to-holder mapping in getItemViewType and onCreateViewHolder
     * staying in step. Both ad holders receive the bean's nativeAd together with its index.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is HeaderViewHolder -> {
                holder.setTitle(item as String)
            }
            is PictureViewHolder -> {
                holder.bindPicture(item as Picture)
            }
            is GalleryAdViewHolder -> {
                val bean = item as NativeAdBean
                val nativeAd = item.nativeAd
                val flag = bean.index
                holder.bindAd(nativeAd, flag)
            }
            is NativeAdViewHolder -> {
                val bean = item as NativeAdBean
                val nativeAd = item.nativeAd
                val flag = bean.index
                holder.bindAd(nativeAd, flag)
            }
            is CameraViewHolder -> {
                holder.bindCamera(item as GalleryCameraInfo)
            }
            is GuideViewHolder -> {
                holder.bindGuide(item as GalleryGuideInfo)
            }
            is SampleViewHolder -> {
                holder.bindSample(item as GallerySampleInfo)
            }
        }
    }

    /**
     * Only picture holders get extra recycle handling.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is PictureViewHolder) {
            holder.recycle()
        }
    }

    fun setItemListener(itemListener: GalleryCallback) {
        this.itemListener = itemListener
    }

    fun setPlaceholderResource(resId: Int) {
        placeholderDrawable = context.resources.getDrawable(resId)
    }

    fun setScaleType(scaleType: ImageView.ScaleType) {
        this.scaleType = scaleType
    }

    /**
     * Nothing is inserted when the list is empty or when position is at or past the end, so an ad
     * can't be appended. For example, with 5 items, position 5 is ignored. Passing notify = false
     * lets a caller add several ads and refresh once.
     */
    fun insertAd(position: Int, nativeAd: NativeAdBean, notify: Boolean) {
        if (items.isNotEmpty() && position < items.size) {
            items.add(position, nativeAd)
            if (notify) {
                notifyDataSetChanged()
            }
        }
    }

    fun replaceAd(position: Int, nativeAd: NativeAdBean) {
        if (items.isEmpty() || position >= items.size) {
            return
        }
        // The caller counts positions without the sample item, so an inserted sample item shifts
        // the target one slot down, matching the GallerySampleInfo that setData puts before the
        // first Picture.
        val index = if (items.none { it is GallerySampleInfo }) position else position + 1
        // The sample shift is checked again here. For example, with 10 items including a sample,
        // position 9 becomes index 10 and the call returns.
        if (index >= items.size) {
            return
        }
        // Removing and then re-adding at the same index keeps the list size and the positions of
        // all other items unchanged.
        items.removeAt(index)
        items.add(index, nativeAd)
        notifyDataSetChanged()
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to dataList's structure
     * do not show here until setData is called again.
     */
    fun setData(dataList: List<Any>) {
        items.clear()
        items.addAll(dataList)
        if (guideEnabled) {
            // Only the first camera item gets a guide after it, and there is no guide when there
            // is no camera item. For example, [header, camera, pic] becomes [header, camera,
            // guide, pic]. The loop breaks straight after the insert, so the shifted indices are
            // never walked.
            for (i in items.indices) {
                if (items[i] is GalleryCameraInfo) {
                    items.add(i + 1, GalleryGuideInfo(com.ptu.photoeditor.R.drawable.gallery_guide_sample))
                    break
                }
            }
        } else if (!TextUtils.isEmpty(sampleImagePath) && File(sampleImagePath!!).exists()) {
            for (i in items.indices) {
                if (items[i] is Picture) {
                    // Inserting at i places the sample before the first picture. For example,
                    // [header, pic, pic] becomes [header, sample, pic, pic].
                    items.add(i, GallerySampleInfo(sampleImagePath!!))
                    break
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Positions out of range give null instead of throwing.
     */
    fun getItemAt(position: Int): Any? {
        return if (position < 0 || position >= items.size) null else items[position]
    }

    /**
     * Only headers and non-gallery native ads count as full width. Unlike getItemAt, this has no
     * bounds check, so position must be in range.
     */
    fun isFullWidthItem(position: Int): Boolean {
        val itemViewType = getItemViewType(position)
        return itemViewType == TYPE_HEADER || itemViewType == TYPE_AD_NATIVE
    }

    /**
     * The adapter's settings and items are dropped without sending a change notification. The ad
     * source, guide flag, sample path and guideImageView are kept.
     */
    fun clearState() {
        itemBackground = null
        placeholderDrawable = null
        scaleType = null
        itemListener = null
        items.clear()
    }

    /**
     * The inflater is created on the first onCreateViewHolder call and reused for every later one.
     */
    private val inflater by lazy { LayoutInflater.from(context) }

    /**
     * This is true only when the context is an Activity that is finishing, and false for any other
     * kind of Context.
     */
    private val isHostFinishing: Boolean
        get() {
            val currentHost = context
            if (currentHost is Activity) {
                return currentHost.isFinishing
            }
            return false
        }

    /**
     * The path is read at the next setData, where the guide tile, when enabled, still takes
     * precedence.
     */
    fun setSampleImagePath(path: String?) {
        this.sampleImagePath = path
    }

    private class HeaderViewHolder(mItemView: View) : RecyclerView.ViewHolder(mItemView) {
        private val titleView: TextView = itemView.findViewById(com.ellevan.edit.R.id.titleView)

        fun setTitle(title: String) {
            titleView.text = title
        }
    }

    /**
     * The weak reference lets each holder reach the adapter's current listener and settings
     * without keeping the adapter alive.
     */
    private class PictureViewHolder(
        mItemView: View,
        adapter: GalleryTimelineAdapter
    ) : RecyclerView.ViewHolder(mItemView) {

        private val adapterRef = WeakReference(adapter)
        private val pictureView: ImageView = itemView.findViewById(com.ellevan.edit.R.id.image_view)

        init {
            pictureView.setOnClickListener {
                val adapter = adapterRef.get()
                // adapterPosition is passed on as it is, including RecyclerView's NO_POSITION
                // while the item is being removed or rebound.
                adapter?.itemListener?.onItemClick(itemView, adapterPosition)
            }
            pictureView.setOnLongClickListener {
                val adapter = adapterRef.get()
                adapter?.itemListener?.onItemLongClick(itemView, adapterPosition)
                // Returning false reports the long press as not handled.
                false
            }
            // The placeholder is applied once to the item view's background, beneath the image
            // that Glide loads.
            adapterRef.get()?.placeholderDrawable?.let {
                itemView.background = it
            }
        }

        fun bindPicture(picture: Picture) {
            // A holder whose adapter has been collected leaves its view unbound.
            val adapter = adapterRef.get() ?: return
            // the finishing state is read but does not stop the bind
            adapter.isHostFinishing
            // The load is tied to the item view's context. A failed load shows image_background,
            // and dontAnimate shows results without a transition.
            Glide.with(itemView.context)
                .load(picture.getPath())
                .error(com.ellevan.edit.R.drawable.image_background)
                .dontAnimate()
                .apply {
                    if (adapter.scaleType != null) {
                        if (adapter.scaleType == ImageView.ScaleType.FIT_CENTER) fitCenter() else centerCrop()
                    } else {
                        centerCrop()
                    }
                }
                .into(pictureView)
        }

        /**
         * onViewRecycled calls this for every recycled picture holder.
         */
        fun recycle() { }
    }

    /**
     * Full-width native ads are drawn by a NativeAdView that receives the ad data and the bean's
     * index.
     */
    private class NativeAdViewHolder(
        mItemView: View,
        adapter: GalleryTimelineAdapter
    ) : RecyclerView.ViewHolder(mItemView) {

        private val adapterRef = WeakReference(adapter)
        private val adView = itemView.findViewById<NativeAdView>(com.ptu.photoeditor.R.id.ad_view)

        fun bindAd(nativeAd: NativeAdData, flag: Int) {
            // When the adapter has been collected, the ad is not bound.
            adapterRef.get()?.let {
                it.isHostFinishing
                adView.bindAd(nativeAd, flag)
            }
        }
    }

    /**
     * Gallery-mode ads are drawn in the grid by an AdGalleryItemView, which is given the same data
     * and index as the full-width holder.
     */
    private class GalleryAdViewHolder(
        mItemView: View,
        adapter: GalleryTimelineAdapter
    ) : RecyclerView.ViewHolder(mItemView) {

        private val adapterRef = WeakReference(adapter)
        private val galleryAdView = itemView.findViewById<AdGalleryItemView>(com.ptu.photoeditor.R.id.gallery_ad_view)

        fun bindAd(nativeAd: NativeAdData, flag: Int) {
            adapterRef.get()?.let {
                it.isHostFinishing
                galleryAdView.bindAd(nativeAd, flag)
            }
        }
    }

    /**
     * The camera tile shows a static icon resource and forwards clicks and long presses to the
     * adapter's listener.
     */
    private class CameraViewHolder(
        mItemView: View,
        adapter: GalleryTimelineAdapter
    ) : RecyclerView.ViewHolder(mItemView) {

        private val adapterRef = WeakReference(adapter)
        private val pictureView: ImageView = itemView.findViewById(com.ellevan.edit.R.id.image_view)

        init {
            pictureView.setOnClickListener {
                val adapter = adapterRef.get()
                adapter?.itemListener?.onItemClick(itemView, adapterPosition)
            }
            pictureView.setOnLongClickListener {
                val adapter = adapterRef.get()
                adapter?.itemListener?.onItemLongClick(itemView, adapterPosition)
                false
            }
        }

        /**
         * Returning false from both callbacks leaves Glide's normal handling of the result or
         * error in place. On success, the image is switched to CENTER scaling.
         */
        private val requestListener = object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                pictureView.scaleType = ImageView.ScaleType.CENTER
                return false
            }
        }

        fun bindCamera(cameraInfo: GalleryCameraInfo) {
            val adapter = adapterRef.get() ?: return
            adapter.isHostFinishing
            // The first camera, guide or sample bind creates the shared color background, and
            // later binds reuse it.
            if (adapter.itemBackground == null) {
                val color = itemView.resources.getColor(com.ellevan.edit.R.color.gallery_placeholder_color)
                adapter.itemBackground = ColorDrawable(color)
            }
            pictureView.background = adapter.itemBackground
            pictureView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            pictureView.setImageResource(cameraInfo.iconRes)
        }
    }

    /**
     * The guide tile shows a drawable with its tv_sample label made visible, and forwards plain
     * clicks only.
     */
    private class GuideViewHolder(
        mItemView: View,
        adapter: GalleryTimelineAdapter
    ) : RecyclerView.ViewHolder(mItemView) {

        private val adapterRef = WeakReference(adapter)
        private val pictureView: ImageView = itemView.findViewById(com.ellevan.edit.R.id.image_view)
        private val sampleText: TextView = itemView.findViewById(com.ptu.photoeditor.R.id.tv_sample)

        init {
            pictureView.setOnClickListener {
                val adapter = adapterRef.get()
                adapter?.itemListener?.onItemClick(itemView, adapterPosition)
            }
        }

        private val requestListener = object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                pictureView.scaleType = ImageView.ScaleType.CENTER
                return false
            }
        }

        fun bindGuide(guideInfo: GalleryGuideInfo) {
            // The label is shown before the adapter check, so it appears even when the rest of the
            // bind is skipped.
            sampleText.visibility = View.VISIBLE
            val adapter = adapterRef.get() ?: return
            adapter.isHostFinishing
            if (adapter.itemBackground == null) {
                val color = itemView.resources.getColor(com.ellevan.edit.R.color.gallery_placeholder_color)
                adapter.itemBackground = ColorDrawable(color)
            }
            pictureView.background = adapter.itemBackground
            pictureView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            pictureView.setImageResource(guideInfo.iconRes)
        }
    }

    /**
     * The sample tile loads an image file from disk and shows the label with its own red styling.
     */
    private class SampleViewHolder(
        mItemView: View,
        adapter: GalleryTimelineAdapter
    ) : RecyclerView.ViewHolder(mItemView) {

        private val adapterRef = WeakReference(adapter)
        private val pictureView: ImageView = itemView.findViewById(com.ellevan.edit.R.id.image_view)
        private val sampleText: TextView = itemView.findViewById(com.ptu.photoeditor.R.id.tv_sample)

        init {
            pictureView.setOnClickListener {
                val adapter = adapterRef.get()
                adapter?.itemListener?.onItemClick(itemView, adapterPosition)
            }
        }

        private val requestListener = object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                pictureView.scaleType = ImageView.ScaleType.CENTER
                return false
            }
        }

        fun bindSample(guideInfo: GallerySampleInfo) {
            sampleText.visibility = View.VISIBLE
            // These label styles stay on the view, but because the view pool is keyed by type,
            // sample views are never reused as guide views.
            sampleText.setBackgroundResource(com.ptu.photoeditor.R.drawable.simple_bg_red)
            sampleText.setTextColor(sampleText.resources.getColor(com.ellevan.edit.R.color.color_red_ff2d67))

            val adapter = adapterRef.get() ?: return
            adapter.isHostFinishing
            if (adapter.itemBackground == null) {
                val color = itemView.resources.getColor(com.ellevan.edit.R.color.gallery_placeholder_color)
                adapter.itemBackground = ColorDrawable(color)
            }
            pictureView.background = adapter.itemBackground
            pictureView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            // A missing or unreadable file shows image_background in place of the sample.
            Glide.with(itemView.context)
                .load(guideInfo.samplePath)
                .error(com.ellevan.edit.R.drawable.image_background)
                .dontAnimate()
                .into(pictureView)
        }
    }
}
