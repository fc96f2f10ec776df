/*
 * Shows a gallery's pictures one per page in a swipeable pager, with share, delete, edit, detail,
 * rename and save-as actions on the current picture. The picture paths are queried on a background
 * thread with Bolts tasks, then the pager adapter is rebuilt on the UI thread; currentImagePath is
 * kept across reloads so the pager comes back to the same picture. A delete goes from a confirm
 * dialog to a loading dialog, then to a delayed handler message that removes the file and its
 * media-store row and finally drops the list entry. The activity closes with RESULT_OK once no
 * pictures remain. A native ad page can be inserted into the pager, and landing on it hides the
 * action buttons; a single tap toggles the bars, and a one-time tip points at the edit button.
 */
package defPackage;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.belsaren.quanodor.free.model.DownloadTask;
import com.belsaren.quanodor.gallery.listener.GalleryActionListener;
import com.belsaren.quanodor.gallery.model.GalleryEvent;
import com.belsaren.quanodor.gallery.model.Picture;
import com.belsaren.quanodor.gallery.utils.MediaUtils;
import com.fennomex.camera.base.BaseActivity;
import com.fennomex.camera.lite.AdLauncher;
import com.fennomex.camera.lite.ad.AdLoader;
import com.fennomex.camera.lite.statistics.EventReporter;
import com.fennomex.camera.lite.statistics.EventReporter2;
import com.fennomex.camera.lite.utils.AppConfig;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.lite.utils.CountdownTimer;
import com.fennomex.camera.lite.utils.EventBusUtils;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.ScreenUtils2;
import com.fennomex.camera.lite.utils.SettingsManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.Subscribe;

import quanodor.ActivityCleaner;
import quanodor.ConfigManager;
import quanodor.DepthPageTransformer;
import quanodor.GalleryDataManager;
import quanodor.GalleryFileManager;
import quanodor.GalleryPageListener;
import quanodor.GuideTip;
import quanodor.HomeLauncher;
import quanodor.NativeAdData;
import quanodor.ShareLauncher;
import quanodor.SimpleAnimationListener;

/**
 * Acts as the listener for many parts at once: pager paging and touch interception, photo page
 * taps, name, album and confirm dialog results, gallery data and file-manager callbacks, and ad
 * loading through onAdLoaded.
 */
public class ImageDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, GalleryActionListener,
        EventBusUtils.Registrable, PhotoPageView.PageListener, PhotoPager.OnInterceptTouchListener, NameInputDialog.NameInputListener,
        AlbumSelectDialog.OnAlbumChosenListener, ConfirmDialog.Listener, GalleryPageListener,
        GalleryFileManager.ActionCallback, GalleryFileManager.ScanCallback {
    /**
     * Thrown away and rebuilt by refreshPager on each reload, so it is null before the first load
     * finishes and again after onDestroy.
     */
    private PhotoPagerAdapter adapter = null;

    /**
     * Pager positions index into this list. queryPictures assigns it on a background thread and
     * the UI thread reads it afterwards. removeItem treats the entry "ad_index" as a marker rather
     * than a picture.
     */
    private List<String> imagePaths = null;
    private ImageView backButton;
    private View buttonGroup;
    private GuideTip guideTip;
    private View moreButton;
    private LoadingDialog loadingDialog;
    private TextView noPhotoText;
    private PhotoPager pager;
    private TextView imageCounter;
    private TextView titleText;
    private ImageView switchTopMenu;
    private View deleteButton;
    private View detailButton;
    private View shareButton;
    private View editButton;
    private View toolBar;
    private TextView detailText;
    private TextView shareText;
    private TextView editText;
    private TextView deleteText;
    AdLoader nativeAd;
    /**
     * Set only when the bars were hidden because the ad page was reached, so that leaving that
     * page brings them back. Hiding the bars by single tap leaves it unchanged.
     */
    private boolean toolBarHidden;
    private PopupWindow popupMenu = null;

    /**
     * Read from the intent extra and may be null. trackEvent takes the source and category from
     * it.
     */
    private DownloadTask statisticInfo;

    public enum TransferMode {
        Move,
        Copy
    }

    /**
     * showTip compares orientation against these two values to pick the tip's gravity.
     */
    private static int landscapeOrientation = 1;
    private static int portraitOrientation = 0;
    private int orientation = portraitOrientation;
    /**
     * The picture the pager returns to after a reload. It is updated on page selection, delete,
     * rename and edit result, and saved in the instance state.
     */
    private String currentImagePath = null;
    /**
     * Matches case 1 in onActivityResult; editCurrent passes the literal 1 for the same request.
     */
    private final int requestCodeEdit = 1;
    private final int requestCodeShare = 2;
    private boolean fromHome = false;
    private boolean fromDcim = false;
    private boolean bucketAvailable = false;
    private String bucketName = null;
    private long bucketId = 0;
    private String formSource = "";
    /**
     * Chooses between move and copy in onAlbumChosen; while it is null, neither branch runs.
     */
    private TransferMode operationMode;
    private GalleryFileManager fileManager = null;
    /**
     * One token covers both the background query and its UI continuation. onDestroy cancels it so
     * that a load still in flight does not touch a destroyed activity.
     */
    private CancellationTokenSource cancellationSource = new CancellationTokenSource();
    /**
     * Cleared by renameCurrent and set again by onScanDone, so gallery events that arrive between
     * the two don't trigger a reload.
     */
    private boolean reloadEnabled = true;
    /**
     * Set by event code 11 while the activity may be in the background; onResume applies it once
     * and clears it.
     */
    private boolean pendingRefresh = false;
    /**
     * Bound to the thread that constructs the activity. Message 0 runs the delete and message 2
     * dismisses the loading dialog.
     */
    Handler handler = new Handler(message -> handleMessage(message));
    private Runnable hideTipRunnable = () -> hideTip();
    // hides the edit tip again after five seconds
    private final CountdownTimer<Boolean> autoHideTimer = new CountdownTimer<>(Boolean.TRUE, Boolean.FALSE, 5000L, hideTipRunnable);
    /**
     * The same listener serves both popup items; onPopupItemClick tells them apart by view id.
     */
    private View.OnClickListener popupClickListener = view -> onPopupItemClick(view);

    @Override
    public int getLayoutId() {
        return com.ptu.photoeditor.R.layout.activity_image_detail;
    }

    @Override
    public void onMoveResult(boolean succeed) {
    }

    @Override
    public void onCopyResult(boolean succeed) {
    }

    @Override
    public void onBackPressed() {
        // The custom transition is applied only when the screen was opened from home; otherwise
        // the default one stays.
        super.onBackPressed();
        if (this.fromHome) {
            overridePendingTransition(com.ellevan.edit.R.anim.activity_in, com.ellevan.edit.R.anim.activity_out);
        }
    }

    @Override
    public void onPhotoReset() {
    }

    @Override
    public void onPhotoReady() {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // These values override the intent extras that onCreate read, so the restored picture is
        // the one that the pending load's refreshPager looks for.
        this.currentImagePath = savedInstanceState.getString("imagePath");
        this.fromHome = savedInstanceState.getBoolean("isFromHome");
        this.fromDcim = savedInstanceState.getBoolean("isFromDCIM");
        this.bucketAvailable = savedInstanceState.getBoolean("bucketAvailable");
        this.bucketName = savedInstanceState.getString("bucketName");
        this.bucketId = savedInstanceState.getLong("bucketID");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("imagePath", this.currentImagePath);
        outState.putBoolean("isFromHome", this.fromHome);
        outState.putBoolean("isFromDCIM", this.fromDcim);
        outState.putBoolean("bucketAvailable", this.bucketAvailable);
        outState.putString("bucketName", this.bucketName);
        outState.putLong("bucketID", this.bucketId);
        // A delete in progress does not keep its loading dialog once the state has been saved.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A menu left open when the activity was paused is closed on return.
        if (this.popupMenu != null) {
            this.popupMenu.dismiss();
        }
        // Registered under a fixed key that onPause unregisters, so gallery callbacks reach this
        // activity only while it is resumed.
        GalleryDataManager.getInstance().registerListener("ImageDetailActivity", this);
        if (useTextShadow()) {
            applyTextShadows();
        }
        // Applies a removal that event 11 recorded. Passing 0 to replaceItems restarts the pager
        // at the first item rather than at the previous one.
        if (this.pendingRefresh) {
            this.pendingRefresh = false;
            this.adapter.replaceItems(this.imagePaths, 0);
        }
    }

    private void applyTextShadows() {
        // Runs only while the labels are visible. It strips the button group's background and
        // gives each label a 2 px shadow offset 1 px down so the text stays readable over the
        // photo.
        if (this.detailText != null && this.detailText.getVisibility() == View.VISIBLE) {
            this.buttonGroup.setBackgroundDrawable(null);
            this.buttonGroup.setBackgroundColor(0);
            this.detailText.setShadowLayer(2.0f, 0.0f, 1.0f, getResources().getColor(com.ellevan.edit.R.color.text_shader_color));
            this.deleteText.setShadowLayer(2.0f, 0.0f, 1.0f, getResources().getColor(com.ellevan.edit.R.color.text_shader_color));
            this.editText.setShadowLayer(2.0f, 0.0f, 1.0f, getResources().getColor(com.ellevan.edit.R.color.text_shader_color));
            this.shareText.setShadowLayer(2.0f, 0.0f, 1.0f, getResources().getColor(com.ellevan.edit.R.color.text_shader_color));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Point point = null;
        super.onCreate(savedInstanceState);
        // Intent extras choose the starting picture and where its list comes from: a bucket id,
        // the camera folder, or all pictures.
        this.currentImagePath = getIntent().getStringExtra("imagePath");
        this.fromHome = getIntent().getBooleanExtra("isFromHome", false);
        this.fromDcim = getIntent().getBooleanExtra("isFromDCIM", false);
        this.fileManager = new GalleryFileManager(this);
        // Once a scan finishes, the file manager calls onScanDone, which reloads the list and
        // allows event-driven reloads again.
        this.fileManager.setScanCallback(this);
        this.bucketAvailable = getIntent().getBooleanExtra("bucketAvailable", false);
        this.bucketName = getIntent().getStringExtra("bucketName");
        this.bucketId = getIntent().getLongExtra("bucketID", 0);
        this.formSource = getIntent().getStringExtra("form_source");
        this.statisticInfo = (DownloadTask) getIntent().getSerializableExtra("extra_statistic");
        // The extra defaults to true; passing false hides the switch button (8 is View.GONE).
        boolean showThreeButton = getIntent().getBooleanExtra("showGridButton", true);
        bindViews();
        setClickListeners();
        this.switchTopMenu.setVisibility(!showThreeButton ? 8 : 0);
        setTitle();
        // The page-open event is reported only when a non-empty source was passed.
        if (this.formSource != null && this.formSource.length() > 0) {
            EventReporter2.reportEvent("gallery_detail_page", this.formSource);
        }
        boolean isNotchScreen = AppConfig.isNotchScreen();
        // On notched screens, the window flags are set and the notch size is fetched so that the
        // button group can be pushed clear of the notch.
        if (isNotchScreen) {
            getWindow().addFlags(768);
            point = ScreenUtils2.getNotchSize(this);
        }
        if (point != null) {
            // The margin depends on the parent layout: a FrameLayout parent gets the notch height
            // as its bottom margin, and a RelativeLayout parent gets the notch width as its right
            // margin.
            ViewGroup.LayoutParams layoutParams = this.buttonGroup.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) layoutParams;
                frameParams.bottomMargin = point.y;
                this.buttonGroup.setLayoutParams(frameParams);
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
                relativeParams.rightMargin = point.x;
                this.buttonGroup.setLayoutParams(relativeParams);
            }
        }
        // Registered for the messages that onEventMainThread handles; onDestroy unregisters last
        // of all.
        EventBusUtils.register(this);
        loadImages();
    }

    @Override
    public PhotoPager.TouchArea getTouchArea(float x, float y) {
        if (this.imagePaths == null || this.imagePaths.size() == 0 || this.adapter == null) {
            return PhotoPager.TouchArea.NONE;
        }
        int position = this.pager.getCurrentItem();
        // Page views are tagged with their adapter position, so the current page is found by its
        // index.
        PhotoPageView holderView = (PhotoPageView) this.pager.findViewWithTag(Integer.valueOf(position));
        if (holderView == null) {
            return PhotoPager.TouchArea.NONE;
        }
        boolean allowLeft = holderView.canScrollLeft(x, y);
        boolean allowRight = holderView.canScrollRight(x, y);
        if (allowLeft) {
            if (allowRight) {
                return PhotoPager.TouchArea.BOTH;
            }
            return PhotoPager.TouchArea.LEFT;
        } else if (allowRight) {
            return PhotoPager.TouchArea.RIGHT;
        } else {
            return PhotoPager.TouchArea.NONE;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Reaching the ad page fades out only the button group and more button and marks
        // toolBarHidden; leaving it fades all bars back in.
        if (this.adapter.findAdIndex() == position) {
            if (this.toolBar.getVisibility() == 0) {
                this.toolBarHidden = true;
                hideTip();
                fadeOutButtons();
            }
        } else if (this.toolBarHidden) {
            this.toolBarHidden = false;
            fadeInBars();
        }
        this.currentImagePath = getCurrentPath();
        // The counter is 1-based against the adapter count, so position 2 of 10 pages shows
        // "3/10".
        this.imageCounter.setText((position + 1) + "/" + this.adapter.getCount());
        // The neighbouring pages have their zoom refreshed, so a photo swiped away while zoomed is
        // not shown zoomed when the user comes back to it.
        int previous = position - 1;
        // Any exception from the lookup or the cast is swallowed, so page selection still
        // completes.
        try {
            PhotoPageView previousView = (PhotoPageView) this.pager.findViewWithTag(Integer.valueOf(previous));
            if (previousView != null) {
                previousView.refreshZoom();
            }
            int next = position + 1;
            PhotoPageView nextView = (PhotoPageView) this.pager.findViewWithTag(Integer.valueOf(next));
            if (nextView != null) {
                nextView.refreshZoom();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void setTitle() {
        // Falls back to the generic photos string when no bucket name was passed.
        TextView textView = this.titleText;
        String title = this.bucketName;
        if (title == null) {
            title = getResources().getString(com.ellevan.edit.R.string.photos);
        }
        textView.setText(title);
    }

    private void setupAdapter() {
        // Creates the adapter, wires the pager listeners and requests the native ad only when no
        // adapter exists. After releaseAdapter that holds on every reload, so each refresh also
        // requests a fresh ad.
        if (this.adapter == null) {
            this.adapter = new PhotoPagerAdapter(this);
            this.pager.addOnPageChangeListener(this);
            this.pager.setOnInterceptTouchListener(this);
            this.pager.setPageTransformer(true, new DepthPageTransformer());
            initNativeAd();
        }
        // The adapter is reattached here after releaseAdapter has detached it.
        if (this.pager.getAdapter() == null) {
            this.pager.setAdapter(this.adapter);
        }
    }

    private void releaseAdapter() {
        // The ad loader is released and nulled, so initNativeAd builds a new one instead of
        // reloading the old one.
        if (this.nativeAd != null) {
            this.nativeAd.release();
            this.nativeAd = null;
        }
        this.pager.setAdapter(null);
        this.adapter = null;
    }

    private void bindViews() {
        this.pager = (PhotoPager) findViewById(com.ptu.photoeditor.R.id.galleryImagePager);
        this.buttonGroup = findViewById(com.ptu.photoeditor.R.id.buttonGroup);
        this.switchTopMenu = (ImageView) findViewById(com.ptu.photoeditor.R.id.switch_gallery_top_menu);
        this.noPhotoText = (TextView) findViewById(com.ptu.photoeditor.R.id.no_photo);
        this.shareButton = findViewById(com.ptu.photoeditor.R.id.shareImage);
        this.titleText = (TextView) findViewById(com.ptu.photoeditor.R.id.view_pager_title);
        this.deleteButton = findViewById(com.ptu.photoeditor.R.id.deleteImage);
        this.editButton = findViewById(com.ptu.photoeditor.R.id.editImage);
        this.imageCounter = (TextView) findViewById(com.ptu.photoeditor.R.id.image_counter);
        this.toolBar = findViewById(com.ptu.photoeditor.R.id.toolBarLayout);
        this.backButton = (ImageView) findViewById(com.ptu.photoeditor.R.id.backBtn);
        this.detailButton = findViewById(com.ptu.photoeditor.R.id.detailImage);
        this.moreButton = findViewById(com.ptu.photoeditor.R.id.more);
        this.detailText = (TextView) findViewById(com.ptu.photoeditor.R.id.detail_text);
        this.shareText = (TextView) findViewById(com.ptu.photoeditor.R.id.share_text);
        this.editText = (TextView) findViewById(com.ellevan.edit.R.id.edit_text);
        this.deleteText = (TextView) findViewById(com.ptu.photoeditor.R.id.delete_text);
    }

    private void setClickListeners() {
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDetailActivity.this.shareCurrent();
            }
        });
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDetailActivity.this.deleteCurrent();
            }
        });
        this.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDetailActivity.this.showDetail();
            }
        });
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDetailActivity.this.showMore();
            }
        });
        this.switchTopMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDetailActivity.this.openHome();
            }
        });
        this.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDetailActivity.this.editCurrent();
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDetailActivity.this.finishIfAllowed();
            }
        });
    }

    void shareCurrent() {
        // Each action runs only when ClickUtils.isClickAllowed returns true; the tip is closed
        // first.
        if (ClickUtils.isClickAllowed()) {
            hideTip();
            if (this.imagePaths != null && this.imagePaths.size() != 0) {
                // These three buttons stay disabled until onActivityResult for the share request
                // code turns them back on.
                this.deleteButton.setClickable(false);
                this.shareButton.setClickable(false);
                this.editButton.setClickable(false);
                ArrayList<String> paths = new ArrayList<>();
                // Shares a one-item list holding the current path, which is null when the pager
                // sits past the end of the list.
                paths.add(getCurrentPath());
                ShareLauncher.launchShare(this, paths, true, ConfigManager.getInstance().getConfig("gallery_detail_page"), this.requestCodeShare);
                trackEvent("share");
            }
        }
    }

    private void trackEvent(String operation) {
        // Both fields come from statisticInfo and are null when no statistic extra was passed.
        String category;
        String source = null;
        if (this.statisticInfo == null) {
            category = null;
        } else {
            category = this.statisticInfo.category;
        }
        if (this.statisticInfo != null) {
            source = this.statisticInfo.source;
        }
        EventReporter.reportCategoryFlag("gallery_detail_page", this.formSource, null, operation, null, null, source, category, null, null);
    }

    void deleteCurrent() {
        // Only opens the confirm dialog; the file is deleted later, through onConfirm and handler
        // message 0.
        if (ClickUtils.isClickAllowed()) {
            hideTip();
            if (this.imagePaths != null && this.imagePaths.size() != 0) {
                showDeleteDialog();
                trackEvent("delete");
            }
        }
    }

    void editCurrent() {
        if (ClickUtils.isClickAllowed()) {
            hideTip();
            if (this.imagePaths != null && this.imagePaths.size() != 0) {
                // Starts the editor with request code 1; onActivityResult then reloads and selects
                // the edited image.
                AdLauncher.openPhotoEditorForResult(this, 1, getCurrentPath(), "gallery_detail_page", this.formSource);
                trackEvent("edit");
            }
        }
    }

    void openHome() {
        if (ClickUtils.isClickAllowed()) {
            hideTip();
            // Home is told it was opened from this page, both by flag and by source name.
            Bundle bd = new Bundle();
            bd.putBoolean("isFromHome", true);
            bd.putString("form_source", "gallery_detail_page");
            HomeLauncher.launchHome(this, bd);
        }
    }

    void finishIfAllowed() {
        if (!ClickUtils.isClickAllowed()) {
            return;
        }
        finish();
    }

    void showMore() {
        // The menu is offered only when at least one picture is loaded.
        if (this.imagePaths != null && this.imagePaths.size() > 0) {
            showPopupMenu(this.moreButton);
        }
    }

    void showDetail() {
        ArrayList<String> picInfo;
        if (this.imagePaths != null && this.imagePaths.size() != 0) {
            String currentPath = getCurrentPath();
            // The dialog appears only when getPictureInfo returns a non-empty list; confirming it
            // restores the system bars.
            if (!currentPath.isEmpty() && (picInfo = GalleryFileManager.getPictureInfo(this, currentPath)) != null && picInfo.size() > 0) {
                ImageDetailDialog dialog = new ImageDetailDialog(this, picInfo, com.ellevan.edit.R.style.ActivityDialogStyle);
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageDetailActivity.this.refreshSystemUi();
                    }
                });
                dialog.show();
            }
            // Reported whenever the list is non-empty, even when no dialog was shown.
            trackEvent("detail");
        }
    }

    @Override
    protected boolean isImmersiveStyle() {
        return false;
    }

    /** The labels lie over the photo (shadows, no bar background) when the screen draws under the system bars. */
    private boolean useTextShadow() {
        return isImmersiveStyle();
    }

    /** A dialog closed: the window's system bars go back to the shown state. */
    private void refreshSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(0);
    }

    /**
     * Removes the file's media-store row by matching the _data column, trying the canonical path
     * first.
     */
    public void deleteFromMediaStore(File src) {
        String canonicalPath;
        ContentResolver resolver = getContentResolver();
        try {
            canonicalPath = src.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = src.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        // When nothing matched the canonical path and the absolute path differs from it (for
        // example, through a symlink or ".."), the delete is retried with the absolute path.
        if (resolver.delete(uri, "_data=?", new String[]{canonicalPath}) == 0) {
            String absolutePath = src.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri, "_data=?", new String[]{absolutePath});
            }
        }
    }

    @Override
    public void onConfirm(int code) {
        // The loading dialog appears first; the delete runs 1.5 s later, when handleMessage
        // receives message 0.
        showDeletingDialog();
        this.handler.sendEmptyMessageDelayed(0, 1500);
    }

    @Override
    public void onCancel(int code) {
        // Cancelling only restores the system bars, since nothing has been deleted yet.
        refreshSystemUi();
    }

    /**
     * Deletes the current file and reports the outcome in the loading dialog. With null data, it
     * shows the text alone and schedules message 2 to dismiss it after 1.2 s. With ad data, it
     * shows the ad along with the text and schedules no dismissal.
     */
    private void deletePicture(NativeAdData data) {
        String okString = getString(com.ellevan.edit.R.string.image_deleted_successful);
        String errorString = getString(com.ellevan.edit.R.string.delete_fail);
        String path = getCurrentPath();
        // With no current path, only the failure message is shown.
        if (path == null) {
            if (data == null) {
                this.loadingDialog.showMessage(errorString);
                this.handler.sendEmptyMessageDelayed(2, 1200);
            } else {
                this.loadingDialog.showMessage(data, errorString);
            }
            return;
        }
        File file = new File(path);
        try {
            // A false result from deleteFile means the file stayed, so the no-permission text is
            // shown instead of the error text.
            if (FileUtils2.deleteFile(this, path)) {
                deleteFromMediaStore(file);
                // The next picture becomes current when one exists, else the previous. In [a,b,c]:
                // deleting b picks c, deleting c picks b, and deleting a leaves the path unchanged
                // because index is 0.
                int index = this.imagePaths.indexOf(path);
                int targetIndex = index + 1;
                if (index <= 0 || targetIndex >= this.imagePaths.size()) {
                    if (index > 0) {
                        this.currentImagePath = (String) this.imagePaths.get(index - 1);
                    }
                } else {
                    this.currentImagePath = (String) this.imagePaths.get(index + 1);
                }
                // On the UI thread, runOnUiThread runs removeItem at once, so the pager is updated
                // before the message is shown.
                postRemove(index);
                if (data == null) {
                    this.loadingDialog.showMessage(okString);
                    this.handler.sendEmptyMessageDelayed(2, 1200);
                } else {
                    this.loadingDialog.showMessage(data, okString);
                }
                return;
            }
            String noPermission = getString(com.ellevan.edit.R.string.delete_image_no_permission_toast);
            if (data == null) {
                this.loadingDialog.showMessage(noPermission);
                this.handler.sendEmptyMessageDelayed(2, 1200);
            } else {
                this.loadingDialog.showMessage(data, noPermission);
            }
        } catch (Exception e) {
            if (data == null) {
                this.loadingDialog.showMessage(errorString);
                this.handler.sendEmptyMessageDelayed(2, 1200);
            } else {
                this.loadingDialog.showMessage(data, errorString);
            }
        }
    }

    private void showDeletingDialog() {
        // A new dialog is built for each delete and can't be cancelled, so the user waits for the
        // result.
        this.loadingDialog = new LoadingDialog(this);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setLoadingText(getResources().getString(com.ellevan.edit.R.string.deleting));
        this.loadingDialog.show();
    }

    private boolean handleMessage(Message msg) {
        // Returning true while finishing consumes the message without acting on it.
        if (isFinishing()) {
            return true;
        }
        switch (msg.what) {
            case 0:
                // The path is captured before the delete moves the pager. It is posted as event 11
                // so that subscribers can drop it from their lists.
                String showPath = getCurrentPath();
                deletePicture(null);
                EventBusUtils.post(new EventBusUtils.EventMessage(11, showPath));
                refreshSystemUi();
                return false;
            case 1:
            default:
                return false;
            case 2:
                // Message 2 may arrive when no dialog was ever created.
                if (this.loadingDialog == null) {
                    return false;
                }
                this.loadingDialog.dismiss();
                return false;
        }
    }

    private void loadImages() {
        // Queries the paths on a background thread, then runs onImagesLoaded on the UI thread. The
        // shared token lets onDestroy stop the continuation.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                return ImageDetailActivity.this.queryPictures();
            }
        }, this.cancellationSource.getToken()).onSuccess(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                return ImageDetailActivity.this.onImagesLoaded(task);
            }
        }, Task.UI_THREAD_EXECUTOR, this.cancellationSource.getToken());
    }

    private Void queryPictures() throws Exception {
        // A bucket id limits the list to one album; otherwise fromDcim decides the scope.
        if (this.bucketAvailable) {
            this.imagePaths = MediaUtils.getBucketPicturePaths(this, this.bucketId);
        } else {
            this.imagePaths = MediaUtils.getPicturePaths(this, this.fromDcim);
        }
        return null;
    }

    private Void onImagesLoaded(Task<Void> task) throws Exception {
        // An empty or missing list finishes the activity before the task's state is checked.
        if (this.imagePaths == null || this.imagePaths.size() == 0) {
            finish();
            return null;
        }
        // The pager is refreshed only for a task that completed normally; any exception from the
        // refresh is swallowed.
        if (!task.isCancelled() && !task.isFaulted()) {
            try {
                refreshPager();
            } catch (Exception e) {
            }
        }
        return null;
    }

    private void refreshPager() {
        // Rebuilding rather than reusing the adapter drops all old pages and any inserted ad.
        releaseAdapter();
        setupAdapter();
        int index = 0;
        if (this.currentImagePath != null && this.imagePaths != null) {
            index = this.imagePaths.indexOf(this.currentImagePath);
        }
        // A current path missing from the new list (for example, one that was deleted or renamed)
        // falls back to the first picture.
        if (index == -1) {
            index = 0;
        }
        this.noPhotoText.setVisibility(8);
        this.adapter.replaceItems(this.imagePaths, index);
        // An empty list closes the screen with RESULT_OK; otherwise the counter is reset to the
        // chosen index.
        if (this.imagePaths == null || this.imagePaths.size() <= 0) {
            closeWithResult();
        } else {
            this.imageCounter.setText((index + 1) + "/" + this.adapter.getCount());
        }
        this.pager.setCurrentItem(index);
        updateOrientation();
    }

    private void updateOrientation() {
        // Rotations 0, 90 and 270 map to portrait, landscape and landscape. For 180 the previous
        // value is kept.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case 0:
                this.orientation = portraitOrientation;
                break;
            case 1:
                this.orientation = landscapeOrientation;
                break;
            case 3:
                this.orientation = landscapeOrientation;
                break;
        }
        updateTip();
    }

    private String getCurrentPath() {
        // Returns null for an empty list or when the pager position lies past the last path.
        if (this.imagePaths == null || this.imagePaths.size() == 0 || this.pager.getCurrentItem() >= this.imagePaths.size()) {
            return null;
        }
        return (String) this.imagePaths.get(this.pager.getCurrentItem());
    }

    private void updateTip() {
        // The tip appears only while SettingsManager reports that it has not been shown.
        if (!SettingsManager.getInstance().isTipShown()) {
            showTip();
        }
    }

    private void showTip() {
        if (this.guideTip == null) {
            // The gravity is set twice and the last call wins: 80 (BOTTOM) in landscape and 48
            // (TOP) otherwise. Dismissing the tip calls onGuideDismiss.
            this.guideTip = new GuideTip.GuideTipBuilder(this).setAnchorView(this.editButton).setText(getString(com.ellevan.edit.R.string.click_to_edit)).setGravity(48).setDismissOnTouchOutside(true).setOnDismissListener(tip -> onGuideDismiss(tip)).setAnchorView(this.editButton).setGravity(this.orientation == landscapeOrientation ? 80 : 48).build();
            this.guideTip.show();
            // The timer starts only when a new tip was built; an existing tip is left as it is.
            this.autoHideTimer.start();
        }
    }

    private static void onGuideDismiss(GuideTip tip) {
        SettingsManager.getInstance().resetGuideFlag();
    }

    private void hideTip() {
        // The tip is dismissed and dropped, and the guide flag is reset even when no tip was
        // showing.
        if (this.guideTip != null) {
            this.guideTip.dismiss();
            this.guideTip = null;
        }
        SettingsManager.getInstance().resetGuideFlag();
    }

    private void showDeleteDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        String title = getString(com.ellevan.edit.R.string.delete_image_title);
        String message = getString(com.ellevan.edit.R.string.delete_image_message);
        String ok = getString(com.ellevan.edit.R.string.yes);
        // The dialog reports back to onConfirm or onCancel through setListener(this).
        ConfirmDialog cd = ConfirmDialog.newInstance(this, title, message, 8, getString(com.ellevan.edit.R.string.no), ok, true, true);
        cd.setListener(this);
        cd.show(ft, "deletedialog");
    }

    private void postRemove(int index) {
        final int position = index;
        // Posting through runOnUiThread keeps list and pager changes on the UI thread whatever
        // thread calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageDetailActivity.this.removeItem(position);
            }
        });
    }

    private void removeItem(int index) {
        // Removes the entry at the given index; the cases below decide between closing the screen
        // and staying on it.
        this.imagePaths.remove(index);
        if (this.imagePaths != null && this.imagePaths.size() == 0) {
            this.adapter.notifyDataSetChanged();
            closeWithResult();
        } else if (this.imagePaths.size() == 1 && this.imagePaths.contains("ad_index")) {
            this.adapter.notifyDataSetChanged();
            closeWithResult();
        } else {
            // Otherwise the ad entry is repositioned and the same index is selected, which now
            // shows the following picture; ViewPager clamps an index past the end to the last
            // page.
            this.adapter.relocateAdItem(this.imagePaths, index);
            this.pager.setCurrentItem(index, true);
            TextView textView = this.noPhotoText;
            int i = (this.imagePaths == null || this.imagePaths.size() <= 0) ? 0 : 8;
            textView.setVisibility(i);
            int currentPosition = this.pager.getCurrentItem();
            // When the page landed on is the ad, the bars are hidden as in onPageSelected.
            hideToolBarAt(currentPosition);
            if (this.imagePaths == null || this.imagePaths.size() <= 0) {
                this.imageCounter.setText("0/0");
            } else {
                this.imageCounter.setText((currentPosition + 1) + "/" + this.adapter.getCount());
            }
        }
    }

    private void hideToolBarAt(int position) {
        // Unlike onPageSelected, this hides the whole tool bar, not just the buttons.
        if (this.adapter.findAdIndex() == position && this.toolBar.getVisibility() == 0) {
            this.toolBarHidden = true;
            hideTip();
            fadeOutBars();
        }
    }

    @Override
    public void onSingleTap() {
        hideTip();
        if (this.toolBar.getVisibility() == 0) {
            fadeOutBars();
        } else {
            fadeInBars();
        }
    }

    @Override
    public boolean onAlbumChosen(boolean create, String path, int choice) {
        if (!create) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(getCurrentPath());
            if (this.operationMode == TransferMode.Move) {
                this.fileManager.moveFiles(paths, path);
            } else if (this.operationMode == TransferMode.Copy) {
                this.fileManager.copyFiles(paths, path);
            }
        }
        return true;
    }

    /**
     * All clicks are disabled when the fade starts, so nothing can be pressed while it runs. The
     * bars become INVISIBLE at the end, keeping their layout space, and the system UI flags are
     * applied.
     */
    private void fadeOutBars() {
        Animation animation = AnimationUtils.loadAnimation(this, com.ellevan.edit.R.anim.fade_out);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ImageDetailActivity.this.disableAllClicks();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ImageDetailActivity.this.buttonGroup.setVisibility(4);
                ImageDetailActivity.this.toolBar.setVisibility(4);
                View decorView = ImageDetailActivity.this.getWindow().getDecorView();
                decorView.setSystemUiVisibility(4098);
            }
        });
        // Any running fade is cleared first, so a fast double tap does not leave two animations
        // fighting over the views.
        this.buttonGroup.clearAnimation();
        this.toolBar.clearAnimation();
        this.buttonGroup.startAnimation(animation);
        this.toolBar.startAnimation(animation);
    }

    /**
     * Used for the ad page: only the button group and more button fade out, and the tool bar stays
     * visible.
     */
    private void fadeOutButtons() {
        Animation animation = AnimationUtils.loadAnimation(this, com.ellevan.edit.R.anim.fade_out);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ImageDetailActivity.this.disableButtons();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ImageDetailActivity.this.buttonGroup.setVisibility(4);
                ImageDetailActivity.this.moreButton.setVisibility(4);
            }
        });
        this.buttonGroup.clearAnimation();
        this.buttonGroup.startAnimation(animation);
    }

    private void disableButtons() {
        this.shareButton.setClickable(false);
        this.deleteButton.setClickable(false);
        this.editButton.setClickable(false);
        this.moreButton.setClickable(false);
    }

    /**
     * Clicks are re-enabled as the fade starts; at the end, the bars, the more button and the
     * system bars are all shown.
     */
    private void fadeInBars() {
        Animation animation = AnimationUtils.loadAnimation(this, com.ellevan.edit.R.anim.fade_in);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ImageDetailActivity.this.enableAllClicks();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ImageDetailActivity.this.buttonGroup.setVisibility(0);
                ImageDetailActivity.this.toolBar.setVisibility(0);
                ImageDetailActivity.this.moreButton.setVisibility(0);
                View decorView = ImageDetailActivity.this.getWindow().getDecorView();
                decorView.setSystemUiVisibility(0);
            }
        });
        this.buttonGroup.clearAnimation();
        this.toolBar.clearAnimation();
        this.buttonGroup.startAnimation(animation);
        this.toolBar.startAnimation(animation);
    }

    /**
     * Covers more than disableButtons does: the switch and back buttons are disabled as well.
     */
    private void disableAllClicks() {
        this.shareButton.setClickable(false);
        this.deleteButton.setClickable(false);
        this.editButton.setClickable(false);
        this.switchTopMenu.setClickable(false);
        this.backButton.setClickable(false);
        this.moreButton.setClickable(false);
    }

    private void enableAllClicks() {
        this.shareButton.setClickable(true);
        this.deleteButton.setClickable(true);
        this.editButton.setClickable(true);
        this.switchTopMenu.setClickable(true);
        this.backButton.setClickable(true);
        this.moreButton.setClickable(true);
    }

    /**
     * Returns RESULT_OK to the caller and uses the same transition as onBackPressed.
     */
    private void closeWithResult() {
        setResult(-1);
        finish();
        overridePendingTransition(com.ellevan.edit.R.anim.activity_in, com.ellevan.edit.R.anim.activity_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle;
        super.onActivityResult(requestCode, resultCode, data);
        // Case 1 is the editor. Case 2 is the share screen, and it re-enables the buttons that
        // shareCurrent disabled whatever the result.
        switch (requestCode) {
            case 1:
                if (resultCode != -1) {
                    return;
                }
                // The edited image's path becomes current, so the reload selects it when it is
                // among the queried paths.
                this.currentImagePath = data.getData().getPath();
                loadImages();
                return;
            case 2:
                this.deleteButton.setClickable(true);
                this.shareButton.setClickable(true);
                this.editButton.setClickable(true);
                if (resultCode == -1 && data != null) {
                    bundle = new Bundle();
                    bundle.putString("from_source_s", "gallery_detail_page");
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onPause() {
        // The tip is closed, and the gallery listener registered in onResume is removed.
        hideTip();
        GalleryDataManager.getInstance().unregisterListener("ImageDetailActivity");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (this.guideTip != null) {
            this.guideTip = null;
        }
        this.fileManager = null;
        // The pager is detached and the adapter's pages cleared before the list is emptied, so no
        // page keeps drawing from freed data.
        this.pager.setAdapter(null);
        if (this.adapter != null) {
            this.adapter.clearPageItems();
        }
        this.adapter = null;
        if (this.imagePaths != null) {
            this.imagePaths.clear();
        }
        this.imagePaths = null;
        this.pager.removeOnPageChangeListener(this);
        if (this.nativeAd != null) {
            this.nativeAd.release();
            this.nativeAd = null;
        }
        if (this.cancellationSource != null) {
            // Cancelling the token stops a pending loadImages continuation from running after
            // destroy.
            this.cancellationSource.cancel();
        }
        super.onDestroy();
        ActivityCleaner.clean(this);
        // EventBus stays registered until the very end of teardown.
        EventBusUtils.unregister(this);
    }

    @Override
    public void onGalleryEvent(GalleryEvent event) {
        // Album changes trigger a reload 400 ms later while reloads are enabled; renameCurrent
        // turns them off until onScanDone runs.
        if (this.reloadEnabled && event == GalleryEvent.ALBUMITEM) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageDetailActivity.this.loadImages();
                }
            }, 400);
        }
    }

    @Override
    public void onScanDone() {
        // A finished scan reloads the list itself, then re-enables event-driven reloads.
        loadImages();
        this.reloadEnabled = true;
    }

    private void initNativeAd() {
        // A loader is created once, with this activity as its listener; later calls only reload
        // it.
        if (this.nativeAd == null) {
            this.nativeAd = new AdLoader(this, 4, "QUANODOR2_PhotoDetails_Native_0004", this);
        } else {
            this.nativeAd.reload();
        }
    }

    @Override
    public void onAdLoaded(NativeAdData data) {
        // The ad is inserted at the current position and the counter is recomputed against the new
        // adapter count.
        if (this.adapter != null) {
            this.adapter.insertAdItem(data, this.pager.getCurrentItem());
            this.imageCounter.setText((this.pager.getCurrentItem() + 1) + "/" + this.adapter.getCount());
        }
    }

    @Override
    public void onNameEntered(String name) {
        // A name that is blank after trimming shows a long toast and renames nothing.
        String trimName = name.trim();
        if ("".equals(trimName)) {
            Toast.makeText(getApplicationContext(), getString(com.ellevan.edit.R.string.gallery_name_not_empty) + trimName, 1).show();
            return;
        }
        renameCurrent(trimName);
    }

    private void renameCurrent(String name) {
        // Renames only while the pager points inside the list.
        if (this.imagePaths != null && this.pager.getCurrentItem() < this.imagePaths.size()) {
            String path = getCurrentPath();
            int last = path.lastIndexOf("/");
            if (last > -1) {
                // The new path keeps the directory and always ends in ".jpg", so "/x/y/a.png"
                // renamed to "trip" becomes "/x/y/trip.jpg".
                String newName = path.substring(0, last + 1) + name + ".jpg";
                // Reloads stay off until onScanDone, so the rename's own gallery event does not
                // reload before the scan finishes.
                this.reloadEnabled = false;
                if (this.fileManager.renamePicture(getCurrentPath(), name)) {
                    // On success, the renamed path becomes current so the next reload selects it.
                    this.currentImagePath = newName;
                    Toast.makeText(this, getString(com.ellevan.edit.R.string.gallery_rename_file_ok), 1).show();
                } else {
                    Toast.makeText(this, getString(com.ellevan.edit.R.string.gallery_rename_file_fail), 1).show();
                }
            }
        }
    }

    /**
     * The menu is closed before either action runs. Rename opens a dialog that reports back to
     * onNameEntered; save-as hands the current picture to sharePicture.
     */
    private void onPopupItemClick(View v) {
        Picture pic;
        if (this.popupMenu != null) {
            this.popupMenu.dismiss();
        }
        int vid = v.getId();
        if (vid == com.ptu.photoeditor.R.id.popup_rename) {
            new NameInputDialog(this, com.ellevan.edit.R.style.ActivityDialogStyle, this, getString(com.ellevan.edit.R.string.gallery_rename)).show();
            trackEvent("rename");
        } else if (vid == com.ptu.photoeditor.R.id.popup_saveas) {
            String path = getCurrentPath();
            // Save-as runs only when GalleryDataManager knows a Picture for the current path.
            if (!path.isEmpty() && (pic = GalleryDataManager.getInstance().getPicture(path)) != null) {
                GalleryFileManager.sharePicture(pic, this, com.ellevan.edit.R.string.gallery_saveas);
            }
            trackEvent("set");
        }
    }

    private void bindPopupClick(View viewGroup, int id) {
        viewGroup.findViewById(id).setOnClickListener(this.popupClickListener);
    }

    private void showPopupMenu(View v) {
        // The menu view is inflated and measured once; measure(0, 0) gives it a width before it is
        // ever shown.
        if (this.popupMenu == null) {
            View menuView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(com.ptu.photoeditor.R.layout.popup_memu, null);
            menuView.measure(0, 0);
            bindPopupClick(menuView, com.ptu.photoeditor.R.id.popup_rename);
            bindPopupClick(menuView, com.ptu.photoeditor.R.id.popup_saveas);
            this.popupMenu = new PopupWindow(menuView, -2, -2);
        }
        this.popupMenu.setFocusable(true);
        this.popupMenu.setOutsideTouchable(true);
        // A non-null background lets outside touches dismiss the popup.
        this.popupMenu.setBackgroundDrawable(new BitmapDrawable());
        // The menu is shifted left by its own width; in landscape, the anchor width is added back.
        // For a 300 px menu and a 100 px anchor, the offset is -300 in portrait and -200 in
        // landscape.
        int offX = -this.popupMenu.getContentView().getMeasuredWidth();
        if (getResources().getConfiguration().orientation == 2) {
            offX += v.getWidth();
        }
        this.popupMenu.showAsDropDown(v, offX, 4);
    }

    /**
     * Code 3 finishes the activity. Code 11 removes the given path from this list and marks a
     * refresh for the next onResume; other codes are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventBusUtils.EventMessage event) {
        if (event != null) {
            switch (event.getCode()) {
                case 3:
                    finish();
                    return;
                case 11:
                    String filePath = (String) event.getData();
                    // Nothing changes when the path is already gone from this instance's list, as
                    // after its own delete.
                    if (this.imagePaths.contains(filePath)) {
                        this.imagePaths.remove(filePath);
                        this.pendingRefresh = true;
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
