/*
 * Runs a cutout editing screen: it builds a CutoutEditPage, decides from the launching intent what
 * to load into it, and feeds picker, purchase and text-editor results back into it. The static
 * launch methods label a DownloadTask and put extras; onCreate reads them, asks for permissions,
 * and calls setupCutout right away only when no permission request was made and no group photo is
 * being picked; otherwise request code 9000 or 1015 in onActivityResult calls it later. The remake
 * path runs two jobs at once, the community template download and the cutout of the user's photo.
 * Both end in showCutoutResult, which acts only once stickerStatus and templateReady show that
 * both are done. Back presses and share results go through an optional exit dialog and a
 * discard-changes prompt before the activity finishes.
 */
package defPackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.fennomex.camera.lite.business.ContentHolder;
import com.okdownload.DownloadInfo;
import com.ptu.photoeditor.R;
import com.belsaren.quanodor.free.CameraApp;
import com.belsaren.quanodor.free.community.activity.CommunityPublishLauncher;
import com.belsaren.quanodor.free.community.bean.CommunityContent;
import com.belsaren.quanodor.free.community.bean.PublishBean;
import com.belsaren.quanodor.free.helper.TemplateTrackHelper;
import com.belsaren.quanodor.free.model.DownloadTask;
import com.belsaren.quanodor.free.square.bean.Mission;
import com.belsaren.quanodor.free.text.model.CustomTextInfo;
import com.belsaren.quanodor.gallery.model.GalleryEvent;
import com.fennomex.camera.base.BaseActivity;
import com.fennomex.camera.lite.ad.AdPreloader;
import com.fennomex.camera.lite.cutout.ui.CutoutEditPage;
import com.fennomex.camera.lite.permission.PermissionChecker;
import com.fennomex.camera.lite.reuse.EditSnapshot;
import com.fennomex.camera.lite.statistics.EventReporter2;
import com.fennomex.camera.lite.statistics.StatisticsEvents;
import com.fennomex.camera.lite.store.StoreStatistics;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.utils.BannerItem;
import com.fennomex.camera.lite.utils.EventBusUtils;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.GamelyPlayHelper;
import com.fennomex.camera.lite.utils.GamelyPlayType;
import com.fennomex.camera.lite.utils.MarketUtils;
import com.fennomex.camera.lite.utils.ToastUtils2;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import quanodor.ABTestManagerProp;
import quanodor.ActivityCleaner;
import quanodor.BitmapCacheManager;
import quanodor.BitmapLoader;
import quanodor.CommunityConfigKt;
import quanodor.CutoutMenuProvider;
import quanodor.CutoutMenuRegistry;
import quanodor.DeepLinkNavigator;
import quanodor.DialogUtils;
import quanodor.DownloadCallback;
import quanodor.DownloadHelper;
import quanodor.GalleryDataManager;
import quanodor.HomeLauncher;
import quanodor.InterstitialAdManager;
import quanodor.StoreDownloader;
import quanodor.MaterialInfo;
import quanodor.MaterialType;
import quanodor.NetworkUtils;
import quanodor.PickAdConfig;
import quanodor.ProManager;
import quanodor.PublishManager;
import quanodor.RewardedAdHelperKt;
import quanodor.RomNotchDetector;
import quanodor.SaveFlags;
import quanodor.ShareIntentProvider;
import com.fennomex.camera.lite.square.SquareManager;
import quanodor.StatusBarUtils;
import quanodor.StickerInfo;
import quanodor.StickerItem;
import quanodor.StickerTemplateHelper;
import quanodor.StoreRequest;
import quanodor.TemplateDownloadHelper;
import quanodor.TemplateOperationPanel;
import quanodor.UploadProgressDialog2;
import quanodor.UriPathResolver;

public class CutoutEditActivity extends BaseActivity implements EventBusUtils.Registrable, ShareIntentProvider {

    /**
     * The page that owns the views; almost every loading, result and lifecycle step is passed on
     * to it.
     */
    private CutoutEditPage cutoutView;
    /**
     * Created in onCreate before the extras are read, so a StickerInfo extra can start downloading
     * at once. Its listener is set by loadTemplateFromDownload or loadCommunityContent and cleared
     * in onDestroy.
     */
    private TemplateDownloadHelper templateDownloader;
    /**
     * Taken from the page each time community content is loaded, so a retry uses whatever
     * downloader the page returns then.
     */
    private DownloadHelper contentDownloader;
    private String imagePath;
    /**
     * Template parsed from the unzipped community download; showCutoutResult needs it and reads
     * its position when the photo yields no usable cutout.
     */
    private StickerItem cutoutResult;
    /**
     * Registered with CutoutMenuRegistry in onCreate; in onDestroy it is unregistered, reset, has
     * its config store cleared, and is set to null.
     */
    private CutoutMenuProvider cutoutSession;
    private boolean extraTag;
    /**
     * Created on first use and reused by every later discard prompt.
     */
    private UploadProgressDialog2 discardDialog;
    private PermissionChecker permissionHelper;
    private final String sourceTag = "";
    /**
     * Created lazily by downloadMaterial. releaseMaterialHelper and onDestroy clear its listener
     * and drop it so that late callbacks stop reaching this activity.
     */
    private StoreDownloader materialDownloader;
    /**
     * Comes from the "extra_arg2" extra, or from the current store request when that extra is
     * absent.
     */
    private  MaterialInfo material;
    private ImageMerger imageMerger;
    /**
     * Shared by the portrait-failed, network-error and download-retry dialogs; the first two check
     * isShowing so they don't stack over a dialog already open.
     */
    UploadProgressDialog2 dialog;
    /**
     * Labels copied into reports and into the task for the next screen; a deep link replaces it
     * with a fresh task whose source is "deeplink".
     */
    private DownloadTask statistic;
    private Mission mission;
    private boolean fromTemplate;
    private boolean fromUserCenter;
    private CommunityContent communityContent;
    /**
     * Set only by onShareResult. The value 2, with edits present, brings up the discard prompt
     * instead of finishing.
     */
    private int closeAction = 2;
    /**
     * Static, so every launch method shares one throttle window for the whole process.
     */
    private static long lastClickTime;
    private boolean editMode = false;
    private boolean groupPhotoMode = false;

    /**
     * Set by downloadListener when the community template and its parts are ready;
     * showCutoutResult stays idle until then.
     */
    private boolean templateReady = false;
    /**
     * Cutout state for the remake photo: 0 while pending, 1 when a cutout or an already-cut
     * sticker file is available, 2 when no usable cutout came out.
     */
    private int stickerStatus = 0;

    /**
     * Opens a downloaded template. "extra_from_template" sends loadInitialContent to
     * loadTemplateFromDownload, and the StickerInfo extra starts its download in onCreate. The
     * throttle is checked before the context, so a null context still uses up the window.
     */
    public static void launchTemplate(Context context, DownloadTask statistic, StickerInfo data) {
        if (!shouldAllowLaunch()) {
            return;
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CutoutEditActivity.class);
        statistic.category = "template";
        statistic.subCategory = "cutout_template";
        intent.putExtra("extra_statistic", statistic);
        intent.putExtra("extra_from_template", true);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }

    /**
     * Same as launchTemplate, plus "extra_from_user_center". That flag hides the overlay's first
     * argument and makes applyCutoutResult decode the unlock-condition bitmap before applying the
     * template.
     */
    public static void launchUserCenterTemplate(Context context, DownloadTask statistic, StickerInfo data) {
        if (!shouldAllowLaunch()) {
            return;
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CutoutEditActivity.class);
        statistic.category = "template";
        statistic.subCategory = "cutout_template";
        intent.putExtra("extra_statistic", statistic);
        intent.putExtra("extra_from_template", true);
        intent.putExtra("extra_from_user_center", true);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }

    /**
     * Opens a store material. Unlike the other launchers it checks the context before the
     * throttle, so a null context leaves lastClickTime unchanged.
     */
    public static void launchMaterial(Context context, DownloadTask statistic, MaterialInfo data) {
        if (context == null) {
            return;
        }
        if (!shouldAllowLaunch()) {
            return;
        }
        Intent intent = new Intent(context, CutoutEditActivity.class);
        statistic.category = "material";
        statistic.subCategory = "material";
        intent.putExtra("extra_statistic", statistic);
        intent.putExtra("extra_arg2", data);
        context.startActivity(intent);
    }

    // Ignores launches that follow the previous one within 1.5 seconds
    public static boolean shouldAllowLaunch() {
        // Example: last accepted launch at 10_000 ms, call at 11_000 gives 1000, which is refused
        // and leaves the stamp alone; a call at 11_600 gives 1600 and is accepted. Math.abs also
        // accepts a call when the clock has moved back by more than 1500 ms.
        long current = System.currentTimeMillis();
        long offset = current - lastClickTime;
        if (Math.abs(offset) > 1500) {
            lastClickTime = current;
            return true;
        }
        return false;
    }

    /**
     * With extraTag set, loadInitialContent loads imagePath as a sticker and applies the default
     * background 350 ms later; without it the path goes to trackTemplate.
     */
    public static void launchProjectEdit(Context context, DownloadTask statistic, String imagePath, boolean extraTag) {
        if (!shouldAllowLaunch()) {
            return;
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CutoutEditActivity.class);
        statistic.category = "other";
        statistic.subCategory = "project_edit";
        intent.putExtra("extra_statistic", statistic);
        intent.putExtra("image_path", imagePath);

        intent.putExtra("extra_tag", extraTag);
        context.startActivity(intent);
    }

    /**
     * "edit_mode" makes loadInitialContent call loadImage on the path with type 10 instead of the
     * sticker or template routes.
     */
    public static void launchEdit(Context context, DownloadTask statistic, String imagePath) {
        if (!shouldAllowLaunch()) {
            return;
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CutoutEditActivity.class);
        statistic.category = "edit";
        statistic.subCategory = "project_edit";
        intent.putExtra("extra_statistic", statistic);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("edit_mode", true);
        context.startActivity(intent);
    }

    /**
     * The content is dereferenced right away, so it must not be null. Topic is the first channel's
     * name, or null when there are no channels, and creator is the publisher's user name when a
     * publisher is present.
     */
    public static void launchRemake(Context context, DownloadTask statistic, CommunityContent content) {
        if (!shouldAllowLaunch()) {
            return;
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CutoutEditActivity.class);
        statistic.category = "template_remake";
        statistic.subCategory = PublishManager.INSTANCE.getContentTypeLabel(content);
        statistic.resourceId = content.getResourceId();
        statistic.topic = content.getBelongChannel() != null && !content.getBelongChannel().isEmpty()
                ? content.getBelongChannel().get(0).getChannelName() : null;
        statistic.creator = content.getPublishUser() != null ? content.getPublishUser().getUserName() : null;
        intent.putExtra("extra_statistic", statistic);
        intent.putExtra("extra_arg1", content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turned off before super.onCreate so the base activity's exit animation is skipped.
        enableExitAnimation = false;
        if (savedInstanceState != null) {
            // Removes the support library's saved fragment state so that no dialog fragments are
            // restored before the page exists.
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
        templateDownloader = new TemplateDownloadHelper();
        if (getIntent() != null) {
            imagePath = getIntent().getStringExtra("image_path");
            extraTag = getIntent().getBooleanExtra("extra_tag", false);
            statistic = (DownloadTask) getIntent().getSerializableExtra("extra_statistic");
            material = (MaterialInfo) getIntent().getSerializableExtra("extra_arg2");
            mission = getIntent().getParcelableExtra("extra_mission");
            fromTemplate = getIntent().getBooleanExtra("extra_from_template", false);
            fromUserCenter = getIntent().getBooleanExtra("extra_from_user_center", false);
            communityContent = getIntent().getParcelableExtra("extra_arg1");

            // Starting the template download here means it may already be done or failed by the
            // time loadTemplateFromDownload runs, which is why that method checks the state first.
            Object extra = getIntent().getSerializableExtra("extra_data");
            if (extra instanceof StickerInfo) {
                StickerInfo data = (StickerInfo) extra;
                templateDownloader.downloadTemplate(this, data);
            }
            editMode = getIntent().getBooleanExtra("edit_mode", false);
            Uri uri = getIntent().getData();
            // Deep links accept only cut_mode=group_photo. An empty mode finishes and returns from
            // onCreate at once; any other value calls finish and the rest of onCreate still runs.
            if (uri != null && DeepLinkNavigator.canNavigate(uri.toString())) {
                String cutMode = uri.getQueryParameter("cut_mode");
                statistic = new DownloadTask();
                statistic.fromSource = "deeplink";
                if (TextUtils.isEmpty(cutMode)) {
                    finish();
                    return;
                }
                switch (cutMode) {
                    case "group_photo":
                        groupPhotoMode = true;
                        // Setup is deferred: the picked photo comes back under request code 1015,
                        // which calls setupCutout itself.
                        openSampleImageChooser(this, 1015, null);
                        break;
                    default:
                        finish();
                        break;
                }
            }
        }

        if (material == null) {
            // Fallback for launches that didn't carry the material in the intent.
            StoreRequest request = ContentHolder.getCurrentRequest();
            if (request != null) {
                material = request.materialInfo;
            }
        }

        permissionHelper = new PermissionChecker();
        // Returns true when a permission request was made; setupCutout then runs from the 9000
        // branch once needsRequest reports nothing left.
        boolean permissionRequested = permissionHelper.checkAndRequest(this, statistic != null ? statistic.fromSource : null,
                true);
        cutoutSession = new CutoutMenuProvider();
        CutoutMenuRegistry.register(cutoutSession);

        // The mission is bound before createView, so the views are built with it.
        cutoutView = new CutoutEditPage(this, cutoutSession, templateDownloader);
        cutoutView.bindMission(mission);
        View rootView = cutoutView.createView(getLayoutInflater());
        setContentView(rootView);

        // On notched screens the status bar is made transparent with dark icons, and the layout
        // fits system windows so content stays below the notch.
        if (RomNotchDetector.hasNotch(this)) {
            StatusBarUtils.setTransparent(this);
            StatusBarUtils.setFitsSystemWindows(this, true);
            StatusBarUtils.setLightStatusBar(this, true);
        }

        // Setup waits for the permission result or the group photo pick
        if (!permissionRequested && !groupPhotoMode) {
            setupCutout();
        }

        // Initialised for every launch and released in onDestroy.
        ImageSegmenter.INSTANCE.init(this);
        // Either the save flag or the remote config value triggers a rewarded ad preload; when
        // both are true, the preload is called twice.
        if (SaveFlags.Companion.getSaveFlag()) {
            RewardedAdHelperKt.preloadRewardedAd();
        }
        InterstitialAdManager.getInstance().showInterstitialIfReady(this, 48);
        if (PickAdConfig.getInstance().getRawValue("QUANODOR2_CutPayTemplate_Reward_VC46")) {
            RewardedAdHelperKt.preloadRewardedAd();
        }
    }

    /**
     * Opens the home picker in choose-image mode; the chosen image returns through
     * onActivityResult under requestCode.
     */
    public static void openImageChooser(Activity activity, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("CHOOSEIMAGE", true);
        bundle.putString("form_source", "cutout_edit_page");
        HomeLauncher.startForResult(activity, bundle, requestCode);
    }

    /**
     * Same picker, with an optional sample image path that may be null, as every caller here
     * passes.
     */
    public static void openSampleImageChooser(Activity activity, int requestCode,
                                               String samplePath) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("CHOOSEIMAGE", true);
        bundle.putString("form_source", "cutout_edit_page");
        bundle.putString("sample_image_path", samplePath);
        HomeLauncher.startForResult(activity, bundle, requestCode);
    }

    private void setupCutout() {
        // Host and statistic are set before loadInitialContent because the loading paths read
        // them. EventBus registration comes last, so purchase refresh events arrive only after the
        // page has content.
        cutoutView.attachHost(this);
        cutoutView.setStatistic(statistic);
        loadInitialContent();
        StoreStatistics.reset();
        StoreStatistics.setPageName(statistic != null ? statistic.fromSource : null);
        StoreStatistics.setSourceType(0);
        AdPreloader.preloadHomeAds(getApplicationContext());
        BrushStroke.updateSizes(this);
        GalleryDataManager.getInstance().load(GalleryEvent.ALBUMSET, 0L);
        EventBusUtils.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cutoutView != null) {
            cutoutView.onPause();
        }
    }

    private void loadCommunityContent(CommunityContent content) {
        // Stamp read by showNetworkError to hold any error dialog until 3 seconds after this
        // start.
        downloadStartTime = System.currentTimeMillis();
        contentDownloader = cutoutView.getContentDownloader();
        // Chain: download the content zip, unzip it, parse the template, collect the parts it
        // needs, then download them one by one. downloadListener gets the final result, and errors
        // at the download or unzip step both go to showNetworkError.
        contentDownloader.download(this, content, statistic != null ? statistic.fromSource : null, new DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                // The callback may arrive after the user has left; it then does nothing.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                templateDownloader.unzipFile(filePath, false, new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String unzippedPath) {
                        cutoutResult = StickerTemplateHelper.loadTemplate(unzippedPath);
                        templateDownloader.collectTemplates(CutoutEditActivity.this, cutoutResult);
                        templateDownloader.setListener(downloadListener);
                        templateDownloader.downloadNext(CutoutEditActivity.this);
                        return null;
                    }
                }, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        showNetworkError();
                        return null;
                    }
                });
            }

            @Override
            public void onFailed(DownloadInfo info) {
                showNetworkError();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    private void showCutoutResult() {
        // Gate shared by both remake jobs; whichever job finishes last gets through. Status 1
        // proceeds. Status 2 proceeds only when the template's position is not 0; with position 0
        // the portrait-failed dialog is shown instead. Status 0 waits. Example: status 2 and
        // position 3 continues to the templateReady check.
        if (cutoutView.getCurrentCutout() == null || cutoutResult == null) {
            return;
        }
        if (stickerStatus != 1) {
            if (stickerStatus != 2) {
                return;
            }
            if (cutoutResult.position == 0) {
                showPortraitFailedDialog();
                cutoutView.hideLottieAnimation();
                return;
            }
        }
        if (!templateReady) {
            return;
        }
        // The content is attached before entering layer edit so the template carries its community
        // source. Apply mode 4 reports success through the listener.
        cutoutResult.setContent(communityContent);
        cutoutView.enterLayerEdit(cutoutResult);
        cutoutView.applyTemplateWithListener(cutoutResult, 4, new CutoutEditPage.TemplateApplyListener() {
            @Override
            public void onTemplateApply(boolean success) {
                delayThenShow(success);
            }
        });
    }

    /**
     * Hides the preview, sleeps 500 ms on a background thread, then shows the floating text and
     * stops the loading animation on the UI thread.
     */
    private void delayThenShow(final boolean immediate) {
        cutoutView.setPreviewVisible(false);
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return waitHalfSecond();
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                return onDelayFinished(task);
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static Object waitHalfSecond() throws Exception {
        Thread.sleep(500L);
        return null;
    }

    private Object onDelayFinished(Task task) throws Exception {
        cutoutView.showFloatingText();
        cutoutView.hideLottieAnimation();
        return null;
    }

    private void downloadMaterial(MaterialInfo material) {
        // While the download runs, the overlay shows progress, the editor is hidden and the page
        // is paused; onResume leaves the page paused while the overlay is visible.
        LoadingOverlayView overlay = cutoutView.getCutoutTool();
        if (overlay != null) {
            overlay.show(true);
        }
        cutoutView.hideEditor();
        cutoutView.onPause();
        if (materialDownloader == null) {
            materialDownloader = new StoreDownloader();
        }
        materialDownloader.startStoreDownload(this, material, statistic != null ? statistic.fromSource : null, new DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // The material is marked local with its path before being applied, so later loads
                // see a local path and skip the download.
                material.setLocal(true);
                material.setLocalPath(filePath);
                applyMaterialResult(material);
                if (overlay != null) {
                    overlay.hide();
                }
                cutoutView.onResume();
            }
            @Override
            public void onFailed(DownloadInfo info) {
                // The retry dialog uses makeAnotherListener: retry downloads again, and cancel or
                // back falls back to a plain local cutout.
                showDownloadRetryDialog();
                if (overlay != null) {
                    overlay.hide();
                }
            }
            @Override
            public void onProgress(int progress) {
                if (overlay != null) {
                    overlay.setProgress(progress);
                }
            }
            @Override
            public void onStart() {
            }
        });
    }

    private void showPortraitFailedDialog() {
        // When a dialog is already showing, this one is skipped rather than stacked.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = UploadProgressDialog2.create(this);
        DialogUtils.showDialog(dialog);
        // Cancel or back closes the activity; retry reopens the picker under 1016 so a new photo
        // can go through loadStickerImage.
        dialog.setListener(retryListener);
        String message = getResources().getString(R.string.portrait_detection_failed);
        String cancel = getResources().getString(org.n.activity.R.string.cancel);
        String retry = getResources().getString(R.string.select_other_photo);
        dialog.showRetryState(retry, cancel, message);
    }

    private void showNetworkError() {
        // The error dialog is shown no sooner than 3 seconds after the download started
        if (System.currentTimeMillis() - downloadStartTime < 3000L) {
            // Example: download started at t=1000 and error at t=2200 gives 1200 elapsed, so this
            // reposts itself after 1800 ms on the sticker view; the second call passes the check.
            long delay = 3000L - (System.currentTimeMillis() - downloadStartTime);
            cutoutView.getStickerView2().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRetryDelayed();
                }
            }, delay);
            return;
        }
        // The loading animation stops before the dialog appears. Both message variants use
        // networkErrorListener, whose retry restarts loadCommunityContent.
        cutoutView.hideLottieAnimation();
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = UploadProgressDialog2.create(this);
        DialogUtils.showDialog(dialog);
        dialog.setListener(networkErrorListener);
        // Offline, the dialog says there is no network and the cancel button reads cancel. Online,
        // the failure message is joined with a tap-to-retry hint and cancel is relabelled "make
        // another".
        if (!NetworkUtils.isNetworkAvailable(this)) {
            String message = getResources().getString(com.ellevan.edit.R.string.no_network);
            String cancel = getResources().getString(org.n.activity.R.string.cancel);
            String retry = getResources().getString(com.ellevan.edit.R.string.store_download_retry);
            dialog.showRetryState(retry, cancel, message);
            return;
        }
        String message = getResources().getString(com.camera.menu.R.string.store_download_fail);
        String actionText = getResources().getString(com.ellevan.edit.R.string.store_tap_retry);
        message = message + "," + actionText;
        String cancel = getResources().getString(R.string.make_another);
        String retry = getResources().getString(com.ellevan.edit.R.string.store_download_retry);
        dialog.showRetryState(retry, cancel, message);
    }

    private void onRetryDelayed() {
        showNetworkError();
    }

    /**
     * Listener for the portrait-failed dialog: cancel and back finish the activity, and retry asks
     * for another photo.
     */
    UploadProgressDialog2.UploadProgressListener retryListener = new UploadProgressDialog2.UploadProgressListener() {
        @Override
        public void onCancel() {
            if (dialog != null) {
                DialogUtils.dismissDialog(dialog);
            }
            finish();
        }

        @Override
        public void onRetry() {
            if (dialog != null) {
                DialogUtils.dismissDialog(dialog);
            }
            openSampleImageChooser(CutoutEditActivity.this, 1016, null);
        }

        @Override
        public void onBackPressed2() {
            finish();
        }
    };

    private void showDownloadRetryDialog() {
        // Unlike the other dialogs, this one is created without an isShowing check.
        dialog = UploadProgressDialog2.create(this);
        DialogUtils.showDialog(dialog);
        dialog.setListener(makeAnotherListener);
        dialog.showDownloadFailed();
    }

    private StickerInfo buildTemplateData(MaterialInfo materialInfo) {
        // Fields go into the StickerInfo constructor in this order: id, topic id, id again, type,
        // author, title, description, origin, preview, true, local path, material type, price.
        // Type 9007 maps to MaterialType.STATUS and every other type to NORMAL; a null local path
        // is passed as an empty string.
        String id = materialInfo.getId();
        int topicId = materialInfo.getTopicId();
        String author = materialInfo.getId();
        int materialType = materialInfo.getType();
        String artist = materialInfo.getAuthor();
        String publisher = materialInfo.getTitle();
        String nameCn = materialInfo.getDes();
        String nameEn = materialInfo.getOrigin();
        String date = materialInfo.getPreview();
        String localPath = materialInfo.getLocalPath();
        MaterialType type = MaterialType.NORMAL;
        if (materialInfo.getType() == 9007) {
            type = MaterialType.STATUS;
        }
        int quality = materialInfo.getPrice();
        return new StickerInfo(id, topicId, author, materialType, artist, publisher,
                nameCn, nameEn, date, true, localPath == null ? "" : localPath, type, quality);
    }

    private void applyMaterialResult(MaterialInfo materialInfo) {
        StickerInfo data = buildTemplateData(materialInfo);
        cutoutView.setStickerInfo(data);
        // The statistic is dereferenced here, so material launches must carry one, as
        // launchMaterial always does.
        statistic.resourceId = materialInfo.getId();
        cutoutView.setStatistic(statistic);
        // Branches on the material type: 8020 uses server cutting and applies the material at
        // once; 900000 and 9007 cut locally from a snapshot built on imagePath; 2000000, 1000000
        // and 800000 first ask for a photo under request code 1004. Any other type closes the
        // activity.
        switch (material.getType()) {
            case 8020:
                cutoutView.setServerCut(true);
                cutoutView.applyMaterial(materialInfo, null);
                cutoutView.loadDefaultBackground();
                cutoutView.onContentReady();
                break;
            case 900000:
            case 9007:
                cutoutView.setServerCut(false);
                EditSnapshot snapshot = new EditSnapshot("3", imagePath);
                cutoutView.setEditSnapshot(snapshot);
                cutoutView.applyMaterial(materialInfo, null);
                cutoutView.loadDefaultBackground();
                cutoutView.onContentReady();
                break;
            case 2000000:
            case 1000000:
            case 800000:
                // The picked photo comes back under 1004 and is loaded through handleGuideIntent
                // with type 0, or the default background is used if nothing usable returns.
                openImageChooser(this, 1004);
                cutoutView.setServerCut(false);
                snapshot = new EditSnapshot("1", data);
                cutoutView.setEditSnapshot(snapshot);
                cutoutView.onContentReady();
                break;
            default:
                finish();
                break;
        }
    }

    private void loadInitialContent() {
        // Order of precedence: group photo (handled by the 1015 result), downloaded template,
        // store material, community remake, then a plain image path.
        if (groupPhotoMode) {
            return;
        }
        if (fromTemplate) {
            loadTemplateFromDownload();
            return;
        }
        if (material != null) {
            // Without a local path the material is downloaded first; applyMaterialResult then runs
            // from the download callback.
            if (TextUtils.isEmpty(material.getLocalPath())) {
                downloadMaterial(material);
                return;
            }
            applyMaterialResult(material);
        } else if (communityContent != null) {
            // The template download and the photo picker start together; the photo returns under
            // 1016, and both results meet in showCutoutResult.
            cutoutView.hideEditor();
            cutoutView.enterCommunityEdit(communityContent);
            loadCommunityContent(communityContent);
            openSampleImageChooser(this, 1016, null);
        } else {
            cutoutView.setStatistic(statistic);
            cutoutView.setServerCut(true);
            if (editMode) {
                cutoutView.loadImage(imagePath, false, 10);
            } else if (extraTag) {
                cutoutView.loadSticker(null, imagePath);
                // The default background is applied 350 ms after the sticker is loaded, posted on
                // the sticker view.
                cutoutView.getStickerView2().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showEditPage();
                    }
                }, 350L);
            } else {
                cutoutView.trackTemplate(imagePath);
            }
            cutoutView.onContentReady();
        }
    }

    private void showEditPage() {
        cutoutView.loadDefaultBackground();
    }

    /**
     * True while a template download started here is pending; onBackPressed uses it to reset the
     * downloader and leave at once.
     */
    private boolean downloading = false;

    private void loadTemplateFromDownload() {
        downloading = true;
        TemplateDownloadHelper.DownloadState state = templateDownloader.getState();
        // The download started in onCreate, so it may have already failed or finished. After DONE
        // the flag stays set, but onBackPressed also requires a state other than DONE or FAILED.
        if (state == TemplateDownloadHelper.DownloadState.FAILED) {
            ToastUtils2.show(this, getString(com.camera.menu.R.string.store_download_fail));
            finish();
            return;
        }
        if (state == TemplateDownloadHelper.DownloadState.DONE) {
            applyCutoutResult(templateDownloader.getConfig());
            cutoutView.onContentReady();
            return;
        }
        LoadingOverlayView overlay = cutoutView.getCutoutTool();
        if (overlay != null) {
            // A user-center launch passes false here, so the overlay is shown in its other mode.
            overlay.show(!fromUserCenter);
        }
        cutoutView.hideEditor();
        templateDownloader.setListener(new TemplateDownloadHelper.DownloadListener() {
            @Override
            public void onDone() {
                downloading = false;
                StickerItem item = templateDownloader.getConfig();
                // A visible flag on the config stops the template from being applied; both buttons
                // of the upgrade dialog close the activity, and confirm first opens the market
                // page for the app.
                if (item.visible) {
                    if (overlay != null) {
                        overlay.hide();
                    }
                    TemplateOperationPanel.showUpgradeDialog(CutoutEditActivity.this, new ResourceNotSupportedDialog.ResourceDialogListener() {
                        @Override
                        public void onClose() {
                            finish();
                        }

                        @Override
                        public void onConfirm() {
                            MarketUtils.openGooglePlay(CutoutEditActivity.this, "com.ptu.photoeditor");
                            finish();
                        }
                    });
                    return;
                }
                applyCutoutResult(item);
                if (overlay != null) {
                    overlay.hide();
                }
                cutoutView.onContentReady();
            }

            @Override
            public void onFailed() {
                if (overlay != null) {
                    overlay.hide();
                }
                downloading = false;
                ToastUtils2.show(CutoutEditActivity.this, getString(com.camera.menu.R.string.store_download_fail));
                finish();
            }

            @Override
            public void onProgress(int current, int total) {
                // The total appears to count one extra item, so a total of 1 shows no text.
                // Example: current 2, total 5 shows "2/4".
                if (total != 1 && overlay != null) {
                    overlay.setProgressText(current + "/" + (total - 1));
                }
            }
        });
    }

    private void applyCutoutResult(StickerItem item) {
        // A null config does nothing, and the page is left without a template.
        if (item != null) {
            if (fromUserCenter) {
                // User-center templates need their background bitmap decoded first; it is applied
                // with mode 3 in the callback. Other templates are applied straight away with mode
                // 2.
                String bitmapPath = item.unlockCondition != null ? item.unlockCondition.getPath() : null;
                BitmapLoader.loadBitmap(this, bitmapPath, new BitmapLoader.DecodeCallback() {
                    @Override
                    public void onDecodeResult(Bitmap bitmap) {
                        applyResultBitmap(item, bitmap);
                    }
                });
            } else {
                cutoutView.applyTemplate(item, 2);
            }
        }
    }

    private void applyResultBitmap(StickerItem item, Bitmap bitmap) {
        // The decoded bitmap is stored on the unlock condition before applying, so the template
        // draws it as its background.
        if (item.unlockCondition != null) {
            item.unlockCondition.background = bitmap;
        }
        cutoutView.applyTemplate(item, 3);
    }

    @Override
    public void onShareResult(int action) {
        // The action is stored before the dialogs are checked, because the discard decision below
        // reads it.
        closeAction = action;

        if (cutoutView != null && cutoutView.isUnlockGuideShowing()) {
            StatisticsEvents.trackMaxEvent("template_unlock_guide", null, "close", "video", null, null, "native", null, null, null, "cutout_sub_page");
        }

        // When the exit dialog feature is on, that dialog takes over and decides how the activity
        // closes.
        if (showExitDialog()) {
            return;
        }
        if (closeAction == 2 && cutoutView.hasEdits()) {
            showDiscardDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving during a pending template download resets the downloader and skips every prompt
        // below.
        if (downloading && templateDownloader != null &&
                templateDownloader.getState() != TemplateDownloadHelper.DownloadState.DONE
                && templateDownloader.getState() != TemplateDownloadHelper.DownloadState.FAILED) {
            templateDownloader.reset();
            super.onBackPressed();
            return;
        }

        if (cutoutView != null) {
            if (cutoutView.isUnlockGuideShowing()) {
                StatisticsEvents.trackMaxEvent("template_unlock_guide", null, "back", "video", null, null, "native", null, null, null, "cutout_sub_page");
            }

            // False means the page handled the back press itself, for example by closing a panel,
            // and the activity stays.
            if (!cutoutView.onBackPressed()) {
                return;
            }

            if (showExitDialog()) {
                return;
            }

            if (cutoutView.hasEdits()) {
                showDiscardDialog();
                return;
            }
        }
        // The material download listener is dropped before leaving so that callbacks stop reaching
        // this activity.
        releaseMaterialHelper();
        super.onBackPressed();
    }

    private boolean showExitDialog() {
        // Returns true every time the exit type is enabled, even when the recommend dialog can't
        // show, because the reward dialog is used instead. Returns false only when the type is
        // disabled.
        if (GamelyPlayHelper.INSTANCE.isTypeEnabled(GamelyPlayType.TYPE_EXIT_CUTOUT)) {
            BannerItem banner = GamelyPlayHelper.INSTANCE.getFirstUnshownItem(this);
            if (cutoutView.canShowRecommend() && GamelyPlayHelper.INSTANCE.isEnabled(this, GamelyPlayType.TYPE_EXIT_CUTOUT) && banner != null) {
                ExitRecommendDialog dialog = ExitRecommendDialog.Companion.newInstance(
                        banner.getId(),
                        banner.getDeepLink(),
                        banner.getTitle(),
                        banner.getImgUrl(),
                        banner.getPercent(),
                        banner.getButtonContent(),
                        0);
                dialog.setCancelCallback(new quanodor.BaseDialog.OnCancelCallback() {
                    @Override
                    public void onCancel() {
                        // Goes straight to the base back handling, so this class's onBackPressed
                        // checks and the exit dialog don't run again.
                        exitWithoutPrompt();
                    }
                });
                dialog.show(getSupportFragmentManager(), "ExitCutEditRecommend");
            } else {
                EnhanceRewardDialog dialog = EnhanceRewardDialog.Companion.newInstance();
                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onExitConfirmed(v);
                    }
                });
                dialog.show(getSupportFragmentManager(), "ExitCutEditDialogFragment");
            }
            return true;
        }
        return false;
    }

    private void exitWithoutPrompt() {
        // Shared exit step for both exit dialogs: release the material listener, then run the base
        // back handling.
        releaseMaterialHelper();
        super.onBackPressed();
    }

    private void onExitConfirmed(View v) {
        releaseMaterialHelper();
        super.onBackPressed();
    }

    private void releaseMaterialHelper() {
        if (materialDownloader != null) {
            materialDownloader.clearListener();
            materialDownloader = null;
        }
    }

    private void showDiscardDialog() {
        // The dialog is reused, but its listener is replaced each time it is shown.
        if (discardDialog == null) {
            discardDialog = UploadProgressDialog2.create(this);
        }
        DialogUtils.showDialog(discardDialog);
        discardDialog.setListener(new UploadProgressDialog2.UploadProgressListener() {
            @Override
            public void onRetry() {
                if (discardDialog != null) {
                    discardDialog.dismiss();
                }
                // Retry confirms the discard. When revertChanges returns false the activity
                // finishes; otherwise it stays with the changes reverted.
                if (!cutoutView.revertChanges()) {
                    finish();
                }
            }

            @Override
            public void onCancel() {
                // Cancel keeps the edits and only records the click.
                if (discardDialog != null) {
                    discardDialog.dismiss();
                }
                TemplateTrackHelper.trackClick("template_edit_click_cancel");
            }

            @Override
            public void onBackPressed2() {
                if (discardDialog != null) {
                    discardDialog.dismiss();
                }
            }
        });
        discardDialog.showTipsOnly(getString(com.camera.menu.R.string.discard_all_changes));
    }

    @Override
    public Intent createShareIntent(String videoPath, String imagePath, String itemId,
                                     boolean isVideo, StickerItem item) {
        ABTestManagerProp abTest = ABTestManagerProp.getInstance(CameraApp.getGlobalContext());
        // The current mission is read and then cleared, so it is passed on only once.
        Mission mission = SquareManager.getCurrentMission();
        SquareManager.setCurrentMission(null);

        StoreStatistics.setItemId(itemId);
        StoreStatistics.report();
        EventReporter2.reportTimedEvent("cutout_done_page", "cutout_edit_page", null,
                String.valueOf(itemId), 0, abTest.getGroup());

        // A fresh task carries this screen's labels onward, with its source set to this page; the
        // statistic must not be null here.
        DownloadTask task = new DownloadTask();
        task.fromSource = "cutout_edit_page";
        task.resourceId = statistic.resourceId;
        task.category = statistic.category;
        task.subCategory = statistic.subCategory;
        task.position = statistic.position;
        task.topic = statistic.topic;
        task.creator = statistic.creator;

        // With the primary community flag on, the result goes to the publish screen; otherwise it
        // goes to the edit result screen together with the mission.
        if (CommunityConfigKt.isPrimaryFlagEnabled()) {
            PublishBean bean = new PublishBean();
            bean.setVideoPreviewPath(videoPath);
            bean.setTemplateImagePath(imagePath);
            bean.setFrom("cutout");
            if (item != null) {
                // A template with a sticker is identified by its sticker id; otherwise the
                // template zip path is sent.
                String zipPath = item.template != null ? item.template.getZipPath() : null;
                if (item.sticker != null) {
                    bean.setTemplateId(item.sticker.getId());
                } else {
                    bean.setTemplateZipPath(zipPath);
                }
                bean.setTemplateNoWatermarkImagePath(item.noWatermarkImagePath);
            }
            CommunityPublishLauncher.INSTANCE.launch(this, bean, task);
        } else {
            EditActivityLauncher.start(this, videoPath, imagePath, task, mission);
        }
        // The next screen is started here and the activity finishes, so callers receive null
        // rather than an intent.
        enableExitAnimation = false;
        finish();
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cutoutView != null) {
            LoadingOverlayView overlay = cutoutView.getCutoutTool();
            // The page stays paused while the download overlay is visible; the download callbacks
            // resume it themselves.
            if (overlay == null || overlay.getVisibility() == View.GONE) {
                cutoutView.onResume();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 9000:
                // Permission result: setup runs only when no permission is still missing, and
                // otherwise the screen stays without content.
                if (!permissionHelper.needsRequest(this)) {
                    setupCutout();
                }
                return;
            case 1001: {
                if (resultCode == RESULT_OK) {
                    // The text editor leaves its output in TextStickerCache. The "is_new" extra
                    // defaults to true, so a missing extra adds a new layer rather than replacing
                    // one.
                    boolean isNew = data.getBooleanExtra("is_new", true);
                    CustomTextInfo info = TextStickerCache.INSTANCE.getTextInfo();
                    Bitmap bitmap = TextStickerCache.INSTANCE.getBitmap();
                    cutoutView.applyTextLayer(bitmap, info, isNew);
                }
                return;
            }
            case 1002:
                // Each picker request code maps to a load type for handleGuideIntent. A false
                // result means no usable image came back, and the branch falls back to the default
                // background, finishing, or cancelling the pick.
                if (!handleGuideIntent(data, 1)) {
                    cutoutView.loadDefaultBackground();
                }
                return;
            case 1003:
                handleGuideIntent(data, 2);
                return;
            case 1004:
                if (!handleGuideIntent(data, 0)) {
                    cutoutView.loadDefaultBackground();
                }
                return;
            case 1005:
                if (resultCode == RESULT_OK && cutoutView != null) {
                    cutoutView.setUnlocked(true);
                }
                break;
            case 1006:
                if (resultCode == RESULT_OK && cutoutView != null) {
                    cutoutView.setUnlocked(false);
                }
                break;
            case 1007:
                if (!handleGuideIntent(data, 3)) {
                    finish();
                }
                return;
            case 1009:
                handleGuideIntent(data, 5);
                return;
            case 1010:
                if (!handleGuideIntent(data, 6)) {
                    cutoutView.onPickCanceled();
                }
                return;
            case 1011:
                if (!handleGuideIntent(data, 7)) {
                    cutoutView.onPickCanceled();
                }
                return;
            case 1012:
                // The controller confirms only for an OK result from a Pro user; every other
                // outcome cancels, including OK without Pro.
                if (resultCode == RESULT_OK && cutoutView != null && ProManager.Companion.isPro()) {
                    CutoutEditController.instance.confirm();
                } else {
                    CutoutEditController.instance.cancel();
                }
                break;
            case 1013:
                handleGuideIntent(data, 8);
                break;
            case 1014: {
                if (resultCode == RESULT_OK) {
                    // The edited text is pushed into the controller, then confirmed, redrawn and
                    // announced, in that order.
                    CustomTextInfo info = TextStickerCache.INSTANCE.getTextInfo();
                    CutoutEditController.instance.setTextInfo(info);
                    CutoutEditController.instance.confirm();
                    CutoutEditController.instance.refreshText();
                    CutoutEditController.instance.notifyChanged();
                }
                break;
            }
            case 1015: {
                String path = null;
                Uri sampleImageUri = data != null ? data.getData() : null;
                if (sampleImageUri != null) {
                    path = UriPathResolver.getPath(this, sampleImageUri);
                }
                if (!TextUtils.isEmpty(path)) {
                    // Group-photo result: setupCutout runs here because onCreate skipped it. Files
                    // under the app's /Sticker/ folder are already cutouts and are loaded as
                    // stickers; other images are imported with type 10.
                    boolean isSticker = path.startsWith(FileUtils2.getFilesPath(this, "/Sticker/"));
                    setupCutout();
                    cutoutView.prepareForImage();
                    if (isSticker) {
                        cutoutView.loadSticker(null, path);
                        cutoutView.loadDefaultBackground();
                    } else {
                        cutoutView.startImport(path, 10);
                    }
                    cutoutView.onContentReady();
                } else {
                    finish();
                }
                return;
            }
            case 1016: {
                Uri imageUri = data != null ? data.getData() : null;
                // Photo for a community remake. Without a readable path the activity finishes,
                // since the remake cannot go on.
                String imagePath = imageUri != null ? UriPathResolver.getPath(this, imageUri) : null;
                if (TextUtils.isEmpty(imagePath)) {
                    finish();
                    return;
                }
                // The loading animation is not started over an open dialog.
                if (dialog == null || !dialog.isShowing()) {
                    cutoutView.showLottieAnimation();
                }
                loadStickerImage(imagePath);
                return;
            }
            case 10001:
                cutoutView.handleResult(resultCode);
                break;
        }
    }

    private void loadStickerImage(String imagePath) {
        // Status goes back to 0 so showCutoutResult waits for this photo's result.
        stickerStatus = 0;
        if (imageMerger == null) {
            imageMerger = new ImageMerger(this, 0);
        }
        String cachePath = FileUtils2.getFilesPath(this, "/Sticker/");
        cutoutView.setPreviewVisible(true);
        // Images from the sticker folder are already cut out, so masking is skipped and status
        // becomes 1 at once.
        if (imagePath.startsWith(cachePath)) {
            stickerStatus = 1;
            cutoutView.setTemplateId(imagePath);
            showCutoutResult();
            return;
        }
        final String finalImagePath = imagePath;
        // The mask is produced asynchronously; onStickerMerged records the outcome and calls
        // showCutoutResult.
        imageMerger.loadMask(false, finalImagePath, new ImageMerger.Callback() {
            @Override
            public void onResult(Bitmap bitmap, Bitmap mask, boolean success) {
                onStickerMerged(finalImagePath, false, bitmap, mask, success);
            }
        });
    }

    private void onStickerMerged(String imagePath, boolean isVideo, Bitmap bitmap, Bitmap mask, boolean success) {
        if (mask == null) {
            // No mask: the whole image is used as the cutout
            stickerStatus = 2;
            CutoutItem item = new CutoutItem();
            // The callback's bitmap is replaced by a fresh load from the path, and one id is used
            // both as id and as key.
            bitmap = ILayer.loadBitmap(imagePath);
            item.id = String.valueOf(IdGenerator.nextLayerId());
            item.key = item.id;
            BitmapCacheManager.getInstance().putBitmap(item.id, bitmap);
            cutoutView.setCurrentCutout(item);
            showCutoutResult();
        } else {
            Rect boundingBox = new Rect();
            // boundingBox is filled by the merge with the cutout bounds. The flag passed is
            // !isVideo && !success, which here equals !success because loadStickerImage passes
            // isVideo as false.
            Bitmap cutoutBitmap = imageMerger.mergeMask(bitmap, mask, true, boundingBox, !isVideo && !success, 10.0F);
            if (cutoutBitmap == null) {
                stickerStatus = 2;
            } else {
                stickerStatus = 1;
            }
            // Original, cutout and mask are cached under separate fresh layer ids; the cutout key
            // is set only when a cutout was made.
            BitmapCacheManager cache = BitmapCacheManager.getInstance();
            CutoutItem item = new CutoutItem();
            item.bounds = boundingBox;
            item.id = String.valueOf(IdGenerator.nextLayerId());
            cache.putBitmap(item.id, bitmap);
            if (cutoutBitmap != null) {
                item.key = String.valueOf(IdGenerator.nextLayerId());
                cache.putBitmap(item.key, cutoutBitmap);
                item.bitmap = cutoutBitmap;
            }
            item.maskKey = String.valueOf(IdGenerator.nextLayerId());
            cache.putBitmap(item.maskKey, mask);
            cutoutView.setCurrentCutout(item);
            showCutoutResult();
        }
    }

    private boolean handleGuideIntent(Intent data, int type) {
        // Returns false when nothing usable came back (no intent, URI or path), so each caller can
        // choose its own fallback.
        if (data == null) {
            return false;
        }
        // A "guide" action loads with a null path and passes extraTag as the render flag.
        if ("guide".equals(data.getAction())) {
            cutoutView.loadImage(null, extraTag, type);
            return true;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return false;
        }
        String path = UriPathResolver.getPath(this, uri);
        if (cutoutView == null || TextUtils.isEmpty(path)) {
            return false;
        }
        // Render is true for paths in the sticker folder and is forced for types 2 and 8. Example:
        // a gallery path with type 0 gives false, and the same path with type 2 gives true.
        boolean render = path.startsWith(FileUtils2.getFilesPath(this, "/Sticker/"));
        if (type == 2 || type == 8) {
            render = true;
        }
        cutoutView.loadImage(path, render, type);
        return true;
    }

    private TemplateDownloadHelper.DownloadListener downloadListener = new TemplateDownloadHelper.DownloadListener() {
        @Override
        public void onProgress(int i, int i2) {
        }

        @Override
        public void onDone() {
            // A template that is still locked goes to the same network-error dialog; only an
            // unlocked one, or no parsed template, marks the template side ready.
            if (cutoutResult != null && !cutoutResult.isUnlocked()) {
                showNetworkError();
            } else {
                templateReady = true;
                showCutoutResult();
            }
        }

        @Override
        public void onFailed() {
            showNetworkError();
        }
    };

    UploadProgressDialog2.UploadProgressListener networkErrorListener = new UploadProgressDialog2.UploadProgressListener() {
        @Override
        public void onRetry() {
            if (dialog != null) {
                DialogUtils.dismissDialog(dialog);
            }
            cutoutView.showLottieAnimation();
            // The reload is posted so it runs after the dismissed dialog is gone. It calls
            // loadCommunityContent again, which also resets the 3-second error timer.
            cutoutView.getStickerView2().post(new Runnable() {
                @Override
                public void run() {
                    reloadContent();
                }
            });
        }

        @Override
        public void onCancel() {
            if (dialog != null) {
                DialogUtils.dismissDialog(dialog);
            }
            finish();
        }

        @Override
        public void onBackPressed2() {
            finish();
        }

        private void reloadContent() {
            loadCommunityContent(communityContent);
        }
    };

    /**
     * Zero until loadCommunityContent first stamps it.
     */
    private long downloadStartTime = 0L;
    UploadProgressDialog2.UploadProgressListener makeAnotherListener = new UploadProgressDialog2.UploadProgressListener() {
        @Override
        public void onCancel() {
            if (dialog != null) {
                DialogUtils.dismissDialog(dialog);
            }
            // Cancel falls back to local cutting with an empty snapshot and the default
            // background, and resumes the page that downloadMaterial paused.
            cutoutView.setServerCut(false);
            EditSnapshot snapshot = new EditSnapshot("1", "");
            cutoutView.setEditSnapshot(snapshot);
            cutoutView.loadDefaultBackground();
            cutoutView.onResume();
        }

        @Override
        public void onRetry() {
            if (dialog != null) {
                DialogUtils.dismissDialog(dialog);
            }
            // Retry runs the whole material download again with a fresh overlay.
            downloadMaterial(material);
        }

        @Override
        public void onBackPressed2() {
            onCancel();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The session is unregistered before it is reset and set to null below, so nothing looks
        // it up through the registry in between.
        CutoutMenuRegistry.unregister(cutoutSession);
        if (cutoutView != null) {
            cutoutView.releaseEditor();
        }
        CutoutEditController.instance.detach(this);
        if (templateDownloader != null) {
            // Listeners are cleared before the helpers are dropped so that late download callbacks
            // find nothing to call.
            templateDownloader.setListener(null);
            templateDownloader = null;
        }
        if (materialDownloader != null) {
            materialDownloader.clearListener();
            materialDownloader = null;
        }
        ActivityCleaner.clean(this);
        if (cutoutSession != null) {
            cutoutSession.reset();
            cutoutSession.getConfigStore().clearAll();
            cutoutSession = null;
        }
        // Unregistered to match the registration in setupCutout.
        EventBusUtils.unregister(this);
        ImageSegmenter.INSTANCE.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusUtils.EventMessage message) {
        // Only event code 15 is handled; it refreshes the page's purchase state.
        if (message.getCode() == 15) {
            if (cutoutView != null) {
                cutoutView.refreshPurchaseState();
            }
        }
    }

    @Override
    public int getLayoutId() {
        // Returns 0 because onCreate sets the content view from the page instead.
        return 0;
    }
}
