/*
 * Shows one CommunityContent as a card. The card holds the description, location, a like button
 * with a count and liker avatars, a picture pager or video player, up to three comment previews,
 * and, for reposts, a framed block with the original author and text. bindContent stores the
 * content and detailMode, resets the views to their defaults and then rebinds them, so a reused
 * view keeps nothing from the previous item. The click handlers read the stored content and do
 * nothing until bindContent has run. While attached to a window, the view listens on the event bus
 * and updates its like state or drops a removed comment in place.
 */
package com.belsaren.quanodor.free.community.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import bolts.Task
import c.x.r.RoundCornerLayout
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belsaren.quanodor.free.community.CommunityManager
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.activity.CommunityCommentListLauncher
import com.belsaren.quanodor.free.community.activity.CommunityDetailLauncher
import com.belsaren.quanodor.free.community.activity.CommunityUserCenterLauncher
import com.belsaren.quanodor.free.community.activity.VideoDetailActivity
import com.belsaren.quanodor.free.community.bean.CommunityComment
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityImage
import com.belsaren.quanodor.free.community.widget.video.VideoListPlayerCard
import com.belsaren.quanodor.gallery.model.Picture
import com.belsaren.quanodor.gallery.ui.AlbumPreviewActivity
import com.belsaren.quanodor.gallery.utils.PreviewParams
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.GlideImageLoader
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import defPackage.CircleAvatarView
import defPackage.LoginDialogActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quanodor.PublishManager
import quanodor.ScreenUtils
import quanodor.ShareTransmitDialog
import quanodor.UserLikeAdapter
import quanodor.PictureAdapter
import quanodor.isCommentEnabled
import java.text.DecimalFormat
import java.util.ArrayList

/**
 * Registrable lets EventBusUtils register and unregister this view from onAttachedToWindow and
 * onDetachedFromWindow.
 */
public class CommunityMediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), EventBusUtils.Registrable {
    /**
     * The item currently shown. Only bindContent replaces it; the like toggle, the like event and
     * comment removal change it in place.
     */
    private var content: CommunityContent? = null
    /**
     * Created in init only when the layout has rv_like_list. bindLikeState feeds it the liked
     * users, or an empty list when there are none.
     */
    private var likeAdapter: UserLikeAdapter? = null

    /**
     * A source label passed unchanged to statistics, the login dialog, sharing, remake and the
     * detail and preview screens. It may stay null.
     */
    public var mFromSource: String? = null
    /**
     * True when bound for a detail screen. In that mode the media is wider, comment previews stay
     * hidden, comment taps go to clickComment and comment removal events are ignored.
     */
    private var detailMode: Boolean = false

    init {
        // Inflates into this FrameLayout itself (attachToRoot true), so every findViewById below
        // searches the inflated tree.
        LayoutInflater.from(context).inflate(R.layout.community_media, this, true);
        findViewById<TextView>(R.id.tv_detail_remake)?.setOnClickListener {
            onMake()
        };
        findViewById<ImageView>(R.id.iv_community_like)?.setOnClickListener {
            toggleLikeState();
        }
        findViewById<ImageView>(R.id.iv_detail_share)?.setOnClickListener {
            share();
        }
        findViewById<TextView>(R.id.tv_transmit_user_name)?.setOnClickListener {
            openUserProfile()
        }
        findViewById<CircleAvatarView>(R.id.iv_transmit_user_portrait)?.setOnClickListener {
            openUserProfile();
        }
        // The comment icon and the view-all link pass true, so statistics record "comment"; the
        // three preview lines below record "reply_comment".
        findViewById<ImageView>(R.id.iv_community_comment)?.setOnClickListener {
            openCommentPage(true);
        }
        findViewById<TextView>(R.id.tv_view_all_comments)?.setOnClickListener {
            openCommentPage(true);
        }

        findViewById<TextView>(R.id.tv_comment1)?.setOnClickListener {
            openCommentPage();
        }
        findViewById<TextView>(R.id.tv_comment2)?.setOnClickListener {
            openCommentPage();
        }
        findViewById<TextView>(R.id.tv_comment3)?.setOnClickListener {
            openCommentPage();
        }
        // A negative offset: every avatar after the first is shifted 10dp to the left so it
        // overlaps its neighbour, while the item at position 0 keeps a zero offset.
        val space = -DisplayUtils.dpToPx(context, 10f).toInt();
        findViewById<RecyclerView>(R.id.rv_like_list)?.let { rvList ->
            likeAdapter = UserLikeAdapter();
            rvList.adapter = likeAdapter
            rvList.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, child: View, parent: RecyclerView, state: RecyclerView.State) {
                    val pos = parent.getChildLayoutPosition(child);
                    if (pos != 0) {
                        outRect.left = space;
                    }
                }
            })
        }

        // The comment icon is shown only when isCommentEnabled() is true at construction time.
        findViewById<ImageView>(R.id.iv_community_comment)?.isVisible = isCommentEnabled()
    }

    /**
     * Call this before any interaction; detailMode defaults to false. The order is resetViews,
     * then text, like state, media and comments, and finally the repost block, whose early return
     * for ordinary posts skips everything after it.
     */
    public fun bindContent(data: CommunityContent, detailMode: Boolean = false) {
        this.content = data;
        this.detailMode = detailMode
        resetViews();

        // A null or blank description hides the expandable text. Otherwise the text is shown and
        // enabled only outside detail mode.
        if (data.publishContent.isNullOrBlank()) {
            findViewById<ExpandableTextView>(R.id.tv_detail_desc)?.isVisible = false
        } else {
            findViewById<ExpandableTextView>(R.id.tv_detail_desc)?.let {
                it.isVisible = true;
                it.isEnable = !detailMode
                it.setText(data.publishContent ?: "");
            }
        }

        // The remake link shows only when canRemake is true; otherwise it stays hidden.
        findViewById<TextView>(R.id.tv_detail_remake)?.isVisible = data.canRemake

        // The location is shown only when its address is non-blank; otherwise it stays hidden from
        // resetViews.
        if (!data.location?.getAddress().isNullOrBlank()) {
            findViewById<TextView>(R.id.tv_location_info)?.let {
                it.isVisible = true;
                it.text = data.location?.getAddress();
            }
        }

        bindLikeState();
        bindMedia(data);
        bindComments();

        // The repost container is enabled only for transferred posts, so only they react to its
        // click by opening the original.
        findViewById<RelativeLayout>(R.id.rl_transmit_container)?.isEnabled = data.isTransfer;
        if (!data.isTransfer) {
            return;
        }
        // The 12dp padding on each side adds up to the 24dp that computeMediaWidth subtracts for
        // transferred posts, which keeps the media inside the frame.
        val padding = DisplayUtils.dpToPx(context, 12f).toInt();
        val margin = DisplayUtils.dpToPx(context, 10f).toInt();
        findViewById<RelativeLayout>(R.id.rl_transmit_container)?.let { rl ->
            rl.setPadding(padding, padding, padding, padding);
            rl.setBackgroundResource(R.drawable.community_rect_transmit_16dp);
            (rl.layoutParams as? ConstraintLayout.LayoutParams)?.also {
                it.topMargin = margin;
            }

            rl.setOnClickListener {
                openOriginalPost();
            };
        }

        // The original resource of a transferred post has been deleted
        if (data.originResourceState == 1) {
            // When the origin state is 1, the location is hidden and the delete notice and text
            // are shown. bindMedia has already skipped the media in this case.
            findViewById<TextView>(R.id.tv_location_info).visibility = GONE
            findViewById<TextView>(R.id.tv_delete_info)?.let {
                it.isVisible = true;
            }
            findViewById<ImageView>(R.id.iv_delete_notice)?.let {
                it.isVisible = true;
            }
        } else {
            // Only this branch shows the origin author name, avatar and, when non-blank, the
            // origin text; in the other branch they stay GONE from resetViews.
            findViewById<TextView>(R.id.tv_transmit_user_name)?.let {
                it.visibility = VISIBLE;
                it.text = data.originAuthor?.getUserName();
            }

            findViewById<CircleAvatarView>(R.id.iv_transmit_user_portrait)?.let {
                it.visibility = VISIBLE;
                GlideImageLoader.loadImageOrResource(it, data.originAuthor?.getAvatarUrl(), R.drawable.profile_photo_place_holder, R.drawable.profile_photo_place_holder, DiskCacheStrategy.DATA)
            }


            if (data.originDesc.isNullOrBlank()) {
                findViewById<TextView>(R.id.tv_detail_desc_origin)?.isVisible = false
            } else {
                findViewById<TextView>(R.id.tv_detail_desc_origin)?.let {
                    it.visibility = VISIBLE;
                    it.text = data.originDesc;

                }
            }
            // Reposts get a 10dp corner radius on the media container instead of the 16dp that
            // resetViews sets.
            val padding = DisplayUtils.dpToPx(context, 10f).toInt();
            findViewById<RoundCornerLayout>(R.id.rl_media_container)?.let {
                it.setRadius(padding);
            }
        }
    }

    /**
     * Called instead of opening the comment list when the view is in detail mode. While it is
     * null, such taps do nothing.
     */
    public var clickComment: (() -> Unit)? = null;

    /**
     * A count of zero or less reads "0". Larger counts get grouping separators from the default
     * locale, e.g. 1234567 becomes "1,234,567" in an English locale.
     */
    private fun formatCount(count: Int): String {
        if (count <= 0) {
            return "0";
        }
        return DecimalFormat(",###").format(count);
    }

    /**
     * Puts every view that bindContent may change back to its default. The repost container gets a
     * transparent background, only 4dp top padding and no top margin, and the media radius returns
     * to 16dp. Media, page counter, remake, repost author, origin text, location and delete notice
     * all become GONE.
     */
    private fun resetViews() {
        findViewById<RelativeLayout>(R.id.rl_transmit_container)?.let { rl ->
            rl.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            val padding = DisplayUtils.dpToPx(rl.context, 4f).toInt();
            rl.setPadding(0, padding, 0, 0);
            (rl.layoutParams as? ConstraintLayout.LayoutParams)?.also {
                it.topMargin = 0;
            }
        }

        findViewById<CircleAvatarView>(R.id.iv_transmit_user_portrait)?.visibility = GONE;
        findViewById<TextView>(R.id.tv_transmit_user_name)?.visibility = GONE;
        findViewById<TextView>(R.id.tv_detail_desc_origin)?.visibility = GONE;
        findViewById<TextView>(R.id.tv_location_info)?.visibility = GONE;
        val padding = DisplayUtils.dpToPx(context, 16f).toInt();
        findViewById<RoundCornerLayout>(R.id.rl_media_container)?.let {
            it.setRadius(padding);
        }
        findViewById<LooperViewPager>(R.id.rv_picture_list)?.visibility = GONE;
        findViewById<TextView>(R.id.tv_picture_page)?.visibility = GONE;
        findViewById<TextView>(R.id.tv_detail_remake)?.visibility = GONE;
        findViewById<VideoListPlayerCard>(R.id.video_play_card)?.visibility = GONE;
        findViewById<RoundCornerLayout>(R.id.rl_media_container)?.visibility = GONE;
        findViewById<TextView>(R.id.tv_delete_info)?.let {
            it.visibility = GONE;
        }
        findViewById<ImageView>(R.id.iv_delete_notice)?.let {
            it.visibility = GONE;
        }
    }

    /**
     * Forwards the resume state to the video card: true resumes and false pauses. Nothing happens
     * when the layout has no video card.
     */
    public fun setResume(isResume: Boolean) {
        if (isResume) {
            findViewById<VideoListPlayerCard>(R.id.video_play_card)?.resume();
        } else {
            findViewById<VideoListPlayerCard>(R.id.video_play_card)?.pause();
        }
    }

    /**
     * Plays the given url in the video card, regardless of the url stored in content.
     */
    public fun playVideo(url: String) {
        findViewById<VideoListPlayerCard>(R.id.video_play_card)?.play(url);
    }

    public fun pauseVideo() {
        findViewById<VideoListPlayerCard>(R.id.video_play_card)?.pause();
    }

    @SuppressLint("SetTextI18n")
    private fun bindLikeState() {
        // Reads the stored content, so it shows counts already changed by toggleLikeState or the
        // like event.
        val content = content ?: return;

        likeAdapter?.setData(content.likedUserList ?: emptyList());

        findViewById<ImageView>(R.id.iv_community_like)?.isSelected = content.liked == true;
        // The count line is hidden at zero. For example, likedNum 1500 shows "1,500" (English
        // locale) followed by the likes string.
        if (content.likedNum > 0) {
            val likes = context.resources.getString(R.string.likes);
            findViewById<TextView>(R.id.tv_like_count)?.isVisible = true;
            findViewById<TextView>(R.id.tv_like_count)?.text = "${formatCount(content.likedNum)} $likes"
        } else {
            findViewById<TextView>(R.id.tv_like_count)?.isVisible = false;
        }
    }

    /**
     * Guests are sent to the login dialog instead. For signed-in users the icon, flag and count
     * flip locally first, the display is rebound, the tap is logged, and only then is
     * PublishManager.updateLike called.
     */
    private fun toggleLikeState() {
        val content = content ?: return;
        if (!AccountManager2.isLoggedIn()) {
            requestLogin(context);
            return;
        }
        // A null liked flag counts as not liked, so the first tap likes. For example, liked null
        // with likedNum 4 becomes liked true with likedNum 5.
        val isLike = content.liked != true;
        findViewById<ImageView>(R.id.iv_community_like)?.isSelected = isLike;
        content.liked = isLike;
        content.likedNum = if (isLike) {
            content.likedNum + 1;
        } else {
            content.likedNum - 1;
        }
        bindLikeState();

        StatisticsEvents.trackContentView("detail_content", mFromSource,
            sessionId = content.recommendId,
            strategy = content.recommendStrategy,
            contentType = PublishManager.getContentTypeLabel(content),
            flag = if (isLike) "like" else "unlike");

        PublishManager.updateLike(content, isLike);
    }

    /**
     * Logs a "make" event and asks the CommunityManager proxy to open remake. If the proxy is
     * null, the tap only logs.
     */
    private fun onMake() {
        if (!ClickUtils.isValidClick()) {
            return
        }
        val c = content ?: return;
        StatisticsEvents.trackContentView("detail_content", mFromSource,
            sessionId = c.recommendId,
            strategy = c.recommendStrategy,
            contentType = PublishManager.getContentTypeLabel(c),
            flag = "make")
        CommunityManager.getProxy()?.openRemake(context, c, mFromSource);
    }

    private fun share() {
        if (!ClickUtils.isValidClick()) {
            return
        }
        val c = content ?: return;
        // Sharing needs a FragmentActivity context to host the dialog. With any other context the
        // tap does nothing, not even logging.
        val activity = context as? FragmentActivity ?: return;
        StatisticsEvents.trackContentView("detail_content", mFromSource,
            sessionId = c.recommendId,
            strategy = c.recommendStrategy,
            contentType = PublishManager.getContentTypeLabel(c),
            flag = "share")

        // The dialog opens, with its input hidden, only when a share url exists; otherwise a toast
        // says there is none.
        if (!c.shareUrl.isNullOrBlank()) {
            ShareTransmitDialog(contentId = c.resourceId,
                shareText = c.shareUrl,
                source = mFromSource,
                hideInput = true
            ).showIn(activity);
        } else {
            ToastUtils2.showShort(activity, R.string.no_share_url_tip);
        }
    }

    /**
     * Both the repost name and the avatar lead here. This opens the profile of originAuthor, not
     * the publisher, and does nothing when there is no originAuthor.
     */
    private fun openUserProfile() {
        if (!ClickUtils.isValidClick()) {
            return
        }
        val c = content ?: return;
        val user = c.originAuthor ?: return;
        StatisticsEvents.trackContentView("detail_content", mFromSource,
            sessionId = c.recommendId,
            strategy = c.recommendStrategy,
            contentType = PublishManager.getContentTypeLabel(c),
            flag = "user_click")
        CommunityUserCenterLauncher.launch(context, user);
    }

    /**
     * Chooses the media from dataType: 1, 2, 3 and 6 use the picture pager, and 5 uses the video
     * card with the first image. Any other value leaves the media container hidden, as resetViews
     * left it.
     */
    private fun bindMedia(c: CommunityContent) {
        if (c.isTransfer && c.originResourceState == 1) {
            return;
        }
        when (c.dataType) {
            1,
            2,
            3,
            6 -> {
                // A null image list shows no media; bindPictures handles an empty list.
                val images = c.imageList ?: return;
                bindPictures(images);
            }
            5 -> {
                val picture = c.imageList?.firstOrNull() ?: return;
                val params = buildPictureParams(picture);
                findViewById<RoundCornerLayout>(R.id.rl_media_container)?.let {
                    it.isVisible = true;
                    it.layoutParams = params;
                }
                findViewById<VideoListPlayerCard>(R.id.video_play_card)?.let {
                    it.isVisible = true;
                    // The aspect ratio is width over height, e.g. a 1080 by 1920 image gives
                    // 0.5625.
                    it.setRatio((picture.getWidth() * 1.0f) / picture.getHeight());
                    picture.getSmallUrl()?.let { url ->
                        it.setThumbUrl(url);
                    }
                    it.setWatchNum(c.videoPlayCount)
                    // Tapping the card opens the video detail at the card's current play time.
                    it.setOnClickListener { _ ->
                        openVideoDetailById(it.currentPlayTime);
                    }
                    // When the first frame plays, the resource id is passed to
                    // PublishManager.removeRemote.
                    it.onVideoPlayFirstFrame = {
                        PublishManager.removeRemote(c.resourceId);
                    }

                    // Both playback reports divide the times by 1000 and truncate, e.g. 65400
                    // becomes 65. On completion, the full duration is reported as both lengths.
                    it.onVideoPlayRelease = { total, current ->
                        StatisticsEvents.trackVideoPlayback("video_playback",
                            sessionId = c.recommendId,
                            strategy = c.recommendStrategy,
                            contentType = PublishManager.getContentTypeLabel(c),
                            parterId = AccountManager2.getSupaNo(),
                            videoDuration = (total / 1000).toInt(),
                            displayDuration = (current / 1000).toInt())
                    }
                    it.onVideoPlayComplete = { duration ->
                        StatisticsEvents.trackVideoPlayback("video_playback",
                            sessionId = c.recommendId,
                            strategy = c.recommendStrategy,
                            contentType = PublishManager.getContentTypeLabel(c),
                            parterId = AccountManager2.getSupaNo(),
                            videoDuration = (duration / 1000).toInt(),
                            displayDuration = (duration / 1000).toInt())
                    }
                }
            }
        }
    }

    /**
     * position is the start time handed to VideoDetailActivity. A missing video url shows a retry
     * toast instead, and the launch also needs an Activity context and a valid click.
     */
    private fun openVideoDetailById(
        position: Long,
    ) {
        val c = content ?: return;
        val picture = c.imageList?.firstOrNull() ?: return;
        val url = c.videoUrl;
        if (url.isNullOrEmpty()) {
            ToastUtils2.showShort(context, R.string.error_please_try);
            return;
        }
        if (context is Activity && ClickUtils.isValidClick()) {
            VideoDetailActivity.launch(
                context, picture.getSmallUrl(), url,
                c.resourceId,
                (picture.getWidth() * 1.0f) / picture.getHeight(),
                position, mFromSource ?: "", CommunityFollowOperation(content?.publishUser))
        }

    }

    /**
     * Sizes the media container from the first image, fills a fresh PictureAdapter with all images
     * and shows the pager. An empty list, or a layout without the pager, shows nothing.
     */
    private fun bindPictures(images: List<CommunityImage>) {
        if (images.isEmpty()) {
            return;
        }
        findViewById<LooperViewPager>(R.id.rv_picture_list)?.let { viewPager ->
            val picture = images.firstOrNull() ?: return@let;
            val params = buildPictureParams(picture);
            findViewById<RoundCornerLayout>(R.id.rl_media_container)?.let {
                it.isVisible = true;
                it.layoutParams = params;
            }

            // Removes listeners left by an earlier bind, so repeated binds on a reused view don't
            // keep old adapters reacting to page changes.
            viewPager.clearOnPageChangeListeners();
            val adapter = PictureAdapter(viewPager, params.width, params.height);
            adapter.setItems(images);
            adapter.setPageSelectedCallback {
                // The callback value goes before the slash, e.g. 2 with three images shows "2/3".
                findViewById<TextView>(R.id.tv_picture_page)?.text = String.format("%d/%d", it, images.size);
            }

            // A tap opens the album preview at the tapped position, with all images converted to
            // Picture. This needs an Activity context and ClickUtils.isValidClick; the title shows
            // only for more than one image.
            adapter.itemClickListener = { position, _ ->
                if (context is Activity && ClickUtils.isValidClick()) {
                    val activity = context as Activity;
                    val pictures = toPictures(context, images);
                    val onPreviewListener = CommunityFollowOperation(content?.publishUser)
                    val isAddAction = images.size > 1;

                    val previewParams = PreviewParams(
                        activity = activity,
                        selectedPictures = pictures,
                        startPosition = position,
                        downloadAction = 1,
                        showTitle = isAddAction,
                        operation = onPreviewListener,
                        fromSource = mFromSource,
                        resourceId = content?.resourceId
                    );
                    AlbumPreviewActivity.launch(previewParams);
                }
            }

            viewPager.visibility = VISIBLE;
            viewPager.adapter = adapter;
            viewPager.addOnPageChangeListener(adapter);
            // Opens on item 1 without animation, while the counter below starts at "1/N".
            viewPager.setCurrentItem(1, false);

            // The counter is hidden for a single image.
            findViewById<TextView>(R.id.tv_picture_page)?.let { tv ->
                tv.visibility = if (images.size > 1) {
                    VISIBLE;
                } else {
                    GONE;
                }
                tv.text = String.format("%d/%d", 1, images.size);
            }
        }
    }

    /**
     * Falls back to match-parent params when nothing is bound or the layout has no media
     * container. Otherwise the size comes from computeMediaWidth and computeLayoutParams.
     */
    private fun buildPictureParams(image: CommunityImage) : ViewGroup.LayoutParams {
        var params = ViewGroup.LayoutParams(-1, -1);
        content?.let { c ->
            findViewById<RoundCornerLayout>(R.id.rl_media_container)?.let {
                val viewWidth = computeMediaWidth(c.isTransfer);
                params = computeLayoutParams(image, it, c.publishContent.isNullOrBlank(), viewWidth);
            }
        }
        return params;
    }

    /**
     * The height follows the image aspect ratio, is capped at 4/3 of the width and is then reduced
     * by 8dp. For width 900, an 800 by 600 image gives 900 / 800 * 600 = 675. A 600 by 1200 image
     * would give 1800 and is capped at 1200, and a zero width or height also uses 1200.
     */
    private fun computeLayoutParams(image: CommunityImage, view: View, descEmpty: Boolean, viewWidth: Float): ViewGroup.LayoutParams {
        val maxHeight = viewWidth * 4.0f / 3.0f;
        var viewHeight = if (image.getHeight() == 0 || image.getWidth() == 0) {
            maxHeight;
        } else {
            viewWidth / image.getWidth() * image.getHeight();
        }
        if (viewHeight > maxHeight) {
            viewHeight = maxHeight;
        }

        viewHeight -= ScreenUtils.dp2px(context, 8f);

        // Existing RelativeLayout params are edited in place and returned, with an 8dp top margin
        // when there is no description or 10dp with one. Any other params type gets new params
        // without a margin.
        val params = view.layoutParams as? RelativeLayout.LayoutParams
        if (params != null) {
            val margin = (if (descEmpty) {
                DisplayUtils.dpToPx(context, 8f)
            } else {
                DisplayUtils.dpToPx(context, 10f)
            }).toInt();

            params.width = viewWidth.toInt();
            params.height = viewHeight.toInt();
            params.topMargin = margin;
            return params;
        }
        val fallbackParams = ViewGroup.LayoutParams(-1, -1)
        fallbackParams.width = viewWidth.toInt();
        fallbackParams.height = viewHeight.toInt();
        return fallbackParams;
    }

    /**
     * Reposts lose another 24dp, matching the 12dp padding that bindContent puts on each side of
     * the repost frame.
     */
    private fun computeMediaWidth(isTransfer: Boolean) : Float {
        val paddingMargin = when(isTransfer) {
            true -> ScreenUtils.dp2px(context, 24f);
            false -> 0
        }
        return getViewWidth() - paddingMargin;
    }

    /**
     * For example, on a 1080px screen at density 3, detail mode gives 1080 - 96 = 984 and list
     * mode gives 1080 - 225 = 855.
     */
    private fun getViewWidth() : Float {
        return (if (detailMode) {
            ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 32f);
        } else {
            ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 75f);
        }).toFloat();
    }

    /**
     * The base url becomes the path and the small url the thumbnail, keeping the reported width
     * and height.
     */
    private fun toPicture(context: Context, image: CommunityImage): Picture {
        val picture = Picture(context);
        picture.path = image.getBaseUrl();
        picture.thumbUrl = image.getSmallUrl();
        picture.width = image.getWidth();
        picture.height = image.getHeight();
        return picture;
    }

    private fun toPictures(context: Context, images: List<CommunityImage>): ArrayList<Picture> {
        val pictures = ArrayList<Picture>();
        images.forEach {
            pictures.add(toPicture(context, it));
        }
        return pictures;
    }

    /**
     * Only an Activity or Fragment context opens the login dialog; any other context leaves the
     * tap without effect.
     */
    private fun requestLogin(context: Context) {
        when (context) {
            is Activity -> {
                LoginDialogActivity.startWithType(context, 20001, mFromSource, "like")
            }
            is Fragment -> {
                LoginDialogActivity.startWithType(context.requireActivity(), 20001, mFromSource, "like")
            }
        }
    }

    /**
     * Opens the original post by originResourceId; without an id, the tap does nothing.
     */
    private fun openOriginalPost() {
        if (!ClickUtils.isValidClick()) {
            return
        }
        val c = content ?: return;
        c.originResourceId?.let {
            CommunityDetailLauncher.launch(context, id = it);
        }
    }

    /**
     * In detail mode, the tap goes to clickComment without logging. Otherwise it logs and opens
     * the comment list with the current comment count, but only from a FragmentActivity.
     */
    private fun openCommentPage(viewAll: Boolean = false) {
        if (!ClickUtils.isValidClick()) {
            return
        }
        val c = content ?: return;
        if (detailMode) {
            clickComment?.invoke();
            return;
        }

        StatisticsEvents.trackContentView("detail_content", mFromSource,
            sessionId = c.recommendId,
            strategy = c.recommendStrategy,
            contentType = PublishManager.getContentTypeLabel(c),
            flag = if (viewAll) "comment" else "reply_comment")

        val activity = context as? FragmentActivity ?: return;
        CommunityCommentListLauncher.launch(activity, c, c.commentNum, mFromSource);
    }

    /**
     * Fills up to three preview lines from commentList plus a view-all link. When comments are
     * disabled, it returns before touching any of these views.
     */
    private fun bindComments() {
        if (!isCommentEnabled()) {
            return
        }
        // All four views are hidden first, so an empty list or detail mode leaves them hidden.
        findViewById<TextView>(R.id.tv_comment1)?.isVisible = false;
        findViewById<TextView>(R.id.tv_comment2)?.isVisible = false;
        findViewById<TextView>(R.id.tv_comment3)?.isVisible = false;
        findViewById<TextView>(R.id.tv_view_all_comments)?.isVisible = false;

        val c = content ?: return;
        val comments = c.commentList;
        if (comments.isNullOrEmpty() || detailMode) {
            return
        }

        // A preview line shows only when its comment status is 1, with the escaped author name and
        // text rendered as HTML. A missing name or text becomes an empty string.
        comments.getOrNull(0)?.let {
            findViewById<TextView>(R.id.tv_comment1)?.let {tv ->
                tv.visibility = if (it.status == 1) View.VISIBLE else View.GONE
                tv.text = Html.fromHtml(formatCommentHtml(it.startUserInfo?.getUserName() ?: "", it.content ?: ""));
            }
        }

        comments.getOrNull(1)?.let {
            findViewById<TextView>(R.id.tv_comment2)?.let {tv ->
                tv.visibility = if (it.status == 1) View.VISIBLE else View.GONE
                tv.text = Html.fromHtml(formatCommentHtml(it.startUserInfo?.getUserName() ?: "", it.content ?: ""));
            }
        }

        comments.getOrNull(2)?.let {
            findViewById<TextView>(R.id.tv_comment3)?.let { tv ->
                tv.visibility = if (it.status == 1) View.VISIBLE else View.GONE
                tv.text = Html.fromHtml(formatCommentHtml(it.startUserInfo?.getUserName() ?: "", it.content ?: ""));
            }
        }

        // The link appears only for more than three comments, e.g. commentNum 12 fills the
        // view_all_comments format with 12.
        if (c.commentNum > 3) {
            findViewById<TextView>(R.id.tv_view_all_comments)?.let {
                it.visibility = View.VISIBLE;
                val fmt = it.resources.getString(R.string.view_all_comments);
                it.text = String.format(fmt, c.commentNum);
            }
        }
    }

    /**
     * The text is escaped before being wrapped in markup, e.g. "a<b" becomes "a&lt;b".
     */
    private fun formatCommentHtml(userName: String, content: String) : String {
        val safeUserName = TextUtils.htmlEncode(userName)
        val safeContent = TextUtils.htmlEncode(content)
        // The name is bold in one colour, followed by two non-breaking spaces and the text in a
        // second colour.
        return "<font color='#1A181B'><b>$safeUserName</b></font>&nbsp;&nbsp;<font color='#524D58'>$safeContent</font>"
    }

    /**
     * Keeps the like state and the shown comments in sync with changes made elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(message: EventBusUtils.EventMessage<*>?) {
        // Code 23 carries a CommunityContent. Only one with the same resourceId copies its liked
        // flag and count here.
        if (message != null && message.code == 23) {
            val content = message.data as? CommunityContent ?: return;
            if (this.content?.resourceId != content.resourceId) {
                return;
            }
            this.content?.liked = content.liked;
            this.content?.likedNum = content.likedNum;
            bindLikeState();
        } else if (message != null && message.code == 24) {
            if (detailMode) {
              return;
            }
            val comment = message.data as? CommunityComment;
            if (comment == null) {
                return;
            }
            // Stays -1 when commentList is null or holds no comment with that id.
            var position = -1;
            content?.commentList?.let { list ->
                position = list.indexOfFirst { c -> c.id == comment.id };
            }
            if (this.content?.resourceId != comment.belongResourceId)  {
                return;
            }
            removeComment(position, comment);
        }
    }

    /**
     * position indexes the full comment list; its first three entries map to the three preview views.
     */
    private fun removeComment(position: Int, comment: CommunityComment) {
        val commentViews = ArrayList<TextView>();
        val tvCommentView1 = findViewById<TextView>(R.id.tv_comment1)
        if (tvCommentView1 != null && tvCommentView1.visibility == VISIBLE) {
            commentViews.add(findViewById<TextView>(R.id.tv_comment1)!!);
        }
        val tvCommentView2 = findViewById<TextView>(R.id.tv_comment2)
        if (tvCommentView2 != null && tvCommentView2.visibility == VISIBLE) {
            commentViews.add(findViewById<TextView>(R.id.tv_comment2)!!);
        }
        val tvCommentView3 = findViewById<TextView>(R.id.tv_comment3)
        if (tvCommentView3 != null && tvCommentView3.visibility == VISIBLE) {
            commentViews.add(findViewById<TextView>(R.id.tv_comment3)!!);
        }
        // Positions 0 to 2 hide the matching preview line; -1 or any higher index hides none.
        listOf(tvCommentView1, tvCommentView2, tvCommentView3).getOrNull(position)?.let {
            it.isVisible = false;
        }

        val oldCommentNum = content?.commentNum ?: 0;
        // A top-level comment takes its replies with it
        val companionCount = if (comment.firstCommentId.isNullOrBlank()) comment.replyCount + 1 else 1;
        // For an unknown comment, only the count drops. Otherwise a copy of the list without that
        // entry replaces commentList.
        if (position == -1) {
            content?.commentNum = oldCommentNum - companionCount;
        } else {
            val mutableList = content?.commentList?.toMutableList();
            mutableList?.removeAt(position);
            content?.commentList = mutableList;
            content?.commentNum = oldCommentNum - companionCount;
        }

        // Same rule as bindComments: the link stays only while more than three comments remain,
        // and it shows the new count.
        if ((content?.commentNum ?: 0) > 3) {
            findViewById<TextView>(R.id.tv_view_all_comments)?.let {
                it.visibility = View.VISIBLE;
                val fmt = it.resources.getString(R.string.view_all_comments);
                it.text = String.format(fmt, content?.commentNum);
            }
        } else {
            findViewById<TextView>(R.id.tv_view_all_comments)?.isVisible = false;
        }

        // The cache removal runs in the background through CommentCallable after the views are
        // updated.
        Task.callInBackground(CommentCallable(comment));
    }

    /**
     * Registers on each attach and unregisters on each detach, so events reach this view only
     * while it is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBusUtils.register(this);
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBusUtils.unregister(this);
    }

}
