/*
 * Runs the cut-out editing screen: it loads a picture, or a bundled sample when the path is
 * "guide", gets a first mask from AiImageUploader or from on-device ImageSegmenter, lets the user
 * refine it with brush and eraser in a GraffitiView, and hands the finished CutoutItem to
 * operationCallback. setCutSource and setCutResult start a pass that runs startGuideCut, then a
 * background bitmap load, then onGuideBitmapReady, then runFaceApi or startAiCutout, and ends in
 * dealFinishListener, which either shows the result or cuts at once. refreshState and
 * finishLoading bracket every pass, and needsRefresh picks the full scan overlay or the small
 * progress bar. FeatureSwitch or FaceApiTimesStore persist the user's consent, the switch state
 * and the count of remaining uploads, which reward ads add to and saving subtracts from. initView
 * must run before any pass because every view field is looked up there.
 */
package defPackage;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import bolts.Task;

import com.airbnb.lottie.LottieAnimationView;
import com.ptu.photoeditor.R;
import com.belsaren.quanodor.free.graffiti.GraffitiParams;
import com.belsaren.quanodor.free.widget.GuideAnimationLoader;
import com.fennomex.camera.account.UserRightsManager;
import com.fennomex.camera.lite.AppHelper;
import com.fennomex.camera.lite.ad.RewardAdManager;
import com.fennomex.camera.lite.ad.RewardAdManager2;
import com.fennomex.camera.lite.statistics.StatisticsEvents;
import com.fennomex.camera.lite.statistics.StatisticsLogger;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.lite.utils.FaceApiTimesStore;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.ScreenUtils2;
import com.fennomex.camera.lite.utils.ToastUtils2;

import quanodor.UnlockDialogFactory;
import quanodor.DensityUtils;
import quanodor.ConfigHolder;
import quanodor.DialogUtils;
import quanodor.BitmapSaver;
import quanodor.DialogHelper;
import quanodor.ScreenUtils;
import quanodor.PickAdConfig;
import quanodor.RewardedAdHelperKt;
import quanodor.UploadCallback;
import quanodor.AiImageUploader;
import quanodor.UploadResult;
import quanodor.BitmapCacheManager;
import quanodor.ListItemCallback;
import quanodor.BaseTemplatePage;
import quanodor.UndoRedoStateListener;
import quanodor.GraffitiView;
import quanodor.GuideTip;
import quanodor.FeatureSwitch;
import quanodor.EventLogger;
import quanodor.RemoteConfig;
import quanodor.AdError;

public class CutoutEditPage extends BaseTemplatePage<ListItemCallback> implements GraffitiView.GraffitiListener {
    /**
     * Preference key for the remaining-upload count when the file store is off; rewards add to it,
     * saving subtracts from it, and a value of zero or less blocks the upload path.
     */
    private static final String KEY_USED_TIMES = "key_use_face_api_times";
    /**
     * Preference key counting how many times the consent dialog opened on its own from
     * setCutSource; setCutSource stops showing it once this reaches 3.
     */
    private static final String KEY_SHOW_COUNT = "show_face_api_key2";
    /**
     * Preference key set once the user accepts the consent dialog; isFaceApiEnabled returns false
     * until it is true.
     */
    private static final String KEY_HAS_USED = "agree_face_api_key";
    /**
     * Preference key recording that the cut guide dialog was shown automatically, so the
     * first-mask path shows it only once.
     */
    private static final String KEY_SHOW_FIRST = "key_cut_already_show_guide";
    /**
     * Preference key mirroring the upload switch; it defaults to true when unset, so agreeing is
     * enough to enable uploads.
     */
    private static final String KEY_API_ENABLED = "key_open_use_face_api";
    /**
     * Preference key set after the tip popup over the times icon has been shown, so
     * showBottomPanel schedules it at most once across launches.
     */
    private static final String KEY_TIP_SHOWN = "key_use_face_api_tips";
    private static final String PREMIUM_CALLER = "cutout_cut_page";
    /**
     * Ad scene name used for the config check, preloading, loading the reward ad and cancelling it
     * on back.
     */
    private static final String CUT_AD_SCENE = "QUANODOR2_AICut_Reward_VC46";
    /**
     * Mode value for which a finished first mask goes straight to the preview, and for which
     * saving (with mode 1) consumes an upload.
     */
    private static final int CUT_MODE_NORMAL = 0;
    private static final int DEFAULT_TIMES = 5;
    private static final int REQUEST_CODE = 1005;
    /**
     * Mode passed by the caller; it is handed back through onSelect and onBind and picks the
     * preview or brush layout after a mask is applied.
     */
    private int mode = 0;
    private String imagePath;
    /**
     * Set once a cut result has been delivered; onSaveClick does nothing while it is true, and a
     * new source or result clears it.
     */
    private boolean cutDone = false;
    private ImageView undoButton;
    private ImageView redoButton;
    private TextView recognizeText;
    private TextView tipOneText;
    private TextView tipTwoText;
    private View timesLayout;
    private TextView timesText;
    private ImageView timesIcon;
    private View aiCutoutLayout;
    private Bitmap baseBitmap;
    private GraffitiParams graffitiParams;
    private GraffitiView graffitiView;
    private RewardAdManager rewardAd;
    /**
     * Last undo and redo states reported by the GraffitiView, kept so the preview button can
     * restore the buttons after it disables them during a press.
     */
    private boolean undoEnabled;
    private boolean redoEnabled;
    private final int initialTimes = DEFAULT_TIMES;
    /**
     * Fallback for the remaining-upload count when nothing is stored yet; initView replaces it
     * with the remotely configured value.
     */
    private int defaultTimes = DEFAULT_TIMES;
    /**
     * When true, both cut workers return graffitiView.createCutoutItem() instead of cropping
     * baseBitmap locally.
     */
    private boolean serverCutEnabled = false;
    private int cutParamA = 0;
    private int cutParamB = 0;
    private int cutParamC = 20;
    /**
     * Keeps the reward ad preload in showBottomPanel to one call per page instance.
     */
    private boolean unlockTipShown;
    /**
     * True while the preview button is held; finishCut refuses to close in that state.
     */
    private boolean isTouching;
    // true when the next toggle shows the cut preview, false when it shows the source image
    private boolean toggleFlag = true;
    /**
     * Result item reused across cuts; setCutSource clears it, setCutResult fills it with a copy,
     * and buildCutoutItem creates it on first use.
     */
    CutoutItem cutoutResult;
    private CutBottomControlLayout bottomControl;
    private FrameLayout drawPathContainer;
    private CropPreviewSmallView cropPreviewSmall;
    private ImageView previewButton;
    private FrameLayout container;
    private View backButton;
    private View nextButton;
    private ImageView cropPreview;
    private LottieAnimationView scanAnimation;
    private FrameLayout lottieContainer;
    private CircleProgressBar progressBar;
    private RelativeLayout topOperation;
    private UploadTipsDialog faceApiDialog;
    private boolean previewOnRight;
    private float touchX;
    private float touchY;
    /**
     * True while the magnifier is shown for a brush touch; finishCut refuses to close in that
     * state.
     */
    private boolean previewShowing;
    final int MODE_NONE = 0;
    final int MODE_FIRST = 1;
    final int MODE_SECOND = 2;
    /**
     * Post-mask action chosen from mode in setCutSource: 1 cuts at once if a mask was found, 2
     * cuts at once regardless, and 0 shows the result for editing. dealFinishListener resets it to
     * 0.
     */
    int pendingMode = 0;
    /**
     * Chooses the heavy loading UI: when true, refreshState shows the scan overlay and
     * finishLoading tears it down and clears the flag; when false, only the progress bar is used.
     */
    private boolean needsRefresh = true;
    /**
     * Set by refreshState and cleared by finishLoading, so it is true while a pass is in progress;
     * onBackPressed returns it.
     */
    private boolean panelActive = true;
    /**
     * Turns off the dash guide line; posted by setDashLineVisible after the paint-size slider is
     * released.
     */
    private Runnable hideDashLineTask = new Runnable() {
        @Override
        public void run() {
            if (graffitiView == null) {
                return;
            }
            graffitiView.setDashLineShowState(false);
        }
    };
    private AiImageUploader cutoutHelper;
    /**
     * Attached to the preview button so pressing shows the cut preview and releasing shows the
     * source again; it returns true, so the button's click handling never sees these events.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int type = event.getAction();
            switch (type) {
                // Undo and redo are greyed out during the press because the canvas shows a
                // preview, and syncGraffitiState flips toggleFlag so the next call reverses the
                // view.
                case MotionEvent.ACTION_DOWN: {
                    setRedoState(false);
                    setUndoState(false);
                    bottomControl.onPreviewTouchStart();
                    isTouching = true;
                    syncGraffitiState();
                    StatisticsLogger.logEvent(PREMIUM_CALLER, statInfo != null ? statInfo.fromSource : null,
                            statInfo != null ? statInfo.fromPosition : null, "preview", null, null,
                            statInfo != null ? statInfo.resourceType : null,
                            statInfo != null ? statInfo.resourceId : null);
                    break;
                }
                // Cancel is handled like release, so an interrupted press still restores the
                // buttons and the source image.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    setUndoState(undoEnabled);
                    setRedoState(redoEnabled);
                    bottomControl.onPreviewTouchEnd();
                    isTouching = false;
                    syncGraffitiState();
                    break;
                }
                default: break;
            }
            return true;
        }
    };
    /**
     * True only between beginLoading and endLoading, that is while a reward ad loads;
     * onBackPressed uses it to abort the ad.
     */
    private boolean loadingActive = false;

    public CutoutEditPage() {
        getFaceApiTimes();
    }

    /**
     * Switches both cut workers to the GraffitiView's own item instead of a local crop of
     * baseBitmap.
     */
    public void setServerCut(boolean server) {
        serverCutEnabled = server;
    }

    /**
     * ClickUtils throttles repeated taps; the GraffitiView then reports new undo and redo states
     * through the listener set in ensureGraffitiView.
     */
    private void undo() {
        if (!ClickUtils.isClickAllowed())
            return;
        graffitiView.undo();
        StatisticsLogger.logEvent(PREMIUM_CALLER, statInfo != null ? statInfo.fromSource : null,
                statInfo != null ? statInfo.fromPosition : null, "undo", null, null,
                statInfo != null ? statInfo.resourceType : null, statInfo != null ? statInfo.resourceId : null);
    }

    private void redo() {
        if (!ClickUtils.isClickAllowed())
            return;
        graffitiView.redo();
        StatisticsLogger.logEvent(PREMIUM_CALLER, statInfo != null ? statInfo.fromSource : null,
                statInfo != null ? statInfo.fromPosition : null, "redo", null, null,
                statInfo != null ? statInfo.resourceType : null, statInfo != null ? statInfo.resourceId : null);
    }

    /**
     * Leaves without a result: onBind gets -1 and a null item, then close. It is skipped while the
     * preview button is held or the magnifier is up, so a stray back tap cannot close the page
     * mid-gesture.
     */
    private void finishCut() {
        if (!ClickUtils.isClickAllowed())
            return;
        if (!isTouching && !previewShowing && operationCallback != null) {
            operationCallback.onBind(-1, null, mode);
            operationCallback.close();
        }
    }

    /**
     * Toggles between the rendered cut preview and the plain source. If there is no usable bitmap
     * it returns before flipping toggleFlag, so the press and release pair stays in step.
     */
    private void syncGraffitiState() {
        if (graffitiView == null)
            return;
        if (baseBitmap == null || baseBitmap.isRecycled())
            return;
        if (toggleFlag) {
            Bitmap result = graffitiView.createPreview(baseBitmap, false);
            graffitiView.showBitmap(result, true);
        } else {
            graffitiView.showBitmap(baseBitmap, false);
        }
        toggleFlag = !toggleFlag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cut_edit_operation_ui_smart_crop_layout;
    }

    /**
     * Drops the GraffitiView, the uploader and any reward ad, and closes the tip popup; afterwards
     * every method that checks graffitiView for null becomes a no-op.
     */
    @Override
    public void release() {
        if (graffitiView != null) {
            graffitiView.release();
            graffitiView = null;
        }
        cutoutHelper = null;
        releaseAd();
        dismissTipPopup();
    }

    private void releaseAd() {
        if (rewardAd != null) {
            rewardAd.release();
            rewardAd = null;
        }
    }

    /**
     * Stores three cut parameters; cutParamC starts at 20 and the others at 0.
     */
    public void setCutParams(int a, int b, int c) {
        cutParamA = a;
        cutParamB = b;
        cutParamC = c;
    }

    /**
     * Looks up every view, wires the click handlers and prepares the bottom controls; it must run
     * before setCutSource or setCutResult, which use these fields without null checks.
     */
    @Override
    public void initView() {
        // Swaps in the remotely configured default so later reads of an unset count start from it.
        defaultTimes = RemoteConfig.resolveDefaultTimes(defaultTimes);
        cropPreviewSmall = mainScope.findViewById(R.id.crop_preview_small);
        tipOneText = mainScope.findViewById(R.id.tv_cutout_tip1);
        tipTwoText = mainScope.findViewById(R.id.tv_cutout_tip2);
        timesLayout = mainScope.findViewById(R.id.ll_times);
        timesText = mainScope.findViewById(R.id.tv_times);
        timesIcon = mainScope.findViewById(com.camera.menu.R.id.iv_icon);
        timesLayout.setOnClickListener(this::onAddTimesClick);
        aiCutoutLayout = mainScope.findViewById(R.id.rl_ai_cutout);
        undoButton = mainScope.findViewById(R.id.smart_crop_undo);
        undoButton.setOnClickListener(this::onUndoClick);
        redoButton = mainScope.findViewById(R.id.smart_crop_redo);
        redoButton.setOnClickListener(this::onRedoClick);
        bottomControl = mainScope.findViewById(R.id.bottom_control_layout);
        drawPathContainer = mainScope.findViewById(R.id.draw_path_view);
        cropPreview = mainScope.findViewById(R.id.crop_preview);
        lottieContainer = mainScope.findViewById(R.id.fl_root_lottie_view);
        scanAnimation = mainScope.findViewById(R.id.ai_scan_lottie_view);
        scanAnimation.setImageAssetsFolder("anim");
        // Starts the scan animation from the "anim" asset folder; refreshState and finishLoading
        // later only show, hide, play or cancel it.
        GuideAnimationLoader.playGuide(scanAnimation, "img_ai_scan.json");
        topOperation = mainScope.findViewById(R.id.rl_top_operation);
        progressBar = mainScope.findViewById(com.ellevan.edit.R.id.circle_progress_bar);
        previewButton = mainScope.findViewById(R.id.preview_button);
        container = mainScope.findViewById(R.id.fl_container);
        backButton = mainScope.findViewById(R.id.back_button);
        backButton.setOnClickListener(this::onBackClick);
        nextButton = mainScope.findViewById(R.id.next_button);
        nextButton.setOnClickListener(this::onNextClick);
        recognizeText = mainScope.findViewById(R.id.tv_ai_cutout_recognize);
        cutoutHelper = new AiImageUploader();
        initBottomControl();
        backButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        mainScope.findViewById(R.id.paint_eraser).setOnClickListener(this::onEraserClick);
        mainScope.findViewById(R.id.paint_hand).setOnClickListener(this::onBrushClick);
        mainScope.findViewById(R.id.auto_preview).setOnClickListener(this::onPreviewClick);
        mainScope.findViewById(R.id.iv_cut_guide).setOnClickListener(this::onGuideClick);
        StatisticsEvents.logPageShow(PREMIUM_CALLER, statInfo != null ? statInfo.fromSource : null,
                statInfo != null ? statInfo.resourceType : null, null,
                statInfo != null ? statInfo.resourceId : null);
        // Preloads a rewarded ad only when that ad scene is enabled, so the unlock dialog's video
        // option can start faster.
        if (PickAdConfig.getInstance().isAdEnabled(CUT_AD_SCENE)) {
            RewardedAdHelperKt.preloadRewardedAd();
        }
    }

    /**
     * Subscribers have unlimited uses, so the tap is ignored for them; others get the unlock
     * dialog, and the current remaining count is logged with the event.
     */
    private void onAddTimesClick(View v) {
        if (UserRightsManager.hasRight())
            return;
        showUnlockDialog();
        int used = getFaceApiTimes();
        StatisticsLogger.logEventWithValue(PREMIUM_CALLER, statInfo != null ? statInfo.fromSource : null,
                statInfo != null ? statInfo.fromPosition : null, "ai_add_times", null, null,
                statInfo != null ? statInfo.resourceType : null, statInfo != null ? statInfo.resourceId : null,
                String.valueOf(used));
    }

    private void onUndoClick(View v) {
        undo();
    }

    private void onRedoClick(View v) {
        redo();
    }

    private void onBackClick(View v) {
        finishCut();
    }

    private void onNextClick(View v) {
        onSaveClick();
    }

    /**
     * Returns to editing: shows the source image, brings back the preview, undo and redo buttons
     * that updatePreview hides, and selects the eraser.
     */
    private void onEraserClick(View v) {
        previewButton.setVisibility(View.VISIBLE);
        undoButton.setVisibility(View.VISIBLE);
        redoButton.setVisibility(View.VISIBLE);
        graffitiView.showBitmap(baseBitmap, false);
        bottomControl.selectEraser();
        StatisticsLogger.logEvent(PREMIUM_CALLER, statInfo != null ? statInfo.fromSource : null,
                statInfo != null ? statInfo.fromPosition : null, "eraser", null, null,
                statInfo != null ? statInfo.resourceType : null, statInfo != null ? statInfo.resourceId : null);
    }

    private void onBrushClick(View v) {
        previewButton.setVisibility(View.VISIBLE);
        undoButton.setVisibility(View.VISIBLE);
        redoButton.setVisibility(View.VISIBLE);
        graffitiView.showBitmap(baseBitmap, false);
        bottomControl.selectBrush();
        StatisticsLogger.logEvent(PREMIUM_CALLER, statInfo != null ? statInfo.fromSource : null,
                statInfo != null ? statInfo.fromPosition : null, "brush", null, null,
                statInfo != null ? statInfo.resourceType : null, statInfo != null ? statInfo.resourceId : null);
    }

    /**
     * Shows the rendered cut and switches the bottom control to its preview state; tapping brush
     * or eraser returns to editing.
     */
    private void onPreviewClick(View v) {
        updatePreview();
        StatisticsLogger.logEvent(PREMIUM_CALLER, statInfo != null ? statInfo.fromSource : null,
                statInfo != null ? statInfo.fromPosition : null, "preview", null, null,
                statInfo != null ? statInfo.resourceType : null, statInfo != null ? statInfo.resourceId : null);
    }

    private void onGuideClick(View v) {
        showGuideIfNeeded(true);
    }

    /**
     * Builds the preview from baseBitmap and the current mask, then hides the preview, undo and
     * redo buttons while it is shown.
     */
    private void updatePreview() {
        if (graffitiView == null)
            return;
        Bitmap result = graffitiView.createPreview(baseBitmap, false);
        graffitiView.showBitmap(result, true);
        bottomControl.selectPreview();
        previewButton.setVisibility(View.GONE);
        undoButton.setVisibility(View.GONE);
        redoButton.setVisibility(View.GONE);
    }

    /**
     * Shows the dash guide line and cancels any pending hide. When show is true (slider released)
     * the line is hidden again 100 ms later; when false (dragging) it stays up.
     */
    private void setDashLineVisible(boolean show, boolean fullLine) {
        if (graffitiView == null) {
            return;
        }
        graffitiView.setFullLineShowState(fullLine);
        graffitiView.setDashLineShowState(true);
        mainScope.removeCallbacks(hideDashLineTask);
        if (show) {
            mainScope.postDelayed(hideDashLineTask, 100);
        }
    }

    /**
     * Connects the slider to the canvas offset and the magnifier radius, and shows or hides the AI
     * rows depending on whether AI cutout is enabled.
     */
    private void initBottomControl() {
        bottomControl.setFromSource(statInfo != null ? statInfo.fromSource : null);
        bottomControl.setOnSeekBarProgressChangedListener(new CutBottomControlLayout.OnSeekBarProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps slider progress to a vertical offset, with 50 giving a quarter of the
                    // container height; for a 1600 px container, progress 25 gives 1600/4 × 25/50
                    // = 200 px.
                    int offset = (int) (container.getHeight() / 4f * (progress * 1.0f / 50));
                    graffitiView.setOffset(offset);
                } else {
                    // Programmatic changes update the magnifier's centre ring to match the paint
                    // size.
                    if (graffitiView != null) {
                        cropPreviewSmall.setCenterBlueRadius((int) graffitiView.getPaintSize());
                    }
                }
            }
            @Override
            public void onStartTrackingTouch(boolean fullLine) {
                setDashLineVisible(false, fullLine);
            }
            @Override
            public void onStopTrackingTouch(boolean fullLine) {
                setDashLineVisible(true, fullLine);
            }
        });
        // Undo and redo start out inactive; they become active when the GraffitiView reports state
        // through the listener set in ensureGraffitiView.
        undoButton.setClickable(false);
        redoButton.setClickable(false);
        previewButton.setOnTouchListener(touchListener);
        if (AiImageUploader.isAiCutoutEnabled()) {
            aiCutoutLayout.setVisibility(View.VISIBLE);
            tipOneText.setVisibility(View.VISIBLE);
            tipTwoText.setVisibility(View.VISIBLE);
        } else {
            aiCutoutLayout.setVisibility(View.GONE);
            tipOneText.setVisibility(View.GONE);
            tipTwoText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a disabled button at 30% opacity and makes it unclickable; redo follows the same
     * pattern.
     */
    private void setUndoState(boolean canUndo) {
        if (canUndo) {
            undoButton.setAlpha(1.0f);
            undoButton.setClickable(true);
        } else {
            undoButton.setAlpha(0.3f);
            undoButton.setClickable(false);
        }
    }

    private void setRedoState(boolean canRedo) {
        if (canRedo) {
            redoButton.setAlpha(1.0f);
            redoButton.setClickable(true);
        } else {
            redoButton.setAlpha(0.3f);
            redoButton.setClickable(false);
        }
    }

    /**
     * Creates the GraffitiView lazily, once per page, with a listener that updates the undo and
     * redo buttons and caches their states for the preview-button handler.
     */
    private void ensureGraffitiView() {
        if (graffitiParams == null) {
            graffitiParams = new GraffitiParams();
        }
        if (graffitiView == null) {
            graffitiView = new GraffitiView(mainScope.getContext(), new UndoRedoStateListener() {
                @Override
                public void onUndoStateChanged(boolean enabled) {
                    setUndoState(enabled);
                    undoEnabled = enabled;
                }
                @Override
                public void onRedoStateChanged(boolean enabled) {
                    setRedoState(enabled);
                    redoEnabled = enabled;
                }
            });
            graffitiView.setGraffitiListener(this);
            // Setup is posted so that cropPreview has been measured before its size is copied.
            cropPreview.post(this::setupGraffitiView);
        }
    }

    /**
     * Sizes the drawing container to the measured preview, adds the canvas to fill it and hands it
     * to the bottom control and the magnifier. The base bitmap is whatever baseBitmap holds when
     * the posted task runs.
     */
    private void setupGraffitiView() {
        if (graffitiView == null)
            return;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) drawPathContainer.getLayoutParams();
        params.width = cropPreview.getMeasuredWidth();
        params.height = cropPreview.getMeasuredHeight();
        graffitiView.setViewSize(params.width, params.height);
        drawPathContainer.setLayoutParams(params);
        graffitiView.setIsDrawableOutside(graffitiParams.drawableOutside);
        // A width and height of -1 mean MATCH_PARENT, so the canvas fills the resized container.
        drawPathContainer.addView(graffitiView, -1, -1);
        bottomControl.setGraffitiView(graffitiView);
        bottomControl.initPaintSize();
        graffitiView.setLoadingListener(this);
        graffitiView.initPaint();
        graffitiView.setBaseBitmap(baseBitmap);
        graffitiView.setImageBitmap(baseBitmap);
        graffitiView.resetState();
        graffitiView.refreshView();
        cropPreviewSmall.setGraffitiView(graffitiView);
    }

    /**
     * When uploads are unavailable, the switch is unchecked with its listener detached, so
     * returning to the page does not trigger a consent or unlock flow.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (!isFaceApiEnabled()) {
            bottomControl.setOnCheckedChangeListener(null);
            bottomControl.setSwitchButtonChecked(false);
            bottomControl.setOnCheckedChangeListener(faceApiSwitchListener);
        }
    }

    /**
     * Marks the user as unlimited in the times row and, if no upload result exists for the current
     * image yet, restarts the pass with the scan overlay to try the upload.
     */
    public void showInfiniteTimes() {
        timesText.setText(R.string.infinite_times);
        timesIcon.setImageResource(com.ellevan.edit.R.drawable.icon_tool_bar_subscribe2);
        int color = bottomControl.getContext().getResources().getColor(com.camera.menu.R.color.colorPrimary);
        timesText.setTextColor(color);
        if (!apiResultReady) {
            needsRefresh = true;
            startGuideCut();
        }
    }

    /**
     * Offers to unlock more uses by paying or watching an ad. The description states how many uses
     * a reward grants, and tapping outside does not dismiss the dialog.
     */
    private void showUnlockDialog() {
        if (!ClickUtils.isClickAllowed())
            return;
        dismissTipPopup();
        int videoCount = RemoteConfig.getUnlockTimes(DEFAULT_TIMES);
        String desc = mainScope.getContext().getResources().getString(
                R.string.cutout_unlock_dialog_video_des);
        desc = String.format(desc, videoCount);
        StatisticsEvents.logDialogShow(PREMIUM_CALLER, PREMIUM_CALLER, "");
        UnlockDialogFactory.createUnlockDialog()
                .setPayClickListener(this::onPremiumPayClick)
                .setVideoClickListener(this::onPremiumVideoClick)
                .setCloseClickListener(this::onPremiumCloseClick)
                .setOnBackListener(this::onPremiumBackClick)
                .showVideoButton()
                .setTitleRes(R.string.cutout_unlock_dialog_title)
                .setSubTitleRes(R.string.cutout_unlock_dialog_sub_des)
                .setDescription(desc)
                .setOutsideCancelable(false)
                .show(((FragmentActivity) mainScope.getContext()).getSupportFragmentManager(), "unLockDialog");
        StatisticsLogger.logEventWithTime("premium_unlock_dialog", PREMIUM_CALLER, "add_times", null,
                null, null, null, statInfo != null ? statInfo.resourceId : null, 0L, 0L);
    }

    /**
     * Starts the purchase flow with request code 1005, passing the page's source fields for
     * attribution.
     */
    private void onPremiumPayClick(View v) {
        StatisticsEvents.logDialogClick("cutout_cut_page_premium_unlock_dialog",
                statInfo != null ? statInfo.fromSource : null, "", "pay");
        ConfigHolder.getListener().launchWithParams(
                (FragmentActivity) mainScope.getContext(), REQUEST_CODE,
                statInfo != null ? statInfo.fromSource : null, statInfo != null ? statInfo.resourceId : null,
                "cutout_cut_page_premium_unlock_dialog", "pay", statInfo != null ? statInfo.resourceType : null);
        StatisticsLogger.logEvent("premium_unlock_dialog", PREMIUM_CALLER, "add_times", "premium", null,
                null, null, statInfo != null ? statInfo.resourceId : null);
    }

    /**
     * Starts loading a reward ad; a successful reward adds uses in watchRewardAd.
     */
    private void onPremiumVideoClick(View v) {
        watchRewardAd();
        StatisticsLogger.logEvent("premium_unlock_dialog", PREMIUM_CALLER, "add_times", "video", null,
                null, null, statInfo != null ? statInfo.resourceId : null);
    }

    /**
     * Closing without unlocking unchecks the switch, silently, if uploads are still unavailable.
     */
    private void onPremiumCloseClick(View v) {
        if (!isFaceApiEnabled()) {
            bottomControl.setOnCheckedChangeListener(null);
            bottomControl.setSwitchButtonChecked(false);
            bottomControl.setOnCheckedChangeListener(faceApiSwitchListener);
        }
        StatisticsLogger.logEvent("premium_unlock_dialog", PREMIUM_CALLER, "add_times", "close", null, null,
                null, statInfo != null ? statInfo.resourceId : null);
    }

    private void onPremiumBackClick() {
        if (!isFaceApiEnabled()) {
            bottomControl.setOnCheckedChangeListener(null);
            bottomControl.setSwitchButtonChecked(false);
            bottomControl.setOnCheckedChangeListener(faceApiSwitchListener);
        }
        StatisticsLogger.logEvent("premium_unlock_dialog", PREMIUM_CALLER, "add_times", "back", null, null,
                null, statInfo != null ? statInfo.resourceId : null);
    }

    /**
     * Blocks the UI while a reward ad loads and sets loadingActive so back can abort it; it does
     * nothing before initView has set bottomControl.
     */
    private void beginLoading() {
        if (bottomControl == null)
            return;
        if (progressBar != null) {
            progressBar.startProgress();
        }
        setControlsEnabled(false);
        hideTopPanel();
        hideBottomControl();
        loadingActive = true;
    }

    /**
     * Reverses beginLoading and clears loadingActive; every reward ad callback calls it.
     */
    private void endLoading() {
        if (progressBar != null) {
            progressBar.stopProgress();
        }
        setControlsEnabled(true);
        showTopPanel();
        showBottomPanel();
        loadingActive = false;
    }

    /**
     * After a reward, re-runs the current image through the upload path if it has no upload result
     * yet and uploads are now available.
     */
    private void refreshIfNeeded() {
        boolean aiEnabled = AiImageUploader.isAiCutoutEnabled();
        if (!apiResultReady && aiEnabled && isFaceApiEnabled()) {
            needsRefresh = true;
            startGuideCut();
        }
    }

    /**
     * While an ad is loading, back aborts the ad, restores the UI and reports the event as
     * handled; otherwise it returns panelActive.
     */
    @Override
    public boolean onBackPressed() {
        if (loadingActive) {
            RewardAdManager2 manager = RewardAdManager2.getInstance(AppHelper.getAppContext());
            manager.onBackPressed(CUT_AD_SCENE);
            endLoading();
            releaseAd();
            return true;
        }
        return panelActive;
    }

    /**
     * Loads a reward ad for the cut scene and keeps the manager in rewardAd so release or back can
     * drop it.
     */
    private void watchRewardAd() {
        beginLoading();
        rewardAd = RewardAdManager.getInstance();
        rewardAd.init(mainScope.getContext(), new RewardAdManager.RewardAdCallback() {
            @Override
            public void onAdShown() {
                endLoading();
            }
            // Adds the configured reward to the stored remaining count (for example 0 + 5 = 5),
            // restores the UI, then retries the upload if needed before showing a toast with the
            // number added.
            @Override
            public void onRewarded() {
                int used = getFaceApiTimes();
                int addTimes = RemoteConfig.getUnlockTimes(DEFAULT_TIMES);
                used += addTimes;
                setFaceApiTimes(used);
                endLoading();
                refreshIfNeeded();
                Activity activity = (Activity) mainScope.getContext();
                String text = activity.getResources().getString(R.string.cutout_api_unlock_succeed);
                text = String.format(text, addTimes);
                ToastUtils2.show(activity, text, Toast.LENGTH_LONG);
            }
            @Override
            public void onAdFailed(AdError error) {
                endLoading();
                ToastUtils2.showRes((Activity) mainScope.getContext(), com.camera.menu.R.string.please_try_again_later);
            }
        });
        rewardAd.loadAd(CUT_AD_SCENE);
    }

    /**
     * True once the user has accepted the consent dialog.
     */
    private boolean isFaceApiAgreed() {
        return FeatureSwitch.getBoolean(KEY_HAS_USED, false);
    }

    /**
     * Uploads are allowed only when AI cutout is enabled and the user has agreed. Subscribers then
     * depend only on the switch; other users also need a remaining count above zero.
     */
    private boolean isFaceApiEnabled() {
        if (!AiImageUploader.isAiCutoutEnabled()) {
            return false;
        }
        if (!isFaceApiAgreed()) {
            return false;
        }
        boolean infinite = UserRightsManager.hasRight();
        boolean switchOn = FeatureSwitch.getBoolean(KEY_API_ENABLED, true);
        if (infinite) {
            return switchOn;
        }
        if (getFaceApiTimes() <= 0) {
            return false;
        }
        return switchOn;
    }

    /**
     * The remaining count lives either in a file store or in a preference, selected by the same
     * check in both the setter and the getter.
     */
    private void setFaceApiTimes(int times) {
        if (FileUtils2.isFileStoreEnabled()) {
            FaceApiTimesStore.INSTANCE.saveUseTimes(times);
        } else {
            FeatureSwitch.putInt(KEY_USED_TIMES, times);
        }
    }

    private int getFaceApiTimes() {
        if (FileUtils2.isFileStoreEnabled()) {
            return FaceApiTimesStore.INSTANCE.getUseTimes();
        }
        // An unset preference falls back to defaultTimes, so a new user starts with the configured
        // number of uses.
        return FeatureSwitch.getInt(KEY_USED_TIMES, defaultTimes);
    }

    /**
     * Why the consent dialog was opened: 0 automatically for a new image, 1 when the switch was
     * turned on before consenting, 2 from the help text. The callbacks below branch on it.
     */
    private int faceApiDialogType = 0;
    private final int DIALOG_NONE = 0;
    private final int DIALOG_FIRST = 1;
    private final int DIALOG_SECOND = 2;
    /**
     * Handles the consent dialog; back behaves exactly like cancel.
     */
    private UploadTipsDialog.UploadTipsListener faceApiCallback = new UploadTipsDialog.UploadTipsListener() {
        @Override
        public void onBack() {
            onCancel();
        }
        @Override
        public void onCancel() {
            // Declining the automatic dialog still has to start the pass, because setCutSource
            // returned early, and it continues down the local path because consent is still
            // missing.
            switch (faceApiDialogType) {
                case DIALOG_NONE:
                    startGuideCut();
                    break;
                // Declining after turning the switch on unchecks it again, silently; declining
                // from the help text changes nothing.
                case DIALOG_FIRST:
                    bottomControl.setOnCheckedChangeListener(null);
                    bottomControl.setSwitchButtonChecked(false);
                    bottomControl.setOnCheckedChangeListener(faceApiSwitchListener);
                    break;
                default:
                    break;
            }
        }
        // Accepting stores consent and the enabled switch and checks the switch silently, then
        // decides whether to run the upload now, ask for more uses, or both.
        @Override
        public void onNext() {
            FeatureSwitch.putBoolean(KEY_API_ENABLED, true);
            FeatureSwitch.putBoolean(KEY_HAS_USED, true);
            faceApiOn = true;
            bottomControl.setOnCheckedChangeListener(null);
            bottomControl.setSwitchButtonChecked(true);
            bottomControl.setOnCheckedChangeListener(faceApiSwitchListener);
            // Subscribers re-run the current image with the scan overlay unless an upload result
            // already exists.
            if (UserRightsManager.hasRight()) {
                if (!apiResultReady) {
                    needsRefresh = true;
                    startGuideCut();
                }
                return;
            }
            // With no uses left the unlock dialog opens; for the automatic dialog the pass still
            // has to start, since nothing else has started it.
            if (getFaceApiTimes() <= 0) {
                showUnlockDialog();
                if (faceApiDialogType == DIALOG_NONE) {
                    startGuideCut();
                }
            } else {
                // With uses left and a result already present, the unlock dialog is offered;
                // otherwise the image is re-run through the upload path.
                if (apiResultReady) {
                    showUnlockDialog();
                } else {
                    needsRefresh = true;
                    startGuideCut();
                }
            }
        }
    };

    /**
     * Switch state captured at the start of each pass; consumeFaceApiTime charges a use on save
     * only if it was on.
     */
    private boolean wasFaceApi = false;
    /**
     * Opens the consent dialog for the given reason. The persisted show count is incremented only
     * when the first argument is true, which in this class happens only for the automatic showing
     * from setCutSource.
     */
    private void showFaceApiDialog(boolean resetAfterDismiss, int type) {
        faceApiDialogType = type;
        faceApiDialog = UploadTipsDialog.create(mainScope.getContext());
        faceApiDialog.setListener(faceApiCallback);
        DialogUtils.showDialog(faceApiDialog);
        if (resetAfterDismiss) {
            int count = FeatureSwitch.getInt(KEY_SHOW_COUNT, 0);
            FeatureSwitch.putInt(KEY_SHOW_COUNT, ++count);
        }
    }

    /**
     * Starts a fresh pass on a new image: it resets the result and flags, derives pendingMode from
     * mode, and either asks for consent first or starts loading.
     */
    public void setCutSource(String imagePath, int mode) {
        needsRefresh = true;
        this.mode = mode;
        cutoutResult = null;
        // Modes 3 and 10 map to pendingMode 1 and mode 12 to pendingMode 2; every other mode edits
        // interactively.
        switch (mode) {
            case 3:
            case 10:
                pendingMode = 1;
                break;
            case 12:
                pendingMode = 2;
                break;
            default:
                pendingMode = 0;
                break;
        }
        if (operationCallback != null) {
            operationCallback.onSelect(mode);
        }
        StatisticsLogger.logEventWithTime(PREMIUM_CALLER, statInfo != null ? statInfo.fromSource : null,
                statInfo != null ? statInfo.fromPosition : null, null, String.valueOf(mode),
                null, statInfo != null ? statInfo.resourceType : null,
                statInfo != null ? statInfo.resourceId : null, 0L, 0L);
        this.imagePath = imagePath;
        cutDone = false;
        // Read before the check below; the consent dialog opens on its own at most three times
        // across launches.
        int showCount = FeatureSwitch.getInt(KEY_SHOW_COUNT, 0);
        faceApiOn = isFaceApiAgreed();
        apiResultReady = false;
        boolean aiEnabled = AiImageUploader.isAiCutoutEnabled();
        // The consent dialog appears only for interactive editing, with AI cutout on, no consent
        // yet and fewer than 3 earlier showings; the pass then waits for the dialog callbacks.
        if (pendingMode == 0 && aiEnabled && !faceApiOn && showCount < 3) {
            showFaceApiDialog(true, 0);
            return;
        }
        startGuideCut();
    }

    private boolean faceApiOn = false;
    private boolean apiResultReady = false;
    /**
     * Uploads the bitmap and applies the returned mask through dealFinishListener. On failure it
     * falls back to on-device segmentation after 300 ms, but only while the GraffitiView still
     * exists.
     */
    private void runFaceApi(Bitmap bitmap) {
        if (cutoutHelper != null) {
            cutoutHelper.uploadBitmap(bitmap, 2, new UploadCallback() {
                @Override
                public void onSuccess(UploadResult result) {
                    // Setting this flag keeps later switch toggles and rewards from uploading the
                    // same image again.
                    apiResultReady = true;
                    if (graffitiView != null) {
                        graffitiView.applyMask(BitmapSaver.decodeBitmap(result.result), dealFinishListener, false);
                    } else {
                        cropPreview.post(this::finishOnUiThread);
                    }
                    EventLogger.logEvent("mafxvr");
                }
                private void finishOnUiThread() {
                    finishLoading();
                }
                // No retry is made on upload failure; the local segmenter produces the mask
                // instead, so the pass still ends through dealFinishListener or finishLoading.
                @Override
                public void onFailure(int errorCode, String message) {
                    if (graffitiView != null) {
                        graffitiView.postDelayed(this::fallbackToLocalCutout, 300);
                    }
                }
                private void fallbackToLocalCutout() {
                    startAiCutout();
                }
            });
        }
    }

    /**
     * Runs after a mask has been applied to the canvas and decides, from pendingMode, mode and
     * whether a mask was found, whether to cut at once or show the result for editing.
     */
    GraffitiView.OnDealFinishListener dealFinishListener = new GraffitiView.OnDealFinishListener() {
        @Override
        public void onDealFinish() {
            // Interactive edits may show the first-run guide; the dialog appears over whatever
            // follows.
            if (pendingMode == MODE_NONE) {
                showGuideIfNeeded(false);
            }
            // Mode 2 cuts immediately even without a mask; finishLoading then runs from
            // onCutResult, not here.
            if (pendingMode == MODE_SECOND) {
                startCutInBackground();
                pendingMode = MODE_NONE;
                return;
            }
            // With a mask, pendingMode 1 cuts immediately. Otherwise mode 0 shows the preview and
            // other modes show the source with the brush selected, and loading is finished on the
            // next UI pass.
            if (graffitiView.hasMask()) {
                if (pendingMode == MODE_FIRST) {
                    startCutInBackground();
                    pendingMode = MODE_NONE;
                } else {
                    if (mode == CUT_MODE_NORMAL) {
                        updatePreview();
                    } else {
                        previewButton.setVisibility(View.VISIBLE);
                        graffitiView.showBitmap(baseBitmap, false);
                        bottomControl.selectBrush();
                        undoButton.setVisibility(View.VISIBLE);
                        redoButton.setVisibility(View.VISIBLE);
                    }
                    cropPreview.post(this::finishAfterPreview);
                }
            } else {
                // No mask was found: any pending auto-cut is dropped and the user gets the source
                // with the brush to draw the mask by hand.
                pendingMode = MODE_NONE;
                previewButton.setVisibility(View.VISIBLE);
                graffitiView.showBitmap(baseBitmap, false);
                bottomControl.selectBrush();
                cropPreview.post(this::finishAfterReset);
            }
        }
        private void finishAfterPreview() {
            finishLoading();
        }
        private void finishAfterReset() {
            finishLoading();
        }
    };

    /**
     * Runs the cut off the UI thread and delivers the result on the UI thread through onCutResult.
     */
    private void startCutInBackground() {
        Task.callInBackground(() -> cutInBackgroundWork())
            .continueWith(task -> onCutResult(task), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Crops baseBitmap with the current mask and records the crop bounds only when a mask exists,
     * so a maskless item has null bounds.
     */
    private Object cutInBackgroundWork() throws Exception {
        if (serverCutEnabled) {
            return graffitiView.createCutoutItem();
        }
        Rect bounds = new Rect();
        Bitmap alphaResult = graffitiView.cropBitmap(baseBitmap, true, bounds);
        CutoutItem item = buildCutoutItem(alphaResult);
        if (graffitiView.hasMask()) {
            item.bounds = bounds;
        } else {
            item.bounds = null;
        }
        return item;
    }

    /**
     * Ends loading, then reports 0 with the item or -1 when it is null, asks the callback to save,
     * and marks the cut done so the next button ignores further taps.
     */
    private Object onCutResult(Task task) throws Exception {
        CutoutItem item = (CutoutItem) task.getResult();
        finishLoading();
        if (operationCallback != null) {
            operationCallback.onBind(item != null ? 0 : -1, item, mode);
            operationCallback.save();
        }
        cutDone = true;
        return null;
    }

    /**
     * Reopens an earlier result for editing: it works on a copy of the item and a mutable copy of
     * its source. Without a usable mask the source goes through the upload path; otherwise the
     * stored mask is replayed.
     */
    public void setCutResult(CutoutItem item, int mode) {
        if (item == null)
            return;
        cutoutResult = item.copy();
        this.mode = mode;
        if (operationCallback != null) {
            operationCallback.onSelect(mode);
        }
        // A mutable ARGB_8888 copy keeps edits off the bitmap owned by the item passed in.
        baseBitmap = item.getSourceBitmap().copy(Bitmap.Config.ARGB_8888, true);
        cutDone = false;
        needsRefresh = true;
        ensureGraffitiView();
        graffitiView.setImageSize(baseBitmap.getWidth(), baseBitmap.getHeight());
        refreshState();
        Bitmap cutBitmap = item.getMaskBitmap();
        // This branch uploads without checking isFaceApiEnabled or the remaining count.
        if (cutBitmap == null || cutBitmap.isRecycled()) {
            runFaceApi(baseBitmap);
        } else {
            if (graffitiView != null) {
                graffitiView.setBaseBitmap(baseBitmap);
                graffitiView.setImageBitmap(cutBitmap);
                // The 150 ms delay gives the GraffitiView's posted setup a chance to run before
                // the mask is animated in.
                graffitiView.postDelayed(() -> applyCutMask(cutBitmap), 150);
            }
        }
    }

    /**
     * Animates the stored mask onto the canvas, passing restorePreview as its callback, and posts
     * finishLoading right after the call.
     */
    private void applyCutMask(Bitmap alphaBitmap) {
        if (graffitiView == null)
            return;
        graffitiView.applyMaskAnimated(alphaBitmap, this::restorePreview, true, true);
        cropPreview.post(this::onFadeEnd);
    }

    private void restorePreview() {
        previewButton.setVisibility(View.VISIBLE);
        graffitiView.showBitmap(baseBitmap, false);
        bottomControl.selectBrush();
    }

    private void onFadeEnd() {
        finishLoading();
    }

    /**
     * Shows the loading UI, records whether the switch is on for later billing, then loads the
     * bitmap in the background and continues on the UI thread.
     */
    private void startGuideCut() {
        refreshState();
        wasFaceApi = bottomControl.isSwitchButtonChecked();
        EventLogger.logEvent("f7q71j");
        // The literal path "guide" selects the bundled sample image and its bundled mask instead
        // of a file.
        boolean isGuide = "guide".equals(imagePath);
        Task.callInBackground(() -> loadGuideBitmap(isGuide))
            .continueWith(task -> onGuideBitmapReady(isGuide, task), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Runs off the UI thread: it decodes the picture scaled to the screen size, flattens
     * transparency onto black, and returns null when decoding fails.
     */
    private Bitmap loadGuideBitmap(boolean isGuide) throws Exception {
        Bitmap bitmap;
        Point screen = ScreenUtils2.getScreenSize();
        int width = screen.x;
        int height = screen.y;
        if (isGuide) {
            Resources res = mainScope.getResources();
            Drawable drawable = res.getDrawable(R.drawable.gallery_guide_sample);
            bitmap = ((BitmapDrawable) drawable).getBitmap()
                    .copy(Bitmap.Config.ARGB_8888, true);
        } else {
            bitmap = BitmapSaver.loadScaledBitmap(imagePath, width * 1f, height * 1f, mainScope.getContext());
        }
        if (bitmap == null)
            return null;
        // Transparent pixels are flattened onto black so the segmenters see an opaque image.
        if (bitmap.hasAlpha()) {
            bitmap = maskBitmap(bitmap, Color.BLACK);
        }
        // pad the width up to a multiple of 4
        int w = bitmap.getWidth();
        // The bitmap is rescaled horizontally to the next multiple of 4 and the height is kept: a
        // width of 1081 leaves remainder 1 and becomes 1081 + 3 = 1084.
        int remainder = w % 4;
        if (remainder != 0) {
            w += 4 - remainder;
            bitmap = Bitmap.createScaledBitmap(bitmap, w, bitmap.getHeight(), true);
        }
        return bitmap;
    }

    /**
     * Stores the loaded bitmap as baseBitmap and picks how to get the first mask; a failed load
     * ends loading and closes the page with -1.
     */
    private Object onGuideBitmapReady(boolean isGuide, Task task) throws Exception {
        baseBitmap = (Bitmap) task.getResult();
        if (baseBitmap == null) {
            finishLoading();
            if (operationCallback != null) {
                operationCallback.onBind(-1, null, mode);
                operationCallback.close();
            }
            return null;
        }
        ensureGraffitiView();
        graffitiView.setImageSize(baseBitmap.getWidth(), baseBitmap.getHeight());
        boolean aiEnabled = AiImageUploader.isAiCutoutEnabled();
        // The sample skips both segmenters and applies its bundled mask directly.
        if (isGuide) {
            if (graffitiView != null) {
                Bitmap maskBitmap = ((BitmapDrawable) mainScope.getResources()
                        .getDrawable(R.drawable.guide_sample_mask)).getBitmap()
                        .copy(Bitmap.Config.ARGB_8888, true);
                graffitiView.applyMask(maskBitmap, dealFinishListener, false);
            } else {
                cropPreview.post(this::finishLoadingSafe);
            }
            EventLogger.logEvent("mafxvr");
            return null;
        }
        // Uploading is tried only for interactive edits, or in auto modes when
        // AiImageUploader.isModeCutoutEnabled() is true, and only if uploads are allowed; every
        // other case uses on-device segmentation.
        if (pendingMode == MODE_NONE || AiImageUploader.isModeCutoutEnabled()) {
            if (aiEnabled && isFaceApiEnabled()) {
                runFaceApi(baseBitmap);
            } else {
                startAiCutout();
            }
        } else {
            startAiCutout();
        }
        return null;
    }

    private void finishLoadingSafe() {
        finishLoading();
    }

    /**
     * Returns a copy of the source filled with the colour and then overdrawn by the source, so
     * transparent areas take the colour and opaque pixels are unchanged.
     */
    private Bitmap maskBitmap(Bitmap source, int color) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(color);
        canvas.drawBitmap(source, 0f, 0f, null);
        return result;
    }

    /**
     * Save path: refreshState disables back, next, undo and redo until finishLoading, which
     * together with the cutDone flag keeps a result from being produced twice.
     */
    private void startCutAsync() {
        refreshState();
        Task.callInBackground(() -> cutAsyncWork())
            .continueWith(task -> onCutAsyncResult(task), Task.UI_THREAD_EXECUTOR);
    }

    private Object cutAsyncWork() throws Exception {
        if (serverCutEnabled) {
            return graffitiView.createCutoutItem();
        }
        Rect bounds = new Rect();
        Bitmap result = graffitiView.cropBitmap(baseBitmap, true, bounds);
        CutoutItem item = buildCutoutItem(result);
        // Unlike cutInBackgroundWork, this leaves any earlier bounds in place when there is no
        // mask.
        if (graffitiView.hasMask()) {
            item.bounds = bounds;
        }
        return item;
    }

    /**
     * Same completion as onCutResult: the UI is restored first, then the result (0 or -1) is
     * delivered and saved, and further saves are blocked.
     */
    private Object onCutAsyncResult(Task task) throws Exception {
        CutoutItem item = (CutoutItem) task.getResult();
        finishLoading();
        if (operationCallback != null) {
            operationCallback.onBind(item != null ? 0 : -1, item, mode);
            operationCallback.save();
        }
        cutDone = true;
        return null;
    }

    /**
     * Fills cutoutResult and registers its bitmaps in BitmapCacheManager under fresh ids. A new
     * item also stores baseBitmap persistently under its own id; a reused item keeps its id and
     * source entry.
     */
    private CutoutItem buildCutoutItem(Bitmap alphaBitmap) {
        BitmapCacheManager cacheManager = BitmapCacheManager.getInstance();
        // A null mask clears maskKey, while a non-null mask gets a new cache key on every cut, so
        // earlier keys are not overwritten.
        if (cutoutResult == null) {
            cutoutResult = new CutoutItem();
            cutoutResult.id = String.valueOf(IdGenerator.nextId());
            cacheManager.putBitmapPersistent(cutoutResult.id, baseBitmap);
            if (alphaBitmap == null) {
                cutoutResult.maskKey = null;
            } else {
                cutoutResult.maskKey = String.valueOf(IdGenerator.nextId());
                cacheManager.putBitmap(cutoutResult.maskKey, alphaBitmap);
                cutoutResult.maskBitmap = alphaBitmap;
            }
        } else {
            if (alphaBitmap == null) {
                cutoutResult.maskKey = null;
            } else {
                cutoutResult.maskKey = String.valueOf(IdGenerator.nextId());
                cacheManager.putBitmap(cutoutResult.maskKey, alphaBitmap);
                cutoutResult.maskBitmap = alphaBitmap;
            }
        }
        // A copy of the drawn strokes is cached under a new key, so later drawing on the canvas
        // does not change the cached version.
        Bitmap displayBitmap = graffitiView.getGraffitiBitmap();
        if (displayBitmap != null) {
            cutoutResult.graffitiKey = String.valueOf(IdGenerator.nextId());
            Bitmap original = displayBitmap.copy(Bitmap.Config.ARGB_8888, true);
            cacheManager.putBitmap(cutoutResult.graffitiKey, original);
        }
        return cutoutResult;
    }

    /**
     * Ignores throttled taps, a missing or recycled source and an already delivered cut, then
     * starts the cut and charges one use in modes 0 and 1.
     */
    private void onSaveClick() {
        if (!ClickUtils.isClickAllowed())
            return;
        if (baseBitmap == null || baseBitmap.isRecycled())
            return;
        if (cutDone)
            return;
        startCutAsync();
        dismissTipPopup();
        if (mode == CUT_MODE_NORMAL || mode == 1) {
            consumeFaceApiTime();
        }
    }

    /**
     * Deducts one use if the switch was on when the pass began and the user is not a subscriber;
     * for example, a stored 3 becomes 2.
     */
    private void consumeFaceApiTime() {
        if (wasFaceApi && !UserRightsManager.hasRight()) {
            int used = getFaceApiTimes();
            used--;
            setFaceApiTimes(used);
        }
    }

    /**
     * Segments on the device. On success the mask goes through dealFinishListener like an uploaded
     * one; on failure loading just ends, so no pending auto-cut runs.
     */
    private void startAiCutout() {
        ImageSegmenter.INSTANCE.segment(baseBitmap, (success, data, resultBitmap) -> {
            if (success) {
                if (graffitiView != null) {
                    graffitiView.applyMask(resultBitmap, dealFinishListener, true);
                } else {
                    finishLoading();
                }
                EventLogger.logEvent("mafxvr");
            } else {
                finishLoading();
            }
            return null;
        });
    }

    /**
     * Puts the page into its loading state. With needsRefresh the full scan overlay covers the
     * screen and the tip rows show the user's entitlement; otherwise only the progress bar starts.
     * Both paths disable the buttons and set panelActive.
     */
    @Override
    public void refreshState() {
        if (bottomControl == null)
            return;
        if (needsRefresh) {
            hidePreviewButton();
            hideTopPanel();
            hideBottomControl();
            clearContainerBackground();
            lottieContainer.setVisibility(View.VISIBLE);
            if (!scanAnimation.isAnimating()) {
                scanAnimation.playAnimation();
            }
            // The tip rows appear only when uploads are allowed: subscribers see the unlimited
            // text, other users see their remaining count formatted into the restricted_times
            // string.
            if (isFaceApiEnabled()) {
                if (UserRightsManager.hasRight()) {
                    tipOneText.setVisibility(View.VISIBLE);
                    tipTwoText.setVisibility(View.VISIBLE);
                    tipTwoText.setText(R.string.infinite_times);
                } else {
                    int used = getFaceApiTimes();
                    if (used > 0) {
                        tipOneText.setVisibility(View.VISIBLE);
                        tipTwoText.setVisibility(View.VISIBLE);
                        String text = bottomControl.getContext().getResources().getString(
                                R.string.restricted_times);
                        text = String.format(text, used);
                        tipTwoText.setText(text);
                    } else {
                        tipOneText.setVisibility(View.GONE);
                        tipTwoText.setVisibility(View.GONE);
                    }
                }
            } else {
                tipOneText.setVisibility(View.GONE);
                tipTwoText.setVisibility(View.GONE);
            }
        } else {
            if (progressBar != null) {
                progressBar.startProgress();
            }
        }
        // finishLoading re-enables these and clears panelActive.
        setControlsEnabled(false);
        panelActive = true;
    }

    private void clearContainerBackground() {
        container.setBackground(null);
    }

    private void hideBottomControl() {
        bottomControl.setVisibility(View.INVISIBLE);
    }

    private void hideTopPanel() {
        topOperation.setVisibility(View.INVISIBLE);
    }

    private void hidePreviewButton() {
        previewButton.setVisibility(View.GONE);
    }

    /**
     * Ends whichever loading UI refreshState chose. Overlay teardown also brings back the panels
     * and schedules the background, then clears needsRefresh, so later passes use the progress bar
     * unless a caller sets the flag again.
     */
    private void finishLoading() {
        if (needsRefresh) {
            lottieContainer.setVisibility(View.GONE);
            if (scanAnimation.isAnimating()) {
                scanAnimation.cancelAnimation();
            }
            showTopPanel();
            showBottomPanel();
            delayFadeInBackground();
            needsRefresh = false;
        } else {
            if (progressBar != null) {
                progressBar.stopProgress();
            }
        }
        setControlsEnabled(true);
        panelActive = false;
    }

    /**
     * Clickable and enabled are set together so the buttons both ignore taps and look disabled.
     */
    private void setControlsEnabled(boolean enabled) {
        backButton.setClickable(enabled);
        nextButton.setClickable(enabled);
        undoButton.setClickable(enabled);
        redoButton.setClickable(enabled);
        backButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        undoButton.setEnabled(enabled);
        redoButton.setEnabled(enabled);
    }

    /**
     * The patterned background returns 500 ms after the overlay disappears, letting the panels
     * fade in over a plain container.
     */
    private void delayFadeInBackground() {
        container.postDelayed(this::setContainerBackground, 500);
    }

    private void setContainerBackground() {
        container.setBackgroundResource(com.ellevan.edit.R.drawable.common_dark_repeat);
    }

    /**
     * Reacts to the user toggling the upload switch. Every programmatic change in this class
     * detaches this listener first, so it only sees real toggles.
     */
    private CompoundButton.OnCheckedChangeListener faceApiSwitchListener =
        (buttonView, isChecked) -> {
            dismissTipPopup();
            if (isChecked) {
                // With consent given, turning the switch on stores that choice, then re-runs the
                // image if it has no upload result yet, or opens the unlock dialog when a
                // non-subscriber has no uses left.
                if (faceApiOn) {
                    FeatureSwitch.putBoolean(KEY_API_ENABLED, true);
                    if (UserRightsManager.hasRight()) {
                        if (apiResultReady)
                            return;
                        needsRefresh = true;
                        startGuideCut();
                        return;
                    }
                    if (getFaceApiTimes() <= 0) {
                        showUnlockDialog();
                    } else {
                        if (!apiResultReady) {
                            needsRefresh = true;
                            startGuideCut();
                        }
                    }
                } else {
                    // Without consent, turning the switch on opens the consent dialog with reason
                    // 1, whose cancel unchecks the switch again.
                    showFaceApiDialog(false, 1);
                }
            } else {
                // Turning the switch off only stores the choice; the mask already on the canvas
                // stays.
                FeatureSwitch.putBoolean(KEY_API_ENABLED, false);
            }
            String switchState = isChecked ? "ai_switch_on" : "ai_switch_off";
            StatisticsLogger.logEvent(PREMIUM_CALLER, statInfo != null ? statInfo.fromSource : null,
                    statInfo != null ? statInfo.fromPosition : null, switchState, null,
                    null, statInfo != null ? statInfo.resourceType : null,
                    statInfo != null ? statInfo.resourceId : null);
        };

    /**
     * Reveals the bottom controls after loading, syncs the switch silently to isFaceApiEnabled,
     * and shows one of three times labels: unlimited for subscribers, the remaining count, or a
     * prompt to get more when none are left.
     */
    private void showBottomPanel() {
        bottomControl.setVisibility(View.VISIBLE);
        recognizeText.setOnClickListener(this::onApiHelpClick);
        boolean enabled = isFaceApiEnabled();
        bottomControl.setOnCheckedChangeListener(null);
        bottomControl.setSwitchButtonChecked(enabled);
        bottomControl.setOnCheckedChangeListener(faceApiSwitchListener);
        boolean hasRight = UserRightsManager.hasRight();
        Context ctx = bottomControl.getContext();
        if (AiImageUploader.isAiCutoutEnabled()) {
            if (hasRight) {
                timesText.setText(R.string.infinite_times);
                timesIcon.setImageResource(com.ellevan.edit.R.drawable.icon_tool_bar_subscribe2);
                int color = ctx.getResources().getColor(com.camera.menu.R.color.common_normal_text_color);
                timesText.setTextColor(color);
            } else {
                int used = getFaceApiTimes();
                if (used > 0) {
                    String text = ctx.getResources().getString(R.string.restricted_times);
                    text = String.format(text, used);
                    timesText.setText(text);
                    int color = ctx.getResources().getColor(com.camera.menu.R.color.colorPrimary);
                    timesText.setTextColor(color);
                    timesIcon.setImageResource(com.ellevan.edit.R.drawable.icon_add_times_1);
                } else {
                    timesText.setText(R.string.acquisition_times);
                    int color = ctx.getResources().getColor(com.ellevan.edit.R.color.colorFF4700);
                    timesText.setTextColor(color);
                    timesIcon.setImageResource(com.ellevan.edit.R.drawable.icon_add_times_2);
                    // With no uses left, a reward ad is preloaded once per page instance, if its
                    // scene is enabled, so the unlock flow can show it sooner.
                    if (!unlockTipShown && PickAdConfig.getInstance().isAdEnabled(CUT_AD_SCENE)) {
                        RewardedAdHelperKt.preloadRewardedAd();
                    }
                    unlockTipShown = true;
                }
                // When uploads are off and the tip has never been shown, it appears over the times
                // icon one second later.
                if (!enabled && !FeatureSwitch.getBoolean(KEY_TIP_SHOWN, false)) {
                    timesIcon.postDelayed(this::showTipOnTimesIcon, 1000);
                }
            }
        }
        // The panel slides up from its own height while fading in over 500 ms.
        CutBottomControlLayout ctrl = bottomControl;
        ObjectAnimator translateY = ObjectAnimator.ofFloat(ctrl, "translationY",
                ctrl.getHeight(), 0.0F);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(bottomControl, "alpha", 0.0F, 1.0F);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.play(translateY).with(fadeIn);
        set.start();
    }

    private void onApiHelpClick(View v) {
        showFaceApiDialog(false, 2);
        StatisticsLogger.logEvent(PREMIUM_CALLER, statInfo != null ? statInfo.fromSource : null,
                statInfo != null ? statInfo.fromPosition : null, "ai_help", null,
                null, statInfo != null ? statInfo.resourceType : null,
                statInfo != null ? statInfo.resourceId : null);
    }

    private void showTipOnTimesIcon() {
        showApiTip(timesIcon);
    }

    /**
     * Closes the tip if it is showing; called before dialogs, saves and toggles so the popup does
     * not linger over them.
     */
    private void dismissTipPopup() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    /**
     * Created at most once per page instance; showApiTip returns early once it exists.
     */
    private GuideTip tipPopup = null;
    private void showApiTip(View anchor) {
        if (tipPopup != null)
            return;
        tipPopup = new GuideTip.GuideTipBuilder(anchor.getContext())
                .setAnchorView(anchor)
                .setGravity(Gravity.TOP)
                .setBackgroundColor(ContextCompat.getColor(anchor.getContext(), com.camera.menu.R.color.colorPrimary))
                .setLayoutRes(com.camera.menu.R.layout.item_layout_cut_api_tip)
                .setTextRes(R.string.cutout_api_unlock_tips)
                .setArrowWidth((float) DensityUtils.dpToPx(13))
                .setArrowHeight((float) DensityUtils.dpToPx(6))
                .setShowShadow(false)
                .setAlpha(1.0f)
                .setOffset(0.0f)
                .setDismissOnTouchInside(true)
                .setDismissOnTouchOutside(true)
                .setFocusable(true)
                .build();
        tipPopup.show();
        // The tip closes itself after 5 seconds, and the persisted flag stops it from being
        // scheduled again in later sessions.
        anchor.postDelayed(this::dismissTipPopup, 5000);
        FeatureSwitch.putBoolean(KEY_TIP_SHOWN, true);
    }

    /**
     * Fades the top bar in over 500 ms; finishLoading and endLoading call it after the loading UI
     * hides the bar.
     */
    private void showTopPanel() {
        topOperation.setVisibility(View.VISIBLE);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(topOperation, "alpha", 0.0F, 1.0F);
        fadeIn.setDuration(500);
        fadeIn.start();
    }

    /**
     * Called by the GraffitiView while the user paints: it records the touch and which side to
     * use, then shows the magnifier and hides the preview button until onTouchRelease.
     */
    @Override
    public void onTouchPoint(float x, float y, boolean onRight) {
        previewShowing = true;
        previewOnRight = onRight;
        touchX = x;
        touchY = y;
        previewShowing = true;
        if (bottomControl != null) {
            bottomControl.onPreviewTouchStart();
        }
        if (graffitiView != null) {
            updatePreviewPosition();
        }
        previewButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Docks the magnifier on the chosen side with a 20 dp margin and fills it from the canvas at
     * the touch point.
     */
    private void updatePreviewPosition() {
        if (previewOnRight) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cropPreviewSmall.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            params.setMarginEnd(ScreenUtils.dpToPx(mainScope.getContext(), 20f));
            cropPreviewSmall.setLayoutParams(params);
            cropPreviewSmall.setBitmap(graffitiView.getMagnifierBitmap(touchX, touchY));
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cropPreviewSmall.getLayoutParams();
            params.gravity = Gravity.LEFT;
            params.setMarginStart(ScreenUtils.dpToPx(mainScope.getContext(), 20f));
            cropPreviewSmall.setLayoutParams(params);
            cropPreviewSmall.setBitmap(graffitiView.getMagnifierBitmap(touchX, touchY));
        }
        cropPreviewSmall.setVisibility(View.VISIBLE);
        // The y coordinate passed to the magnifier has the slider offset subtracted, matching the
        // offset applied to the canvas in initBottomControl.
        cropPreviewSmall.setTouchPosition(touchX, touchY - graffitiView.getOffset());
    }

    /**
     * Reverses onTouchPoint, so finishCut can close the page again.
     */
    @Override
    public void onTouchRelease() {
        previewShowing = false;
        cropPreviewSmall.setVisibility(View.INVISIBLE);
        previewButton.setVisibility(View.VISIBLE);
        if (bottomControl != null) {
            bottomControl.onPreviewTouchEnd();
        }
    }

    /**
     * Keeps the magnifier's centre ring the same size as the brush.
     */
    @Override
    public void onPaintSizeChanged() {
        if (graffitiView != null) {
            cropPreviewSmall.setCenterBlueRadius((int) graffitiView.getPaintSize());
        }
    }

    /**
     * Lets the GraffitiView end the loading state through the same path as the mask callbacks.
     */
    @Override
    public void onLoadingFinish() {
        finishLoading();
    }

    /**
     * Shows the cut guide when forced by the help button or on the very first automatic chance;
     * only the automatic showing stores the flag, so the help button keeps working afterwards.
     */
    private void showGuideIfNeeded(boolean force) {
        if (!FeatureSwitch.getBoolean(KEY_SHOW_FIRST, false) || force) {
            CutGuideDialog dialog = new CutGuideDialog(mainScope.getContext());
            if (force) {
                dialog.setSource("help_button");
            }
            DialogHelper.showDialog(dialog);
            if (!force) {
                FeatureSwitch.putBoolean(KEY_SHOW_FIRST, true);
            }
        }
    }
}
