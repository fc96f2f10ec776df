/*
 * Builds the state of a cutout editing page and wires its callbacks. The constructor creates, as
 * anonymous classes sharing the page's fields, the background and sticker panel callbacks, a click
 * handler for the page's buttons, a layer operation listener, a cut panel callback and a template
 * download listener. A panel selection, button tap or canvas gesture enters one of these
 * callbacks, which changes the canvas view, pushes HistoryNode entries onto the shared
 * UndoRedoHistory, and refreshes the menu bar and undo/redo state. Panel callbacks need onOpen
 * before close or save, because onOpen records what close later restores and save later commits.
 */
package com.fennomex.camera.lite.cutout.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import bolts.Task;

import com.airbnb.lottie.LottieAnimationView;
import com.fennomex.camera.lite.business.ContentHolder;
import com.fennomex.camera.lite.business.SquareBundle;
import com.belsaren.quanodor.free.resource.database.ResourceUnlockStore;
import com.fennomex.camera.account.AccountManager2;
import com.fennomex.camera.account.UserRightsManager;
import com.fennomex.camera.lite.cutout.ui.blur.BlurBean;
import com.fennomex.camera.lite.cutout.ui.tab.OperationTabUi;
import com.fennomex.camera.lite.cutout.ui.tab.TabOperationPresenter;
import com.fennomex.camera.lite.reuse.EditSnapshot;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.MaskLayer;
import com.fennomex.camera.lite.sticker.layer.WatermarkLayer;
import com.fennomex.camera.lite.statistics.EventReporter;
import com.fennomex.camera.lite.statistics.StatisticsEvents;
import com.fennomex.camera.lite.store.StoreStatistics;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.ToastUtils2;

import defPackage.CutoutEditActivity;
import defPackage.CutoutEditCanvasView;
import defPackage.CutoutPanel;
import defPackage.CutoutResult;
import defPackage.EditGuideBar;
import defPackage.LayerOperationListener;
import defPackage.LoadingOverlayView;
import defPackage.PreviewPanel;
import defPackage.RemoveWatermarkDialog;
import defPackage.SettingsStore;
import defPackage.TextEditorActivity;
import defPackage.WatermarkBean;
import defPackage.WatermarkEditor;
import defPackage.WatermarkPanel;
import defPackage.WatermarkType;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import quanodor.AbstractEditPage;
import quanodor.BackgroundMaskState;
import quanodor.BackgroundPanelCallback;
import quanodor.BasePanel;
import quanodor.BitmapLoader;
import quanodor.BlurController;
import quanodor.CutPanelCallback;
import quanodor.CutoutMenuProvider;
import quanodor.EditMenuBar;
import quanodor.HistoryNode;
import quanodor.IShareProvider;
import quanodor.LayerController;
import quanodor.LayerElement;
import quanodor.LayerListPanel;
import quanodor.LayerToolbar;
import quanodor.ProPurchaseManager;
import quanodor.RandomBackgroundLoader;
import quanodor.ResourceItem;
import quanodor.RewardUnlocker;
import quanodor.RewardVideoHelper;
import quanodor.StickerEditor;
import quanodor.StickerHistoryRecorder;
import quanodor.StickerLayerCollector;
import quanodor.StickerLayerManager;
import quanodor.StickerLayerManager2;
import quanodor.StickerListPanel;
import quanodor.StickerPanelCallback;
import quanodor.TemplateDownloadHelper;
import quanodor.TemplateItem;
import quanodor.TemplatePanel;
import quanodor.UndoRedoHistory;

/**
 * Edit page whose callbacks all read and write the same page fields: canvasView, history,
 * layerManager, editingLayer and the panel references. A callback therefore sees whatever another
 * callback left in those fields.
 */
public class CutoutEditPage extends AbstractEditPage<IShareProvider> {
    // ==================== 核心成员字段 ====================

    private TextView titleView;
    /**
     * Canvas holding the background bitmap, the background layer element, the sticker view and the
     * layers; most callbacks end by changing it and calling invalidateCanvas.
     */
    CutoutEditCanvasView canvasView;
    private EditGuideBar guideBar;
    private LoadingOverlayView loadingView;
    private LottieAnimationView rewardAnimView;
    private TemplatePanel templatePanel;
    private CutoutPanel cutoutPanel;
    /**
     * Path of the background last applied by applyBackground. onOpen(0) resets it to null, and
     * onItemSelected uses it on tab 0 to ignore a second tap on the background already shown.
     */
    private String selectedBackgroundPath;
    EditMenuBar menuBar;
    private TemplatePanel backgroundPanel;
    private LayerListPanel layerListPanel;
    private View watchVideoTip;
    private View proTip;
    /**
     * Set together with unlockSource by onUnlockRequest just before playRewardVideo. When the
     * requested item is null, both keep their earlier values.
     */
    String unlockResourceId;
    /**
     * "bg_cutout" or "sticker_cutout" when the request comes from the background callback,
     * depending on the panel type, and "glurge" when it comes from the sticker callback.
     */
    String unlockSource;
    /**
     * Layer that an open panel edits. While it is non-null, a selected item replaces this layer's
     * image instead of adding a new layer. Panel close or save resets it to null.
     */
    private LayerGroup editingLayer;
    private LayerToolbar layerToolbar;
    /**
     * Assigned from pendingTemplate only once the download listener finds that template ready. The
     * save click reads its mission for the preview report.
     */
    TemplateItem appliedTemplate;
    /**
     * Template waiting for its download. onDownloaded applies it only when it is non-null and
     * ready, and onFailed resets it to null.
     */
    private TemplateItem pendingTemplate;
    /**
     * Panel that receives the downloaded template and its preview bitmap. When it equals
     * templatePanel, a save click sends the preview report in place of the edit-page report.
     */
    private PreviewPanel currentPanel;
    private String sourcePath;
    private File outputFile;
    private ImageView backgroundImage;
    private View contentView;
    /**
     * Set to 15 in the constructor, the same layer cap the callbacks check with a literal 15.
     */
    private final int maxLayerCount;
    /**
     * onCutResult resets it to false on every result it receives, including results whose index is
     * not 0.
     */
    private boolean cutResultPending;
    /**
     * The cut panel's close and save both reset it to false.
     */
    private boolean isCutting;
    /**
     * When true, the undo and redo buttons step the canvas brush history and skip UndoRedoHistory
     * and its reports.
     */
    private boolean brushMode;
    /**
     * Starts at 1. The back and cancel handler skips its click report when this is 6 or 7.
     */
    private int enterType;
    /**
     * When true, save taps open the unlock dialog instead of saving; the next button resets it to
     * false before the shared save path runs.
     */
    boolean isLocked;
    private boolean rewardLoaded;
    boolean firstShow;
    private final boolean autoSave;
    /**
     * Read once from ResourceUnlockStore in the constructor, using a fixed resource key.
     */
    boolean isRewardUnlocked;
    RewardMode rewardMode;
    private int retryCount;
    private boolean adShowing;
    /**
     * Flag object created unset in the constructor.
     */
    private AtomicBoolean saving;
    private boolean isDownloading;
    private BackgroundPanelCallback backgroundPanelListener;
    private StickerPanelCallback stickerPanelListener;
    private View.OnClickListener clickListener;
    private RewardVideoHelper.Callback rewardListener;
    /**
     * Set to 0 in the constructor.
     */
    final int firstTab;
    /**
     * Set to 1 in the constructor.
     */
    final int secondTab;
    boolean templateApplied;
    private final LayerOperationListener layerOperationListener;
    public boolean needRefresh;
    private CutPanelCallback cutPanelListener;
    private boolean previewShown;
    private TemplateDownloadHelper.Listener templateDownloadListener;
    boolean hasEdited;
    /**
     * While true, onLayerDeleted removes the layer through backgroundTool and refreshes the layer
     * list panel. It returns before any history entry is pushed, so such a delete cannot be undone
     * through UndoRedoHistory.
     */
    private boolean layerListMode;
    private BlurBean blurBean;
    boolean blurApplied;
    /**
     * Starts true. The first move or scale in canvas mode 0 outside template mode sets it to
     * false, and the canvas tip is turned off one second later.
     */
    private boolean showDoubleClickTip;
    private TemplateDownloadHelper sessionRequest;
    Activity activity;
    CutoutMenuProvider menuProvider;
    /**
     * Taken from the menu provider, so the page and the provider push and pop the same history.
     */
    UndoRedoHistory history;
    private SquareBundle businessManager;
    private BlurController blurController;
    private StickerHistoryRecorder stickerHistoryRecorder;
    StickerLayerManager layerManager;
    LayerController applyManager;
    private StickerLayerCollector editorController;
    private StickerEditor backgroundTool;
    private StickerLayerManager2 bitmapOperator;
    /**
     * Set to 1 in the constructor.
     */
    int applyState;
    /**
     * Loaded from SettingsStore and normalized in the constructor; after that it holds 0 or 2.
     */
    private int cachedModeA;
    /**
     * Loaded from SettingsStore in the constructor, then set to 2 there.
     */
    private int pendingAction;
    /**
     * Main-thread handler created at the end of the constructor. The reward unlock listeners use
     * it to refresh their panel 200 ms after an unlock.
     */
    private Handler mainHandler;

    // ==================== 内部常量与回调接口 ====================

    public enum RewardMode {
        REWARD_BLEND,
        REWARD_NORMAL
    }

    /**
     * Single-method callback carrying one boolean that tells whether a template application is
     * ready. Because it has a single method, a lambda can implement it.
     */
    public interface TemplateApplyListener {
        void onTemplateApply(boolean ready);
    }

    /**
     * Initializes the flags and builds every listener first, then takes the history from the
     * provider and creates the helper objects. The listeners read history, layerManager and
     * mainHandler only when invoked, not when created, so assigning those fields later in this
     * constructor does not affect building the listeners.
     */
    public CutoutEditPage(Activity activity, CutoutMenuProvider provider, TemplateDownloadHelper downloadHelper) {
        maxLayerCount = 15;
        cutResultPending = false;
        isCutting = false;
        brushMode = false;
        enterType = 1;
        isLocked = false;
        rewardLoaded = false;
        firstShow = true;
        autoSave = true;
        isRewardUnlocked = ResourceUnlockStore.isUnlocked(String.valueOf(22010));
        rewardMode = RewardMode.REWARD_NORMAL;
        retryCount = 0;
        adShowing = false;
        saving = new AtomicBoolean(false);
        isDownloading = false;
        backgroundPanelListener = new BackgroundPanelCallback() {
            // Tab index from the last onOpen. Only tab 0 records and restores the background, and
            // close and save act only when it is 0.
            private int openTab;
            private Bitmap originalBitmap;
            private boolean hadBackground;
            private ResourceItem appliedItem;
            private EditSnapshot snapshot;
            private LayerElement originalElement;
            private BasePanel sourcePanel;
            // Set to true only inside applyBackground after a bitmap has loaded, and that code
            // sets appliedItem first. So when save sees changed on tab 0, appliedItem is non-null.
            private boolean changed = false;
            // Background mask present when tab 0 opened. applyBackground hides it, close shows it
            // again, and save turns it into a BackgroundMaskState.
            private MaskLayer originalMask = null;
            // Item from the last unlock request; the unlock listener marks this item as unlocked.
            private ResourceItem unlockItem = null;
            // Runs when the reward flow completes. It persists the unlock for the requested item
            // and then refreshes the panel that asked for it.
            private RewardUnlocker.OnUnlockListener unlockListener = new RewardUnlocker.OnUnlockListener() {
                @Override
                public void onSaveOrSelectListener() {
                    // A user who holds the right skips the persistent unlock; the delayed panel
                    // refresh below still runs.
                    if (unlockItem != null && !UserRightsManager.hasRight()) {
                        ResourceUnlockStore.markUnlocked(unlockItem.getId());
                        unlockItem.setUnlocked(true);
                    }
                    // 稍后刷新面板上的锁定状态
                    mainHandler.postDelayed(() -> {
                        if (sourcePanel instanceof OperationTabUi) {
                            ((OperationTabUi) sourcePanel).refreshItems();
                        }
                        if (sourcePanel instanceof TabOperationPresenter) {
                            ((TabOperationPresenter) sourcePanel).refreshItems();
                        }
                    }, 200L);
                }
            };

            @Override
            public void onUnlockRequest(ResourceItem item, BasePanel panel) {
                this.unlockItem = item;
                if (item != null) {
                    unlockResourceId = item.getId();
                    if (panel instanceof OperationTabUi) {
                        unlockSource = "bg_cutout";
                    }
                    if (panel instanceof TabOperationPresenter) {
                        unlockSource = "sticker_cutout";
                    }
                }
                sourcePanel = panel;
                CutoutEditPage.this.playRewardVideo(unlockListener);
            }

            @Override
            public void close() {
                CutoutEditPage.this.updatePanelOffset(0.0F, 0);
                if (changed && openTab == 0) {
                    if (hadBackground) {
                        canvasView.setBitmap(originalBitmap);
                        canvasView.setBackgroundLayerElement(originalElement);
                    } else {
                        canvasView.resetBackground();
                    }
                    // applyBackground hid this mask and added it to the canvas, so here it is only
                    // unhidden and added again.
                    MaskLayer mask = this.originalMask;
                    if (mask != null) {
                        mask.setHidden(false);
                        canvasView.addLayer(this.originalMask);
                    }
                    canvasView.invalidateCanvas();
                }
                canvasView.setEditMode(0);
                CutoutEditPage.this.restoreMainPanel();
                editingLayer = null;
            }

            @Override
            public void save() {
                CutoutEditPage.this.updatePanelOffset(0.0F, 0);
                if (changed && openTab == 0) {
                    EditSnapshot current = snapshot;
                    if (current != null) {
                        reuseSnapshot = current;
                    }
                    canvasView.commitBackground();
                    canvasView.getBackgroundLayerElement().state = 0;
                    LayerElement element = canvasView.createBackgroundElement(appliedItem.getId());
                    element.setResource(appliedItem);
                    MaskLayer mask = this.originalMask;
                    BackgroundMaskState maskState;
                    // A mask that existed when the panel opened is converted, using the provider's
                    // canvas info, into state stored on the history. It is then detached from the
                    // sticker view, so the history state owns it from that point.
                    if (mask != null) {
                        maskState = BackgroundMaskState.of(mask, menuProvider.getCanvasInfo());
                        canvasView.getStickerView().setBackgroundLayerMask(null);
                    } else {
                        maskState = null;
                    }
                    // The mask state is written before the node is pushed, so the pushed
                    // background node is created after history.state holds the mask.
                    history.state.backgroundMask = maskState;
                    HistoryNode node = HistoryNode.ofBackground(history, element);
                    history.push(node);
                    menuBar.refresh();
                }
                canvasView.setEditMode(0);
                CutoutEditPage.this.restoreMainPanel();
                editingLayer = null;
            }

            @Override
            public void onOpen(int tab) {
                openTab = tab;
                if (openTab == 0) {
                    selectedBackgroundPath = null;
                    originalBitmap = canvasView.getBackgroundBitmap();
                    hadBackground = CutoutEditPage.this.hasBackground();
                    snapshot = null;
                    appliedItem = null;
                    // The element is copied so later edits to the live element cannot change the
                    // state that close restores.
                    originalElement = canvasView.getBackgroundLayerElement().copy();
                    ILayer backgroundLayerMask = canvasView.getStickerView().getBackgroundLayerMask();
                    if (backgroundLayerMask != null) {
                        originalMask = (MaskLayer) backgroundLayerMask;
                    } else {
                        originalMask = null;
                    }
                }
                // Reset for every tab, so close and save act only on a change made after this
                // open.
                changed = false;
            }

            @Override
            public void onPanelSlide(int index, float offset, int height) {
                CutoutEditPage.this.updatePanelOffset(offset, height);
            }

            @Override
            public void onRandomDownload() {
                isDownloading = true;
                loadingView.show(false);
                RandomBackgroundLoader.setCallback((state, index, item) -> {
                    // State 3 shows the download failure toast; the flags and loading view are
                    // cleared for every state.
                    if (state == 3) {
                        ToastUtils2.showRes(activity, com.fennomex.camera.lite.R.string.store_download_fail);
                    }
                    isDownloading = false;
                    loadingView.hide();
                    RandomBackgroundLoader.setCallback((RandomBackgroundLoader.Callback) null);
                    RandomBackgroundLoader.release();
                    // A null item ends here, after cleanup, with no background applied and changed
                    // left as it was.
                    if (item == null) {
                        return;
                    }
                    applyBackground("1", item);
                    OperationTabUi tab = menuProvider.getOperationTab();
                    if (tab == null) {
                        return;
                    }
                    tab.selectItem(index, item.getId());
                });
                RandomBackgroundLoader.load(activity);
            }

            private void applyBackground(String from, ResourceItem item) {
                // Loads the item's bitmap asynchronously. A null bitmap changes nothing, so
                // changed and appliedItem keep their earlier values.
                BitmapLoader.load(activity, item.getPath(), bitmap -> {
                    if (bitmap != null) {
                        // The original mask is hidden while a new background is previewed; close
                        // shows it again and save converts it to history state.
                        MaskLayer mask = this.originalMask;
                        if (mask != null) {
                            mask.setHidden(true);
                            canvasView.addLayer(this.originalMask);
                        }
                        // The blur, filter, mask, adjust and color settings of the old background
                        // are cleared so they are not carried onto the new bitmap.
                        canvasView.getBackgroundLayerElement().blurInfo = null;
                        canvasView.getBackgroundLayerElement().filterInfo = null;
                        canvasView.getBackgroundLayerElement().maskInfo = null;
                        canvasView.getBackgroundLayerElement().adjustInfo = null;
                        canvasView.getBackgroundLayerElement().colorInfo = null;
                        canvasView.setBitmap(bitmap);
                        appliedItem = item;
                        menuBar.refresh();
                        canvasView.invalidateCanvas();
                        selectedBackgroundPath = item.getPath();
                        CutoutEditPage.this.recordResourceUsage(item);
                        // The snapshot records the from code and the item, and save passes it on
                        // as reuseSnapshot.
                        snapshot = new EditSnapshot(from, item);
                        changed = true;
                    }
                });
            }

            @Override
            public void onItemSelected(ResourceItem item, int type, int source) {
                // Only tab 0 skips a repeated selection. For example, tapping the background
                // already at selectedBackgroundPath returns at once.
                if (openTab == 0 && selectedBackgroundPath != null && selectedBackgroundPath.equals(item.getPath())) {
                    return;
                }
                if (type != 0) {
                    if (type != 1 && type != 2 && type != 3) {
                        if (type == 4) {
                            String path = item.getPath();
                            // A path under the app's external "/Sticker/" folder replaces the
                            // edited layer's image with an empty id and closes the panel. Other
                            // paths leave edit mode and go to openImage with mode 6.
                            if (path.startsWith(FileUtils2.getExternalPath(activity, "/Sticker/"))) {
                                CutoutEditPage.this.recordStickerUsage(path);
                                CutoutEditPage.this.replaceLayerImage(editingLayer, path, "");
                                close();
                            } else {
                                CutoutEditPage.this.updatePanelOffset(0.0F, 0);
                                canvasView.setEditMode(0);
                                CutoutEditPage.this.openImage(path, 6);
                            }
                        }
                    } else {
                        // Source 13 records usage and then joins the source 16 path. Source 15
                        // opens the image with mode 1 after the cap check. Any other source is
                        // ignored.
                        if (source != 13) {
                            if (source == 15) {
                                // With 15 layers already present, a toast built from the count
                                // format string is shown and nothing opens.
                                if (layerManager.getLayerCount() >= 15) {
                                    String message = String.format(activity.getResources()
                                            .getString(com.fennomex.camera.lite.R.string.max_select_counts), 15);
                                    ToastUtils2.show(activity, message);
                                    return;
                                }
                                CutoutEditPage.this.openImage(item.getPath(), 1);
                                return;
                            }
                            if (source != 16) {
                                return;
                            }
                        } else {
                            CutoutEditPage.this.recordResourceUsage(item);
                        }
                        // While a layer is being edited, the selection replaces that layer's image
                        // and closes the panel. The layer cap does not apply because no layer is
                        // added.
                        if (editingLayer != null) {
                            CutoutEditPage.this.replaceLayerImage(editingLayer, item.getPath(), item.getId());
                            close();
                            return;
                        }
                        if (layerManager.getLayerCount() >= 15) {
                            String message = String.format(activity.getResources()
                                    .getString(com.fennomex.camera.lite.R.string.max_select_counts), 15);
                            ToastUtils2.show(activity, message);
                            return;
                        }
                        // Source 13 adds layer type 0 and source 16 adds layer type 4. The
                        // completion callback refreshes the undo and redo state.
                        int layerType = source == 13 ? 0 : 4;
                        layerManager.addLayer(item, canvasView, layerType,
                                () -> CutoutEditPage.this.updateUndoRedoState());
                    }
                } else {
                    // Maps the source to a from code: 10 gives "1", 11 gives "2", 14 gives "3",
                    // and any other source keeps "1". For example, source 14 is applied as
                    // applyBackground("3", item).
                    String from = "1";
                    if (source != 10) {
                        if (source != 11) {
                            if (source == 14) {
                                from = "3";
                            }
                        } else {
                            from = "2";
                        }
                    }
                    applyBackground(from, item);
                }
            }
        };
        stickerPanelListener = new StickerPanelCallback() {
            private int openType;
            private BasePanel sourcePanel;
            private ResourceItem unlockItem = null;
            // Same unlock handling as the background callback, but only a StickerListPanel is
            // refreshed 200 ms later.
            private RewardUnlocker.OnUnlockListener unlockListener = new RewardUnlocker.OnUnlockListener() {
                @Override
                public void onSaveOrSelectListener() {
                    if (unlockItem != null && !UserRightsManager.hasRight()) {
                        ResourceUnlockStore.markUnlocked(unlockItem.getId());
                        unlockItem.setUnlocked(true);
                    }
                    // 稍后刷新面板上的锁定状态
                    mainHandler.postDelayed(() -> {
                        if (sourcePanel instanceof StickerListPanel) {
                            ((StickerListPanel) sourcePanel).refreshItems();
                        }
                    }, 200L);
                }
            };

            @Override
            public void onUnlockRequest(ResourceItem item, BasePanel panel) {
                // Unlike the background callback, the source is the same for every panel that
                // makes the request.
                this.unlockItem = item;
                if (item != null) {
                    unlockResourceId = item.getId();
                    unlockSource = "glurge";
                }
                sourcePanel = panel;
                CutoutEditPage.this.playRewardVideo(unlockListener);
            }

            @Override
            public void onOpen(int type) {
                openType = type;
            }

            @Override
            public void onItemSelected(ResourceItem item) {
                int count = layerManager.getLayerCount();
                if (count >= 15) {
                    String message = String.format(activity.getResources()
                            .getString(com.fennomex.camera.lite.R.string.max_select_counts), 15);
                    ToastUtils2.show(activity, message);
                    return;
                }
                int type = openType;
                // Usage is recorded only when the panel was opened with type 4 or 5.
                if (type == 4 || type == 5) {
                    CutoutEditPage.this.recordResourceUsage(item);
                }
                if (editingLayer != null) {
                    CutoutEditPage.this.replaceLayerImage(editingLayer, item.getPath(), item.getId());
                    close();
                    return;
                }
                // Panel type 4 adds layer type 0, and any other type adds layer type 2; for
                // example, openType 5 gives layer type 2.
                int layerType = openType != 4 ? 2 : 0;
                layerManager.addLayer(item, canvasView, layerType,
                        () -> CutoutEditPage.this.updateUndoRedoState());
            }

            @Override
            public void onPanelSlide(int index, float offset, int height) {
                CutoutEditPage.this.updatePanelOffset(offset, height);
            }

            @Override
            public void close() {
                CutoutEditPage.this.updatePanelOffset(0.0F, 0);
                CutoutEditPage.this.restoreMainPanel();
                editingLayer = null;
                canvasView.setEditMode(0);
            }

            @Override
            public void save() {
                CutoutEditPage.this.updatePanelOffset(0.0F, 0);
                CutoutEditPage.this.restoreMainPanel();
                editingLayer = null;
                canvasView.setEditMode(0);
            }
        };
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Groups the buttons by id. Back and cancel notify and report; edit opens the
                // canvas editor; the close icons hide their tips; pay and watch-ad start their
                // flows; next and save share one save path; undo and redo step the history.
                int id = view.getId();
                switch (id) {
                    case com.fennomex.camera.lite.R.id.back_button:
                    case com.fennomex.camera.lite.R.id.cancel_button:
                        {
                            // In standalone mode the share provider gets page event 2. The click
                            // report is skipped when enterType is 6 or 7.
                            if (CutoutEditPage.this.isStandalone() && shareProvider != null) {
                                shareProvider.onPageEvent(2);
                            }
                            String lockState = isLocked ? "lock" : "free";
                            int type = enterType;
                            if (type != 6 && type != 7) {
                                CutoutEditPage.this.reportEditClick("cutout_edit_page",
                                        statInfo != null ? statInfo.source : null,
                                        statInfo != null ? statInfo.position : null, "back",
                                        statInfo != null ? statInfo.category : null,
                                        statInfo != null ? statInfo.resourceId : null, lockState);
                            }
                            break;
                        }
                    case com.fennomex.camera.lite.R.id.edit_button:
                    case com.fennomex.camera.lite.R.id.tv_canvas_edit:
                        // Debounced through ClickUtils, so rapid taps do not open the canvas
                        // editor twice.
                        if (!ClickUtils.isClickable()) {
                            return;
                        }
                        CutoutEditPage.this.setCanvasEditEntry("customize");
                        CutoutEditPage.this.openCanvasEdit(0);
                        break;
                    case com.fennomex.camera.lite.R.id.icon_close_pro:
                        proTip.setVisibility(View.GONE);
                        break;
                    case com.fennomex.camera.lite.R.id.icon_close_watch_video:
                        watchVideoTip.setVisibility(View.GONE);
                        break;
                    case com.fennomex.camera.lite.R.id.ll_pro:
                        {
                            // Opens the purchase screen with code 1006 and the statInfo fields. In
                            // reportPurchaseClick a null statInfo becomes "" for the source and
                            // "0" for the resource id, while the other reports pass null.
                            ProPurchaseManager.getInstance().openPurchase((FragmentActivity) pageView.getContext(), 1006,
                                    statInfo != null ? statInfo.source : null,
                                    statInfo == null ? null : statInfo.resourceId,
                                    "cutout_edit_page", "card", statInfo != null ? statInfo.category : null);
                            StatisticsEvents.reportPurchaseClick("cutout_edit_page",
                                    statInfo == null ? "" : statInfo.source,
                                    statInfo == null ? "0" : statInfo.resourceId,
                                    "pay", "cutout_edit_page");
                            String lockState = isLocked ? "lock" : "free";
                            CutoutEditPage.this.reportEditClick("cutout_edit_page",
                                    statInfo != null ? statInfo.source : null,
                                    statInfo != null ? statInfo.position : null, "pay_next",
                                    statInfo != null ? statInfo.category : null,
                                    statInfo != null ? statInfo.resourceId : null, lockState);
                            break;
                        }
                    case com.fennomex.camera.lite.R.id.ll_watch_ad_video:
                        {
                            // Starts the reward video with no unlock listener; the page's own
                            // reward handling applies.
                            CutoutEditPage.this.playRewardVideo(null);
                            String lockState = isLocked ? "lock" : "free";
                            CutoutEditPage.this.reportEditClick("cutout_edit_page",
                                    statInfo != null ? statInfo.source : null,
                                    statInfo != null ? statInfo.position : null, "reward_next",
                                    statInfo != null ? statInfo.category : null,
                                    statInfo != null ? statInfo.resourceId : null, lockState);
                            break;
                        }
                    case com.fennomex.camera.lite.R.id.next_button:
                        // Falls through into the save case after clearing the lock, so the next
                        // button always starts a save instead of showing the unlock dialog.
                        isLocked = false;
                        // 继续走保存逻辑
                    case com.fennomex.camera.lite.R.id.save_button:
                    case com.fennomex.camera.lite.R.id.save_post_button:
                        {
                            // Taps within 2000 ms of the last accepted one are ignored, so one
                            // save is not started twice.
                            if (!ClickUtils.isClickableAfter(2000L)) {
                                return;
                            }
                            // Storage state 2 shows the not-enough-storage toast and stops before
                            // saving or reporting.
                            if (FileUtils2.getStorageState() == 2) {
                                ToastUtils2.showRes(activity, com.fennomex.camera.lite.R.string.not_enough_storage);
                                return;
                            }
                            if (isLocked) {
                                CutoutEditPage.this.showUnlockDialog((RewardUnlocker.OnUnlockListener) null);
                            } else {
                                CutoutEditPage.this.startSave(false);
                            }
                            // The lock state is read after the save or dialog branch. For the next
                            // button it is therefore always "free".
                            String action = CutoutEditPage.this.isPublishMode() ? "publish" : "save";
                            String lockState = isLocked ? "lock" : "free";
                            // While the template panel is current, the preview report uses the
                            // applied template's ids, or nulls when no template or mission is set.
                            if (currentPanel != null && currentPanel == templatePanel) {
                                String onlineId;
                                String templateId;
                                if (appliedTemplate != null && appliedTemplate.mission != null) {
                                    templateId = appliedTemplate.mission.getSnsTemplateId();
                                    onlineId = appliedTemplate.mission.getOnlineId();
                                } else {
                                    templateId = null;
                                    onlineId = null;
                                }
                                StatisticsEvents.reportClick("result_preview", "pg_preview", null, templateId, null,
                                        null, null, null, onlineId, "cutout_template", "next_preview",
                                        AccountManager2.Companion.getUserTag());
                            } else {
                                CutoutEditPage.this.reportEditClick("cutout_edit_page",
                                        statInfo != null ? statInfo.source : null,
                                        statInfo != null ? statInfo.position : null, action,
                                        statInfo != null ? statInfo.category : null,
                                        statInfo != null ? statInfo.resourceId : null, lockState);
                            }
                            break;
                        }
                    case com.fennomex.camera.lite.R.id.operation_empty_layout:
                        // A tap on the empty area asks the sticker view to redraw.
                        canvasView.getStickerLayout().getStickerView().postRedraw();
                        break;
                    case com.fennomex.camera.lite.R.id.redo_button:
                        {
                            // In brush mode only the canvas brush step is undone or redone, and no
                            // report is sent.
                            if (brushMode) {
                                canvasView.redoBrush();
                                CutoutEditPage.this.updateUndoRedoState();
                                break;
                            }
                            // Redo applies the node with false and undo with true, so applyHistory
                            // learns the direction from that flag.
                            HistoryNode node = history.redo();
                            CutoutEditPage.this.applyHistory(node, false);
                            String lockState = isLocked ? "lock" : "free";
                            CutoutEditPage.this.reportEditClick("cutout_edit_page",
                                    statInfo != null ? statInfo.source : null,
                                    statInfo != null ? statInfo.position : null, "redo",
                                    statInfo != null ? statInfo.category : null,
                                    statInfo != null ? statInfo.resourceId : null, lockState);
                            break;
                        }
                    case com.fennomex.camera.lite.R.id.undo_button:
                        {
                            if (brushMode) {
                                canvasView.undoBrush();
                                CutoutEditPage.this.updateUndoRedoState();
                                break;
                            }
                            HistoryNode node = history.undo();
                            CutoutEditPage.this.applyHistory(node, true);
                            String lockState = isLocked ? "lock" : "free";
                            CutoutEditPage.this.reportEditClick("cutout_edit_page",
                                    statInfo != null ? statInfo.source : null,
                                    statInfo != null ? statInfo.position : null, "undo",
                                    statInfo != null ? statInfo.category : null,
                                    statInfo != null ? statInfo.resourceId : null, lockState);
                            break;
                        }
                    default:
                        break;
                }
            }
        };
        // Reward completion is forwarded to onRewardComplete.
        rewardListener = () -> onRewardComplete();
        firstTab = 0;
        secondTab = 1;
        templateApplied = false;
        layerOperationListener = new LayerOperationListener() {
            @Override
            public void onLayerAdded(ILayer layer) {
                // Reports the added layer by element type: 0 counts as a cutout, 2 as text, and 1
                // as an image only when it has a resource id. Other types and non-group layers are
                // not reported.
                if (layer instanceof LayerGroup) {
                    LayerElement element = layer.getElement();
                    if (element != null && element.type == 0) {
                        StoreStatistics.reportCutoutAdd(element.resourceId);
                    } else if (element != null && element.type == 2) {
                        StoreStatistics.reportTextAdd(element.resourceId);
                    } else if (element != null && element.type == 1 && !TextUtils.isEmpty(element.resourceId)) {
                        StoreStatistics.reportImageAdd(element.resourceId);
                    }
                }
                // The layer toolbar is refreshed only when no template panel exists.
                if (templatePanel == null) {
                    layerToolbar.update(CutoutEditPage.this.getLayerState());
                }
            }

            @Override
            public void onWatermarkDelete(ILayer layer) {
                // Locked watermarks and users holding the right return at once, so no dialog
                // appears.
                if (layer != null && layer.locked) {
                    return;
                }
                if (UserRightsManager.hasRight()) {
                    return;
                }
                // The dialog needs a support fragment manager, so it is shown only for an
                // AppCompatActivity. Confirming plays a reward video, and its completion removes
                // the watermark from the sticker view.
                if (activity instanceof AppCompatActivity) {
                    RemoveWatermarkDialog dialog = new RemoveWatermarkDialog();
                    dialog.setOnConfirmListener(v -> CutoutEditPage.this.playRewardVideo(
                            () -> canvasView.getStickerView().removeWatermark()));
                    dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(),
                            "CEditClearWaterMarkDialogFragment");
                }
            }

            @Override
            public void onLayerSelected(int area, ILayer layer) {
                String target;
                if (area != 0) {
                    if (area != 1) {
                        if (area != 2) {
                            target = null;
                        } else {
                            menuBar.select(backgroundPanel.getMenuId());
                            target = "background";
                        }
                    } else if (layer instanceof WatermarkLayer) {
                        WatermarkPanel watermarkPanel = menuProvider.getWatermarkPanel();
                        if (watermarkPanel != null) {
                            CutoutEditPage.this.editWatermark(watermarkPanel);
                        }
                        target = "watermark";
                    } else {
                        // Group layers use their statistics name, and any other layer is reported
                        // as "forground".
                        target = layer instanceof LayerGroup ? CutoutEditPage.this.getLayerStatName(layer) : "forground";
                        BasePanel panel = layerManager.getPanel(layer);
                        // Assumes the layer manager has a panel for this layer; a null panel would
                        // throw here.
                        menuBar.select(panel.getMenuId());
                    }
                } else {
                    menuBar.select(menuProvider.getAllMenuId());
                    target = "all";
                }
                CutoutEditPage.this.reportFunction("cutout_edit_function", target, "selection", null);
                if (templatePanel == null) {
                    layerToolbar.update(CutoutEditPage.this.getLayerState());
                }
                CutoutEditPage.this.updateToolbar();
            }

            @Override
            public void onLayerDeleted(ILayer layer) {
                LayerElement element = layer.getElement();
                if (element != null) {
                    if (element.type == 0) {
                        StoreStatistics.reportCutoutDelete(element.resourceId);
                    } else if (element.type == 2) {
                        StoreStatistics.reportTextDelete(element.resourceId);
                    } else if (element.type == 1) {
                        StoreStatistics.reportImageDelete(element.resourceId);
                    }
                }
                if (layerListMode) {
                    backgroundTool.removeLayer(layer);
                    layerListPanel.update();
                    return;
                }
                BasePanel panel = layerManager.getPanel(layer);
                if (panel != null && !layerListMode && layer instanceof LayerGroup) {
                    layerManager.removePanel(panel);
                    HistoryNode node = HistoryNode.ofDelete(history, layerManager, (LayerGroup) layer, panel.getMenuId());
                    history.push(node);
                    CutoutEditPage.this.updateUndoRedoState();
                }
                menuBar.refresh();
                String target = CutoutEditPage.this.getLayerStatName(layer);
                CutoutEditPage.this.reportFunction("cutout_edit_function", target, "selection", "delete");
            }

            @Override
            public void onLayerEdit(ILayer layer) {
                if (layer instanceof LayerGroup) {
                    LayerElement element = layer.getElement();
                    CutoutEditActivity.Companion.start(activity, "cutout_edit_page", 1001, element.originPath);
                } else if (layer instanceof WatermarkLayer) {
                    WatermarkBean watermark = ((WatermarkLayer) layer).getWatermark();
                    if (watermark != null && watermark.getType() == WatermarkType.CUSTOM_IMAGE) {
                        WatermarkEditor.INSTANCE.editCustomImage(watermark.getImagePath());
                    } else if (watermark != null && watermark.getType() != WatermarkType.OFFICIAL) {
                        WatermarkEditor.INSTANCE.openPicker();
                    }
                }
            }

            @Override
            public void onLayerRecut(ILayer layer) {
                CutoutEditPage.this.recutLayer(layer);
                String target = CutoutEditPage.this.getLayerStatName(layer);
                CutoutEditPage.this.reportFunction("cutout_edit_function", target, "selection", "recut");
            }

            @Override
            public void onLayerDuplicate(ILayer layer) {
                if (layerManager.getLayerCount() >= 15) {
                    String message = String.format(activity.getResources()
                            .getString(com.fennomex.camera.lite.R.string.max_select_counts), 15);
                    ToastUtils2.show(activity, message);
                    return;
                }
                LayerElement element = layer.getElement().copy();
                LayerGroup copy = new LayerGroup(element, layer.getBitmap());
                copy.setLayerState(layer.layerState);
                // 复制的图层稍微错开位置
                Matrix matrix = new Matrix(layer.getMatrix());
                matrix.postTranslate(20.0F, 20.0F);
                copy.setMatrix(matrix);
                // A copied element in state 1 is reset to state 0; elements in any other state
                // keep it.
                if (element.state == 1) {
                    element.state = 0;
                }
                // The panel index is taken from the layer manager by element type before the copy
                // is added to the canvas.
                int index = layerManager.nextIndex(element.type);
                canvasView.addLayer(copy);
                canvasView.selectLayer((ILayer) copy);
                BasePanel panel = layerManager.addPanel(copy, index);
                if (panel != null) {
                    HistoryNode node = HistoryNode.ofAdd(history, copy, panel.getMenuId(), 1);
                    history.push(node);
                    CutoutEditPage.this.updateUndoRedoState();
                }
                String target = CutoutEditPage.this.getLayerStatName(layer);
                CutoutEditPage.this.reportFunction("cutout_edit_function", target, "selection", "duplicate");
            }

            @Override
            public void onLayerExpand(ILayer layer) {
                String target = CutoutEditPage.this.getLayerStatName(layer);
                CutoutEditPage.this.reportFunction("cutout_edit_function", target, "selection", "expand");
            }

            @Override
            public void onLayerFlip(ILayer layer) {
                if (layer instanceof LayerGroup) {
                    LayerGroup group = (LayerGroup) layer;
                    MaskLayer mask = group.flipMask();
                    HistoryNode node = HistoryNode.ofFlip(history, group, mask, layerManager);
                    history.push(node);
                    CutoutEditPage.this.updateUndoRedoState();
                }
                String target = CutoutEditPage.this.getLayerStatName(layer);
                CutoutEditPage.this.reportFunction("cutout_edit_function", target, "selection", "flip");
            }

            @Override
            public void onLayerMoved(ILayer layer) {
                hideDoubleClickTip();
            }

            @Override
            public void onLayerScaled(ILayer layer) {
                hideDoubleClickTip();
            }

            // 首次操作图层后延迟关闭双击提示
            private void hideDoubleClickTip() {
                if (templatePanel != null) {
                    return;
                }
                if (showDoubleClickTip && canvasView.mode == 0) {
                    showDoubleClickTip = false;
                    canvasView.postDelayed(() -> {
                        if (canvasView != null) {
                            canvasView.setEnableDoubleClickTip(showDoubleClickTip);
                            canvasView.invalidateCanvas();
                        }
                    }, 1000L);
                }
            }

            @Override
            public void onLayerDoubleClick(ILayer layer) {
                if (templatePanel != null) {
                    return;
                }
                LayerElement element = layer.getElement();
                if (element == null) {
                    return;
                }
                int type = element.type;
                if (type != 0) {
                    if (type != 8) {
                        if (type != 2) {
                            if (type != 3) {
                                if (type != 4) {
                                    if (type != 5) {
                                        // The background panel opens only when no layer is already
                                        // being edited, so a second double click does not replace
                                        // the layer that is being edited.
                                        if (layer instanceof LayerGroup && editingLayer == null) {
                                            editingLayer = (LayerGroup) layer;
                                            BasePanel panel = menuProvider.getBackgroundPanel();
                                            panel.setCallback(backgroundPanelListener);
                                            CutoutEditPage.this.showPanel(panel);
                                            CutoutEditPage.this.showMainControls(false);
                                            canvasView.setEditMode(2);
                                        }
                                    } else if (layer instanceof LayerGroup && editingLayer == null) {
                                        editingLayer = (LayerGroup) layer;
                                        TextEditorActivity.start(activity, 1011);
                                    }
                                } else if (layer instanceof LayerGroup) {
                                    editingLayer = (LayerGroup) layer;
                                    CutoutEditPage.this.openCutPanel(true, 3);
                                }
                            } else {
                                // This type reopens the cutout activity even when the layer is not
                                // a LayerGroup, and editingLayer is left unchanged.
                                CutoutEditActivity.Companion.start(activity, "cutout_edit_page", 1001, element.originPath);
                            }
                        } else if (layer instanceof LayerGroup) {
                            editingLayer = (LayerGroup) layer;
                            CutoutEditPage.this.editTextLayer(true);
                        }
                    }
                } else if (layer instanceof LayerGroup) {
                    editingLayer = (LayerGroup) layer;
                    CutoutEditPage.this.openCutPanel(true, 2);
                }
                String target = CutoutEditPage.this.getLayerStatName(layer);
                CutoutEditPage.this.reportFunction("cutout_edit_function", target, "selection", "double_click");
            }

            @Override
            public void onHistoryChanged() {
                CutoutEditPage.this.updateUndoRedoState();
            }

            @Override
            public void onStickerChanged() {
                CutoutEditPage.this.onStickerLayerChanged();
            }
        };
        needRefresh = false;
        cutPanelListener = new CutPanelCallback() {
            private int cutType;
            private CutoutResult result;

            @Override
            public void onOpen(int type) {
                cutType = type;
                CutoutEditPage.this.showMainControls(false);
            }

            @Override
            public void close() {
                result = null;
                isCutting = false;
                EventReporter.logCutPage("cutout_cut_page", statInfo != null ? statInfo.source : null,
                        statInfo != null ? statInfo.position : null, "back", null, null,
                        statInfo != null ? statInfo.category : null, statInfo != null ? statInfo.resourceId : null,
                        String.valueOf(cutType));
                if (cutType == 0 && shareProvider != null) {
                    shareProvider.onPageEvent(1);
                    return;
                }
                if (cutoutPanel != null) {
                    cutoutPanel.dismiss();
                }
                CutoutEditPage.this.restoreMainPanel();
                int type = cutType;
                if (type != 3) {
                    switch (type) {
                        case 9:
                        case 11:
                            CutoutEditPage.this.finishLayerCut();
                            break;
                        case 10:
                            canvasView.resetBackground();
                            break;
                        default:
                            break;
                    }
                } else if (shareProvider != null) {
                    shareProvider.onPageEvent(1);
                    return;
                }
                editingLayer = null;
            }

            @Override
            public void save() {
                isCutting = false;
                if (cutoutPanel != null) {
                    cutoutPanel.dismiss();
                }
                CutoutEditPage.this.updateCutState(false);
                CutoutResult current = this.result;
                String cutState;
                if (current != null) {
                    int type = cutType;
                    if (type != 0) {
                        if (type != 1) {
                            if (type != 3) {
                                if (type == 6) {
                                    CutoutEditPage.this.setCutoutResult(current);
                                    CutoutEditPage.this.applyCutoutToLayer(editingLayer, this.result, false);
                                    CutoutEditPage.this.finishLayerCut();
                                } else {
                                    switch (type) {
                                        case 9:
                                            CutoutEditPage.this.setCutoutResult(current);
                                            CutoutEditPage.this.applyCutoutToLayer(editingLayer, this.result, false);
                                            CutoutEditPage.this.finishLayerCut();
                                            break;
                                        case 10:
                                            CutoutEditPage.this.setCutoutResult(current);
                                            CutoutEditPage.this.applyBackgroundCut(this.result);
                                            break;
                                        case 11:
                                            CutoutEditPage.this.setCutoutResult(current);
                                            CutoutEditPage.this.applyCutoutToLayer(editingLayer, this.result, true);
                                            CutoutEditPage.this.finishLayerCut();
                                            break;
                                        case 12:
                                            CutoutEditPage.this.setCutoutResult(this.result);
                                            CutoutEditPage.this.addCutoutLayer(this.result);
                                            CutoutEditPage.this.notifyCutoutChanged();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else {
                                CutoutEditPage.this.setCutoutResult(this.result);
                                CutoutEditPage.this.addCutoutLayer(this.result);
                                CutoutEditPage.this.notifyCutoutChanged();
                            }
                        } else {
                            CutoutEditPage.this.setCutoutResult(current);
                            CutoutEditPage.this.applyCutoutResult(this.result, true);
                        }
                    } else {
                        CutoutEditPage.this.setCutoutResult(current);
                        CutoutEditPage.this.applyCutoutResult(this.result, false);
                    }
                    // A result without a mask path is logged as "no_cut", and any other result as
                    // null.
                    cutState = this.result.maskPath == null ? "no_cut" : null;
                } else {
                    cutState = null;
                }
                menuBar.refresh();
                EventReporter.logCutPageResult("cutout_cut_page", statInfo != null ? statInfo.source : null,
                        statInfo != null ? statInfo.position : null, "next", null, null,
                        statInfo != null ? statInfo.category : null, statInfo != null ? statInfo.resourceId : null,
                        String.valueOf(cutType), cutState);
            }

            @Override
            public void onCutResult(int index, CutoutResult result, int progress) {
                cutResultPending = false;
                if (index == 0) {
                    this.result = result;
                }
            }
        };
        previewShown = false;
        templateDownloadListener = new TemplateDownloadHelper.Listener() {
            // Applies the pending template only when it is set and ready; otherwise it runs
            // onFailed, which resets pendingTemplate and notifies the page.
            @Override
            public void onDownloaded() {
                if (pendingTemplate == null) {
                    onFailed();
                    return;
                }
                if (!pendingTemplate.isReady()) {
                    onFailed();
                    return;
                }
                // The loading view returned here drives the preview. When it is null, the template
                // is still applied but no preview is shown and nothing is finished.
                LoadingOverlayView loading = CutoutEditPage.this.showLoading();
                appliedTemplate = pendingTemplate;
                currentPanel.bindTemplate(pendingTemplate);
                // After the template is applied, a bolts background task waits 500 ms before
                // requesting the rendered bitmap. The bitmap is then posted to the loading view's
                // thread for the current panel, and the loading view finishes 500 ms after that.
                CutoutEditPage.this.applyTemplate(pendingTemplate, 4, ready -> {
                    // 模板应用后在后台生成预览图
                    Task.callInBackground(() -> {
                        // The sleep runs on the background task's thread, not on the UI thread.
                        Thread.sleep(500L);
                        CutoutEditPage.this.requestBitmap(true, bitmap -> {
                            if (loading != null) {
                                loading.post(() -> {
                                    if (currentPanel != null) {
                                        currentPanel.showPreview(bitmap);
                                    }
                                });
                                loading.postDelayed(() -> loading.finish(), 500L);
                            }
                        }, 0);
                        return null;
                    });
                });
            }

            @Override
            public void onFailed() {
                pendingTemplate = null;
                CutoutEditPage.this.onTemplateFailed();
            }

            @Override
            public void onProgress(int progress, int total) {}
        };
        hasEdited = false;
        layerListMode = false;
        blurBean = new BlurBean();
        blurApplied = false;
        showDoubleClickTip = true;
        this.sessionRequest = downloadHelper;
        this.activity = activity;
        this.menuProvider = provider;
        history = provider.getHistory();
        businessManager = ContentHolder.getCurrentBundle();
        blurController = new BlurController();
        stickerHistoryRecorder = new StickerHistoryRecorder();
        layerManager = new StickerLayerManager(provider);
        applyManager = new LayerController();
        // The collector is built with layerManager and then set back into it, so layerManager must
        // exist before this line and hold the collector afterwards.
        editorController = new StickerLayerCollector(this, provider, layerManager);
        layerManager.setLayerCollector(editorController);
        backgroundTool = new StickerEditor();
        bitmapOperator = new StickerLayerManager2();
        applyState = 1;
        // Both values are read from SettingsStore with a default of 0 when nothing is stored.
        this.cachedModeA = SettingsStore.getInt("oayigFe", 0);
        this.pendingAction = SettingsStore.getInt("qPpOYwy", 0);
        int cachedModeA = this.cachedModeA;
        // Values outside 0 to 2 fall back to 0; for example, a stored 5 becomes 0.
        if (cachedModeA < 0 || cachedModeA > 2) {
            this.cachedModeA = 0;
        }
        int pendingAction = this.pendingAction;
        if (pendingAction < 0 || pendingAction > 2) {
            this.pendingAction = 0;
        }
        // Whatever was read and checked above, pendingAction ends as 2.
        this.pendingAction = 2;
        // A stored 1 becomes 2, so cachedModeA ends as 0 or 2; for example, 1 gives 2 and 0 stays
        // 0.
        if (this.cachedModeA == 1) {
            this.cachedModeA = 2;
        }
        // The handler is created here, after the listeners that use it, so it is set before any
        // unlock listener posts to it.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }
}
