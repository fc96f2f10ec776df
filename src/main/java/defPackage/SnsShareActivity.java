/*
 * Shows a bottom sheet of share targets and sends text, a link or an image to the chosen app. The
 * nested Builder packs the options into Intent extras, and readIntentExtras reads them back in
 * onCreate, which then filters the app list and lays out the sheet. A layout listener slides the
 * panel in. A tap on a target runs shareCallback, which first checks storage permission (parking
 * the choice in pendingTarget for onResume to replay), then prepares an unprocessed image on a
 * Bolts background thread and re-enters the callback on the UI thread. Every exit goes through
 * hideAndFinish, which animates out and finishes after a delay.
 */
package defPackage;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import bolts.Task;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.belsaren.quanodor.free.model.DownloadTask;
import com.fennomex.camera.lite.socialshare.R;
import com.fennomex.camera.lite.socialshare.ShareIntents;
import com.fennomex.camera.lite.socialshare.ShareManager;
import com.fennomex.camera.lite.statistics.StatisticsEvents;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.ShareAppManager;
import com.fennomex.camera.lite.utils.ToastUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;

import quanodor.BitmapSaver;
import quanodor.DialogUtils;
import quanodor.LoadingDialog;
import quanodor.SquareShareAdapter;
import quanodor.ShareAppInfo;

public class SnsShareActivity extends AppCompatActivity {

    /**
     * 页面UI样式
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PageStyle {
        // 默认样式
        int NORMAL = 0;
        //显示分享图片样式
        int IMAGE = 1;
    }

    /**
     * 页面UI布局
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UIStyle {
        // 默认布局样式 分享app显示4个
        int UI_NORMAL = 0;
        //微信分享图像样式，分享app显示3个
        int UI_CANCEL = 1;
    }

    /**
     * Extras written by Builder.startActivity and read by readIntentExtras. Builder skips empty
     * strings, so the reader then gets null or the defaults it passes.
     */
    public static final String EXTRA_TEXT = "android.intent.extra.TEXT";
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_URI = "extra_uri";
    public static final String EXTRA_ARG1 = "extra_arg1";
    public static final String EXTRA_ARG2 = "extra_arg2";
    public static final String EXTRA_FORM_SOURCE = "form_source";
    public static final String EXTRA_TAG = "extra_tag";
    public static final String EXTRA_PACKAGE_NAME = "extra_package_name";
    public static final String EXTRA_TEXT_CONFORM_PACKAGE_NAME = "extra_text_conform_package";
    public static final String EXTRA_MAX_COUNT = "extra_share_app_num";
    public static final String EXTRA_PAGE_STYLE = "extra_share_style";
    public static final String EXTRA_UI_STYLE = "extra_ui_style";
    public static final String EXTRA_GUIDE_TEXT_RES_ID = "extra_share_image_guid";
    public static final String EXTRA_ADD_WATERMARK = "extra_share_add_watermark";
    public static final String EXTRA_DOWNLOAD_TASK = "extra_statistic";

    /**
     * Empty ShareAppInfo used here only as a marker for the "more" action. pendingTarget and
     * onImagePrepared compare against it by reference, not by content.
     */
    private static final ShareAppInfo MORE_TARGET = new ShareAppInfo();
    private RecyclerView shareRecyclerView;
    private ObjectAnimator slideAnimator;
    private AnimatorSet animatorSet;
    /**
     * Main-looper handler that carries the delayed finishRunnable, so the finish runs on the UI
     * thread after the exit animation.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private View backgroundView;
    private View containerView;


    private String shareText;

    private String imagePath;

    /**
     * Path of the file actually shared. It is set only in onImagePrepared once the prepared file
     * exists: the watermarked copy, or imagePath itself when watermarking is off.
     */
    private String filePath;
    private String shareLink;
    /**
     * When true, the image is preferred over the link or text for the com.facebook.katana and
     * com.tencent.mm targets.
     */
    private boolean picPriority = true;
    private String formSource;

    private String extraArg2;
    private String hashtag;
    private String targetPackage;
    private String textConformPackage;
    /**
     * Becomes true after a successful preparation. While it is false and imagePath is set, both
     * callbacks detour through prepareAndShare instead of sharing.
     */
    private boolean imageReady = false;
    /**
     * Values of zero or below leave the adapter's own limit in place.
     */
    private int maxCount = -1;
    private int pageStyle = PageStyle.NORMAL;
    private int uiStyle = UIStyle.UI_NORMAL;
    private int guideTextResId;
    private LoadingDialog loadingDialog;

    private boolean addWatermark = true;  //大图是否添加水印
    private DownloadTask statistic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.square_sns_share_activity);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);

        // Extras must be read before the app list and layout are built, since uiStyle, maxCount
        // and pageStyle decide both.
        readIntentExtras();

        ArrayList<ShareAppInfo> shareAppInfos = ShareAppManager.getInstance().getShareApps();
        // Under UI_CANCEL the com.tencent.mm entries are reduced and relabeled. The AddFavoriteUI
        // launcher is dropped, ShareToTimeLineUI gets the moments name and icon, and any other
        // launcher of that package gets the plain name and icon. Removal goes through the iterator
        // so the list can shrink while it is walked.
        if (uiStyle == UIStyle.UI_CANCEL && shareAppInfos != null) {
            Iterator<ShareAppInfo> iterator = shareAppInfos.iterator();
            while (iterator.hasNext()) {
                ShareAppInfo info = iterator.next();
                if ("com.tencent.mm".equals(info.getPackageName())) {
                    if ("com.tencent.mm.ui.tools.AddFavoriteUI".equals(info.getLauncherName())) {
                        iterator.remove();
                    } else if ("com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(info.getLauncherName())) {
                        info.setAppName(getString(R.string.wechat_moments));
                        info.setIconRes(R.drawable.icon_wechat_moment);
                    } else {
                        info.setAppName(getString(R.string.wechat));
                        info.setIconRes(R.drawable.icon_share_wechat);
                    }
                }
            }
        }

        SquareShareAdapter shareAdapter = new SquareShareAdapter(this, shareAppInfos, shareCallback, uiStyle);
        if (maxCount > 0) {
            shareAdapter.setMaxCount(maxCount);
        }
        shareRecyclerView = findViewById(R.id.share_app_recycler_view);
        // Column count follows the style: 3 for UI_CANCEL, 4 for every other value.
        shareRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(uiStyle == UIStyle.UI_CANCEL ? 3 : 4, StaggeredGridLayoutManager.VERTICAL));
        shareRecyclerView.setAdapter(shareAdapter);

        // Taps on the dimmed area around the panel count as "back" for analytics and close the
        // sheet.
        findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(formSource)) {
                    StatisticsEvents.trackTypedEvent("share_dialog", formSource, "back");
                }
                hideAndFinish();
            }
        });
        containerView = findViewById(R.id.container_view);
        // Giving the panel a click listener makes it clickable, so taps inside it are consumed
        // there and never reach root_view's dismiss listener.
        containerView.setOnClickListener(SnsShareActivity::onContainerClicked);
        backgroundView = findViewById(R.id.background_view);
        // Waits for the first layout so the list has a measured height, and removes itself so the
        // slide-in runs once. Example: a measured height of 300 px starts the container at
        // translationY 300 and brings it to 0 over 400 ms with a slight overshoot. A height of 0
        // skips the animation and the panel stays at rest.
        shareRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                shareRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = shareRecyclerView.getMeasuredHeight();
                if (height > 0) {
                    slideAnimator = ObjectAnimator.ofFloat(containerView, "translationY", height, 0.0f);
                    slideAnimator.setDuration(400);
                    slideAnimator.setInterpolator(new OvershootInterpolator());
                    slideAnimator.start();
                }
            }
        });

        // The image preview is inflated only for the IMAGE page style combined with UI_NORMAL, and
        // it replaces the plain description text.
        if (pageStyle == PageStyle.IMAGE && uiStyle == UIStyle.UI_NORMAL) {
            findViewById(R.id.tv_share_desc).setVisibility(View.GONE);
            View view = ((ViewStub) findViewById(R.id.view_stub_image)).inflate();
            ImageView imageView = view.findViewById(R.id.tv_share_image);
            TextView message = view.findViewById(R.id.tv_share_guide_desc);
            // Memory and disk caches are skipped so the preview decodes the file at imagePath as
            // it is now rather than a cached copy.
            Glide.with(this).load(imagePath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(imageView);
            // A resource id of 0 means no guide text, so the message stays hidden.
            if (guideTextResId != 0) {
                message.setVisibility(View.VISIBLE);
                message.setText(guideTextResId);
            }
        }
        View closeIcon = findViewById(R.id.share_close_btn);
        View otherApp = findViewById(R.id.fl_content);
        View divider = findViewById(R.id.view_bottom);
        View cancel = findViewById(R.id.ll_cancel);
        View cancelText = findViewById(R.id.tv_cancel);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(formSource)) {
                    StatisticsEvents.trackTypedEvent("share_dialog", formSource, "close");
                }
                hideAndFinish();
            }
        });
        cancelText.setOnClickListener(this::onCancelClicked);
        // UI_NORMAL shows the close icon, the other-app area and the divider. Any other uiStyle
        // value, not only UI_CANCEL, shows the cancel row instead.
        if (uiStyle == UIStyle.UI_NORMAL) {
            closeIcon.setVisibility(View.VISIBLE);
            otherApp.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
        } else {
            closeIcon.setVisibility(View.GONE);
            otherApp.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logged as "close", the same as the close icon, then closes the sheet.
     */
    private void onCancelClicked(View view) {
        if (!TextUtils.isEmpty(formSource)) {
            StatisticsEvents.trackTypedEvent("share_dialog", formSource, "close");
        }
        hideAndFinish();
    }

    /**
     * Target chosen while storage permission was being checked. It is held across the permission
     * flow and replayed by onResume.
     */
    private ShareAppInfo pendingTarget;

    @Override
    protected void onResume() {
        super.onResume();
        // Replays the parked choice only when both read and write storage permission are granted.
        // The callback then checks again, clears pendingTarget and continues. If either permission
        // is still denied, the choice stays parked for a later resume.
        if (pendingTarget != null && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (MORE_TARGET == pendingTarget) {
                shareCallback.onMoreClicked();
            } else {
                shareCallback.onAppSelected(pendingTarget);
            }
        }
    }


    /**
     * Listener handed to the adapter. Both methods run the same gates in order: permission check,
     * image preparation, then a guard against a finishing or destroyed activity. The guard matters
     * because both can be re-entered asynchronously from onResume or onImagePrepared.
     */
    private SquareShareAdapter.SquareShareListener shareCallback = new SquareShareAdapter.SquareShareListener() {
        @Override
        public void onMoreClicked() {
            //检查存储权限
            pendingTarget = MORE_TARGET;
            // When checkStoragePermission returns true, the choice stays parked in pendingTarget
            // and the method stops. A false result clears it and the share proceeds.
            if (ShareManager.getPermissionChecker().checkStoragePermission(SnsShareActivity.this)) {
                return;
            }
            pendingTarget = null;

            //如果有图片，但是图片还没处理
            if (!TextUtils.isEmpty(imagePath) && !imageReady) {
                prepareAndShare(MORE_TARGET);
                return;
            }

            if (isFinishing() || isDestroyed()) {
                return;
            }

            // No target is set, so the text and image go to a general share built by ShareIntents
            // rather than to one app.
            ShareIntents.newBuilder(SnsShareActivity.this)
                    .setText(shareText)
                    .addImage(filePath)
                    .performShare();
            if (!TextUtils.isEmpty(formSource)) {
                StatisticsEvents.trackTypedEvent("share_dialog", formSource, "more");
            }

            // Content event sent only when a DownloadTask was passed in, with "more" as the target
            // label.
            if (statistic != null) {
                StatisticsEvents.trackLongEvent("content_saved", statistic.fromSource, statistic.category, statistic.topic, "cutout_preview_page", statistic.contentType, statistic.id, "share", "more");
            }
            hideAndFinish();
        }

        @Override
        public void onAppSelected(ShareAppInfo appInfo) {
            //检查存储权限
            pendingTarget = appInfo;
            if (ShareManager.getPermissionChecker().checkStoragePermission(SnsShareActivity.this)) {
                return;
            }
            pendingTarget = null;

            if (!TextUtils.isEmpty(imagePath) && !imageReady) {
                prepareAndShare(appInfo);
                return;
            }

            if (isFinishing() || isDestroyed()) {
                return;
            }

            String text;
            // Per-app text override: the chosen app's package must equal targetPackage and
            // textConformPackage must be non-empty. Example: targetPackage "a.b" with override
            // "Hi" sends "Hi" to a.b and shareText to every other app.
            if (!TextUtils.isEmpty(appInfo.getPackageName()) && appInfo.getPackageName().equals(targetPackage) && !TextUtils.isEmpty(textConformPackage)) {
                text = textConformPackage;
            } else {
                text = shareText;
            }
            // The com.facebook.katana target goes through the share SDK's ShareDialog. It posts a
            // link only when picPriority is false and shareLink is non-empty, and otherwise a
            // photo from filePath with the optional hashtag.
            if ("com.facebook.katana".equals(appInfo.getPackageName())) {
                ShareContent content;
                if (!picPriority && !TextUtils.isEmpty(shareLink)) {
                    content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareLink)).build();
                } else {
                    SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.fromFile(new File(filePath))).build();
                    SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
                    builder.addPhoto(photo);
                    if (!TextUtils.isEmpty(hashtag)) {
                        builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(hashtag).build());
                    }
                    content = builder.build();
                }
                ShareDialog.show(SnsShareActivity.this, content);
            } else if ("com.tencent.mm".equals(appInfo.getPackageName())) {
                // For com.tencent.mm only one kind of content is sent: the image when picPriority
                // is true, otherwise the chosen text via shareNow.
                if (picPriority) {
                    ShareIntents.newBuilder(SnsShareActivity.this)
                            .setTarget(appInfo)
                            .addImage(filePath)
                            .performShare();
                } else {
                    ShareIntents.newBuilder(SnsShareActivity.this)
                            .setTarget(appInfo)
                            .setText(text)
                            .shareNow();
                }

            } else {
                // Every other app gets both the chosen text and the image.
                ShareIntents.newBuilder(SnsShareActivity.this)
                        .setTarget(appInfo)
                        .setText(text)
                        .addImage(filePath)
                        .performShare();
            }
            if (!TextUtils.isEmpty(formSource)) {
                // The event label is the chosen package name, so analytics can tell targets apart.
                StatisticsEvents.trackTypedEvent("share_dialog", formSource, appInfo.getPackageName());
            }
            if (statistic != null) {
                StatisticsEvents.trackLongEvent("content_saved", statistic.fromSource, statistic.category, statistic.topic, "cutout_preview_page", statistic.contentType, statistic.id, "share", appInfo.getPackageName());
            }
            hideAndFinish();
        }
    };

    // 图片还没处理时，先在后台准备图片文件，再继续分享
    private void prepareAndShare(ShareAppInfo appInfo) {
        // The loading dialog stays up while saveWatermarkedImage runs on the Bolts background
        // executor. The continuation then runs onImagePrepared on the UI thread with the same
        // target, so the dialog and views are touched only there.
        showLoading(SnsShareActivity.this, "");
        Task.call(this::saveWatermarkedImage, Task.BACKGROUND_EXECUTOR)
                .continueWith(task -> onImagePrepared(appInfo, task), Task.UI_THREAD_EXECUTOR);
    }

    //添加水印，保存成分享页面图片文件
    private String saveWatermarkedImage() throws Exception {
        // With watermarking off, the original path is returned untouched and later shared as is.
        if (!addWatermark) {
            return imagePath;
        }
        Bitmap bitmap;
        try {
            // Blocks this background thread until Glide decodes the image at its original size.
            // Any load failure returns null, which onImagePrepared turns into an error toast and a
            // close.
            bitmap = Glide.with(this).asBitmap().load(imagePath).apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)).submit().get();
        } catch (Exception e) {
            return null;
        }
        // The watermark is drawn on a mutable ARGB_8888 copy, sized by the decoded bitmap's width
        // and height.
        Bitmap finalBitmap = BitmapSaver.addWatermark(bitmap.copy(Bitmap.Config.ARGB_8888, true), bitmap.getWidth(), bitmap.getHeight(), 0, getApplicationContext());
        String newPath = FileUtils2.createFilePath(getApplicationContext(), ".jpg");
        // A null path from FileUtils2 means no file could be created, and the method yields null.
        if (newPath != null) {
            try (FileOutputStream stream = FileUtils2.openOutputStream(getApplicationContext(), newPath)) {
                // Writes JPEG at quality 100. The stream is closed by try-with-resources, and a
                // write failure also yields null.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                finalBitmap.recycle();
            } catch (Exception e) {
                return null;
            }
            return newPath;
        }
        return null;
    }

    //UI线程，分享图片文件准备完毕
    private Void onImagePrepared(ShareAppInfo appInfo, Task task) throws Exception {
        // The dialog is dismissed first so it closes on both success and failure.
        dismissLoading();
        String preparedPath = (String) task.getResult();
        // The result must name an existing regular file. A null path or a missing file takes the
        // error branch.
        if (preparedPath != null && new File(preparedPath).isFile()) {
            // imageReady is set before re-entering the callback, so the second pass skips
            // prepareAndShare and shares filePath instead of preparing again.
            imageReady = true;
            filePath = preparedPath;
            // Routes by identity: MORE_TARGET goes to onMoreClicked, and any other info goes to
            // onAppSelected. Each one re-runs its permission check.
            if (MORE_TARGET == appInfo) {
                shareCallback.onMoreClicked();
            } else {
                shareCallback.onAppSelected(appInfo);
            }
        } else {
            ToastUtils2.show(getApplicationContext(), R.string.error_msg_no_file_information);
            hideAndFinish();
        }
        return null;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // With no intent, every field keeps its initializer, and these match the defaults used
        // below.
        if (intent == null) {
            return;
        }
        shareText = intent.getStringExtra(EXTRA_TEXT);
        imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
        // Defaults mirror the Builder and the field initializers: image first, watermark on,
        // maxCount -1, both styles 0 and no guide text.
        picPriority = intent.getBooleanExtra(EXTRA_ARG1, true);
        shareLink = intent.getStringExtra(EXTRA_URI);
        formSource = intent.getStringExtra(EXTRA_FORM_SOURCE);
        extraArg2 = intent.getStringExtra(EXTRA_ARG2);
        hashtag = intent.getStringExtra(EXTRA_TAG);
        targetPackage = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        textConformPackage = intent.getStringExtra(EXTRA_TEXT_CONFORM_PACKAGE_NAME);
        maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, -1);
        pageStyle = intent.getIntExtra(EXTRA_PAGE_STYLE, PageStyle.NORMAL);
        uiStyle = intent.getIntExtra(EXTRA_UI_STYLE, UIStyle.UI_NORMAL);
        guideTextResId = intent.getIntExtra(EXTRA_GUIDE_TEXT_RES_ID, 0);
        addWatermark = intent.getBooleanExtra(EXTRA_ADD_WATERMARK, true);
        // Null when the caller set no statistic, which turns off the content events in the
        // callbacks.
        statistic = (DownloadTask) intent.getSerializableExtra(EXTRA_DOWNLOAD_TASK);
    }


    @Override
    public void onBackPressed() {
        // Hardware back is logged as "back", like a tap outside the panel.
        if (!TextUtils.isEmpty(formSource)) {
            StatisticsEvents.trackTypedEvent("share_dialog", formSource, "back");
        }
        hideAndFinish();
    }

    /**
     * Finishes only if the activity is not already finishing or destroyed, so a late post after
     * another close path does nothing.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing() && !isDestroyed()) {
                finish();
                overridePendingTransition(-1, -1);
            }
        }
    };


    private void hideAndFinish() {
        // Slides the panel down by its own height while fading the background, both over 200 ms.
        // With a height of 0 nothing animates, but the finish still follows.
        int height = containerView.getMeasuredHeight();
        if (height > 0) {
            animatorSet = new AnimatorSet();
            ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(containerView, "translationY", 0, height);
            slideAnimator.setDuration(200);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", 1, 0);
            alphaAnimator.setDuration(200);
            animatorSet.playTogether(slideAnimator, alphaAnimator);
            animatorSet.start();
        }

        // Any earlier pending finish is removed first, so repeated taps leave a single finish, 200
        // ms after the latest call, matching the animation length.
        mainHandler.removeCallbacks(finishRunnable);
        mainHandler.postDelayed(finishRunnable, 200);
    }


    protected void dismissLoading() {
        DialogUtils.dismissDialog(loadingDialog);
        // Clearing the field means the next showLoading builds a fresh dialog.
        loadingDialog = null;
    }

    protected void showLoading(Activity activity, String message) {
        // An existing dialog is reused and only its message is updated.
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.setMessage(message);
        DialogUtils.showDialog(loadingDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 9000 together with resultCode 9001 closes the sheet. Any other result
        // leaves it open.
        if (requestCode == 9000 && resultCode == 9001) {
            hideAndFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending finish and cancels running animations so nothing touches the views
        // after destruction.
        mainHandler.removeCallbacks(finishRunnable);
        if (null != slideAnimator && slideAnimator.isStarted()) {
            slideAnimator.cancel();
        }
        if (null != animatorSet && animatorSet.isStarted()) {
            animatorSet.cancel();
        }
    }


    /**
     * Fluent builder for starting this activity. Each setter stores one option and returns the
     * builder, and startActivity maps the options onto the EXTRA_ keys.
     */
    public static class Builder {
        private String text;
        private String imagePath;
        private String shareLink;
        private boolean picPriority = true;
        private String formSource;
        private String extraArg2;
        private String tag;
        private String targetPackage;
        private String textConformPackage;
        /**
         * 0 means unset; only positive values are written as EXTRA_MAX_COUNT.
         */
        private int shareAppNum;
        /**
         * Both styles default to 0, that is PageStyle.NORMAL and UIStyle.UI_NORMAL.
         */
        private int shareStyle;
        private int uiStyle;
        private int guideTextRes;
        private DownloadTask statistic;
        private boolean addWatermark = true;

        /**
         * formSource is always sent. When it is non-empty, the activity emits its share_dialog
         * analytics events.
         */
        public Builder(String formSource) {
            this.formSource = formSource;
        }

        public static Builder create(String source) {
            return new Builder(source);
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setImagePath(String imagePath) {
            this.imagePath = imagePath;
            return this;
        }

        public Builder setShareAppNum(int shareAppNum) {
            this.shareAppNum = shareAppNum;
            return this;
        }

        public Builder setGuideTextRes(int resId) {
            this.guideTextRes = resId;
            return this;
        }

        public Builder setShareStyle(int shareStyle) {
            this.shareStyle = shareStyle;
            return this;
        }

        public Builder setUiStyle(int uiStyle) {
            this.uiStyle = uiStyle;
            return this;
        }

        public Builder setShareLink(String shareLink) {
            this.shareLink = shareLink;
            return this;
        }

        public Builder setPicPriority(boolean picPriority) {
            this.picPriority = picPriority;
            return this;
        }

        public Builder setExtraArg2(String extraArg2) {
            this.extraArg2 = extraArg2;
            return this;
        }

        public Builder setTargetPackage(String targetPackage) {
            this.targetPackage = targetPackage;
            return this;
        }

        public Builder setTextConformPackage(String textConformPackage) {
            this.textConformPackage = textConformPackage;
            return this;
        }

        public Builder setAddWatermark(boolean addWatermark) {
            this.addWatermark = addWatermark;
            return this;
        }

        public Builder setStatistic(DownloadTask statistic) {
            this.statistic = statistic;
            return this;
        }

        public boolean startActivity(Context context) {
            Intent intent = new Intent(context, SnsShareActivity.class);
            // Empty strings are left out of the intent, so the activity reads null for them rather
            // than an empty value.
            if (!TextUtils.isEmpty(text)) {
                intent.putExtra(EXTRA_TEXT, text);
            }
            if (!TextUtils.isEmpty(imagePath)) {
                intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
            }
            if (!TextUtils.isEmpty(shareLink)) {
                intent.putExtra(EXTRA_URI, shareLink);
            }
            if (!TextUtils.isEmpty(targetPackage)) {
                intent.putExtra(EXTRA_PACKAGE_NAME, targetPackage);
            }
            if (!TextUtils.isEmpty(textConformPackage)) {
                intent.putExtra(EXTRA_TEXT_CONFORM_PACKAGE_NAME, textConformPackage);
            }
            intent.putExtra(EXTRA_ARG1, picPriority);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // These extras are written even when null.
            intent.putExtra(EXTRA_FORM_SOURCE, formSource);
            intent.putExtra(EXTRA_ARG2, extraArg2);
            if (!TextUtils.isEmpty(tag)) {
                intent.putExtra(EXTRA_TAG, tag);
            }
            if (shareAppNum > 0) {
                intent.putExtra(EXTRA_MAX_COUNT, shareAppNum);
            }
            intent.putExtra(EXTRA_PAGE_STYLE, shareStyle);
            intent.putExtra(EXTRA_UI_STYLE, uiStyle);
            intent.putExtra(EXTRA_GUIDE_TEXT_RES_ID, guideTextRes);
            intent.putExtra(EXTRA_ADD_WATERMARK, addWatermark);
            intent.putExtra(EXTRA_DOWNLOAD_TASK, statistic);

            // Any exception from the launch is swallowed and reported as false. True means the
            // start request was issued.
            try {
                ActivityCompat.startActivity(context, intent, ActivityOptions.makeCustomAnimation(context, -1, -1).toBundle());
                return true;
            } catch (Exception ignore) {
                return false;
            }
        }

        @Override
        public String toString() {
            // Includes only the text, image path, link, priority, source and extraArg2, under the
            // labels shown.
            return "Builder{" + "text='" + text + '\'' + ", imageFilePath='" + imagePath + '\'' + ", shareLink='" + shareLink + '\'' + ", isPicPriority=" + picPriority + ", fromSource='" + formSource + '\'' + ", logMessage='" + extraArg2 + '\'' + '}';
        }
    }

    /**
     * Consumes the click with no action.
     */
    private static void onContainerClicked(View view) {
    }

}
