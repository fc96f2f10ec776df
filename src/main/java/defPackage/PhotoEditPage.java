/*
 * Runs a single-photo editing screen. A background bitmap is decoded off the UI thread and shown
 * on the canvas view, then changed by one bottom-menu tool at a time, and at the end it is
 * watermarked, written to storage and handed to the host or to an upload screen. Each tool
 * registers a callback with the edit session under the same numeric id that onMenuItemSelected
 * switches on. Opening a tool animates the canvas bottom margin to that tool's panel height, and
 * every tool's close or save ends in refreshAfterMenuClose. Committed edits call saveEditState to
 * push a background snapshot onto the session history, and the undo and redo buttons replay those
 * snapshots through applyHistoryState. Paid content sets filterState.isCustomized, which locks the
 * save button and sends saving through an unlock dialog or a rewarded ad.
 */
package defPackage;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import bolts.Task;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fennomex.camera.lite.business.ContentHolder;
import com.fennomex.camera.lite.business.SquareBundle;
import com.camera.lite.business.filter.Filter;
import com.camera.lite.business.filter.FilterManager;
import com.belsaren.quanodor.free.helper.TemplateTrackHelper;
import com.belsaren.quanodor.free.square.bean.Mission;
import com.belsaren.quanodor.free.text.model.CustomTextInfo;
import com.fennomex.camera.account.UserRightsManager;
import com.fennomex.camera.lite.AppHelper;
import com.fennomex.camera.lite.ad.RewardAdManager;
import com.fennomex.camera.lite.puzzle.PuzzleResult;
import com.fennomex.camera.lite.reuse.FilterItem;
import com.fennomex.camera.lite.square.SquareManager;
import com.fennomex.camera.lite.statistics.EventReporter;
import com.fennomex.camera.lite.statistics.StatisticsEvents;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.StickerTextLayer;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.MediaSaver;
import com.fennomex.camera.lite.utils.ToastUtils2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import quanodor.BaseCallback;
import quanodor.AdError;
import quanodor.AdjustMenuCallback;
import quanodor.AdjustParams;
import quanodor.BitmapSaver;
import quanodor.BrushMenuCallback;
import quanodor.ColorPanelCallback;
import quanodor.ConfigHolder;
import quanodor.CurvesMenuCallback;
import quanodor.CutoutItem;
import quanodor.DensityUtils;
import quanodor.FilterPanelListener;
import quanodor.FilterPreviewHelper;
import quanodor.FilterSelection;
import quanodor.FrameMenuCallback;
import quanodor.GalleryMenuCallback;
import quanodor.GuideTip;
import quanodor.HistoryNode;
import quanodor.ImageSaver;
import quanodor.InterstitialAdManager;
import quanodor.ItemSelectInfo;
import quanodor.ItemSelectListener;
import quanodor.ItemView;
import quanodor.LayerListener;
import quanodor.MissionHelper;
import quanodor.MosaicMenuCallback;
import quanodor.PenSettings;
import quanodor.PickAdConfig;
import quanodor.PointF2;
import quanodor.PortraitMenuCallback;
import quanodor.PreviewMenuCallback;
import quanodor.RotateMenuCallback;
import quanodor.RewardedAdHelperKt;
import quanodor.SaveFlags;
import quanodor.ScreenUtils;
import quanodor.ShareContent2;
import quanodor.SpiralMenuCallback;
import quanodor.StickerInfo;
import quanodor.SubMenuItem;
import quanodor.TextMenuCallback;
import quanodor.UnlockDialogFactory;
import quanodor.BackgroundLayerElement;
import quanodor.BackgroundNode;
import quanodor.EditMenuManager;
import quanodor.EditListener;
import quanodor.TabMenuListener;
import com.belsaren.quanodor.free.resource.database.ResourceLockHelperKt;

/**
 * Page whose rootView and view come from ItemView. initViews must run before any toolbar, history
 * or menu method, because nearly every method here uses the views it looks up.
 */
public class PhotoEditPage extends ItemView<EditListener> {
    public final String emptyString;
    /**
     * Locked stickers that were still on the canvas when a sticker menu was saved, keyed by
     * sticker id. applyStickerCache marks them unlocked after a rewarded ad finishes.
     */
    protected Map<String, StickerInfo> usedStickers = new HashMap<>();
    FrameLayout operationLayout;
    EditCanvasView editCanvasView;
    private BottomTabPanel menuPanel;
    /**
     * Applies, previews and restores filters on the canvas. Only the filter menu callback uses it.
     */
    private FilterPreviewHelper textInfoDecoder;
    /**
     * Holds the committed filter and the isCustomized flag that marks paid content. isNeedUnlock
     * reads it, paid tools set the flag on save, and applyHistoryState rewrites both parts on undo
     * and redo.
     */
    protected FilterSelection filterState;
    private EditMenuManager editSession;
    private View backButton, saveButton;
    private LoadingView loadingView;
    private GuideTip cutoutTip;
    private ImageView undoButton, redoButton;
    private TextView savePostTextView;
    private ImageView saveLockIcon;
    /**
     * saveImage checks this flag before it starts a save.
     */
    private boolean saving;
    private int startDelayHeight;
    private Activity activity;
    /**
     * Records whether the last successfully decoded path contained "/Sticker/". The value is
     * passed to portrait detection and to spiral setup.
     */
    private boolean stickerBackgroundFlag;
    /**
     * Chooses which order value isPublishMode accepts, and which mission type and source name
     * onMissionAction uses.
     */
    private boolean missionMode;
    private boolean missionFlag;
    /**
     * Canvas bottom margin used in drag mode. It is a percentage of the root height, computed on
     * the first layout, and the drag callbacks add the panel translation to it.
     */
    private int dragMinHeight;
    /**
     * Result of the last successful save. onFragmentResult needs it before it can open the share
     * upload screen.
     */
    private ShareContent2 exportResult;
    private ValueAnimator bottomMarginAnimator;
    private MissionHelper missionManager;
    private int missionType;
    /**
     * Reacts to gestures on canvas layers. A LayerGroup whose element has type 3 is a text layer
     * and reopens the text editor with its text. Every text editor launch on this page uses
     * request code 101.
     */
    private LayerOperationListener stickerOperationListener = new LayerOperationListener() {
        @Override
        public void onLayerEditRequested(ILayer layer) {
            if (layer instanceof LayerGroup) {
                BackgroundLayerElement element = ((LayerGroup) layer).getTarget();
                if (element == null || element.type != 3) {
                    return;
                }
                TextEditorActivity.Launcher.launch(activity, "photo_edit_page", 101, element.text);
            } else {
                // For any other layer kind, an edit request always opens the editor for a new text.
                // Touch-up, below, does so only for kind 2.
                TextEditorActivity.Launcher.launch(activity, "photo_edit_page", 101, null);
            }
        }

        @Override
        public void onLayerCopyRequested(ILayer layer) {
            // Copies stop once maxStickerCount (30) layers exist. The toast formats that number
            // into the max_select_counts string.
            if (editCanvasView.getStickerLayout().getStickerView().getStickerCount() >= maxStickerCount) {
                String format = String.format(rootView.getContext().getResources()
                                .getString(com.ellevan.edit.R.string.max_select_counts),
                        maxStickerCount);
                ToastUtils2.show(rootView.getContext(), format);
                return;
            }

            BackgroundLayerElement element = null;
            if (layer instanceof LayerGroup) {
                // A LayerGroup copies its element. A text layer opens the editor for a new text
                // instead, so no copy is made for it.
                element = ((LayerGroup) layer).getTarget().copy();
            } else if (layer instanceof StickerTextLayer) {
                TextEditorActivity.Launcher.launch(activity, "photo_edit_page", 101, null);
                return;
            }

            // The duplicate gets the source's bitmap and kind, and its matrix shifted 20 px
            // right and down so it lands visibly offset. addStickerKeepingMatrix keeps that
            // placement.
            LayerGroup newLayer = new LayerGroup(element, layer.getMaskBitmap());
            newLayer.setLayerKind(layer.layerKind);
            Matrix matrix = new Matrix(layer.getMatrix());
            matrix.postTranslate(20, 20);
            newLayer.setMatrix(matrix);
            editCanvasView.addStickerKeepingMatrix(newLayer);
        }

        @Override
        public void onLayerTouchUp(ILayer layer) {
            // A LayerGroup takes the same path as an edit request. Other layers open the editor
            // only when they are kind 2, which is the kind onTextMenu gives the hint layer.
            if (layer instanceof LayerGroup) {
                BackgroundLayerElement element = ((LayerGroup) layer).getTarget();
                if (element == null || element.type != 3) {
                    return;
                }
                TextEditorActivity.Launcher.launch(activity, "photo_edit_page", 101, element.text);
            } else {
                if (layer.layerKind == 2) {
                    TextEditorActivity.Launcher.launch(activity, "photo_edit_page", 101, null);
                }
            }
        }
    };
    private ExecutorService executor;
    private String savedResultId = null;
    private String savedResultPath = null;
    private InterstitialAdManager.HomeKeyReceiver adListener;
    private boolean needsUnlock1 = false;
    /**
     * Handles the top toolbar: back, both save buttons, undo and redo.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == com.ptu.photoeditor.R.id.back_button) {
                // handleBackPressed returns false when it used the press itself (loading is
                // showing, or a sub menu was closed). The page only closes when nothing else
                // handled the press.
                boolean goBack = handleBackPressed();
                if (goBack && view != null) {
                    view.onCloseClick();
                }
            } else if (id == com.ptu.photoeditor.R.id.save_button || id == com.ptu.photoeditor.R.id.save_post_button) {
                // There is nothing to save until a background bitmap has been decoded.
                if (editCanvasView.getBackgroundBitmap() == null) {
                    return;
                }

                // needsUnlock1 holds what the last updateSaveLock computed. When it is true, the
                // dialog is shown instead of saving, and the dialog's video path saves later
                // through showRewardAd.
                if (needsUnlock1) {
                    showUnlockDialog();
                } else {
                    saveImage(false);
                }
                // Publish mode logs a publish click. Any other mode logs a save click, and both
                // carry fromSource.
                if (isPublishMode()) {
                    EventReporter.logClick("publish", "photo_edit_page", fromSource, null);
                } else {
                    EventReporter.logClick("save_btn", "photo_edit_page", fromSource, null);
                }
            } else if (id == com.ptu.photoeditor.R.id.undo_button) {
                // While brush or mosaic is open, the canvas keeps its own stroke history. That
                // history takes precedence over the page history.
                if (editCanvasView.hasLocalHistory()) {
                    editCanvasView.undoLocal();
                    return;
                }

                // undo returns the node it just undid, or null when there is none, and
                // applyHistoryState ignores null.
                HistoryNode historyNode = editSession.getHistoryManager().undo();
                applyHistoryState(historyNode, true);
            } else if (id == com.ptu.photoeditor.R.id.redo_button) {
                if (editCanvasView.hasLocalHistory()) {
                    editCanvasView.redoLocal();
                    return;
                }

                HistoryNode historyNode = editSession.getHistoryManager().redo();
                applyHistoryState(historyNode, false);
            }
        }
    };
    private StickerTextLayer stickerGroupLayer;
    /**
     * Runs when the save's interstitial closes. After a mission-mode save, onSaveFinished calls it
     * directly.
     */
    private InterstitialAdManager.OnInterstitialCloseListener interstitialCloseListener = () -> onMissionAction();
    private final int maxStickerCount = 30;
    /**
     * Bundle read once at construction. Its order field decides publish mode.
     */
    private SquareBundle userInfo;
    private String fromSource;
    /** The paid resource the unlock dialog names; nothing on this page sets it, so it stays null. */
    private UnlockInfo unlockInfo;

    static class UnlockInfo {
        String resourceId;
        String resourceName;
        String extraInfo;
    }

    /**
     * Source tag sent with the save and publish click events.
     */
    public void setFormSource(String fromSource) {
        this.fromSource = fromSource;
    }

    /**
     * Only stores collaborators and prepares state. The views do not exist until initViews runs.
     */
    public PhotoEditPage(Activity activity, EditMenuManager editSession) {
        this.emptyString = "";
        this.saving = false;
        this.textInfoDecoder = new FilterPreviewHelper();
        this.activity = activity;
        this.editSession = editSession;

        // One worker thread runs every decode and save in the order they were submitted, so a save
        // never overlaps a decode.
        executor = Executors.newSingleThreadExecutor();
        userInfo = ContentHolder.getCurrentBundle();
        // isPublishMode reads missionMode, which still has its default of false at this point, so
        // this check tests order 3.
        initMissionRoom();
        filterState = new FilterSelection();
    }

    private void initMissionRoom() {
        // The mission helper is created only when the square module is ready and the page is not
        // in publish mode. Otherwise missionManager stays null and onMissionAction passes a null
        // mission.
        if (!SquareManager.isReady()) {
            return;
        }

        if (isPublishMode()) {
            return;
        }
        missionManager = new MissionHelper();
        missionManager.load(null);
    }

    @Override
    public void onDestroy() {
        // Stops the worker thread and drops the home-key receiver that the first non-mission save
        // registered.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        InterstitialAdManager.getInstance().unregisterHomeKeyReceiver(rootView.getContext(), adListener);
        adListener = null;
    }

    /**
     * Decodes on the worker thread and delivers the bitmap, or null, to resultListener on the UI
     * thread.
     */
    private void decodeAsync(String path, DecodeResultListener resultListener) {
        Task.call(() -> decodeBitmap(path), executor)
                .continueWith(task -> deliverDecodeResult(resultListener, task), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Reads only the bounds first, then asks Glide for a size that fits the limits, keeping the
     * aspect ratio.
     */
    private Bitmap decodeBitmap(String path) throws Exception {
        Bitmap bitmap = null;

        try {
            Point size = ScreenUtils.getScreenSize(editCanvasView.getContext());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The width may reach 1.5 times the screen width, while the height limit stays at the
            // screen height.
            size.x = size.x * 3 / 2;
            // If both stay Integer.MIN_VALUE, Glide loads the image at its original size. Example
            // on a 1080x2340 screen (width limit 1620): 4000x3000 becomes 1620x1215, and 1000x3000
            // fits the width but exceeds 2340 in height, so it becomes 780x2340.
            int w = Integer.MIN_VALUE, h = Integer.MIN_VALUE;
            // Width is checked first. An image too large in both directions is scaled by width, so
            // its height can still exceed the screen height.
            if (options.outWidth > size.x) {
                w = size.x;
                h = options.outHeight * w / options.outWidth;
            } else if (options.outHeight > size.y) {
                h = size.y;
                w = options.outWidth * h / options.outHeight;
            }
            // submit().get() blocks this worker thread until the decode finishes. Both caches are
            // skipped, so each call reads the file again.
            bitmap = Glide.with(editCanvasView.getContext()).asBitmap().load(path).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).submit(w, h).get();

            stickerBackgroundFlag = path.contains("/Sticker/");
        } catch (Exception e) {
        }
        // Any exception above leaves the bitmap null, and the listener then receives null.
        return bitmap;
    }

    /**
     * Runs on the UI thread. Listeners get a mutable ARGB_8888 copy, so the canvas can draw on it
     * without changing the instance Glide returned.
     */
    private static Void deliverDecodeResult(DecodeResultListener resultListener, Task task) throws Exception {
        Bitmap bitmap = (Bitmap) task.getResult();
        if (bitmap != null) {
            resultListener.onDecodeResult(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        } else {
            resultListener.onDecodeResult(null);
        }
        return null;
    }

    /**
     * An empty path shows only the back button. Otherwise back and save appear at once, and undo
     * and redo appear when the decode lands.
     */
    public void onDecodeRequest(String path) {
        if (TextUtils.isEmpty(path)) {
            setToolbarVisibility(true, false, false);
        } else {
            setToolbarVisibility(true, false, true);
            decodeAsync(path, bitmap -> applyDecodedBitmap(bitmap));
        }
    }

    /**
     * Makes the decoded image the base history config without pushing a history node, so loading
     * the first image cannot be undone.
     */
    private void applyDecodedBitmap(Bitmap bitmap) {
        editCanvasView.setBitmap(bitmap);
        setToolbarVisibility(true, true, true);
        refreshUndoRedo();

        editCanvasView.prepareSnapshot();
        BackgroundLayerElement element = editCanvasView.createBackgroundElement("");
        editSession.getHistoryManager().historyConfig = CutoutItem.fromElement(element);
    }

    /**
     * Removes the hint layer first. With editMode true a new text layer is always added. Otherwise
     * the layer currently being handled, if any, is turned into a text layer in place: type 3,
     * kind 2, and the new bitmap.
     */
    public void applyTextSticker(Bitmap bitmap, CustomTextInfo info, boolean editMode) {
        if (stickerGroupLayer != null) {
            editCanvasView.removeHintLayer(stickerGroupLayer);
            stickerGroupLayer = null;
        }

        if (editMode) {
            addTextSticker(bitmap, info);
        } else {
            LayerGroup handingGroupLayer = editCanvasView.getStickerLayout().getHandingGroupLayer();
            if (handingGroupLayer == null) {
                addTextSticker(bitmap, info);
                return;
            }

            handingGroupLayer.layerKind = 2;
            BackgroundLayerElement baseStickerInfo = handingGroupLayer.getTarget();
            baseStickerInfo.type = 3;
            baseStickerInfo.text = info.copy();
            handingGroupLayer.onBitmapSet(bitmap);
            editCanvasView.refreshStickers();
        }
    }

    /**
     * New text layers get type 3 and kind 2, which are the markers the layer listener checks when
     * it reopens the editor.
     */
    private void addTextSticker(Bitmap bitmap, CustomTextInfo info) {
        BackgroundLayerElement element = new BackgroundLayerElement();
        element.type = 3;
        element.text = info.copy();
        LayerGroup newLayer = new LayerGroup(element, bitmap);
        newLayer.setLayerKind(2);
        editCanvasView.addSticker(newLayer);
    }

    @Override
    public boolean handleBackPressed() {
        // Back does nothing while the loading overlay is visible.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            return false;
        }

        if (menuPanel != null) {
            ItemView subMenu = menuPanel.getSubMenuItem();
            if (subMenu != null) {
                // An open tool is closed through its own callback, so that tool's cancel path
                // runs: it discards stickers, restores the bitmap or resets its view.
                BaseCallback callback = (BaseCallback) subMenu.getCallback();
                callback.close();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onHide() {
        if (menuPanel != null) {
            menuPanel.onPageHide();
        }
        // Tells the ad manager to finish any loading screen when the page hides.
        InterstitialAdManager.getInstance().tryFinishLoading(true);
    }

    @Override
    public void initViews() {
        // Looks up the toolbar views and wires all of them to one click listener.
        loadingView = rootView.findViewById(com.ptu.photoeditor.R.id.loading_layout);

        undoButton = rootView.findViewById(com.ptu.photoeditor.R.id.undo_button);
        undoButton.setOnClickListener(toolbarClickListener);
        redoButton = rootView.findViewById(com.ptu.photoeditor.R.id.redo_button);
        redoButton.setOnClickListener(toolbarClickListener);
        backButton = rootView.findViewById(com.ptu.photoeditor.R.id.back_button);
        backButton.setOnClickListener(toolbarClickListener);

        saveButton = rootView.findViewById(com.ptu.photoeditor.R.id.save_button);
        savePostTextView = rootView.findViewById(com.ptu.photoeditor.R.id.save_post_button);
        saveLockIcon = rootView.findViewById(com.ptu.photoeditor.R.id.iv_save_lock);
        saveButton.setOnClickListener(toolbarClickListener);
        savePostTextView.setOnClickListener(toolbarClickListener);
        // Publish mode shows the text button and hides the icon. currentSaveButton later picks the
        // same button, so visibility changes hit the one actually shown.
        if (isPublishMode()) {
            savePostTextView.setText(com.ptu.photoeditor.R.string.square_moment_publish);
            savePostTextView.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        } else {
            savePostTextView.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        }

        editCanvasView = rootView.findViewById(com.ptu.photoeditor.R.id.edit_canvas_view);
        operationLayout = rootView.findViewById(com.ptu.photoeditor.R.id.operation_layout);
        // Canvas layer gestures (edit, copy, touch-up) go to stickerOperationListener.
        editCanvasView.setOnStickerOperationListener(stickerOperationListener);

        // Callbacks are registered with the session before setupMenuPanel builds the panel that
        // triggers them.
        setupMenuCallbacks();

        setupMenuPanel();
        // The first canvas margin has to wait for layout, because the root height is unknown until
        // then.
        observeGlobalLayout();

        // startDelayHeight is used as a tab id. When it is non-zero, that tab is selected 500 ms
        // after setup.
        if (startDelayHeight != 0) {
            editCanvasView.postDelayed(() -> menuPanel.selectTabById(startDelayHeight), 500);
        }
    }

    /**
     * Only delMode is kept. The mission argument is not stored.
     */
    public void setMissionMode(Mission mission, boolean delMode) {
        missionMode = delMode;
    }

    /**
     * Stored for setupMenuPanel. It only has an effect if it is called before initViews.
     */
    public void setMissionType(int missionType, boolean needSaveMoment) {
        this.missionType = missionType;
        missionFlag = needSaveMoment;
    }

    public void setStartDelayHeight(int height) {
        startDelayHeight = height;
    }

    /**
     * In mission mode, publish means order 1. Otherwise it means order 3. A null bundle is never
     * publish mode.
     */
    private boolean isPublishMode() {
        if (missionMode) {
            return userInfo != null && userInfo.order == 1;
        } else {
            return userInfo != null && userInfo.order == 3;
        }
    }

    /**
     * In publish mode with a cached result id, this opens the upload screen, with a source name
     * that depends on missionMode. Otherwise it reports the path, the id and the mission (type 1
     * in mission mode, 3 otherwise) to the host. Both values are still null if no save has
     * produced a result.
     */
    private void onMissionAction() {
        if (isPublishMode() && !TextUtils.isEmpty(savedResultId)) {
            MomentUploadActivity.start(activity, 10001,
                    savedResultId, userInfo.getTimestamp(), null, 0, missionMode ? "collage_photoedit_page" : "photo_edit_page", "");
        } else if (view != null) {
            Mission mission = null;
            if (missionManager != null) {
                mission = missionManager.getMission(missionMode ? 1 : 3);
            }
            view.onEditComplete(savedResultPath, savedResultId, mission);
        }
    }

    /**
     * isMissionMode is true on the reward and resume paths, where only the loading view is shown
     * and no interstitial is used.
     */
    private void saveImage(boolean isMissionMode) {
        // Repeated taps within the click debounce window are dropped.
        if (!ClickUtils.isValidClick()) {
            return;
        }
        if (saving) {
            return;
        }
        // Storage state 2 stops the save with a not-enough-storage toast before anything is shown.
        if (FileUtils2.getStorageState() == 2) {
            ToastUtils2.show(rootView.getContext(), com.ellevan.edit.R.string.not_enough_storage);
            return;
        }

        if (isMissionMode) {
            loadingView.show();
        } else {
            String savingTip = rootView.getResources().getString(com.ellevan.edit.R.string.saving_photo);
            // The home-key receiver is created and registered once per page, and onDestroy
            // unregisters it.
            if (adListener == null) {
                adListener = InterstitialAdManager.getInstance().createHomeKeyReceiver();
                InterstitialAdManager.getInstance().registerHomeKeyReceiver(rootView.getContext(), adListener);
            }
            // The interstitial's close listener later calls onMissionAction, so for normal saves
            // the host is notified when the ad closes, not when the file is written.
            InterstitialAdManager.getInstance().showLoadingAndAd(rootView.getContext(), savingTip,
                    editCanvasView.getBackgroundBitmap(), 54, interstitialCloseListener);
        }
        // The save runs on the worker thread, and onSaveFinished receives the finished task on the
        // UI thread.
        Task.call(() -> saveBitmapToFile(), executor).continueWith(
                task -> onSaveFinished(isMissionMode, task), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Writes the current background to a new photo file, registers it with the media store, caches
     * an unmarked copy, and returns the file path with the cache id.
     */
    private ShareContent2 saveBitmapToFile() throws Exception {
        Bitmap bitmap = editCanvasView.getBackgroundBitmap();
        // Alpha decides the format. Bitmaps with alpha are saved as PNG so transparency is kept,
        // and all others are saved as JPEG at quality 100.
        boolean hasAlpha = bitmap.hasAlpha();
        String savedPath = FileUtils2.createPhotoPath(activity.getApplicationContext(), hasAlpha ? ".png" : ".jpg");
        // The watermark is drawn on a mutable copy, so both the canvas bitmap and the cached copy
        // below stay unmarked.
        Bitmap watermarkedCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        BitmapSaver.addWatermark(watermarkedCopy, watermarkedCopy.getWidth(),
                watermarkedCopy.getHeight(), 0, activity.getApplicationContext());
        if (hasAlpha) {
            BitmapSaver.savePng(watermarkedCopy, savedPath);
        } else {
            BitmapSaver.saveJpeg(activity, watermarkedCopy, savedPath, 100);
        }
        File file = new File(savedPath);
        if (hasAlpha) {
            // The media entry is given the source bitmap's size. The watermark is drawn on a copy
            // of the same size, so the dimensions match the file.
            MediaSaver.savePng(file, activity, bitmap.getWidth(), bitmap.getHeight(), 0);
        } else {
            MediaSaver.saveJpeg(file, activity, bitmap.getWidth(), bitmap.getHeight(), 0, false);
        }
        // The scanner broadcast makes the new file visible to gallery apps.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        // This cache id is what the publish and share uploads receive.
        String resultId = ImageSaver.saveToCache(AppHelper.getAppContext(), bitmap, hasAlpha);
        return new ShareContent2(savedPath, resultId);
    }

    /**
     * The result is a ShareContent2, or null when the worker produced none.
     */
    private Object onSaveFinished(boolean isMissionMode, Task task) throws Exception {
        ShareContent2 result = (ShareContent2) task.getResult();
        // When there is no result, only the mission loading view is closed. exportResult and the
        // saved ids keep their earlier values.
        if (result == null) {
            if (isMissionMode) {
                loadingView.hide();
            }
            return null;
        }
        applyExportResult(result);

        if (isMissionMode) {
            loadingView.hide();
            // Mission saves show no interstitial, so the close action is triggered here directly.
            interstitialCloseListener.onInterstitialAdClose();
        }
        return null;
    }

    /**
     * Kept for onFragmentResult and onMissionAction. onSaveFinished(true) tells the ad manager
     * the save behind its loading screen is done.
     */
    private void applyExportResult(ShareContent2 result) {
        this.exportResult = result;
        savedResultId = result.getResultId();
        savedResultPath = result.getPath();

        InterstitialAdManager.getInstance().onSaveFinished(true);
    }

    /**
     * Replays a history node that undo or redo returned.
     */
    private void applyHistoryState(HistoryNode historyNode, boolean isUndo) {
        if (historyNode == null) {
            return;
        }

        // Only background nodes, type 101, are replayed. Other node types change nothing, not even
        // the buttons.
        if (historyNode.type == 101) {
            BackgroundNode backgroundNode = historyNode.backgroundNode;
            // Undo restores the node's old state and redo restores its new state.
            CutoutItem backgroundInfo = isUndo ? backgroundNode.oldData : backgroundNode.newData;
            Bitmap backgroundBitmap = backgroundInfo.getBitmap();
            if (backgroundBitmap != null) {
                editCanvasView.setBitmap(backgroundBitmap);
                editSession.getHistoryManager().historyConfig = backgroundInfo;
                // Restoring the filter and its customized flag from the snapshot keeps the save
                // lock in step with the shown image. Undoing a paid edit can clear the lock
                // through refreshUndoRedo.
                boolean filterCustomized = backgroundInfo.element != null ? backgroundInfo.element.isCustomized : false;
                filterState.setFilterInfo(editSession.getHistoryManager().historyConfig.element.filterItem, filterCustomized);
            }
            // The buttons refresh even when the chosen state had no bitmap.
            refreshUndoRedo();
        }
    }

    /**
     * Sets the canvas bottom margin once, the first time the root has been laid out.
     */
    private void observeGlobalLayout() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (editCanvasView == null || rootView == null) {
                    return;
                }
                // The listener removes itself on the first call where both views exist, so later
                // layouts do not reset the margin.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final int minHeighPercent = editCanvasView.getContext().getResources()
                        .getInteger(com.ellevan.edit.R.integer.drag_min_height_percent);
                final int minCanvasTop = editCanvasView.getContext().getResources()
                        .getInteger(com.ellevan.edit.R.integer.drag_min_height_top_percent);
                // Example: a root height of 2000 and a percent value of 40 give a dragMinHeight of
                // 800.
                dragMinHeight = rootView.getHeight() * minHeighPercent / 100;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editCanvasView.getLayoutParams();
                if (editSession.isDragMode()) {
                    // In drag mode the canvas ends (100 - top percent) of the root height above
                    // the bottom. For example, 30 with a height of 2000 gives a margin of 1400.
                    layoutParams.bottomMargin = rootView.getHeight() * (100 - minCanvasTop) / 100;
                } else {
                    layoutParams.bottomMargin = menuPanel.getPanelHeight(rootView);
                }
                editCanvasView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Full opacity marks an enabled button and 0.3 a disabled one.
     */
    final void refreshUndoRedo() {
        if (editSession.getHistoryManager().canRedo()) {
            redoButton.setEnabled(true);
            redoButton.setAlpha(1f);
        } else {
            redoButton.setEnabled(false);
            redoButton.setAlpha(0.3f);
        }
        if (editSession.getHistoryManager().canUndo()) {
            undoButton.setEnabled(true);
            undoButton.setAlpha(1f);
        } else {
            undoButton.setEnabled(false);
            undoButton.setAlpha(0.3f);
        }
        // updateSaveLock runs last, so every history change re-evaluates the save lock.
        updateSaveLock();
    }

    /**
     * Shows the unlock hint under the save button, and skips it while a tool is open or the button
     * is hidden.
     */
    private void showCutoutTip(View target) {
        if (menuPanel.getSubMenuItem() != null) {
            return;
        }
        if (target.getVisibility() != View.VISIBLE) {
            return;
        }
        // Nothing here resets cutoutTip, so the tip is shown at most once per page.
        if (cutoutTip != null) {
            return;
        }

        // Preloads the rewarded ad when its placement is enabled, so the dialog's video option
        // starts faster.
        if (PickAdConfig.getInstance().isEnabled("QUANODOR2_CutPayTemplate_Reward_VC46")) {
            RewardedAdHelperKt.preloadRewardedAd();
        }

        cutoutTip = (new GuideTip.GuideTipBuilder(target.getContext())).setAnchorView(target).setGravity(Gravity.BOTTOM)
                .setBackgroundColor(ContextCompat.getColor(target.getContext(), com.camera.menu.R.color.color_ff2d67))
                .setLayoutRes(com.camera.menu.R.layout.item_layout_cut_api_tip)
                .setTextRes(com.ptu.photoeditor.R.string.cutout_save_unlock_tips)
                .setArrowWidth((float) (DensityUtils.dp2px(13))).setArrowHeight((float) (DensityUtils.dp2px(6)))
                .setShowArrow(true).setAlpha(1.0F).setCornerRadiusRes(com.camera.menu.R.dimen.dimen_10dp)
                .setDismissOnTouchOutside(true).setDismissOnTouchInside(true).setShowShadow(true).build();
        cutoutTip.show();
    }

    /**
     * The dialog cannot be dismissed by the user. Each button runs one handler below, and each
     * handler reports which choice was made.
     */
    private void showUnlockDialog() {
        UnlockDialogFactory.createUnlockDialog().setPayClickListener(view -> onPayClick(view))
                .setWatchVideoListener(view -> onWatchVideo(view)).setExtraClickListener(view -> onCloseDialog(view))
                .setBackPressedListener(() -> logUnlockBack()).build().setDismissable(false)
                .show(((FragmentActivity) rootView.getContext()).getSupportFragmentManager(), "unLockDialog");

        StatisticsEvents.trackTypedEvent("photo_edit_page", "photo_edit_page", "");

        EventReporter.recordDetailed("premium_unlock_dialog", "photo_edit_page", "edit_download",
                null, null, null, null, unlockInfo != null ? unlockInfo.resourceName : null, 0L, 0L);
    }

    private void onPayClick(View view) {
        StatisticsEvents.trackTriggeredEvent("photo_edit_page_premium_unlock_dialog",
                unlockInfo != null ? unlockInfo.resourceId : null, "", "pay");
        // Starts the host's purchase flow with request code 20002.
        ConfigHolder.getListener().launchWithParams((FragmentActivity) rootView.getContext(), 20002,
                unlockInfo != null ? unlockInfo.resourceId : null, unlockInfo != null ? unlockInfo.resourceName : null,
                "photo_edit_page_premium_unlock_dialog",
                "pay", unlockInfo != null ? unlockInfo.extraInfo : null);

        EventReporter.reportCategoryAnimation("premium_unlock_dialog", "photo_edit_page", "edit_download",
                "premium", null, null, null, unlockInfo != null ? unlockInfo.resourceName : null);
    }

    private void onWatchVideo(View view) {
        // The video path saves only after a reward. Pressing pay or close saves nothing from here.
        showRewardAd();

        EventReporter.reportCategoryAnimation("premium_unlock_dialog", "photo_edit_page", "edit_download",
                "video", null, null, null, unlockInfo != null ? unlockInfo.resourceName : null);
    }

    private void onCloseDialog(View view) {
        EventReporter.reportCategoryAnimation("premium_unlock_dialog", "photo_edit_page", "edit_download",
                "close", null, null, null, unlockInfo != null ? unlockInfo.resourceName : null);
    }

    private void logUnlockBack() {
        EventReporter.reportCategoryAnimation("premium_unlock_dialog", "photo_edit_page", "edit_download",
                "back", null, null, null, unlockInfo != null ? unlockInfo.resourceName : null);
    }

    /**
     * Shows the loading view until the rewarded ad is shown, fails, or grants the reward.
     */
    private void showRewardAd() {
        loadingView.show();
        RewardAdManager rewardAd = RewardAdManager.getInstance();
        rewardAd.init(rootView.getContext(), new RewardAdManager.RewardAdCallback() {
            @Override
            public void onAdShown() {
                loadingView.hide();
            }

            @Override
            public void onRewarded() {
                // The reward unlocks the recorded stickers and then saves with isMissionMode true,
                // which skips both the lock check and the interstitial.
                loadingView.hide();
                applyStickerCache();
                saveImage(true);
            }

            @Override
            public void onAdFailed(AdError errorCode) {
                // On failure, loading is hidden and a retry toast is shown. Nothing is saved.
                loadingView.hide();
                ToastUtils2.show((Activity) rootView.getContext(), com.camera.menu.R.string.please_try_again_later);
            }
        });
        rewardAd.loadAd("QUANODOR2_CutPayTemplate_Reward_VC46");
    }

    /**
     * Recomputes the lock and then saves right away, without checking it.
     */
    public void onResumeEdit() {
        updateSaveLock();
        saveImage(true);
    }

    /**
     * Publish mode never shows the lock, and needsUnlock1 keeps its old value there.
     */
    private void updateSaveLock() {
        if (isPublishMode()) {
            return;
        }
        // When the save button is hidden, the lock icon is hidden and needsUnlock1 is left
        // unchanged.
        if (saveButton.getVisibility() != View.VISIBLE) {
            saveLockIcon.setVisibility(View.GONE);
            return;
        }

        needsUnlock1 = isNeedUnlock();
        if (needsUnlock1) {
            saveLockIcon.setVisibility(View.VISIBLE);
        } else {
            saveLockIcon.setVisibility(View.GONE);
        }

        // The tip is delayed by 500 ms, and showCutoutTip drops it if a tool opened in the
        // meantime.
        if (needsUnlock1) {
            editCanvasView.postDelayed(() -> showBorderPanel(), 500);
        }
    }

    private void showBorderPanel() {
        showCutoutTip(saveButton);
    }

    /**
     * Returns false for users who hold the right. Otherwise it returns true when paid content was
     * used or when the committed filter is a paid one.
     */
    protected boolean isNeedUnlock() {
        if (UserRightsManager.hasRight()) {
            return false;
        }

        if (filterState.isCustomized) {
            return true;
        }
        if (filterState.filterInfo != null) {
            // filterInfo comes from the filter menu's save or from a restored history snapshot.
            int filterId = filterState.filterInfo.id;
            Filter filter = FilterManager.INSTANCE.findFilter(filterId);
            if (filter != null && filter.isPayed) {
                return true;
            }
        }
        return false;
    }

    /**
     * INVISIBLE is used instead of GONE, so the toolbar keeps its layout while buttons are hidden.
     */
    private void setToolbarVisibility(boolean backVisible, boolean undoRedoVisible, boolean saveVisible) {
        if (backVisible) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }
        if (saveVisible) {
            // Each time save becomes visible, updateSaveLock also decides the lock icon.
            currentSaveButton().setVisibility(View.VISIBLE);
            updateSaveLock();
        } else {
            currentSaveButton().setVisibility(View.INVISIBLE);
            // Hiding save also hides the lock icon, whatever needsUnlock1 holds.
            saveLockIcon.setVisibility(View.INVISIBLE);
        }
        if (undoRedoVisible) {
            redoButton.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);
        } else {
            redoButton.setVisibility(View.INVISIBLE);
            undoButton.setVisibility(View.INVISIBLE);
        }
    }

    private View currentSaveButton() {
        if (isPublishMode()) {
            return savePostTextView;
        } else {
            return saveButton;
        }
    }

    /**
     * Builds the bottom tab panel, places it in operationLayout and hands it to the session.
     */
    private void setupMenuPanel() {
        menuPanel = new BottomTabPanel(editSession);
        // With missionFlag set, the adapter is told the mission type, so the panel can point at
        // that tool.
        if (missionFlag) {
            BottomTabPanel.TabMenuAdapter adapter = menuPanel.getAdapter();
            if (adapter != null) {
                adapter.setFindTarget(missionType, missionFlag);
            }
        }
        menuPanel.setListener((TabMenuListener) item -> onMenuItemSelected(item));
        operationLayout.addView(menuPanel.createView(LayoutInflater.from(rootView.getContext())));
        editSession.attachMenuPanel(menuPanel);
    }

    /**
     * Opens a tool from the bottom panel, first animating the canvas margin to the tool's panel
     * height.
     */
    private void onMenuItemSelected(ItemView item) {
        if (item == null) {
            return;
        }

        // Tapping the tool that is already showing does not reopen it. A SubMenuItem handles the
        // reselect itself, and anything else only has its canvas margin re-animated.
        if (menuPanel.isShowing(item)) {
            if (item instanceof SubMenuItem) {
                ((SubMenuItem) item).onReselected();
            } else {
                animateToBottomMargin(() -> {
                });
            }
            return;
        }

        LayerListener layerListener = item.getLayerListener();
        // An item without a layer listener has no tool id, so nothing opens.
        if (layerListener == null) {
            return;
        }

        // Every tool needs a background, so the user is asked to pick a photo first.
        if (editCanvasView.getBackgroundBitmap() == null) {
            ToastUtils2.show(activity, com.ptu.photoeditor.R.string.select_tip);
            return;
        }

        String eventName = null;
        String subMenuName = null;
        String functionName = null;
        // The main menu is hidden before the margin animation, and each handler then shows its own
        // sub menu.
        menuPanel.hideMainMenu();

        // Each case picks the analytics names, whether the canvas border is shown, and which
        // handler runs when the margin animation ends.
        switch (layerListener.id) {
            case 10001:
                eventName = "gallery_menu";
                animateToMenu(() -> onDefaultMenu(item), item);
                break;
            case 10002:
                eventName = "adjust_menu";
                subMenuName = "edit_click_adjust";
                editCanvasView.setBorder(true);
                animateToMenu(() -> onPanelMenu(item), item);
                break;
            case 10003:
                eventName = "text_menu";
                subMenuName = "edit_click_text";
                animateToMenu(() -> onTextMenu(item), item);
                break;
            case 10004:
                eventName = "filter_menu";
                subMenuName = "edit_click_filter";
                editCanvasView.setBorder(true);
                animateToMenu(() -> onPanelMenu(item), item);
                break;
            case 10006:
                eventName = "sticker_menu";
                subMenuName = "edit_click_sticker";
                editCanvasView.setBorder(true);
                animateToMenu(() -> onPanelMenu(item), item);
                break;
            case 10007:
                eventName = "status_menu";
                subMenuName = "edit_click_frame";
                editCanvasView.setBorder(true);
                animateToMenu(() -> onPanelMenu(item), item);
                break;
            case 10008:
                eventName = "mosaic_menu";
                subMenuName = "edit_click_mosaic";
                animateToMenu(() -> onBrushMenu(item), item);
                break;
            case 10009:
                eventName = "brush_menu";
                subMenuName = "edit_click_brush";
                animateToMenu(() -> onBrushMenu(item), item);
                break;
            case 10010:
                eventName = "crop_menu";
                subMenuName = "edit_click_crop";
                editCanvasView.setBorder(true);
                animateToMenu(() -> onCropMenu(item), item);
                break;
            case 10011:
                eventName = "rotate_menu";
                subMenuName = "edit_click_rotate";
                editCanvasView.setBorder(true);
                animateToMenu(() -> onRotateMenu(item), item);
                break;
            case 10012:
                eventName = "curves_menu";
                subMenuName = "edit_click_curves";
                editCanvasView.setBorder(true);
                animateToMenu(() -> onPanelMenu(item), item);
                break;
            case 10013:
                eventName = "portrait_menu";
                subMenuName = "edit_click_auto_blur";
                // Portrait waits for detection. The toolbar is hidden and a loading state is
                // shown, and the menu only opens from onPortraitResult.
                setToolbarVisibility(true, false, false);

                //判断是否是人像
                menuPanel.showPortraitLoading();
                editCanvasView.detectPortrait(stickerBackgroundFlag, result -> onPortraitResult(item, result));
                break;
            case 10014:
                eventName = "frame_menu";
                functionName = "frame";
                subMenuName = "edit_click_frame";
                editCanvasView.setBorder(true);
                animateToMenu(() -> onPanelMenu(item), item);
                break;
            case 10015:
                eventName = "spiral_menu";
                functionName = "spiral";
                subMenuName = "edit_click_spiral";
                // The spiral view is prepared before the animation, so it is ready when the sub
                // menu appears.
                editCanvasView.prepareSpiral(stickerBackgroundFlag);
                editCanvasView.setBorder(true);
                animateToMenu(() -> onSpiralMenu(item), item);
                break;
            // Tab 10016 reuses the brush handler, so undo and redo stay visible while it is open.
            case 10016:
                eventName = "portrait_menu";
                animateToMenu(() -> onBrushMenu(item), item);
                break;
            default:
                animateToMenu(() -> onDefaultMenu(item), item);
                break;
        }
        // eventName is still null for the default case, and it is logged that way.
        EventReporter.logClick(eventName, "photo_edit_page", "photo_edit_menu", null);
        if (functionName != null) {
            EventReporter.reportCategoryId("photo_edit_function", functionName, null, null, null);
        }
        if (subMenuName != null) {
            TemplateTrackHelper.track(subMenuName);
        }
    }

    /**
     * Brush and mosaic keep undo and redo visible, because their callbacks bind those buttons to
     * the canvas stroke history.
     */
    private void onBrushMenu(ItemView item) {
        setToolbarVisibility(false, true, false);
        menuPanel.showSubMenu(item);
    }

    /**
     * Crop and rotate hide the whole toolbar while the canvas is in their mode.
     */
    private void onCropMenu(ItemView item) {
        setToolbarVisibility(false, false, false);
        editCanvasView.enterCropMode();
        menuPanel.showSubMenu(item);
    }

    private void onRotateMenu(ItemView item) {
        setToolbarVisibility(false, false, false);
        editCanvasView.enterRotateMode();
        menuPanel.showSubMenu(item);
    }

    private void onPanelMenu(ItemView item) {
        setToolbarVisibility(false, false, false);
        menuPanel.showSubMenu(item);
    }

    /**
     * Builds the hint layer once and reuses it until close, save or applyTextSticker removes it.
     * Zoom is turned off so taps reach the layers.
     */
    private void onTextMenu(ItemView item) {
        if (stickerGroupLayer == null) {
            stickerGroupLayer = new StickerTextLayer(rootView.getContext());
            stickerGroupLayer.setHintText(rootView.getContext().getString(com.ptu.photoeditor.R.string.edit_double_click))
                    .refresh();
            stickerGroupLayer.setLayerKind(2);
        }
        editCanvasView.setBorder(true);
        editCanvasView.addHintLayer(stickerGroupLayer);
        editCanvasView.setZoomable(false);

        setToolbarVisibility(false, false, false);
        menuPanel.showSubMenu(item);
    }

    private void onPortraitMenu(ItemView item) {
        setToolbarVisibility(false, false, false);
        menuPanel.showSubMenu(item);
    }

    private void onSpiralMenu(ItemView item) {
        setToolbarVisibility(false, false, false);
        menuPanel.showSubMenu(item);
    }

    /**
     * When no portrait is found, the loading is undone, the toolbar comes back and the main menu
     * stays hidden.
     */
    private void onPortraitResult(ItemView item, boolean flag) {
        if (!flag) {
            menuPanel.hidePortraitLoading();
            setToolbarVisibility(true, true, true);
            ToastUtils2.show(rootView.getContext(), com.ellevan.edit.R.string.no_portrait);
            return;
        }

        animateToMenu(() -> onPortraitMenu(item), item);
    }

    /**
     * Restores the toolbar and shows the main menu with the chosen item.
     */
    private void onDefaultMenu(ItemView mainMenuItem) {
        setToolbarVisibility(true, true, true);
        menuPanel.showMainMenu(mainMenuItem);
    }

    /**
     * When the canvas margin already equals the item's panel height, the handler runs immediately
     * with no animation.
     */
    private void animateToMenu(LayoutEndListener listener, ItemView item) {
        int preMargin = ((RelativeLayout.LayoutParams) editCanvasView.getLayoutParams()).bottomMargin;
        int layerHeight = item.getPanelHeight(rootView);
        if (layerHeight == preMargin) {
            listener.onLayoutEnd();
        } else {
            animateBottomMargin(preMargin, layerHeight, listener);
        }
    }

    /**
     * Returns the canvas to its resting margin: dragMinHeight in drag mode, otherwise the panel
     * height.
     */
    private void animateToBottomMargin(LayoutEndListener listener) {
        int preMargin = ((RelativeLayout.LayoutParams) editCanvasView.getLayoutParams()).bottomMargin;
        int layerHeight;
        if (editSession.isDragMode()) {
            layerHeight = dragMinHeight;
        } else {
            layerHeight = menuPanel.getPanelHeight(rootView);
        }
        if (layerHeight == preMargin) {
            listener.onLayoutEnd();
        } else {
            animateBottomMargin(preMargin, layerHeight, listener);
        }
    }

    /**
     * Only entries that are not yet unlocked are processed, each one once. Entries stay in the map
     * after this.
     */
    private void applyStickerCache() {
        for (Map.Entry<String, StickerInfo> entry : usedStickers.entrySet()) {
            StickerInfo stickerInfo = entry.getValue();
            if (stickerInfo == null || stickerInfo.isUnlocked()) {
                continue;
            }

            ResourceLockHelperKt.lockResource(stickerInfo.getId());
            stickerInfo.setUnlocked(true);
        }
    }

    /**
     * Animates the canvas bottom margin from preMargin to layerHeight over 200 ms, with an
     * accelerate-decelerate curve.
     */
    private void animateBottomMargin(int preMargin, int layerHeight, LayoutEndListener listener) {
        bottomMarginAnimator = ValueAnimator.ofInt(preMargin, layerHeight);
        bottomMarginAnimator.addUpdateListener(animation -> {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editCanvasView.getLayoutParams();
            layoutParams.bottomMargin = (int) animation.getAnimatedValue();
            editCanvasView.setLayoutParams(layoutParams);
            // When the margin reaches the target, the listener runs 50 ms later on the canvas's
            // handler.
            if (layerHeight == layoutParams.bottomMargin) {
                editCanvasView.postDelayed(() -> listener.onLayoutEnd(), 50);
            }
        });
        bottomMarginAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        bottomMarginAnimator.setDuration(200);
        bottomMarginAnimator.start();
    }

    /**
     * Records the current canvas as a new background history node. Every tool's save calls this
     * after committing a change.
     */
    final void saveEditState() {
        editCanvasView.prepareSnapshot();
        BackgroundLayerElement element = editCanvasView.createBackgroundElement("");
        // Copying isCustomized into the snapshot lets applyHistoryState restore the save lock on
        // undo and redo.
        element.isCustomized = filterState.isCustomized;

        HistoryNode historyNode = HistoryNode.createBackgroundReplacementNode(editSession.getHistoryManager(), element);
        editSession.getHistoryManager().pushHistory(historyNode);
    }

    private void setupMenuCallbacks() {
        // Gallery tool: choosing a new photo replaces the background.
        GalleryMenuCallback galleryMenuCallback = new GalleryMenuCallback() {
            @Override
            public void onImageSelected(PuzzleResult result) {
                if (result != null) {
                    decodeAsync(result.getPath(), bitmap -> applyBitmap(bitmap));
                }
            }

            private void applyBitmap(Bitmap bitmap) {
                editCanvasView.setBitmap(bitmap);
                setToolbarVisibility(true, true, true);

                // A first image only becomes the base config. Later images push a history node, so
                // swapping photos can be undone.
                if (editSession.getHistoryManager().historyConfig == null) {
                    editCanvasView.prepareSnapshot();
                    BackgroundLayerElement element = editCanvasView.createBackgroundElement("");
                    editSession.getHistoryManager().historyConfig = CutoutItem.fromElement(element);
                } else {
                    saveEditState();
                }
                refreshUndoRedo();
            }

            @Override
            public void onPanelDrag(int progress, float translationY, int action) {
                if (editCanvasView == null) {
                    return;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editCanvasView.getLayoutParams();
                // Example: with dragMinHeight 800 and a translation of 120.7, the margin becomes
                // 920, because the cast drops the fraction.
                layoutParams.bottomMargin = dragMinHeight + (int) translationY;
                editCanvasView.setLayoutParams(layoutParams);
                // Action 0 shows the canvas border, and any other action hides it.
                if (action == 0) {
                    editCanvasView.setBorder(true);
                } else {
                    editCanvasView.setBorder(false);
                }
            }

            @Override
            public void onPanelStateChanged(int progress) {

            }
        };
        editSession.registerCallback(10001, galleryMenuCallback);

        // Curves tool: the canvas previews the curve, and save turns the result into the new
        // background.
        CurvesMenuCallback curvesMenuCallback = new CurvesMenuCallback() {
            @Override
            public void onMenuShow() {
                editCanvasView.startAdjustPreview();
            }

            @Override
            public void onCurveChanged(int channel, PointF2[] points) {
                editCanvasView.setCurve(channel, points);
            }

            @Override
            public void close() {
                editCanvasView.finishCurves(false, null);
                refreshAfterMenuClose();
                EventReporter.logClick("cancel_btn", "photo_edit_menu", "curves_menu", null);
            }

            @Override
            public void save() {
                // Save passes a callback that receives the result bitmap, makes it the background
                // and records it in history. Cancel passes none and records nothing.
                editCanvasView.finishCurves(true, bitmap -> applyBitmap(bitmap));
                refreshAfterMenuClose();
                EventReporter.logClick("ok_btn", "photo_edit_menu", "curves_menu", null);
            }

            private void applyBitmap(Bitmap bitmap) {
                editCanvasView.setBitmap(bitmap);
                saveEditState();
                refreshUndoRedo();
            }
        };
        editSession.registerCallback(10012, curvesMenuCallback);

        // Adjust tool, the same flow as curves but with adjustment parameters.
        AdjustMenuCallback adjustMenuCallback = new AdjustMenuCallback() {
            @Override
            public void onMenuShow() {
                editCanvasView.startAdjustPreview();
            }

            @Override
            public AdjustParams getAdjustBean() {
                return editCanvasView.getAdjustBean();
            }

            @Override
            public void close() {
                editCanvasView.finishAdjust(false, null);
                refreshAfterMenuClose();
            }

            @Override
            public void save() {
                editCanvasView.finishAdjust(true, bitmap -> applyBitmap(bitmap));
                refreshAfterMenuClose();
            }

            private void applyBitmap(Bitmap bitmap) {
                editCanvasView.setBitmap(bitmap);
                saveEditState();
                refreshUndoRedo();
            }

            @Override
            public void onAdjustChanged(AdjustParams params) {
                editCanvasView.setAdjustBean(params);
            }
        };
        editSession.registerCallback(10002, adjustMenuCallback);

        // One instance serves both tab 10006 and tab 10007, so its fields, including the selection
        // map, are shared by the two tabs.
        ColorPanelCallback stickerMenuCallback = new ColorPanelCallback() {
            int type;
            private int originalMargin = 0;
            private Map<String, StickerInfo> selectedStickers = new HashMap<>();

            @Override
            public void onPanelInit(int type) {
                this.type = type;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editCanvasView.getLayoutParams();
                // The first non-zero margin is remembered, and later inits do not overwrite it.
                if (originalMargin == 0) {
                    originalMargin = layoutParams.bottomMargin;
                }
                layoutParams.bottomMargin = dragMinHeight;
                editCanvasView.setLayoutParams(layoutParams);
            }

            @Override
            public void applySticker(StickerInfo stickerInfo) {
                // The check uses the count before this decode, so taps made before earlier decodes
                // finish are not yet counted.
                if (editCanvasView.getStickerLayout().getStickerView().getStickerCount() >= maxStickerCount) {
                    String format = String.format(rootView.getContext().getResources()
                                    .getString(com.ellevan.edit.R.string.max_select_counts),
                            maxStickerCount);
                    ToastUtils2.show(rootView.getContext(), format);
                    return;
                }
                decodeAsync(stickerInfo.getFilePath(), bitmap -> applyBitmap(stickerInfo, bitmap));
                // Recorded when tapped. Save checks which of these stickers are still on the
                // canvas.
                selectedStickers.put(stickerInfo.getId(), stickerInfo);
            }

            private void applyBitmap(StickerInfo stickerInfo, Bitmap bitmap) {
                // Panel type 4 gives element type 0, and any other type gives 2. Kind 1 marks
                // these layers as stickers.
                int layerType = 2;
                if (type == 4) {
                    layerType = 0;
                }

                if (bitmap != null) {
                    LayerGroup currentGroup = editCanvasView.getCurrentSelectSticker();
                    BackgroundLayerElement element = new BackgroundLayerElement();
                    element.type = layerType;
                    element.path = stickerInfo.getFilePath();
                    element.id = stickerInfo.getId();
                    LayerGroup newLayer = new LayerGroup(element, bitmap);
                    newLayer.setLayerKind(1);
                    if (currentGroup != null) {
                        BackgroundLayerElement currentElement = currentGroup.getTarget();
                        // When the selected sticker has the same element type, the new sticker is
                        // placed 20 px right and down from it. Otherwise the canvas picks the
                        // placement.
                        if (currentElement != null && currentElement.type == layerType) {
                            Matrix matrix = new Matrix(currentGroup.getMatrix());
                            matrix.postTranslate(20, 20);
                            newLayer.setMatrix(matrix);
                            editCanvasView.addStickerKeepingMatrix(newLayer);
                        } else {
                            editCanvasView.addSticker(newLayer);
                        }
                    } else {
                        editCanvasView.addSticker(newLayer);
                    }
                }
            }

            @Override
            public void onDragProgress(int progress, float translationY, int action) {
                if (editCanvasView == null) {
                    return;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editCanvasView.getLayoutParams();
                layoutParams.bottomMargin = dragMinHeight + (int) translationY;
                editCanvasView.setLayoutParams(layoutParams);
                if (action == 0) {
                    editCanvasView.setBorder(true);
                } else {
                    editCanvasView.setBorder(false);
                }
            }

            @Override
            public void close() {
                // Cancel removes the stickers added since the tool opened, and forgets what was
                // selected.
                editCanvasView.discardStickers();
                refreshAfterMenuClose();
                selectedStickers.clear();
            }

            @Override
            public void save() {
                // Only locked stickers that are still on the canvas count. Stickers added and then
                // deleted do not lock the save.
                boolean needed = false;
                for (ILayer layer : editCanvasView.getStickerList()) {
                    if (layer instanceof LayerGroup) {
                        BackgroundLayerElement element = ((LayerGroup) layer).getTarget();
                        if (element != null) {
                            StickerInfo selectedSticker = selectedStickers.get(element.id);
                            if (selectedSticker != null && !selectedSticker.isUnlocked()) {
                                usedStickers.put(element.id, selectedSticker);
                                needed = true;
                            }
                        }
                    }
                }
                selectedStickers.clear();

                if (needed) {
                    // Any locked sticker kept on the canvas marks the image as customized, which
                    // makes isNeedUnlock true.
                    filterState.isCustomized = true;
                }

                // A history node is pushed only when commitStickers reports a change.
                if (editCanvasView.commitStickers()) {
                    saveEditState();
                }
                refreshAfterMenuClose();
            }

            @Override
            public void onDragStateChanged(int s) {
            }

            @Override
            public void onColorApplied(StickerInfo info) {
            }

            @Override
            public void onOpacityChanged(int progress) {
            }
        };

        editSession.registerCallback(10006, stickerMenuCallback);
        editSession.registerCallback(10007, stickerMenuCallback);

        FilterPanelListener filterMenuCallback = new FilterPanelListener() {
            private Filter filter;
            // Opacity starts at 0.7, the same value onOpacityReset returns to.
            private float opacity = 0.7F;

            @Override
            public void onFilterApplied(Filter filter) {
                // Selecting the same filter instance again does nothing. onFilterReapply redraws
                // it, for example after an opacity change.
                if (filter != null && this.filter != filter) {
                    this.filter = filter;
                    textInfoDecoder.applyFilter(editCanvasView, filter, this.opacity);
                }
            }

            @Override
            public void onFilterReapply() {
                if (filter == null) {
                    return;
                }
                textInfoDecoder.applyFilter(editCanvasView, filter, this.opacity);
            }

            @Override
            public void onOpacityChanged(int progress) {
                // Example: a progress of 45 gives an opacity of 0.45. The new value is only used
                // on the next apply.
                opacity = progress / 100F;
            }

            @Override
            public void onOpacityReset() {
                this.opacity = 0.7F;
            }

            @Override
            public void close() {
                // Cancel forgets the previewed filter and puts back the background from before the
                // preview.
                filter = null;
                textInfoDecoder.restoreBackground(editCanvasView);

                refreshAfterMenuClose();
            }

            @Override
            public void save() {
                refreshAfterMenuClose();

                FilterItem item = new FilterItem();
                // With no filter chosen, the id is 0. The item is stored in filterState before
                // applyFilterToLayer, which receives filterState.
                item.id = filter != null ? filter.filterId : 0;
                item.progress = this.opacity;
                filterState.filterInfo = item;
                this.filter = null;
                textInfoDecoder.applyFilterToLayer(editSession.getHistoryManager(), editCanvasView, filterState);

                refreshUndoRedo();
            }
        };
        editSession.registerCallback(10004, filterMenuCallback);

        TextMenuCallback textMenuCallback = new TextMenuCallback() {
            @Override
            public void close() {
                // The hint layer is removed before the stickers are discarded or committed, so it
                // never stays on the canvas after the tool closes.
                if (stickerGroupLayer != null) {
                    editCanvasView.removeHintLayer(stickerGroupLayer);
                    stickerGroupLayer = null;
                }
                editCanvasView.discardStickers();
                refreshAfterMenuClose();
            }

            @Override
            public void save() {
                if (stickerGroupLayer != null) {
                    editCanvasView.removeHintLayer(stickerGroupLayer);
                    stickerGroupLayer = null;
                }

                if (editCanvasView.commitStickers()) {
                    saveEditState();
                }
                refreshAfterMenuClose();
            }

            @Override
            public void onAddText() {
                // The same 30-layer limit as copying stickers.
                if (editCanvasView.getStickerLayout().getStickerView().getStickerCount() >= maxStickerCount) {
                    String format = String.format(rootView.getContext().getResources()
                                    .getString(com.ellevan.edit.R.string.max_select_counts),
                            maxStickerCount);
                    ToastUtils2.show(rootView.getContext(), format);
                    return;
                }

                TextEditorActivity.Launcher.launch(activity, "photo_edit_page", 101, null);
            }
        };
        editSession.registerCallback(10003, textMenuCallback);

        MosaicMenuCallback mosaicMenuCallback = new MosaicMenuCallback() {
            @Override
            public void onPenBitmapChanged(Bitmap bitmap) {
                // Binding the toolbar buttons here lets the toolbar undo and redo strokes through
                // the canvas history.
                editCanvasView.bindUndoRedoButtons(undoButton, redoButton);
                editCanvasView.setGraffitiViewPen(bitmap);
            }

            @Override
            public Bitmap getBackgroundBitmap() {
                return editCanvasView.getBackgroundBitmap();
            }

            @Override
            public void onMosaicBitmapChanged(Bitmap bitmap) {
                editCanvasView.setMosaicBitmap(bitmap);
            }

            @Override
            public void onPenSizeChanged(int size) {
                editCanvasView.setPenSize(size);
            }

            @Override
            public void onPenTypeChanged(PenSettings.Type type) {
                editCanvasView.setPenType(type);
            }

            @Override
            public void onUndo() {
                editCanvasView.undoStroke();
            }

            @Override
            public void onRedo() {
                editCanvasView.redoStroke();
            }

            @Override
            public void close() {
                editCanvasView.finishGraffiti(false);
                refreshAfterMenuClose();
            }

            @Override
            public void save() {
                // A history node is pushed only when finishGraffiti returns true.
                if (editCanvasView.finishGraffiti(true)) {
                    saveEditState();
                }
                refreshAfterMenuClose();
            }
        };
        editSession.registerCallback(10008, mosaicMenuCallback);

        BrushMenuCallback brushMenuCallback = new BrushMenuCallback() {
            @Override
            public void onMenuShow() {
                // Binds the toolbar undo and redo buttons to the canvas stroke history while the
                // brush is open.
                editCanvasView.bindUndoRedoButtons(undoButton, redoButton);
            }

            @Override
            public void onColorChanged(int color) {
                editCanvasView.setPenColor(color);
            }

            @Override
            public void onPenSizeChanged(int size) {
                editCanvasView.setPenSize(size);
            }

            @Override
            public void onPenTypeChanged(PenSettings.Type type) {
                editCanvasView.setPenType(type);
            }

            @Override
            public void onUndo() {
                editCanvasView.undoStroke();
            }

            @Override
            public void onRedo() {
                editCanvasView.redoStroke();
            }

            @Override
            public void close() {
                editCanvasView.finishGraffiti(false);
                refreshAfterMenuClose();
            }

            @Override
            public void save() {
                if (editCanvasView.finishGraffiti(true)) {
                    saveEditState();
                }
                refreshAfterMenuClose();
            }
        };
        editSession.registerCallback(10009, brushMenuCallback);

        ItemSelectListener itemSelectListener = new ItemSelectListener() {
            @Override
            public void close() {
                // Cancel leaves crop mode with the background unchanged.
                editCanvasView.cancelCrop();
                refreshAfterMenuClose();
            }

            @Override
            public void save() {
                // Crop and rotate saves always push a history node, whether the image changed or
                // not.
                editCanvasView.applyCrop();
                refreshAfterMenuClose();
                saveEditState();
                refreshUndoRedo();
            }

            @Override
            public void onItemSelect(ItemSelectInfo info) {
                editCanvasView.setCropType(info);
            }
        };
        editSession.registerCallback(10010, itemSelectListener);

        RotateMenuCallback rotateMenuCallback = new RotateMenuCallback() {
            @Override
            public void onFlipTypeChanged(FlipOp.Type type) {
                editCanvasView.setFlipType(type);
            }

            @Override
            public void onMirror() {
                editCanvasView.mirror();
                EventReporter.logClick("mirror_btn", "photo_edit_rotate_page", null, null);
            }

            @Override
            public void onRotate() {
                // The rotate button turns the image by 90 degrees, while the angle bar passes its
                // own angle.
                editCanvasView.rotate(90f);
                EventReporter.logClick("rotate_btn", "photo_edit_rotate_page", null, null);
            }

            @Override
            public void onAngleChanged(float angle) {
                editCanvasView.rotate(angle);
            }

            @Override
            public void onAngleAdjustStart() {
                editCanvasView.startAngleAdjust();
                EventReporter.logClick("parameter_bar", "photo_edit_rotate_page", null, null);
            }

            @Override
            public void onAngleAdjustEnd() {
                editCanvasView.endAngleAdjust();
            }

            @Override
            public void close() {
                editCanvasView.cancelRotate();
                refreshAfterMenuClose();

                EventReporter.logClick("back_btn", "photo_edit_rotate_page", null, null);
            }

            @Override
            public void save() {
                editCanvasView.applyRotate();
                refreshAfterMenuClose();
                saveEditState();
                refreshUndoRedo();

                EventReporter.logClick("save_btn", "photo_edit_rotate_page", null, null);
            }
        };
        editSession.registerCallback(10011, rotateMenuCallback);

        PortraitMenuCallback portraitMenuCallback = new PortraitMenuCallback() {
            // Set by the blur type. Save reads it to decide whether the result counts as paid.
            private boolean premiumBlur = false;

            @Override
            public void onMenuShow() {
                editCanvasView.getPortraitEditView().reset();
                premiumBlur = false;
            }

            @Override
            public void onAdjustChanged(AdjustParams adjustParams) {
                editCanvasView.getPortraitEditView().setAdjustParams(adjustParams);
            }

            @Override
            public AdjustParams getAdjustBean() {
                return editCanvasView.getPortraitEditView().getAdjustBean();
            }

            @Override
            public void onBlurAdjustStart() {
                editCanvasView.getPortraitEditView().startBlurPreview();
            }

            @Override
            public void onBlurRadiusChanged(int value) {
                // The radius never goes below 1. For example, 0 or -5 both give 1, and 7 stays 7.
                if (value <= 0) {
                    editCanvasView.getPortraitEditView().setBlurRadius(1);
                } else {
                    editCanvasView.getPortraitEditView().setBlurRadius(value);
                }
            }

            @Override
            public void onBlurRadiusChangeEnd() {
                editCanvasView.getPortraitEditView().applyBlur();
            }

            @Override
            public void autoEnhance() {
                editCanvasView.getPortraitEditView().autoEnhance();
            }

            @Override
            public void onBlurTypeChanged(int type) {
                editCanvasView.getPortraitEditView().setBlurType(type);
                editCanvasView.getPortraitEditView().applyBlur();
                // Blur types 101 and 102 are premium, and every other type clears the flag.
                if (type == 101 || type == 102) {
                    premiumBlur = true;
                } else {
                    premiumBlur = false;
                }
            }

            @Override
            public void close() {
                editCanvasView.getPortraitEditView().exit();
                refreshAfterMenuClose();
            }

            @Override
            public void save() {
                Bitmap bitmap = editCanvasView.getPortraitEditView().getResultBitmap();
                editCanvasView.getPortraitEditView().exit();
                if (bitmap != null) {
                    editCanvasView.setBitmap(bitmap);
                    // A premium blur marks the image customized unless the save flag is set. The
                    // history node is still pushed either way.
                    if (premiumBlur && !SaveFlags.Companion.getSaveFlag()) {
                        filterState.isCustomized = true;
                    }
                    saveEditState();
                }
                refreshAfterMenuClose();
            }

            @Override
            public void onMenuHide() {
            }
        };
        editSession.registerCallback(10013, portraitMenuCallback);

        // The preview tool uses a separate listener class that calls back into this page.
        PreviewMenuCallback previewMenuCallback = new PreviewMenuListener(this);
        editSession.registerCallback(10016, previewMenuCallback);

        FrameMenuCallback frameMenuCallback = new FrameMenuCallback() {
            private boolean needPay = false;
            private String frameLabel = "origin";

            @Override
            public void onMenuShow() {
                needPay = false;
                editCanvasView.prepareFrame();
            }

            @Override
            public void onFrameSelected(PhotoFrame photoFrame) {
                // Frame id 1500000 is reported as "origin". Any other id is reported as its
                // number.
                if (photoFrame.getFrameId() == 1500000) {
                    frameLabel = "origin";
                } else {
                    frameLabel = String.valueOf(photoFrame.getFrameId());
                }

                needPay = photoFrame.getNeedPay();

                editCanvasView.getFrameEditView().showFrame(photoFrame);
            }

            @Override
            public void close() {
                editCanvasView.getFrameEditView().reset();
                refreshAfterMenuClose();

                EventReporter.reportCategoryId("photo_edit_function", "frame", "frame", frameLabel, "cancel");
            }

            @Override
            public void save() {
                // When the frame view returns no bitmap, the background and history are left as
                // they were, and only the menu closes.
                Bitmap bitmap = editCanvasView.getFrameEditView().detachBitmap();
                if (bitmap != null) {
                    editCanvasView.setBitmap(bitmap);
                    if (needPay) {
                        filterState.isCustomized = true;
                    }
                    saveEditState();
                }
                refreshAfterMenuClose();

                EventReporter.reportCategoryId("photo_edit_function", "frame", "frame", frameLabel, "apply");
            }
        };
        editSession.registerCallback(10014, frameMenuCallback);

        SpiralMenuCallback spiralMenuCallback = new SpiralMenuCallback() {
            private boolean needPay = false;
            private String spiralName = "origin";

            @Override
            public void onMenuShow() {
                needPay = false;
                editCanvasView.getSpiralEditView().show();
            }

            @Override
            public void onSpiralSelected(SpiralResource item) {
                // A resource titled "Original" is reported as "origin". Any other resource is
                // reported by its id, and any locked resource makes save count as paid.
                spiralName = "Original".equals(item.getTitle()) ? "origin" : item.getId();
                needPay = !item.isUnlocked();
                editCanvasView.getSpiralEditView().setSpiral(item);
            }

            @Override
            public void close() {
                editCanvasView.getSpiralEditView().hide();
                refreshAfterMenuClose();

                EventReporter.reportCategoryId("photo_edit_function", "spiral", "spiral", spiralName, "cancel");
            }

            @Override
            public void save() {
                // The spiral is rendered into a new bitmap, and that bitmap becomes the background
                // before the spiral view is hidden.
                Bitmap bitmap = editCanvasView.getSpiralEditView().renderToBitmap();
                if (bitmap != null) {
                    editCanvasView.setBitmap(bitmap);
                    if (needPay) {
                        filterState.isCustomized = true;
                    }
                    saveEditState();
                }
                editCanvasView.getSpiralEditView().hide();
                refreshAfterMenuClose();

                EventReporter.reportCategoryId("photo_edit_function", "spiral", "spiral", spiralName, "apply");
            }
        };
        editSession.registerCallback(10015, spiralMenuCallback);
    }

    /**
     * Shared end of every tool's close and save: it restores the toolbar and button states, shows
     * the main menu and moves the canvas back.
     */
    final void refreshAfterMenuClose() {
        setToolbarVisibility(true, true, true);
        refreshUndoRedo();
        ItemView item = menuPanel.getMainMenuItem();
        menuPanel.showMainMenu(item);
        // The listener is empty because only the margin change matters here.
        animateToBottomMargin(() -> {
        });
    }

    @Override
    public void onFragmentResult(int requestCode) {
        // Only a page that has finished a save can share. Before that, exportResult is null and
        // nothing happens.
        if (activity != null && exportResult != null) {
            MomentUploadActivity.startForShare(activity, requestCode, exportResult.getPath(), exportResult.getResultId());
        }
    }

    @Override
    public int getLayoutId() {
        return com.ptu.photoeditor.R.layout.edit_v2_board_ui;
    }

    /**
     * Called when a bottom-margin change has finished, or right away when no change was needed.
     */
    public interface LayoutEndListener {
        void onLayoutEnd();
    }

    /**
     * Receives a mutable decoded bitmap, or null when decoding failed.
     */
    public interface DecodeResultListener {
        void onDecodeResult(Bitmap bitmap);
    }
}
