/*
 * Runs the cut-out editing screen: a canvas of sticker layers over a background, a bottom menu
 * whose entries open tool panels, an undo/redo history, and the save, export and unlock flows. The
 * constructor builds the helpers and the top-bar click listener; initView binds the views and,
 * through initEditTabs and registerListeners, registers one callback per menu id with
 * cutoutSource, so showPanel can attach the matching panel. Pictures and templates enter through
 * onOptionChanged, loadBackground, the import panel and applyTemplateWithListener, and each change
 * is pushed as a HistoryNode onto cutoutResult, which applyTemplateChange replays in either
 * direction. Saving renders the canvas twice, writes the files on a background task and then shows
 * an interstitial before sharing.
 */
package com.fennomex.camera.lite.cutout.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import bolts.Task;
import com.airbnb.lottie.LottieAnimationView;
import com.belsaren.quanodor.free.community.bean.CommunityContent;
import com.belsaren.quanodor.free.helper.TemplateTrackHelper;
import com.belsaren.quanodor.free.model.DownloadTask;
import com.belsaren.quanodor.free.resource.database.ResourceLockHelperKt;
import com.belsaren.quanodor.free.square.bean.Mission;
import com.belsaren.quanodor.free.text.model.CustomTextInfo;
import com.belsaren.quanodor.free.utils.CVNativeUtil;
import com.camera.lite.business.filter.Filter;
import com.camera.lite.business.filter.FilterManager;
import com.fennomex.camera.account.AccountManager2;
import com.fennomex.camera.account.UserRightsManager;
import com.fennomex.camera.lite.R;
import com.fennomex.camera.lite.ad.RewardAdManager2;
import com.fennomex.camera.lite.ad.RewardAdManager;
import com.fennomex.camera.lite.business.ContentHolder;
import com.fennomex.camera.lite.business.SquareBundle;
import com.fennomex.camera.lite.cutout.ui.blur.BlurBean;
import com.fennomex.camera.lite.cutout.ui.tab.CutoutEntrance;
import com.fennomex.camera.lite.cutout.ui.tab.OperationTabUi;
import com.fennomex.camera.lite.cutout.ui.tab.TabOperationPresenter;
import com.fennomex.camera.lite.home.template.model.TemplateCacheManager;
import com.fennomex.camera.lite.reuse.EditSnapshot;
import com.fennomex.camera.lite.reuse.FilterItem;
import com.fennomex.camera.lite.reuse.StickerProp;
import com.fennomex.camera.lite.statistics.EventReporter;
import com.fennomex.camera.lite.statistics.StatisticsEvents;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.MaskLayer;
import com.fennomex.camera.lite.sticker.layer.WatermarkLayer;
import com.fennomex.camera.lite.store.StoreStatistics;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.MediaSaver;
import com.fennomex.camera.lite.utils.TemplateStore;
import com.fennomex.camera.lite.utils.ToastUtils2;
import com.base.camera.lite.business.view.EffectFactory;
import com.okdownload.DownloadInfo;
import defPackage.BlurMaskView;
import defPackage.BubbleEditText;
import defPackage.CutoutEditCanvasView;
import defPackage.RewardStatus;
import defPackage.PendingImageStore;
import defPackage.EditDataManager;
import defPackage.CutoutEditActivity;
import defPackage.CutoutItem;
import defPackage.IdGenerator;
import defPackage.LayerOperationListener;
import defPackage.LoadingDialog;
import defPackage.LoadingOverlayView;
import defPackage.LoadingView;
import defPackage.MomentUploadActivity;
import defPackage.RemakePreviewPanel;
import defPackage.SettingsStore;
import defPackage.SimplifyPanel;
import defPackage.TextEditorActivity;
import defPackage.WatermarkBean;
import defPackage.WatermarkManager;
import defPackage.WatermarkType;
import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Unit;
import quanodor.AbstractEditPage;
import quanodor.AppContext;
import quanodor.MaterialInfo;
import quanodor.FilterPanel;
import quanodor.CommunityCallback;
import quanodor.LayerPanelCallback;
import quanodor.DefaultItemPanel;
import quanodor.MaterialType;
import quanodor.AdError;
import quanodor.AdjustPanelCallback;
import quanodor.BlurPanelCallback;
import quanodor.BackgroundLayerElement;
import quanodor.BackgroundNode;
import quanodor.HistoryNode;
import quanodor.LayerGroupNode;
import quanodor.LayerNode;
import quanodor.LayerState;
import quanodor.TemplateNode;
import quanodor.LayerHolderCallback;
import quanodor.BaseCallback;
import quanodor.BasePanel;
import quanodor.BaseTemplatePage;
import quanodor.BitmapCache;
import quanodor.BitmapLoader;
import quanodor.BitmapSaver;
import quanodor.EditPanelCallback;
import quanodor.BlendParams;
import quanodor.BlurController;
import quanodor.BlurUtils;
import quanodor.BrushParams;
import quanodor.ColorPanelCallback;
import quanodor.CommunityConfigKt;
import quanodor.ConfigHolder;
import quanodor.CutoutMenuProvider;
import quanodor.CutoutStickerPanel;
import quanodor.LayerListener;
import quanodor.DensityUtils;
import quanodor.DialogUtils;
import quanodor.DownloadCallback;
import quanodor.DownloadHelper;
import quanodor.EdgeToolCallback;
import quanodor.EditPanel;
import quanodor.EditRendererBean;
import quanodor.EditorPresenter;
import quanodor.EffectBean;
import quanodor.EffectsPanel;
import quanodor.EffectsToolCallback;
import quanodor.EnhanceParams;
import quanodor.EnhanceToolCallback;
import quanodor.EraseToolCallback;
import quanodor.FilterPanelListener;
import quanodor.GuideTip;
import quanodor.ImageResultHandler;
import quanodor.ImageSaver;
import quanodor.InterstitialAdManager;
import quanodor.ItemView;
import quanodor.LayerActionListener;
import quanodor.LayerController;
import quanodor.StickerLayerManager;
import quanodor.ListItemCallback;
import quanodor.MaskLayerListener;
import quanodor.MaskToolCallback;
import quanodor.MenuItemClickListener;
import quanodor.NetworkUtils;
import quanodor.PickAdConfig;
import quanodor.PreviewOperationPanel;
import quanodor.RandomStickerLoader;
import quanodor.StickerItem;
import quanodor.RemoteConfig;
import quanodor.RenderEngine;
import quanodor.StickerInfo;
import quanodor.RewardedAdHelperKt;
import quanodor.SaveFlags;
import quanodor.ScreenUtils2;
import quanodor.ShareIntentProvider;
import quanodor.StickerEditor;
import quanodor.StickerHistoryRecorder;
import quanodor.StickerImageSaver;
import quanodor.StickerLayerCollector;
import quanodor.StickerLayerManager2;
import quanodor.StickerPanelCallback;
import quanodor.StickerTemplateHelper;
import quanodor.TemplateDownloadHelper;
import quanodor.TemplateOperationPanel;
import quanodor.TemplateUseRecord;
import quanodor.UploadProgressDialog2;
import quanodor.UndoRedoHistory;
import quanodor.UnlockDialogFactory;
import quanodor.ViewUtils;

public class CutoutEditPage extends AbstractEditPage<ShareIntentProvider> {
    /**
     * The host screen, set by attachHost. It is told onShareResult(2) on back or cancel and
     * onShareResult(1) to close the page, and it builds the share intent once a save finishes.
     * Every use checks it for null first, so the page still works, without closing or sharing,
     * before a host is attached.
     */
    ShareIntentProvider shareProvider;
    /** A save asked for while the template layer panel is open: its close then saves (EditLayerCallback). */
    boolean saveRequested;
    /**
     * Bound to R.id.edit_button. Edit modes 6 and 7 and setStatusCode show it; importLayer,
     * applyEditMode and the layer panel's entries hide it again.
     */
    private TextView hintView;
    private View emptyView;
    private View normalView;
    /**
     * Bound in initView. All layer, background, selection and export work goes through this view,
     * so those calls need initView to have run first.
     */
    CutoutEditCanvasView canvasView;
    private BubbleEditText overlayView;
    private LottieAnimationView lottieAnimationView;
    private ItemView currentMenu;
    /**
     * The cut tab, taken from cutoutSource.getCutTab() in initEditTabs. refreshToolState hands it
     * the current selection, and its guide is shown by checkCutoutPage and hidden after a template
     * is applied.
     */
    EditorPresenter canvasController;
    private Mission mission;
    private GuideTip guideTip;
    private View blendView;
    private View extraView;
    /**
     * Passed as the cut-out to postApplyTemplate when applyTemplateWithListener applies a template
     * directly.
     */
    private CutoutItem dataCache;
    /**
     * The edit tab from cutoutSource.getEditTab(), set in initEditTabs. After each layer change it
     * receives update(createEditRequest()) so its entries match what is selected, and the lock
     * toggle tells it the new lock state.
     */
    private EditPanel bottomPanelPresenter;
    /**
     * The template being edited. Position 1 marks a background template, which
     * applyTemplateOnCanvas sends through applyBackgroundTemplate; its sticker is written back as
     * the history's current sticker by clearTemplate and applyEditMode, and its unlock condition
     * is the snapshot used while the template is on screen.
     */
    StickerItem currentMission;
    boolean hasTemplate;
    /**
     * The cut-out tied to the template's main sticker. bindMainSticker chooses it;
     * applyStickerLayers and attachMainSticker then draw it onto that sticker.
     */
    CutoutItem backgroundData;
    /**
     * The template tab attached by applyPendingState when applyState is 3. A checked switch gives
     * a blurred main sticker a blend in onTemplatePrepared; a cancelled blend reward unchecks it.
     */
    PreviewOperationPanel pageState;
    /**
     * The second template tab attached by applyPendingState when applyState is 4. A checked switch
     * makes reportSubPage report "enhanced" in mode 7, and enhance requests pass it to
     * layerManager so it can show loading.
     */
    SimplifyPanel cacheHelper;
    private EffectsPanel effectPanel;
    private String currentPath;
    private File outputFile;
    int sourceType;
    /**
     * The edit mode, mirrored on the canvas. 6 and 7 open template panels through
     * handleModeChange, 7 is also what enterBlendMode sets, 8 is template layer editing, and
     * applyEditMode with any other value returns to the default editor. Replaced layers store
     * their edit state only in mode 7.
     */
    private int editMode;
    boolean adShown;
    /**
     * Checked together with loadingView by onBackPressed: when both hold, back cancels the reward
     * ad load, unchecks the blend switches and restores the page instead of leaving.
     */
    private boolean adLoaded;
    /**
     * Read from RemoteConfig.isBlendEnabled() when a template arrives with request code 2. Only
     * while it is set does updateBlurryState show the blurred preview, and showRewardAd then
     * switches any blend reward back to the normal one.
     */
    boolean blendEnabled;
    /**
     * The template's position, copied when a template is applied with request codes 2, 3 or 4, and
     * passed to StickerTemplateHelper.createTemplateConfig when the result is saved as a template.
     */
    private int editorMode;
    /**
     * Set once a background or template is in place. loadBackground uses getAndSet, so only its
     * first call loads anything; the import callback reads it to decide whether a new cut-out
     * builds the page (false) or becomes one more layer (true).
     */
    private AtomicBoolean applyDone;
    int pageIndex;
    /**
     * When set, onTemplatePrepared gives the main sticker a blend if the template switch is
     * checked, and applyPendingState locks editing for a paid template the user does not own.
     * applyEditMode clears it when leaving the template modes.
     */
    boolean blurApplied;
    /**
     * Working copy of blur settings shared by the blur panel callback and applyBlurBackground.
     * onPanelShow copies the selection's settings into it, and each slider writes here before the
     * blur is applied.
     */
    private BlurBean blurBean;
    /**
     * Set after the layer panel's save; while set, hasCutoutSticker answers false whatever the
     * canvas holds.
     */
    boolean disabled;
    /**
     * Loads and applies the downloaded template. Its progress goes to templateDownloadListener.
     */
    private TemplateDownloadHelper sessionRequest;
    Activity activity;
    /**
     * The menu provider. It supplies every tab and menu item and the history (getConfigStore), and
     * through putHandler it routes each menu id to the callback registered in initEditTabs and
     * registerListeners.
     */
    CutoutMenuProvider cutoutSource;
    /**
     * Handed to EditDataManager.init at the end of initView.
     */
    int stateFlag;
    /**
     * The undo/redo history, taken from the provider so panels and page push onto one stack. Its
     * historyConfig holds the current background as a CutoutItem and is rewritten on each
     * background change; setRecordEnabled turns recording off while template panels are open.
     */
    UndoRedoHistory cutoutResult;
    private SquareBundle businessManager;
    /**
     * Keeps the sticker layers and their menu items, orders new layers by type and stores
     * per-layer edit states; editorController is its listener, and createEditRequest asks it for
     * the selection option.
     */
    StickerLayerManager layerManager;
    /**
     * Rebuilds, reverts and removes layers from recorded LayerStates when a history node or
     * template source is replayed; initView binds it to the canvas, layer manager and history.
     */
    private StickerLayerManager2 bitmapOperator;
    /**
     * Chooses the panel applyPendingState opens after a template: 1 sticker tab, 2 edit tab, 3
     * template tab, 4 second template tab, 5 effects panel, 0 none (only a delayed guide check).
     * Each panel case sets it back to 0, and reset() brings back the controls only while it is 0.
     */
    int applyState;
    private int pendingAction;
    /**
     * Main-thread handler for the 200 ms unlock follow-ups and the 500 ms guide check. The
     * constructor creates it, and scheduleDelayedCheck creates it again if it is null.
     */
    private Handler mainHandler;
    /**
     * Statistics id for a reward ad shown from a locked item. onBackPressed reports a cancel with
     * it and adPlacementId and then clears both.
     */
    String adUnitId;
    /**
     * Set with adRequestId by the filter, enhance and edge unlocks. Reward ad events are reported
     * only while both are non-empty, and both are cleared after a success, failure or cancel
     * report.
     */
    String adPlacementId;
    /**
     * Set when the layer panel starts a share or save export; isEditorReady returns it.
     */
    boolean rewarded;
    /**
     * True while an export renders or writes its files. startExport refuses a second request with
     * a toast, saveEditedImage waits in 100 ms steps while it is set, and each export path clears
     * it when it ends.
     */
    boolean active;
    /**
     * The dialog for saving and ad loading. While it is visible, back presses are swallowed so the
     * running work is not interrupted.
     */
    LoadingDialog loadingView;
    /**
     * Set once community content has downloaded; from then on the overlay's cancel button no
     * longer stops the download, and a failed unzip or template load clears it again.
     */
    boolean ready;
    private LottieAnimationView lottieView;
    private View backButton;
    private TextView actionText;
    private TextView nextButton;
    private FrameLayout operationSubmenuLayout;//配置tab的layout
    private FrameLayout editContainer;//编辑的layout
    private View bottomBar;
    private int editTabId;
    /**
     * Home-key receiver registered the first time saveEdit shows its interstitial and reused
     * after; clearPanel unregisters and drops it when no panel is open.
     */
    private InterstitialAdManager.HomeKeyReceiver loadCallback;
    private InterstitialAdManager.OnInterstitialCloseListener adCloseListener;
    private DownloadHelper contentDownloader;
    /**
     * The overlay for download, render and transition progress; getCutoutTool returns it, and
     * several back branches hide it to cancel the work it shows.
     */
    private LoadingOverlayView loadingView2;
    private int layerOperationId;
    /**
     * While set and a host exists, back closes the page with result 1 and reports the cancel;
     * importLayer clears it when its panel opens.
     */
    boolean isBusy;
    /**
     * Set while the eraser panel is open; its save and close clear it.
     */
    private boolean cancelled;
    /**
     * True while importLayer's smart-crop panel is open. Back then closes that panel through
     * blurHelper instead of leaving the page.
     */
    private boolean exporting;
    int defaultIndex;
    /**
     * The panel shown in the submenu container, or null when the main menu shows. attachPanel
     * releases the previous one before replacing it, resetPanels clears it, and resume, pause and
     * back are passed to it first.
     */
    private ItemView activeRequest;
    /**
     * The smart-crop tab opened by importLayer. Back asks it first, and a successful save
     * refreshes it.
     */
    private defPackage.CutoutEditPage bottomBar2;
    /**
     * Compared against the open panel on back: when they match and the overlay is visible, back
     * cancels the content download, releases this panel and hides the overlay.
     */
    private ItemView layerEditPanel;
    private BubbleEditText cutoutTool;
    private ImageView previewImage;
    /**
     * While set and the overlay is visible, back hides the overlay and drops the random sticker
     * listener instead of leaving.
     */
    private boolean isRequestingBitmap;
    /**
     * The cut-out used as the remake panel's edit source. restoreLayerState reapplies it, and its
     * id is sent with community downloads.
     */
    CutoutItem currentTemplate;
    private LayerGroup selectedLayer;
    /**
     * Registered with the canvas as its sticker operation listener; the copy entry (22026) reports
     * the handled layer to it.
     */
    private LayerOperationListener layerOperationListener;
    /**
     * Applies and records filters, previews blur and updates text layers' masks. The filter panel
     * sets it up again for each tab it opens.
     */
    private BlurController blurController;
    RewardMode rewardMode;
    /**
     * The canvas image matrix at the moment of saving, passed on as the transform of the share
     * result.
     */
    private Matrix savedMatrix;
    private EditPanelCallback mainModuleCallback;
    private ColorPanelCallback stickerPanelCallback;
    /**
     * The smart-crop tab's listener; back closes an open import export through it.
     */
    private ListItemCallback blurHelper;
    /**
     * The ways updateSaveButtonState points out paid content: a popup tip on the save button (0),
     * the premium row (1), or the watch-video row (2).
     */
    private static final int TIP_MODE_POPUP = 0;
    private static final int TIP_MODE_MARK = 1;
    private static final int TIP_MODE_REWARD = 2;
    private View topBarView;
    private TextView canvasEditText;
    private TextView saveButton;
    private TextView altSaveButton;
    private View previewMask;
    private BubbleEditText bubbleEditText;
    /**
     * The canvas top margin, measured once by adjustPanelMargins after the first layout.
     */
    private int canvasTopMargin;
    private View bottomAnchorView;
    private FrameLayout mainPanelContainer;
    private FrameLayout subPanelContainer;
    /**
     * The smart-crop tab opened by startImport; itemCallback is set as its listener.
     */
    private defPackage.CutoutEditPage importPanel;
    /**
     * The callback handed to the unlock dialog's pay button, kept for when the purchase screen
     * returns.
     */
    private SaveFlags.OnSaveOrSelectListener payUnlockListener;
    /**
     * The current lock state; setEditLocked changes controls and canvas mode only when the new
     * value differs.
     */
    private boolean editLocked;
    /**
     * The single unlock tip. showPremiumTip builds no second one while it is set, and dismissPopup
     * closes it on back.
     */
    private GuideTip unlockTip;
    private View rewardHintView;
    private View premiumHintView;
    private RewardAdManager adManager;
    String adRequestId;
    SaveFlags.OnSaveOrSelectListener rewardListener;
    SimplifyPanel simplifyPanel;
    /**
     * The third tab, holding the template config and cut-out for template layer editing and the
     * content of a community item.
     */
    private RemakePreviewPanel remakePanel;
    private String sourcePath;
    private ImageView redoButton;
    private ImageView undoButton;
    private View saveBarView;
    /**
     * True when startImport was called with filter 0; the import panel then gets the page's own
     * statistic.
     */
    private boolean importFromTemplate;
    private boolean importing;
    /**
     * When set, the undo and redo buttons follow the canvas's own stroke history instead of
     * cutoutResult, and the page's save button is not refreshed.
     */
    private boolean canvasHistoryMode;
    /**
     * Set by updateSaveButtonState when the canvas holds paid content; the save button then
     * carries the subscribe icon, and refreshAfterUnlock clears it.
     */
    boolean needsPremium;
    private boolean adLoading;
    int entryType;
    boolean loaded;
    /**
     * Set by enterLayerEdit; openTemplatePanel does nothing until it is true.
     */
    public boolean templateEditing;
    /**
     * The smart-crop import callback, set as the import panel's listener by startImport.
     */
    private ListItemCallback itemCallback;
    private boolean panelModeActive;
    boolean saved;
    private TemplateDownloadHelper templateDownloadHelper;
    private StickerHistoryRecorder historyRecorder;
    LayerController layerController;
    private StickerEditor stickerEditor;
    /**
     * 0 default editor, 4 blend mode, 5 template layer editing. resetPanels brings the main
     * container back only at 0.
     */
    int panelState;
    /**
     * Starts at 0, so updateSaveButtonState uses the popup tip unless this is changed.
     */
    private int unlockTipMode;
    private int unlockDialogType;
    private RemakePreviewPanel previewPanel;
    private boolean dirty;
    private StickerItem layerInfo;
    /**
     * Given to sessionRequest after a community template has been unzipped and its materials
     * collected, so it follows the material downloads.
     */
    private TemplateDownloadHelper.DownloadListener templateDownloadListener;
    /**
     * Collects the menu items for layers; layerManager reports layer changes to it and the cut tab
     * reads from it.
     */
    private StickerLayerCollector editorController;
    /**
     * The menu item for the background; its option is selected when a background cut-out has no
     * bounds to place it by.
     */
    private ItemView currentEffect;
    int pageType;
    private int tabPosition;
    private StickerHistoryRecorder adjustManager;
    // ==================== 核心成员字段 ====================

    private TextView titleView;
    private LottieAnimationView rewardAnimView;
    private String selectedBackgroundPath;
    private View watchVideoTip;
    private View proTip;
    String unlockResourceId;
    String unlockSource;
    private LayerGroup editingLayer;
    /**
     * A store material waiting to become a layer once the background has loaded;
     * applyPendingTemplate adds it centred.
     */
    private StickerInfo pendingTemplate;
    private ImageView backgroundImage;
    private View contentView;
    /**
     * This limit is final, so it is fixed when the page is built and stays the same for as long
     * as it is open.
     */
    private final int maxLayerCount;
    private boolean cutResultPending;
    private boolean isCutting;
    private boolean brushMode;
    /**
     * Starts at 1; back and cancel reports are skipped for entry types 6 and 7.
     */
    private int enterType;
    /**
     * While set, save opens the unlock dialog instead of saving; the next button clears it before
     * saving.
     */
    boolean isLocked;
    private boolean rewardLoaded;
    boolean firstShow;
    private final boolean autoSave;
    /**
     * Whether the lock helper records id 22010. When true, the enhance switch applies at once
     * instead of opening the unlock dialog; a watched reward sets it.
     */
    boolean isRewardUnlocked;
    private int retryCount;
    private boolean adShowing;
    private AtomicBoolean saving;
    private boolean isDownloading;
    private View.OnClickListener clickListener;
    final int firstTab;
    final int secondTab;
    boolean templateApplied;
    public boolean needRefresh;
    private boolean previewShown;
    boolean hasEdited;
    private boolean layerListMode;
    private boolean showDoubleClickTip;
    private StickerHistoryRecorder stickerHistoryRecorder;
    /**
     * Previews, saves and reverts the enhance and edge tools; the same object as layerController.
     */
    LayerController applyManager;
    /**
     * The mask tool's editor; the same object as stickerEditor.
     */
    private StickerEditor backgroundTool;
    /**
     * Read from settings; values outside 0..2 become 0, and 1 becomes 2.
     */
    private int cachedModeA;
    private TextView tipView;
    private LottieAnimationView animationView;
    /**
     * The recommended background picked in loadBackground, kept with its index so
     * selectRecommendedBackground can mark it in the background tab.
     */
    private StickerInfo currentSource;
    private int currentSourceIndex;
    /**
     * Path of a cut-out picture to put on the canvas once the background has loaded; option type 0
     * and setPendingTemplate set it.
     */
    private String currentTemplateKey;
    /**
     * Run once by a failed save and then cleared; without it a failed save closes every panel and
     * the page.
     */
    private SaveFlags.OnSaveOrSelectListener adLoadListener;
    /**
     * Receives the picture picked for option type 5.
     */
    private ImageResultHandler imageHandler;
    /**
     * The current cut-out. setCurrentCutout ignores null, so it keeps its last value until another
     * one arrives.
     */
    private CutoutItem cutoutItem;
    /**
     * The layer a picked picture will replace (options 6 and 7). Null makes the picture a new
     * sticker instead, and each replace clears it afterwards.
     */
    private LayerGroup replacingLayer;
    private String imagePath;
    private ImageView actionIcon;
    private int initialMode;
    boolean autoApplied;
    /**
     * Set to 1 when a picture arrives with option type 10.
     */
    private int importSource;
    /**
     * Set by setServerCut; when no background was given, loadBackground then takes a random
     * recommended one.
     */
    private boolean autoSelect;
    /**
     * When set, onLayerReplaced stores the replaced layer's edit state and draws the canvas border
     * in the template modes.
     */
    private boolean autoApplyTemplate;
    private ImageView maskImage;
    private boolean enableAutoSave;
    private View cancelButton;
    /**
     * Cleared, together with the background tab's selection, by clearCurrentTab.
     */
    private String currentBlendKey;
    /**
     * Created on first use and reused by each later showAdThenSave.
     */
    private UploadProgressDialog2 uploadDialog;
    private EditPanelCallback blendOptions;
    /**
     * True between the mask tool's start and its close or save.
     */
    private boolean isMaskMode;
    /**
     * Registered with the canvas once, in registerListeners; each canvas move reapplies the blur
     * after layout.
     */
    private BlurMaskView.OnMoveListener moveListener;
    private MaskToolCallback maskToolCallback;
    /**
     * REWARD_BLEND is set before the enhance switch's reward ad. Back during that ad's loading
     * unchecks both template switches and returns to REWARD_NORMAL, and showRewardAd also returns
     * to it when blend is on.
     */
    public enum RewardMode {
        REWARD_BLEND, REWARD_NORMAL
    }
    /**
     * Told true once a template's layers are on the canvas, and false when the item is null or a
     * background template has no picture to build on.
     */
    public interface TemplateApplyListener {
        void onTemplateApply(boolean success);
    }
    public interface OnTemplateApplyListener {
        void onTemplateApply(boolean applied);
    }
    /**
     * Sets the defaults, wires the shared helpers (several fields are other names for the same
     * object) and builds the click listener. Views are bound later by initView, so nothing here
     * touches a view outside the listener's body.
     */
    public CutoutEditPage(Activity activity, CutoutMenuProvider provider, TemplateDownloadHelper downloadHelper) {
        // Resets the entry id that onAddClicked writes, so a new page starts with none.
        CutoutEntrance.source = 0;
        maxLayerCount = 15;
        cutResultPending = false;
        isCutting = false;
        brushMode = false;
        enterType = 1;
        isLocked = false;
        rewardLoaded = false;
        firstShow = true;
        autoSave = true;
        isRewardUnlocked = ResourceLockHelperKt.isResourceLocked(String.valueOf(22010));
        rewardMode = RewardMode.REWARD_NORMAL;
        retryCount = 0;
        adShowing = false;
        saving = new AtomicBoolean(false);
        isDownloading = false;
        firstTab = 0;
        secondTab = 1;
        templateApplied = false;
        needRefresh = false;
        previewShown = false;
        hasEdited = false;
        layerListMode = false;
        blurBean = new BlurBean();
        blurApplied = false;
        showDoubleClickTip = true;
        this.sessionRequest = downloadHelper;
        this.activity = activity;
        this.cutoutSource = provider;
        // The history belongs to the provider, so panels that push through
        // cutoutSource.getConfigStore() land on the same stack as the page's own steps.
        cutoutResult = provider.getConfigStore();
        businessManager = ContentHolder.getCurrentBundle();
        blurController = new BlurController();
        stickerHistoryRecorder = new StickerHistoryRecorder();
        // The pieces' other names for the same helpers.
        adjustManager = stickerHistoryRecorder;
        historyRecorder = stickerHistoryRecorder;
        applyDone = new AtomicBoolean(false);
        // After the save (and its interstitial) the result goes on to upload or sharing.
        adCloseListener = this::shareToMoment;
        // editorController is built after layerManager and then set as its listener, so later
        // layer changes reach the menu collector.
        layerManager = new StickerLayerManager(provider);
        applyManager = new LayerController();
        editorController = new StickerLayerCollector(this, provider, layerManager);
        layerManager.setListener(editorController);
        backgroundTool = new StickerEditor();
        bitmapOperator = new StickerLayerManager2();
        layerController = applyManager;
        stickerEditor = backgroundTool;
        applyState = 1;
        // Values read from settings are clamped to 0..2 by the checks below.
        this.cachedModeA = SettingsStore.getInt("oayigFe", 0);
        this.pendingAction = SettingsStore.getInt("qPpOYwy", 0);
        int cachedModeA = this.cachedModeA;
        if (cachedModeA < 0 || cachedModeA > 2) {
            this.cachedModeA = 0;
        }
        int pendingAction = this.pendingAction;
        if (pendingAction < 0 || pendingAction > 2) {
            this.pendingAction = 0;
        }
        this.pendingAction = 2;
        // After the clamp a stored 1 becomes 2, so cachedModeA ends as 0 or 2.
        if (this.cachedModeA == 1) {
            this.cachedModeA = 2;
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // The top bar, tips and canvas entries (the .2 piece's listener, in this class's names).
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // Back and cancel only tell the host (result 2) and report; the host decides what
                // closes.
                if (id == R.id.back_button || id == R.id.cancel_button) {
                    if (shareProvider != null) {
                        shareProvider.onShareResult(2);
                    }
                    String lockState = isLocked ? "lock" : "free";
                    int type = enterType;
                    if (type != 6 && type != 7) {
                        reportEditClick("back", lockState);
                    }
                } else if (id == R.id.edit_button || id == R.id.tv_canvas_edit) {
                    // Drops a tap that comes too soon after the previous one, so the edit tab is
                    // not opened twice.
                    if (!ClickUtils.isClickable()) {
                        return;
                    }
                    showPanel(cutoutSource.getEditTab());
                } else if (id == R.id.icon_close_pro) {
                    proTip.setVisibility(View.GONE);
                } else if (id == R.id.icon_close_watch_video) {
                    watchVideoTip.setVisibility(View.GONE);
                } else if (id == R.id.ll_pro) {
                    // Opens the purchase screen (code 1006) with the page's statistic, then
                    // reports the pay click for both guide and page.
                    ConfigHolder.getListener().launchWithParams((FragmentActivity) rootView.getContext(), 1006,
                            statistic != null ? statistic.fromSource : null,
                            statistic == null ? null : statistic.resourceId,
                            "cutout_edit_page", "card", statistic != null ? statistic.category : null);
                    StatisticsEvents.trackGuideClick("cutout_edit_page",
                            statistic == null ? "" : statistic.fromSource,
                            statistic == null ? "0" : statistic.resourceId,
                            "pay", "cutout_edit_page");
                    reportEditClick("pay_next", isLocked ? "lock" : "free");
                } else if (id == R.id.ll_watch_ad_video) {
                    // Reward ad with no callback: once rewarded, onRewarded unlocks the used
                    // resources and refreshes the page itself.
                    showRewardAd(null);
                    reportEditClick("reward_next", isLocked ? "lock" : "free");
                } else if (id == R.id.next_button || id == R.id.save_button || id == R.id.save_post_button) {
                    // next_button clears the lock and then saves, so its report always reads "free".
                    if (id == R.id.next_button) {
                        isLocked = false;
                    }
                    // A 2000 ms guard keeps a double tap from starting two saves; storage state 2
                    // stops the save with a toast before anything is rendered.
                    if (!ClickUtils.isClickableAfter(2000L)) {
                        return;
                    }
                    if (FileUtils2.getStorageState() == 2) {
                        ToastUtils2.showRes(activity, R.string.not_enough_storage);
                        return;
                    }
                    // Locked content asks for unlock first; otherwise the full, non-silent save
                    // with its interstitial runs.
                    if (isLocked) {
                        showUnlockDialog((SaveFlags.OnSaveOrSelectListener) null);
                    } else {
                        saveEdit(false);
                    }
                    // Reported as publish when the community flag is on and as save otherwise.
                    String action = CommunityConfigKt.isPrimaryFlagEnabled() ? "publish" : "save";
                    reportEditClick(action, isLocked ? "lock" : "free");
                } else if (id == R.id.operation_empty_layout) {
                    // A tap on the empty bottom area only redraws the sticker view.
                    canvasView.getStickerLayout().getStickerView().postRedraw();
                } else if (id == R.id.redo_button || id == R.id.undo_button) {
                    boolean undo = id == R.id.undo_button;
                    // In brush mode undo and redo act on the canvas strokes and leave the page history alone.
                    if (brushMode) {
                        if (undo) {
                            canvasView.undoEdit();
                        } else {
                            canvasView.redoEdit();
                        }
                        refreshUndoRedo();
                        return;
                    }
                    // Page history: the node taken off the stack is replayed, and null (nothing
                    // left) only refreshes the buttons.
                    HistoryNode node = undo ? cutoutResult.undo() : cutoutResult.redo();
                    // Undo passes true and redo false, so the change is applied in its direction.
                    if (node != null) {
                        applyTemplateChange(node, undo);
                    }
                    refreshUndoRedo();
                    reportEditClick(undo ? "undo" : "redo", isLocked ? "lock" : "free");
                }
            }
        };
    }
    /** A click on the page, reported with the statistic it was opened with and whether it was locked. */
    void reportEditClick(String action, String lockState) {
        EventReporter.logClickEvent("cutout_edit_page", statistic != null ? statistic.fromSource : null,
                statistic != null ? statistic.category : null, action,
                statistic != null ? statistic.position : null,
                statistic != null ? statistic.resourceId : null, lockState, null);
    }
    /**
     * True while the canvas has no background picture. The save format, the history baseline,
     * background removal and the guide check branch on it.
     */
    @Override
    public boolean isCutoutPage() {
        return canvasView.isBackgroundEmpty();
    }
    @Override
    public CutoutEditCanvasView getStickerView2() {
        return canvasView;
    }
    /**
     * Tells whether the layer panel has started an export.
     */
    public boolean isEditorReady() {
        return rewarded;
    }
    /**
     * Hides the controls and the main menu while a blend template is being prepared.
     */
    public void hideEditor() {
        setControlsVisible(false);
        editContainer.setVisibility(View.INVISIBLE);
    }
    /**
     * Brings back the controls and the main menu, but only when no template panel is pending
     * (applyState 0).
     */
    public void reset() {
        if (applyState != 0) return;
        setControlsVisible(true);
        editContainer.setVisibility(View.VISIBLE);
    }
    /**
     * Plays the rendering guide from the anim assets and starts playback only if it is not already
     * running; nothing happens before the view is bound.
     */
    public void showLottieAnimation() {
        if (animationView == null) return;
        animationView.setImageAssetsFolder("anim");
        animationView.setVisibility(View.VISIBLE);
        com.belsaren.quanodor.free.widget.GuideAnimationLoader.playGuide(animationView, "remake_render.json");
        if (!animationView.isAnimating()) {
            animationView.playAnimation();
        }
    }
    public void hideLottieAnimation() {
        if (animationView == null) return;
        animationView.setVisibility(View.GONE);
        if (animationView.isAnimating()) {
            animationView.cancelAnimation();
        }
    }
    /**
     * Describes the current selection for the panels: id 21100 for all layers, 21101 for the
     * background, 21102 for the background mask, otherwise the handled layer. It is built again on
     * each call, so callers always get the state of that moment.
     */
    private LayerListener createEditRequest() {
        return layerManager.buildOptions(canvasView, isCutoutPage());
    }
    public void bindMission(Mission m) {
        mission = m;
    }

    /**
     * An open panel is only released and the method stops. With none open, the reward ad manager
     * and the save's home-key receiver are released.
     */
    public void clearPanel() {
        if (activeRequest != null) {
            activeRequest.release();
            return;
        }
        hideLoading();
        InterstitialAdManager.getInstance().unregisterHomeKeyReceiver(activity, loadCallback);
        loadCallback = null;
    }
    private void hideLoading() {
        if (adManager != null) {
            adManager.release();
            adManager = null;
        }
    }
    /** The screen that hosts the page: it builds the share intent and closes the page. */
    public void attachHost(ShareIntentProvider host) {
        shareProvider = host;
    }
    public LoadingOverlayView getCutoutTool() {
        return loadingView2;
    }
    /**
     * Loads the picture at id (a path), caches it under a fresh layer id and makes it the current
     * cut-out; an unreadable picture changes nothing.
     */
    public void setTemplateId(String id) {
        CutoutItem c = new CutoutItem();
        Bitmap b = ILayer.loadBitmap(id);
        if (b == null)
            return;
        c.id = String.valueOf(IdGenerator.nextLayerId());
        c.key = c.id;
        c.bitmap = b;
        BitmapCache.getInstance().putBitmap(c.id, b);
        setCurrentCutout(c);
    }
    public void setCurrentCutout(CutoutItem ay) {
        if (ay != null) {
            cutoutItem = ay;
        }
    }
    public CutoutItem getCurrentCutout() {
        return cutoutItem;
    }
    /**
     * Routes a picked picture by option type: 5 to imageHandler, 7 replaces replacingLayer, 10
     * opens the import. For a new layer, 0 keeps the path and loads the background, 1 and 2 add
     * stickers, 3 makes it the selected cut-out, 6 replaces a layer, 8 queues it in
     * PendingImageStore. Anything else is imported with its cut type.
     */
    @Override
    public void onOptionChanged(String path, boolean newLayer, int type) {
        if (type == 5) {
            ImageResultHandler handler = imageHandler;
            if (handler != null) {
                handler.onImageSelected(null, path);
            }
            return;
        }
        if (type == 7) {
            replaceLayerImage(replacingLayer, path, "");
            return;
        }
        if (type == 10) {
            importSource = 1;
            startImport(path, type);
            return;
        }
        if (newLayer) {
            if (type == 0) {
                currentTemplateKey = path;
                loadDefaultBackground();
            } else if (type == 1 || type == 2) {
                setTemplateId(path);
                addStickerFromPath(type, path);
            } else if (type == 3) {
                CutoutItem c = new CutoutItem();
                Bitmap b = ILayer.loadBitmap(path);
                c.id = String.valueOf(IdGenerator.nextLayerId());
                c.key = c.id;
                c.bitmap = b;
                BitmapCache.getInstance().putBitmap(c.id, b);
                setCurrentCutout(c);
                selectCutout(c);
                reset();
            } else if (type == 6) {
                setTemplateId(path);
                replaceLayerImage(replacingLayer, path, "");
            } else if (type == 8) {
                PendingImageStore.INSTANCE.submit(path);
            }
            return;
        }
        StickerItem template = currentMission;
        // templates holding a prop of type 1 keep type 3, the others switch to 12
        if (template != null && type == 3) {
            type = 12;
            if (template.position != 1 && currentMission.props != null) {
                for (StickerProp prop : currentMission.props) {
                    if (StickerProp.getTypeCode(prop.material.getStickerType()) == 1) {
                        type = 3;
                        break;
                    }
                }
            }
        }
        // With no path, a background template (position 1) falls back to its own picture; if there
        // is still none, the selection is cleared and the controls come back instead of importing.
        if (path == null) {
            StickerItem current = currentMission;
            if (current != null && current.position == 1) {
                path = currentMission.unlockCondition.getPath();
            }
        }
        if (path == null) {
            selectCutout((CutoutItem) null);
            reset();
            return;
        }
        startImport(path, type);
    }
    /**
     * Swaps the picture of a layer, or adds a new image sticker when layer is null. A mask
     * attached to the layer follows the new bitmap, and the whole change becomes one history step;
     * synchronized so two replacements cannot interleave their updates of the page's state.
     */
    private synchronized void replaceLayerImage(LayerGroup layer, String path, String resourceId) {
        if (layer == null) {
            replacingLayer = null;
            CutoutItem c = new CutoutItem();
            Bitmap b = LayerGroup.loadBitmap(path);
            c.id = String.valueOf(IdGenerator.nextLayerId());
            c.key = c.id;
            c.bitmap = b;
            BitmapCache.getInstance().putBitmap(c.id, b);
            LayerGroup created = layerManager.addImageSticker(c);
            layerManager.applyMode(created, editMode);
            return;
        }
        Bitmap bitmap = ILayer.loadBitmap(path);
        layerManager.replaceBitmap(layer, bitmap);
        // The mask keeps its own copy of the source picture, so it gets the new bitmap here and is
        // rebuilt after the layer refresh below.
        MaskLayer attached = layer.getMaskLayer();
        if (attached != null) {
            attached.getSourceLayer().onBitmapSet(bitmap);
            attached.updateBitmap(bitmap);
        }
        BackgroundLayerElement element = layer.getTarget();
        element.id = resourceId;
        element.path = path;
        canvasView.invalidateStickerView();
        layer.refresh();
        // A cut-out layer (type 1) gets a fresh CutoutItem built from the layer, so it matches the
        // new picture.
        if (element.type == 1) {
            element.item = new CutoutItem(layer);
        }
        if (attached != null) {
            attached.prepareFilter();
            attached.refresh();
        }
        // In mode 7 the layer's edit state is replaced by a copy of its updated element.
        if (editMode == 7) {
            layerManager.putEditState(layer, element.copy());
        }
        // Recorded after every change, so the node holds the final state of the layer and its
        // mask.
        HistoryNode cmd = HistoryNode.createStickerGroupNode(cutoutResult, layer, attached, layerManager);
        cutoutResult.pushHistory(cmd);
        refreshUndoRedo();
        replacingLayer = null;
    }
    /**
     * Like replaceLayerImage but with a cut-out: the layer and the background element take the
     * cut-out, and bind also ties its key and file to the layer. A null cut-out or one without key
     * only shows a toast and forgets the target layer.
     */
    private synchronized void replaceLayerCutout(LayerGroup layer, CutoutItem cutout, boolean bind) {
        if (layer == null) {
            LayerGroup created = layerManager.addImageSticker(cutout);
            layerManager.applyMode(created, editMode);
            return;
        }
        if (cutout != null && cutout.key != null) {
            canvasView.getBackgroundLayerElement().item = cutout;
            Bitmap bitmap = cutout.getResultBitmap();
            layerManager.replaceBitmap(layer, bitmap);
            if (bind) {
                bindCutout(cutout, layer);
            }
            MaskLayer attached = layer.getMaskLayer();
            if (attached != null) {
                attached.getSourceLayer().onBitmapSet(bitmap);
                attached.updateBitmap(bitmap);
                attached.prepareFilter();
                attached.refresh();
            }
            BackgroundLayerElement element = layer.getTarget();
            element.item = cutout;
            canvasView.invalidateStickerView();
            element.cutoutId = cutout.key;
            if (editMode == 7) {
                layerManager.putEditState(layer, element.copy());
            }
            HistoryNode cmd = HistoryNode.createStickerGroupNode(cutoutResult, layer, attached, layerManager);
            cutoutResult.pushHistory(cmd);
            refreshUndoRedo();
            replacingLayer = null;
            onLayerReplaced(layer);
            return;
        }
        ToastUtils2.show(activity, com.fennomex.camera.lite.R.string.none_cutout_result);
        replacingLayer = null;
    }
    /**
     * After a replace: in mode 7 with auto-apply, the edit state is stored and the border drawn.
     * In mode 6 the same happens unless the template is a background one (position 1), and the
     * border only shows when the handled layer's stored state belongs to a template.
     */
    private void onLayerReplaced(LayerGroup layer) {
        int mode = editMode;
        if (mode != 6) {
            if (mode == 7) {
                boolean config = autoApplyTemplate;
                if (config) {
                    layerManager.putEditState(layer, layer.getTarget().copy());
                    canvasView.post(() -> highlightTemplateLayer());
                }
            }
        } else if (autoApplyTemplate && layer != null) {
            StickerItem template = currentMission;
            if (template != null) {
                if (template.position == 1) {
                    return;
                }
                BackgroundLayerElement handing = layerManager.getEditState(canvasView.getHandingLayer());
                layerManager.putEditState(layer, layer.getTarget().copy());
                if (handing != null && handing.template != null) {
                    canvasView.post(() -> highlightHandingLayer());
                }
            }
        }
    }
    private void highlightHandingLayer() {
        canvasView.setBorder(true);
    }
    private void highlightTemplateLayer() {
        canvasView.setBorder(true);
    }
    public void clearReplacingLayer() {
        replacingLayer = null;
    }
    /**
     * Loads the picture asynchronously; onStickerLoaded then builds the layer.
     */
    private void addStickerFromPath(int type, String path) {
        BitmapLoader.loadBitmap(path, bitmap -> onStickerLoaded(type, path, bitmap));
    }
    /**
     * Turns a loaded picture into a layer: type 1 becomes a cut-out layer (type 1) and the current
     * cut-out, anything else a sticker (type 5). A null picture adds nothing.
     */
    private void onStickerLoaded(int type, String path, Bitmap bitmap) {
        if (bitmap != null) {
            BackgroundLayerElement layer = new BackgroundLayerElement();
            if (type == 1) {
                layer.type = 1;
            } else {
                layer.type = 5;
            }
            layer.path = path;
            layer.id = "";
            LayerGroup lun = new LayerGroup(layer, bitmap);
            lun.refresh();
            lun.setLayerKind(1);
            if (type == 1) {
                setCurrentCutout(new CutoutItem(lun));
            }
            ILayer handingLayer = canvasView.getHandingLayer();
            if (handingLayer != null) {
                BackgroundLayerElement handing = handingLayer.getTarget();
                if (handing != null && handing.type == layer.type) {
                    // place the copy slightly offset from the selected layer
                    Matrix matrix = new Matrix(handingLayer.getMatrix());
                    matrix.postTranslate(20.0F, 20.0F);
                    lun.setMatrix(matrix);
                    canvasView.addLayer(lun);
                } else {
                    canvasView.addLayer(lun);
                }
            } else {
                canvasView.addLayer(lun);
            }
            // The order is taken by type before the menu item is made, and only a layer that got a
            // menu item enters history.
            int layerOrder = layerManager.getNextOrder(layer.type);
            BasePanel panel = layerManager.createItem(lun, layerOrder);
            if (panel != null) {
                HistoryNode cmd = HistoryNode.createLayerNode(cutoutSource.getConfigStore(), lun, panel.getLayerListener(), 1);
                cutoutSource.getConfigStore().pushHistory(cmd);
                refreshUndoRedo();
            }
            refreshToolState();
        }
    }
    public void setServerCut(boolean sc) {
        autoSelect = sc;
    }
    /**
     * Stores the snapshot the page opened with. Type "1" with auto-apply enabled makes the second
     * template tab (applyState 4) open in mode 7 after the template; otherwise no panel opens.
     */
    public void setEditSnapshot(EditSnapshot se) {
        applyState = 0;
        if ("1".equals(se.type) && RemoteConfig.isAutoApplyEnabled()) {
            applyState = 4;
            editMode = 7;
        }
        editState = se;
    }
    /**
     * Imports with filter 0, so the import panel reports with the page's own statistic.
     */
    public void importImage(String path) {
        startImport(path, 0);
    }
    public void setPendingTemplate(StickerInfo pkg, String id) {
        pendingTemplate = pkg;
        currentTemplateKey = id;
    }
    public void loadDefaultBackground() {
        loadBackground((CutoutItem) null);
    }
    /**
     * Loads the background once: applyDone.getAndSet makes every later call return at once. Path
     * and id come from editState (default id "transparent_bg"); with server cut and nothing given,
     * a recommended background is used. The picture loads asynchronously into onBackgroundLoaded.
     */
    public void loadBackground(CutoutItem cutout) {
        if (applyDone.getAndSet(true))
            return;

        String path = null;
        String sourceId = "transparent_bg";
        if (editState != null) {
            path = editState.getPath();
            sourceId = editState.getId();
        }

        // Only when the snapshot has no path and the canvas has no background; the recommendation
        // is reset after use so it is not taken twice.
        if (autoSelect && TextUtils.isEmpty(path) && !hasBackgroundSource()) {
            StickerInfo recommended = RandomStickerLoader.getResult();
            if (recommended != null) {
                editState = new EditSnapshot("1", recommended);
                currentSource = recommended;
                currentSourceIndex = RandomStickerLoader.getSelectedId();
                path = recommended.getFilePath();
                sourceId = recommended.getId();
                selectRecommendedBackground();
                RandomStickerLoader.reset();
            }
        }

        // Copied into a final local because the lambda below captures it.
        String finalSource = sourceId;
        BitmapLoader.loadBitmap(activity, path, data -> onBackgroundLoaded(finalSource, cutout, data));

        // Selects the recommended item again after 500 ms, when the tab can show it.
        if (currentSource != null) {
            canvasView.postDelayed(() -> selectRecommendedBackground(), 500L);
        }
    }
    /**
     * Puts the picture on the canvas (or clears the background when it is null), stores the
     * history baseline, then adds in order of priority the pending material, the cut-out key's
     * picture, the given cut-out, or nothing.
     */
    private void onBackgroundLoaded(String sourceId, CutoutItem cutout, Bitmap data) {
        if (data == null)
            canvasView.resetBackground();
        else {
            canvasView.setBitmap(data);
            canvasController.refresh();
        }

        if (isCutoutPage()) {
            // The canvas's redoEdit (StickerView.cacheBackgroundBitmap) keeps the picture under the background
            // element's bitmap key, which the baseline's copy carries; resetBackground would clear it.
            canvasView.redoEdit();
            BackgroundLayerElement layer = canvasView.createBackgroundLayerElement(sourceId);
            layer.setStickerInfo(resourceCache.get(sourceId));
            cutoutResult.historyConfig = quanodor.CutoutItem.fromElement(layer);
        } else {
            cutoutResult.historyConfig = quanodor.CutoutItem.createEmpty();
        }

        // Additions are posted so they run after the canvas has laid out the new background.
        if (pendingTemplate != null) {
            canvasView.post(() -> applyPendingTemplate());
        } else if (!TextUtils.isEmpty(currentTemplateKey)) {
            CutoutItem c = new CutoutItem();
            Bitmap b = ILayer.loadBitmap(currentTemplateKey);
            c.id = String.valueOf(IdGenerator.nextLayerId());
            c.key = c.id;
            c.bitmap = b;
            BitmapCache.getInstance().putBitmap(c.id, b);
            canvasView.post(() -> applyTemplateCutout(c));
            reset();
        } else if (cutout != null) {
            canvasView.post(() -> applyInitialCutout(cutout));
        } else {
            // Nothing to add: the editor shows, the menu follows the selection, and the selection
            // is cleared 500 ms later.
            reset();
            refreshToolState();
            bottomPanelPresenter.update(createEditRequest());
            canvasView.postDelayed(() -> resetStickerSelection(), 500L);
        }
    }
    private void applyPendingTemplate() {
        addLayer(pendingTemplate.getFilePath(), pendingTemplate.getId(), null, true);
        reset();
        refreshToolState();
    }
    private void applyTemplateCutout(CutoutItem cutout) {
        applyCutout(cutout, null, true);
        refreshToolState();
    }
    private void applyInitialCutout(CutoutItem cutout) {
        applyCutout(cutout, null, true);
        refreshToolState();
    }
    private void resetStickerSelection() {
        canvasView.resetSelection();
    }
    private void selectRecommendedBackground() {
        canvasView.resetSelection();
        TabOperationPresenter panel = this.cutoutSource.getBackgroundTab();
        if (panel == null) {
            return;
        }
        String id = currentSource.getId();
        panel.updateFragments(currentSourceIndex, id);
    }
    /**
     * Uses a cut-out's source picture as background and sets applyDone so a later loadBackground
     * does nothing. The baseline copy is stored before the cut-out layer is placed, after layout.
     */
    public void setBackgroundCutout(CutoutItem cutout) {
        applyState = 0;
        applyDone.set(true);
        Bitmap bitmap = cutout.getSourceBitmap();
        canvasView.setBitmap(bitmap);
        BackgroundLayerElement layer = canvasView.getBackgroundLayerElement();
        layer.cutoutId = cutout.id;
        layer.layoutType = 1;
        layer.item = cutout;
        cutoutResult.historyConfig = quanodor.CutoutItem.fromElement(layer.copy());

        canvasView.post(() -> placeBackgroundCutout(cutout));
    }
    /**
     * Places the cut-out over the background at its bounds, scaled by the image matrix: with scale
     * 0.5 and bounds at (100, 40) it moves by (50, 20). Without bounds the background is fitted
     * and its menu item selected instead.
     */
    private void placeBackgroundCutout(CutoutItem cutout) {
        Matrix base = canvasView.getImageMatrix();
        Matrix real = new Matrix(base);
        if (cutout.bounds != null) {
            float[] b = new float[9];
            base.getValues(b);
            float sca = b[Matrix.MSCALE_X];
            real.postTranslate(cutout.bounds.left * sca, cutout.bounds.top * sca);
            applyCutout(cutout, real, false);
        } else {
            canvasView.fitBackground();
            canvasController.refresh();
            canvasController.selectItem(currentEffect.getOption());
        }
        if (editMode == 7) {
            canvasView.getStickerLayout().getStickerView().postRedraw();
        }
        onBackgroundReady();
    }
    /**
     * Adds a store picture as a layer: no cached resource gives type 1, a STATUS material type 2,
     * any other 0. A matrix places it as given, otherwise the canvas inserts it, centred when
     * asked; one history step follows when a menu item could be made.
     */
    private void addLayer(String source, String id, Matrix matrix, boolean center) {
        BackgroundLayerElement layer = new BackgroundLayerElement();
        layer.path = source;
        StickerInfo res = resourceCache.get(id);
        if (res == null) {
            layer.type = 1;
        } else if (res.getStickerType() == MaterialType.STATUS) {
            layer.type = 2;
        } else {
            layer.type = 0;
        }
        layer.id = id;
        Bitmap bitmap = ILayer.loadBitmap(source);
        LayerGroup lun = new LayerGroup(layer, bitmap);
        lun.refresh();
        lun.setLayerKind(1);
        int layerOrder = layerManager.getNextOrder(layer.type);
        if (matrix != null) {
            lun.setMatrix(matrix);
            canvasView.addLayer(lun);
        } else {
            canvasView.insertLayer(lun, center);
        }
        BasePanel panel = layerManager.createItem(lun, layerOrder);
        layerManager.applyMode(lun, editMode);
        if (panel != null) {
            HistoryNode opt = HistoryNode.createLayerNode(cutoutResult, lun, panel.getLayerListener(), 1);
            cutoutResult.pushHistory(opt);
            refreshUndoRedo();
        }
        bottomPanelPresenter.update(createEditRequest());
    }
    /**
     * As addLayer but for a cut-out: one without result picture adds nothing, and a given matrix
     * marks the layer with layoutType 1, the mark restoreBackgroundLayer searches for.
     */
    private void applyCutout(CutoutItem cutout, Matrix matrix, boolean center) {
        BackgroundLayerElement layer = new BackgroundLayerElement();
        layer.item = cutout;
        layer.type = 1;
        layer.id = "";
        Bitmap bitmap = cutout.getResultBitmap();
        if (bitmap == null)
            return;
        LayerGroup lun = new LayerGroup(layer, bitmap);
        lun.refresh();
        lun.setLayerKind(1);
        int layerOrder = layerManager.getNextOrder(layer.type);
        if (matrix != null) {
            lun.setMatrix(matrix);
            layer.layoutType = 1;
            canvasView.addLayer(lun);
        } else {
            canvasView.insertLayer(lun, center);
        }
        BasePanel panel = layerManager.createItem(lun, layerOrder);
        layerManager.applyMode(lun, editMode);
        if (panel != null) {
            HistoryNode opt = HistoryNode.createLayerNode(cutoutResult, lun, panel.getLayerListener(), 1);
            cutoutResult.pushHistory(opt);
            refreshUndoRedo();
        }
        bottomPanelPresenter.update(createEditRequest());
    }
    /**
     * With force, a cut-out with key and result picture becomes a new layer. Without it the
     * cut-out goes to loadBackground, which does nothing once applyDone is set; the import passes
     * applyDone itself, so its first cut-out builds the page and later ones become layers.
     */
    public void addCutout(CutoutItem cutout, boolean force) {
        if (force) {
            if (cutout == null || cutout.key == null) {
                ToastUtils2.show(activity, com.fennomex.camera.lite.R.string.none_cutout_result);
                return;
            }
            BackgroundLayerElement layer = new BackgroundLayerElement();
            layer.item = cutout;
            layer.id = "";
            layer.type = 1;
            Bitmap bitmap = cutout.getResultBitmap();
            if (bitmap == null)
                return;
            LayerGroup lun = new LayerGroup(layer, bitmap);
            lun.refresh();
            lun.setLayerKind(1);
            int layerOrder = layerManager.getNextOrder(1);

            canvasView.addLayer(lun);

            BasePanel panel = layerManager.createItem(lun, layerOrder);
            if (panel != null) {
                HistoryNode cmd = HistoryNode.createLayerNode(cutoutResult, lun, panel.getLayerListener(), 1);
                cutoutResult.pushHistory(cmd);
                refreshUndoRedo();
            }
        } else {
            loadBackground(cutout);
        }
    }
    /**
     * New text makes a layer. Otherwise the selected layer takes the text and picture, its mask
     * and blur are redone and the change is recorded; when nothing is selected a new layer is made
     * instead.
     */
    public void applyTextLayer(Bitmap bitmap, CustomTextInfo info, boolean newLayer) {
        if (newLayer) {
            addTextLayer(bitmap, info);
        } else {
            LayerListener ladd = createEditRequest();
            ILayer layer = layerManager.findLayerByOption(ladd);
            if (layer == null) {
                addTextLayer(bitmap, info);
                return;
            }
            layer.updateState = 2;
            BackgroundLayerElement lay = layer.getTarget();
            lay.type = 3;
            lay.text = info.copy();
            if (layer instanceof LayerGroup) {
                LayerGroup lun = (LayerGroup) layer;
                lun.onBitmapSet(bitmap);
                canvasView.updateLayer((ILayer) lun);
                MaskLayer blp = lun.getMaskLayer();
                if (blp != null) {
                    blp.getSourceLayer().onBitmapSet(bitmap);
                    blp.updateBitmap((Bitmap) null);
                    blurController.update(blp);
                }
                blurController.update(lun);
                lun.refresh();
                canvasView.invalidateStickerView();
            }
            HistoryNode cmd = HistoryNode.createLayerNode(cutoutResult, layer, ladd, 0);
            cutoutResult.pushHistory(cmd);
            refreshUndoRedo();
        }
    }
    /**
     * Text layers use layer kind 2 and are ordered as type 3.
     */
    private void addTextLayer(Bitmap bitmap, CustomTextInfo info) {
        BackgroundLayerElement layer = new BackgroundLayerElement();
        layer.type = 3;
        layer.text = info.copy();
        LayerGroup lun = new LayerGroup(layer, bitmap);
        lun.refresh();
        lun.setLayerKind(2);

        int layerOrder = layerManager.getNextOrder(3);
        canvasView.addLayer(lun);

        BasePanel panel = layerManager.createItem(lun, layerOrder);
        if (panel != null) {
            HistoryNode cmd = HistoryNode.createLayerNode(cutoutResult, lun, panel.getLayerListener(), 1);
            cutoutResult.pushHistory(cmd);
            refreshUndoRedo();
        }
    }
    /**
     * Success refreshes the smart-crop tab. Failure runs adLoadListener once if set; otherwise
     * every panel closes and the page closes through the host.
     */
    public void onSaveResult(boolean isSuccess) {
        if (isSuccess) {
            if (bottomBar2 != null) {
                bottomBar2.refreshState();
            }
        } else {
            if (adLoadListener != null) {
                adLoadListener.onSaveOrSelectListener();
                adLoadListener = null;
            } else {
                hideAllPanels();
                exit(true);
            }
        }
    }
    /**
     * Each check handles one state and stops: smart-crop tab, reward ad loading, random-sticker
     * request, template download, visible dialog, running import, open smart-crop export, open
     * panel, then a popup. It returns false after such handling, and true when the open panel
     * handled back itself or nothing here did.
     */
    @Override
    public boolean onBackPressed() {
        defPackage.CutoutEditPage previewPanel = bottomBar2;
        if (previewPanel != null && previewPanel.handleBackPressed()) {
            return false;
        }
        if (adLoaded && loadingView != null) {
            RewardAdManager2.getInstance(AppContext.getContext()).reset();
            if (blendEnabled && rewardMode == RewardMode.REWARD_BLEND) {
                PreviewOperationPanel pageState = this.pageState;
                if (pageState != null) {
                    pageState.setSwitchChecked(false);
                }
                SimplifyPanel cacheHelper = this.cacheHelper;
                if (cacheHelper != null) {
                    cacheHelper.setSwitchChecked(false);
                }
                rewardMode = RewardMode.REWARD_NORMAL;
            }
            loadingView.dismiss();
            adLoaded = false;
            restoreAfterAdCancel();
            // Reported only when both ids exist, which are then cleared.
            if (!TextUtils.isEmpty(adUnitId) && !TextUtils.isEmpty(adPlacementId)) {
                StatisticsEvents.trackRichEvent("click_ad_pre", null, null, adPlacementId, adUnitId, null, "cancel");
                adPlacementId = null;
                adUnitId = null;
            }
            return false;
        }
        if (isRequestingBitmap) {
            LoadingOverlayView overlay = loadingView2;
            if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                isRequestingBitmap = false;
                loadingView2.hide();
                RandomStickerLoader.setListener((RandomStickerLoader.OnRandomDownloadListener) null);
                return false;
            }
        }
        // A template still downloading with its overlay shown is cancelled and the helper reset.
        if (sessionRequest.getState() != TemplateDownloadHelper.DownloadState.DONE
                && sessionRequest.getState() != TemplateDownloadHelper.DownloadState.FAILED
                && loadingView2.getVisibility() == View.VISIBLE) {
            loadingView2.hide();
            sessionRequest.reset();
            return false;
        }
        LoadingDialog dialog = loadingView;
        if (dialog != null && dialog.isVisible()) {
            return false;
        }
        if (isBusy && shareProvider != null) {
            shareProvider.onShareResult(1);
            EventReporter.logClick("cutout_cancel", "cutout_edit_page", null, null);
            return false;
        }
        if (exporting && bottomBar2 != null) {
            exporting = false;
            blurHelper.close();
            return false;
        }
        ItemView panel = activeRequest;
        if (panel != null) {
            if (panel == this.layerEditPanel) {
                LoadingOverlayView overlay = loadingView2;
                if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                    if (contentDownloader != null) {
                        boolean ready = this.ready;
                    }
                    getContentDownloader().cancelDownload();
                    ItemView layerEditPanel = this.layerEditPanel;
                    if (layerEditPanel != null) {
                        layerEditPanel.release();
                    }
                    loadingView2.setVisibility(View.GONE);
                    return false;
                }
            }
            // The panel handled back itself; the sub page reports it.
            if (activeRequest.handleBackPressed()) {
                reportSubPage("back");
                return true;
            }
            // Otherwise back closes the panel through its callback, as the panel's own close
            // button would.
            BaseCallback callback = (BaseCallback) activeRequest.getCallback();
            if (callback != null) {
                callback.close();
                return false;
            }
        } else if (dismissPopup()) {
            return false;
        }
        return true;
    }
    /**
     * Redraws, lets the interstitial manager finish loading, then resumes the open panel, or the
     * cut tab when none is open. The button check waits 1000 ms so the page can settle first.
     */
    @Override
    public void onResume() {
        if (canvasView != null) {
            canvasView.invalidateStickerView();
        }
        InterstitialAdManager.getInstance().tryFinishLoading(true);
        if (activeRequest != null) {
            activeRequest.onResume();
            return;
        }
        if (canvasController != null) {
            canvasController.onResume();
        }
        if (canvasView != null) {
            canvasView.postDelayed(this::refreshAfterResume, 1000L);
        }
    }
    /**
     * Skipped if a panel was opened in the meantime.
     */
    private void refreshAfterResume() {
        if (activeRequest != null) {
            return;
        }
        showDefaultPanel();
    }
    @Override
    public void onPause() {
        // The open panel is paused instead of the cut tab, mirroring onResume.
        if (activeRequest != null) {
            activeRequest.onPause();
            return;
        }
        if (canvasController != null) {
            canvasController.onPause();
        }
    }
    /**
     * Picks a photo for a cut-out (request 1002). At 15 layers a toast shows the limit instead,
     * with 15 filled into max_select_counts.
     */
    private void chooseImage() {
        if (layerManager.getLayerCount() >= 15) {
            String text = String.format(activity.getResources().getString(R.string.max_select_counts),
                    Integer.valueOf(15));
            ToastUtils2.show(activity, text);
            return;
        }
        CutoutEditActivity.openImageChooser(activity, 1002);
    }
    /**
     * Same limit of 15 layers; opens the sample image chooser with request 1003 and no preview.
     */
    private void chooseSampleImage() {
        if (layerManager.getLayerCount() >= 15) {
            String text = String.format(activity.getResources().getString(R.string.max_select_counts),
                    Integer.valueOf(15));
            ToastUtils2.show(activity, text);
            return;
        }
        CutoutEditActivity.openSampleImageChooser(activity, 1003, null);
    }
    /**
     * Same limit of 15 layers; opens the text editor with request 1001.
     */
    private void openTextEditor() {
        if (layerManager.getLayerCount() >= 15) {
            String text = String.format(activity.getResources().getString(R.string.max_select_counts),
                    Integer.valueOf(15));
            ToastUtils2.show(activity, text);
            return;
        }
        TextEditorActivity.Launcher.launch(activity, "cutout_edit_page", 1001, null);
    }
    /**
     * Opens the sticker tabs of the given type; when the close button shows, the controls hide and
     * the canvas goes to mode 2.
     */
    private void showOperationTab(boolean show, int type) {
        OperationTabUi tabs = cutoutSource.getStickerTab();
        tabs.setTabType(type);
        tabs.setShowClose(show);
        tabs.setListener(mainModuleCallback);
        showPanel(tabs);
        if (show) {
            setControlsVisible(false);
            canvasView.setEditMode(2);
        }
    }
    /**
     * As showOperationTab, for the status panel.
     */
    private void showStickerPanel(boolean clear) {
        CutoutStickerPanel panel = cutoutSource.getStatusTab();
        panel.setCloseVisible(clear);
        panel.setListener(stickerPanelCallback);
        showPanel(panel);
        if (clear) {
            setControlsVisible(false);
            canvasView.setEditMode(2);
        }
    }
    /**
     * Opens the panel for a menu item. The option type decides first: some types only act on the
     * canvas and return (save a layer, sorting, lock, layer actions, copy); the others set
     * controls and edit mode and then attach the panel. Asking for the panel already open does
     * nothing.
     */
    private void showPanel(ItemView panel) {
        if (activeRequest == panel) {
            return;
        }

        if (panel instanceof OperationTabUi) {
            ((OperationTabUi) panel).setBackgroundMode(isOutputEmpty());
        }

        LayerListener handler = panel.getLayerListener();
        switch (handler.type) {
            // The add panels (sticker, status) hide only the bottom bar.
            case 23105:
            case 23106:
                setBottomBarVisible(false);
                break;
            // Tool panels hide the controls; edit mode 2 is set after the panel is attached.
            case 22006:
            case 22010:
            case 22013:
            case 22018:
            case 22019:
            case 22021:
            case 22022:
                setControlsVisible(false);
                canvasView.post(this::restoreEditMode);
                break;
            case 22007:
                setControlsVisible(false);
                canvasView.setEditMode(3);
                break;
            // Eraser: zoom on, eraser type 1, bottom bar hidden, and cancelled marks the panel as
            // open.
            case 22008:
                cancelled = true;
                enterEraserMode();
                setBottomBarVisible(false);
                canvasView.setEditMode(2);
                canvasView.setZoomable(true);
                canvasView.setEraserType(1);
                break;
            // Saves the handled layer as a picture; no panel opens.
            case 22009:
                saveLayerBitmap(canvasView, canvasController.getToolbarView());
                return;
            // Sort up and down pause or resume the sticker view and refresh both menus; no panel
            // opens.
            case 22011:
                canvasView.pauseStickerView();
                createEditRequest();
                bottomPanelPresenter.refresh();
                canvasController.refresh();
                return;
            case 22012:
                canvasView.resumeStickerView();
                createEditRequest();
                bottomPanelPresenter.refresh();
                canvasController.refresh();
                return;
            // Toggles the handled layer's lock and tells the edit tab; nothing happens with no
            // handled layer.
            case 22020: {
                ILayer layer = canvasView.getHandingLayer();
                if (layer == null) {
                    return;
                }
                if (layer.isLocked()) {
                    layer.setLocked(false);
                    ToastUtils2.show(activity, R.string.unlocked);
                } else {
                    layer.setLocked(true);
                    ToastUtils2.show(activity, R.string.locked);
                }
                bottomPanelPresenter.setLocked(layer.isLocked());
                bottomPanelPresenter.refresh();
                canvasView.invalidateStickerView();
                return;
            }
            // Layer actions passed to the sticker layout with the option type as the action.
            case 22023:
            case 22027:
            case 22028:
            case 22029:
            case 22030:
            case 22031: {
                ILayer layer = canvasView.getHandingLayer();
                if (layer == null) {
                    return;
                }
                canvasView.getStickerLayout().applyLayerAction(layer, handler.type);
                canvasView.invalidateStickerView();
                return;
            }
            case 22024:
                setControlsVisible(false);
                canvasView.setEditMode(5);
                break;
            case 22025:
                setControlsVisible(false);
                canvasView.setEditMode(1);
                break;
            case 22026:
                if (layerOperationListener != null) {
                    ILayer layer = canvasView.getHandingLayer();
                    layerOperationListener.onLayerLocked(layer);
                }
                return;
            // These panels open with the controls as they are.
            case 22032:
            case 22033:
            case 22034:
                break;
            // Any other panel hides the bottom bar after the next layout pass.
            default:
                ViewUtils.post(bottomBar, this::hideBottomBar);
                break;
        }
        attachPanel(panel);
    }
    private void restoreEditMode() {
        canvasView.setEditMode(2);
    }
    private void hideBottomBar() {
        setBottomBarVisible(false);
    }
    /**
     * Shows the submenu container in place of the main menu and puts the panel's view in it. The
     * view is first taken from any old parent, since a view can have only one; the previous panel
     * is released after the new view is in.
     */
    private void attachPanel(ItemView item) {
        operationSubmenuLayout.setVisibility(View.VISIBLE);
        editContainer.setVisibility(View.GONE);
        View submenuLayout = item.createView(LayoutInflater.from(activity));
        ViewParent parent = submenuLayout.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeAllViews();
        }
        operationSubmenuLayout.removeAllViews();
        operationSubmenuLayout.addView(submenuLayout);
        waitForLayout(submenuLayout, item);
        if (activeRequest != null) {
            activeRequest.release();
        }
        activeRequest = item;
    }
    /**
     * Opens the smart-crop tab on a LayerGroup so its cut-out can be redone. A layer without
     * cut-out gets one; with no result and no source picture nothing opens. Cut type 11 is used
     * when both layer and background are cut-outs (type 1), 9 otherwise.
     */
    private void importLayer(ILayer layer) {
        if (!(layer instanceof LayerGroup)) {
            return;
        }
        LayerGroup sticker = (LayerGroup) layer;
        CutoutItem template = sticker.getTarget().item;
        if (template == null) template = new CutoutItem(sticker);

        if (template.getResultBitmap() == null) {
            if (template.getSourceBitmap() == null) {
                return;
            }
            // A layer with a source but no result saves its cut-out first, keeping its path as the
            // original.
            sticker.saveCutout();
            template.originalPath = sticker.getTarget().path;
        }
        this.selectedLayer = sticker;

        bottomBar2 = cutoutSource.getSmartCropTab();
        DownloadTask params = new DownloadTask();
        params.page = "cutout_edit_page";
        params.action = "cutout_import";
        if (statistic != null) {
            params.category = statistic.category;
            params.topic = statistic.topic;
        }
        bottomBar2.setStatistic(params);
        bottomBar2.setListener(blurHelper);
        attachPanel(bottomBar2);
        if (1 == sticker.getTarget().type && 1 == canvasView.getBackgroundLayerElement().type) {
            bottomBar2.setCutResult(template, 11);
        } else {
            bottomBar2.setCutResult(template, 9);
        }
        setControlsVisible(false);
        isBusy = false;
        exporting = true;
        if (editMode == 6 || editMode == 7) {
            hintView.setVisibility(View.GONE);
        }

    }
    /**
     * Moves the canvas up by half the slide offset and gives the bottom margin what the top lost:
     * with editTabId 300, offset 100 and a top of 280, the top becomes 250 and the bottom grows by
     * 30. Mode 0 shows the layer icons, other modes hide them.
     */
    private void adjustCanvasLayout(float slideOffset, int mode) {
        if (canvasView == null) return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) canvasView.getLayoutParams();
        int topMargin = params.topMargin;
        params.topMargin = editTabId - (int) slideOffset / 2;
        params.bottomMargin += topMargin - params.topMargin;
        canvasView.setLayoutParams(params);
        if (mode == 0) {
            canvasView.setIcons(true);
            setLayerIconsVisible(true);
        } else {
            canvasView.setIcons(false);
            setLayerIconsVisible(false);
        }
    }
    /**
     * Reports a sub-page event with the template kind (mode 6 template, 7 cutout) and whether
     * enhancement is on: the handled layer's enhance params, or in mode 7 the checked template
     * switch. The key "enhance" skips the layer check.
     */
    void reportSubPage(String key) {
        String hasFlipped = null;
        if (!"enhance".equals(key)) {
            ILayer layer = canvasView.getHandingLayer();
            if (layer != null && layer.getTarget().enhanceParams != null) {
                hasFlipped = "enhanced";
            }
        }
        String flipResult = null;
        String resultType;
        switch (editMode) {
            case 6:
                resultType = "template";
                break;
            case 7:
                resultType = "cutout";
                flipResult = canvasView.getCutoutLayerCount();
                if (cacheHelper != null && cacheHelper.isSwitchChecked()) {
                    hasFlipped = "enhanced";
                }
                break;
            default:
                resultType = null;
                break;
        }
        reportFullEvent("cutout_sub_page", statistic != null ? statistic.fromSource : null,
                statistic != null ? statistic.fromPage : null, key, statistic != null ? statistic.topic : null,
                statistic != null ? statistic.category : null, hasFlipped, resultType, flipResult);
    }
    /**
     * After a save: a square bundle (its timestamp) or a mission (its id) with a positive id and
     * an output file goes to the moment upload screen. Otherwise the host builds the share intent,
     * told whether any LayerGroup has an element of category 1.
     */
    private void shareToMoment() {
        long timestamp = -1L;
        if (resolveSourceType() == 1){
            timestamp = businessManager.getTimestamp();
        }else if(resolveSourceType() == 2){
            timestamp = mission.getMissionId();
        }
        if (timestamp > 0 && outputFile != null) {
            MomentUploadActivity.start(activity, 10001,
                    outputFile.getAbsolutePath(), timestamp, null, 0,
                    "cutout_edit_page", null);
        } else {
            if (shareProvider != null) {
                StickerInfo info = resourceCache.get(editState.getId());
                List<ILayer> layers = canvasView.getLayersList();
                boolean hasBgChanged = false;
                EditSnapshot result = new EditSnapshot();
                result.transform = savedMatrix;
                result.material = info;
                for (ILayer layer : layers) {
                    if (!(layer instanceof LayerGroup)) {
                        continue;
                    }
                    BackgroundLayerElement element = layer.getTarget();
                    if (element != null && element.category == 1) {
                        hasBgChanged = true;
                        break;
                    }
                }
                shareProvider.createShareIntent(currentPath, outputFile == null ? null : outputFile.getAbsolutePath(),
                        editState.getId(), hasBgChanged, currentMission);
                TemplateTrackHelper.trackEvent("template_edit_done");
            }
        }
    }
    /**
     * Builds a template config from the rendered picture and store state, carries over the current
     * template's sticker and community content, and saves it; with the community flag on it also
     * becomes the current template.
     */
    private void applyBitmapAsTemplate(Bitmap bitmap, boolean save) {
        StickerItem template = StickerTemplateHelper.createTemplateConfig(editorMode, canvasView, resourceCache, editState, bitmap);
        if (currentMission != null) {
            template.sticker = currentMission.sticker;
            template.communityContent = currentMission.communityContent;
            currentMission.extraId = template.extraId;
        }
        if (CommunityConfigKt.isPrimaryFlagEnabled()) {
            currentMission = template;
        }
        TemplateStore.Helper.saveTemplate(template, save);
    }
    /**
     * Starts the full save. Empty output with no locked layer shows the publish tips instead. A
     * silent save or empty output only sets the dialog message; otherwise the interstitial loading
     * shows, with the home-key receiver registered once. The selection is cleared and the matrix
     * kept before the render is posted.
     */
    private void saveEdit(boolean silent) {
        if (isAdShowing()) {
            showAdThenSave();
            return;
        }
        if (silent || isOutputEmpty()) {
            loadingView.setMessage(R.string.saving_photo);
        } else {
            String tip = this.canvasView.getResources().getString(R.string.saving_photo);
            if (loadCallback == null) {
                loadCallback = InterstitialAdManager.getInstance().createHomeKeyReceiver();
                InterstitialAdManager.getInstance().registerHomeKeyReceiver(activity, loadCallback);
            }
            InterstitialAdManager.getInstance().showLoadingAndAd(activity, tip,
                    null, Gravity.TOP, adCloseListener);
        }

        // cancel handling layer
        canvasView.getStickerLayout().setHandlingLayer(null);
        savedMatrix = new Matrix(canvasView.getImageMatrix());
        canvasView.post(() -> finishSave(silent));
    }
    /**
     * Commits the canvas edit, then renders with background after 1000 ms; the render without
     * background starts from that callback.
     */
    private void finishSave(boolean silent) {
        prepareSave();
        applyLayerDelayed(true, bitmap -> onSaveBitmap(silent, bitmap), 1000);
    }
    /**
     * The second render begins only once the first picture exists, so both pictures reach
     * handleExportedBitmap together.
     */
    private void onSaveBitmap(boolean silent, final Bitmap bitmap) {
        applyLayerDelayed(false, withoutBackground -> handleExportedBitmap(bitmap, silent, withoutBackground), 0);
    }
    /**
     * File work runs on a background thread, and the result is handled on the UI thread through
     * bolts' executor.
     */
    private void handleExportedBitmap(final Bitmap bitmap, boolean silent, Bitmap withoutBackground) {
        Task.callInBackground(() -> exportEditedImage(bitmap, withoutBackground)).continueWith(task
                -> onSaveFinished(silent, (Task<String>) task), Task.UI_THREAD_EXECUTOR);
    }
    /**
     * Runs in the background: writes the files, saves the template config when there is a template
     * or the community flag is on, then ends the export.
     */
    private String exportEditedImage(Bitmap presentationBitmap, Bitmap bitmap) throws Exception {
        String result = saveEditedImage(presentationBitmap, bitmap);
        if (currentMission != null || CommunityConfigKt.isPrimaryFlagEnabled()) {
            applyBitmapAsTemplate(bitmap, CommunityConfigKt.isPrimaryFlagEnabled());
        }
        active = false;
        return result;
    }
    private Object onSaveFinished(boolean silent, Task task) throws Exception {
        handleSaveResult(task, silent);
        return null;
    }
    /**
     * Without template or community flag the export just ends. Otherwise the picture without
     * background is rendered and saved as template config in the background, which also ends it.
     */
    private void exportBlendedBitmap() {
        if (currentMission == null && !CommunityConfigKt.isPrimaryFlagEnabled()) {
            active = false;
            return;
        }
        applyLayerDelayed(false, bitmap -> applyBitmapInBackground(bitmap), 0);
    }
    private void applyBitmapInBackground(final Bitmap bitmap) {
        Task.callInBackground(() -> finishBitmapApply(bitmap));
    }
    private Object finishBitmapApply(Bitmap bitmap) throws Exception {
        applyBitmapAsTemplate(bitmap, false);
        active = false;
        return null;
    }
    /**
     * Records the finished file for the current template's sticker unless the community flag is
     * on; any exception is swallowed so the save result is unaffected.
     */
    private void saveTemplateRecord(String path) {
        if (CommunityConfigKt.isPrimaryFlagEnabled()) {
            return;
        }
        try {
            if (currentMission != null) {
                StickerInfo info = currentMission.sticker;
                TemplateUseRecord record = new TemplateUseRecord(info);
                record.setFinishFilePath(path);
                TemplateCacheManager.INSTANCE.saveRecord(record);
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Starts an export unless one is running; the render waits for the canvas layout.
     */
    void startExport(boolean bg, int exportType) {
        if (active) {
            ToastUtils2.show(activity, R.string.saving);
            return;
        }
        active = true;
        canvasView.post(() -> exportAfterLayout(bg, exportType));
    }
    /**
     * Commits the canvas edit, then renders after 1000 ms.
     */
    private void exportAfterLayout(boolean b, int i) {
        prepareSave();
        applyLayerDelayed(b, bitmap -> onExportBitmap(i, bitmap), 1000);
    }
    private void onExportBitmap(int i, final Bitmap bitmap) {
        dispatchExport(i, bitmap);
    }
    /**
     * 0 opens the cut-out page with the picture in the background and ends the export at once; 1
     * saves to the gallery and then saves the template config, which ends it.
     */
    private void dispatchExport(int i, final Bitmap bitmap) {
        switch (i) {
            case 0:
                Task.callInBackground(() -> openCutoutPageAsync(bitmap));
                active = false;
                break;
            case 1:
                saveImage(bitmap);
                exportBlendedBitmap();
                break;
            default:
                break;

        }
    }
    private Object openCutoutPageAsync(Bitmap bitmap) throws Exception {
        openCutoutPage(bitmap, activity, editMode);
        return null;
    }
    /**
     * Renders the canvas after delay ms, with or without background, and hands the picture to the
     * callback.
     */
    public void applyLayerDelayed(boolean background, RenderEngine.BitmapExportCallback exportCallback, int delay) {
        canvasView.postDelayed(() -> applyLayerCallback(background, exportCallback), delay);
    }
    private void applyLayerCallback(boolean background, RenderEngine.BitmapExportCallback exportCallback) {
        canvasView.getStickerLayout().exportBitmap(background, exportCallback);
    }
    private void applyToLayer(ILayer layer, RenderEngine.BitmapExportCallback exportCallback) {
        canvasView.getStickerLayout().exportLayerWithCallback(layer, exportCallback);
    }
    /**
     * 保存贴纸编辑后图片
     */
    protected void saveLayerBitmap(CutoutEditCanvasView canvasView, View toolBar) {

        // Saves the handled layer as a picture and animates it towards the toolbar; a missing
        // layer or mask picture only shows save_failed. Rects and matrix are read before the
        // render so the animation starts where the layer is now.
        final ILayer layer = canvasView.getHandingLayer();
        if (layer == null) {
            ToastUtils2.show(rootView.getContext(), R.string.save_failed);
            return;
        }

        if (layer.getMaskBitmap() == null) {
            ToastUtils2.show(rootView.getContext(), R.string.save_failed);
            return;
        }

        Rect toolbarRect = LoadingOverlayView.getViewRectInWindow(toolBar);
        final Matrix originMatrix = layer.getMatrix();
        final Rect originRect = LoadingOverlayView.getViewRectInWindow(canvasView);
        applyToLayer(layer, bitmap -> onLayerBitmapReady(toolBar, layer, originMatrix, originRect, toolbarRect, bitmap));
    }
    /**
     * The animation is posted and the file save runs beside it, reporting success or failure by
     * toast; a null render only shows save_failed.
     */
    private void onLayerBitmapReady(View toolBar, ILayer layer, Matrix originMatrix, Rect originRect,
                                    Rect toolbarRect, Bitmap bitmap) {
        if (null == bitmap) {
            ToastUtils2.show(rootView.getContext(), R.string.save_failed);
            return;
        }

        rootView.post(() -> animateLayer(toolBar, bitmap, layer, originMatrix, originRect, toolbarRect));
        StickerImageSaver.saveStickerImage(rootView.getContext(), bitmap, new StickerImageSaver
                .SaveCallback() {
            @Override
            public void onSaved() {
                ToastUtils2.show(CutoutEditPage.this.rootView.getContext(), R.string.save_succeed);
            }

            @Override
            public void onFailed() {
                ToastUtils2.show(CutoutEditPage.this.rootView.getContext(), R.string.save_failed);
            }
        });
    }
    private void animateLayer(final View view, final Bitmap bitmap,
                              final ILayer layer, final Matrix matrix, final Rect rect, final Rect rect1) {
        // The transition runs for 900 ms.
        getCutoutTool().startTransitionAnimation(view, bitmap, layer, matrix, rect, rect1, 900);
    }
    /**
     * Runs in the background. A PNG is written unless the canvas has no background and the sticker
     * view is fully opaque (alpha 255), which gives a JPEG at quality 100; alpha 200 stays PNG.
     * The file goes to the gallery and media scanner, and the picture without background is saved
     * too.
     */
    private String saveEditedImage(final Bitmap result, final Bitmap bitmap) {
        // wait while an operation on the canvas is still running
        while (this.active) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        }
        int currentSaveType = this.canvasView.getStickerLayout().getStickerView().getImageAlphaVal();
        int saveType = 1;
        if (this.isCutoutPage() && currentSaveType == 255) {
            saveType = 0;
        }
        EditDataManager.INSTANCE.reset();
        // The watermark is cached as watermark.png only while its layer is not removed and the
        // layout can produce a bitmap. Otherwise (no watermark layer either) any earlier file stays as it was.
        ILayer watermark = CutoutEditPage.this.canvasView.getStickerView().getWatermarkLayer();
        if (watermark instanceof WatermarkLayer && !((WatermarkLayer) watermark).removed) {
            Bitmap watermarkBitmap = this.canvasView.getStickerLayout().getWatermarkBitmap();
            if (watermarkBitmap != null) {
                BitmapSaver.save(watermarkBitmap, new File(FileUtils2.getCacheDir(CutoutEditPage.this.canvasView.getContext()), "watermark.png").getAbsolutePath());
            }
        }

        String savePath;
        if (saveType != 0) {
            savePath = FileUtils2.createTempFile(this.activity, ".png");
            BitmapSaver.save(result, savePath);
        } else {
            savePath = FileUtils2.createTempFile(this.activity, ".jpg");
            BitmapSaver.save(this.activity, result, savePath, 100);
        }
        this.addToGallery(savePath);

        File file = new File(savePath);
        MediaSaver.savePng(file, this.activity, result.getWidth(), result.getHeight(), 0);
        this.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));

        // The picture without background is saved separately; its path becomes outputFile for
        // sharing and upload, and a null path keeps the previous one.
        final String output_path = ImageSaver.saveImage(this.activity, bitmap, !this.isCutoutPage());
        if (output_path != null) {
            this.outputFile = new File(output_path);
        }
        return savePath;
    }
    /**
     * The gallery save of an export: a JPEG at quality 100, then the gallery and media scanner are
     * told; a null picture saves nothing.
     */
    private void saveImage(final Bitmap result) {
        if (result == null) {
            return;
        }
        String savePath;
        savePath = FileUtils2.createTempFile(this.activity, ".jpg");
        BitmapSaver.save(this.activity, result, savePath, 100);
        this.addToGallery(savePath);

        File file = new File(savePath);
        MediaSaver.savePng(file, this.activity, result.getWidth(), result.getHeight(), 0);
        this.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
    }
    /**
     * Returns true only when the output is empty and no LayerGroup carries an element with
     * lockType 1. A non-empty output always gives false.
     */
    private boolean isAdShowing() {
        if (!this.isOutputEmpty()) {
            return false;
        }
        final List<ILayer> layers = this.canvasView.getLayersList();
        for (final ILayer layer : layers) {
            if (layer instanceof LayerGroup) {
                final BackgroundLayerElement watermarkConfig = layer.getTarget();
                if (watermarkConfig != null) {
                    if (watermarkConfig.lock) {
                        return false;
                    }
                }
            }
        }

        return true;
    }
    /**
     * Shows the publish tips in the upload dialog: its add button closes it and runs
     * shareToMoment, cancel and back only close it.
     */
    private void showAdThenSave() {
        if (this.uploadDialog == null) {
            this.uploadDialog = UploadProgressDialog2.create(this.activity);
        }
        DialogUtils.show(this.uploadDialog);
        this.uploadDialog.setListener(new UploadProgressDialog2.UploadProgressListener() {
            @Override
            public void onBackPressed2() {
                if (CutoutEditPage.this.uploadDialog != null) {
                    CutoutEditPage.this.uploadDialog.dismiss();
                }
            }

            @Override
            public void onCancel() {
                if (CutoutEditPage.this.uploadDialog != null) {
                    CutoutEditPage.this.uploadDialog.dismiss();
                }
            }

            @Override
            public void onRetry() {
                if (CutoutEditPage.this.uploadDialog != null) {
                    CutoutEditPage.this.uploadDialog.dismiss();
                }
                CutoutEditPage.this.shareToMoment();
            }
        });
        this.uploadDialog.setRetryText(this.activity.getString(R.string.add));
        this.uploadDialog.setNoRetryText(this.activity.getString(R.string.cancel));
        this.uploadDialog.showTipsOnly(this.activity.getString(R.string.cutout_publish_tips));
    }
    /**
     * A failed task shows the error. Otherwise the path is kept: a normal save lets the
     * interstitial manager finish, whose close then shares, while a silent save or empty output
     * hides the dialog and shares at once.
     */
    private void handleSaveResult(Task<String> task, boolean onPay) {
        if (task.isFaulted()) {
            showSaveError();
            return;
        }
        currentPath = task.getResult();
        if (!onPay && !isOutputEmpty()) {
            InterstitialAdManager.getInstance().onSaveFinished(true);
        } else {
            loadingView.hide();
            adCloseListener.onInterstitialAdClose();
        }
    }
    /**
     * Tells the interstitial manager the save failed and shows a toast while the canvas exists.
     */
    private void showSaveError() {
        Activity activity;
        InterstitialAdManager.getInstance().onSaveFinished(false);
        if (canvasView != null) {
            activity = this.activity;
            ToastUtils2.show(activity, activity.getString(R.string.save_error_try_again));
        }
    }
    /**
     * Forgets the blend key and clears the background tab's selection when that tab exists.
     */
    final void clearCurrentTab() {
        this.currentBlendKey = null;
        TabOperationPresenter backgroundTab = this.cutoutSource.getBackgroundTab();
        if (backgroundTab == null) {
            return;
        }
        backgroundTab.resetFragments();
    }
    /**
     * Background changes (101, 103) clear the background tab's selection while the canvas has a
     * background.
     */
    private void onTemplateAction(final HistoryNode templateChange) {
        int actionType = templateChange.type;
        if (actionType == 101 || actionType == 103) {
            if (!this.isCutoutPage()) {
                this.clearCurrentTab();
            }
        }
    }
    /**
     * A background with layoutType 1 puts its background layer back at its bounds.
     */
    private void restoreBackground(final quanodor.CutoutItem saveSource) {
        if (saveSource.element.layoutType == 1) {
            final ILayer backgroundLayer = this.canvasView.getBackgroundLayer();
            if (backgroundLayer != null) {
                this.applyLayerMatrix(backgroundLayer.getTarget(), backgroundLayer);
                this.canvasView.invalidateStickerView();
            }
        }
    }
    /**
     * Finds the first layer with layoutType 1 and places it at its bounds.
     */
    private void restoreBackgroundLayer() {
        if (this.canvasView.getBackgroundLayerElement().layoutType == 1) {
            final List<ILayer> layers = this.canvasView.getLayersList();
            for (final ILayer layer : layers) {
                final BackgroundLayerElement watermarkConfig = layer.getTarget();
                if (watermarkConfig.layoutType == 1) {
                    this.applyLayerMatrix(watermarkConfig, layer);
                    return;
                }
            }
        }
    }
    /**
     * Positions a layer on the background image: the image matrix moved by the bounds times the
     * image scale, so bounds left 80 at scale 2 moves 160. The layer is added to the canvas,
     * followed by its mask if it has one.
     */
    private void applyLayerMatrix(final BackgroundLayerElement matrixConfig, final ILayer layer) {
        if (matrixConfig == null) {
            return;
        }
        Matrix baseMatrix = this.canvasView.getImageMatrix();
        Matrix targetMatrix = new Matrix(baseMatrix);

        if (matrixConfig.bounds != null) {
            float[] values = new float[9];
            baseMatrix.getValues(values);
            float scale = values[Matrix.MSCALE_X];
            float tx = matrixConfig.bounds.left * scale;
            float ty = matrixConfig.bounds.top * scale;
            targetMatrix.postTranslate(tx, ty);
        }

        layer.setMatrix(targetMatrix);
        this.canvasView.addLayer(layer);
        if (!(layer instanceof LayerGroup)) {
            return;
        }
        // An attached layer is added right after its LayerGroup, and only when one exists.
        MaskLayer layoutItemInfo = ((LayerGroup) layer).getMaskLayer();
        if (layoutItemInfo != null) {
            this.canvasView.addLayer(layoutItemInfo);

        }
    }
    /**
     * Replays a template source: type 0 clears the background and snapshot. Any other type needs a
     * picture, takes its element and scale mode, updates the snapshot, then rebuilds the layers
     * and restores placement. A null source or missing picture changes nothing.
     */
    void applyTemplateSource(final quanodor.CutoutItem templateSource, final List<LayerState> overlays) {
        if (templateSource == null) {
            return;
        }
        if (templateSource.type == 0) {
            this.canvasView.resetBackground();
            this.cutoutResult.historyConfig = quanodor.CutoutItem.createEmpty();
            this.canvasController.notifyChanged();
            this.editState = new EditSnapshot();
            this.applyStickers(overlays, null);
        } else {
            final Bitmap image = templateSource.getBitmap();
            if (image == null) {
                return;
            }
            this.canvasController.notifyChanged();

            this.canvasView.setBackgroundBitmap(image, templateSource.element.scaleMode);
            this.canvasView.setBackgroundLayerElement(templateSource.element.copy());
            this.cutoutResult.historyConfig = templateSource.copy();
            this.editState.material = this.resourceCache.get(templateSource.element.id);
            if (templateSource.element != null) {
                this.editState.custom = templateSource.element.isCustomized;
                this.editState.sizeMode = templateSource.element.sizeMode;
                this.editState.scaleMode = templateSource.element.scaleMode;
            } else {
                this.editState.custom = false;
            }
            this.applyStickers(overlays, templateSource.mask);
            this.restoreBackground(templateSource);
        }
    }
    /**
     * Rebuilds the layers of a recorded state: the layout and list are cleared, the background
     * mask is restored if given, and category 0 entries are added before the others. The
     * apply-template flag stays on while they are added.
     */
    private void applyStickers(final List<LayerState> stickerDatas, final LayerState bgMask) {
        this.canvasView.getStickerLayout().clearLayers();
        this.layerManager.getStickerLayers().clear();
        this.canvasView.getStickerView().setBackgroundLayerMask(null);
        if (bgMask != null) {
            this.bitmapOperator.revertEdit(bgMask, false, this.canvasController, this.resourceCache);
        }
        this.canvasView.getStickerLayout().setApplyTemplateFlag(true);
        if (stickerDatas != null) {
            for (final LayerState stickerData : stickerDatas) {
                if (stickerData.data.category != 0) {
                    continue;
                }
                LayerListener resourceConfig = stickerData.key;
                final Bitmap bitmap = stickerData.getBitmap();
                if (bitmap == null) {
                    return;
                }
                // Resource type 21500 becomes an LayerGroup of layer type 3. Its state is applied
                // before it is added and synced, and its transform after that.
                if (resourceConfig.type == 21500) {
                    LayerGroup group = new LayerGroup(stickerData.data.copy(), bitmap);
                    group.setLayerIndex(stickerData.zOrder);
                    group.setLayerType(3);
                    this.canvasView.addLayer(group);
                    this.layerManager.createItem(group, this.layerManager.getNextOrder(group.getTarget().type));
                    group.setMatrix(stickerData.matrix);
                    this.cutoutResult.putLayerRecord(stickerData);
                    continue;
                }

                // Type 21102 entries are text layers, rebuilt by the operator with the resource
                // cache.
                if (resourceConfig.type == 21102) {
                    this.bitmapOperator.addTextLayer(stickerData, this.resourceCache);
                    continue;
                }

                this.bitmapOperator.addStickerLayer(stickerData, bitmap, false);
            }

            // Second pass for the other categories; a state without picture loads it from its
            // element's path.
            for (final LayerState stickerData : stickerDatas) {
                if (stickerData.data.category == 0) {
                    continue;
                }
                Bitmap bitmap = stickerData.getBitmap();
                if (bitmap == null) {
                    bitmap = ILayer.loadBitmap(stickerData.data.path);
                }
                this.bitmapOperator.addStickerLayer(stickerData, bitmap, false);
            }
        }

        this.canvasView.getStickerLayout().setApplyTemplateFlag(false);

        // Redrawn after the queued layout work.
        this.canvasView.post(() -> {
            CutoutEditPage.this.refreshStickerView();
        });
    }
    private void refreshStickerView() {
        final CutoutEditCanvasView canvasView = this.canvasView;
        canvasView.invalidateStickerView();
    }
    /**
     * Replays one history node: origin true applies the old state (undo), false the new (redo).
     * 101 changes the background by mode, 102 the background mask, 103 a group of layer changes
     * with their background, 104 a whole template swap. The canvas is redrawn and tools refreshed
     * afterwards in a posted task.
     */
    private void applyTemplateChange(final HistoryNode change, final boolean origin) {
        if (change == null) {
            return;
        }
        final int type = change.type;
        switch (type) {
            case 101: {
                BackgroundNode bgChange = change.backgroundNode;
                final int bgType = bgChange.mode;
                // Mode 3: the chosen side's background is restored, with its mask or none.
                if (bgType == 3) {
                    final quanodor.CutoutItem source = (origin ? bgChange.oldData : bgChange.newData);
                    if (source.type == 0) {
                        this.canvasView.resetBackground();
                        this.cutoutResult.historyConfig = quanodor.CutoutItem.createEmpty();
                        this.canvasController.notifyChanged();
                        this.onTemplateAction(change);
                        this.editState = new EditSnapshot();
                        this.canvasView.getStickerView().setBackgroundLayerMask(null);
                        this.canvasController.notifyChanged();
                    } else {
                        final Bitmap newBg = source.getBitmap();
                        if (newBg != null) {
                            this.canvasController.notifyChanged();

                            this.canvasView.setBackgroundBitmap(newBg, source.element.scaleMode);
                            this.canvasView.setBackgroundLayerElement(source.element.copy());
                            this.restoreBackground(source);
                            this.cutoutResult.historyConfig = source.copy();
                            this.onTemplateAction(change);
                            this.editState.material = this.resourceCache.get(source.element.id);
                            this.editState.custom = source.element.isCustomized;
                            this.editState.sizeMode = source.element.sizeMode;
                            this.editState.scaleMode = source.element.scaleMode;
                            if (source.mask != null) {
                                this.bitmapOperator.revertEdit(source.mask, false, this.canvasController, this.resourceCache);
                            } else {
                                this.canvasView.getStickerView().setBackgroundLayerMask(null);
                                this.canvasController.notifyChanged();
                            }
                        }
                    }
                } else if (bgType == 2) {
                    if (origin) {
                        final quanodor.CutoutItem source = bgChange.oldData;
                        Bitmap bg = source.getBitmap();
                        if (bg != null) {
                            this.canvasController.notifyChanged();

                            this.canvasView.setBackgroundBitmap(bg, source.element.scaleMode);
                            this.canvasView.setBackgroundLayerElement(source.element.copy());
                            this.restoreBackground(source);
                            this.cutoutResult.historyConfig = source.copy();
                            this.onTemplateAction(change);
                            this.editState.material = this.resourceCache.get(source.element.id);
                            this.editState.custom = source.element.isCustomized;
                            this.editState.sizeMode = source.element.sizeMode;
                            this.editState.scaleMode = source.element.scaleMode;
                        }
                        // The snapshot keeps the background without its mask.
                        this.bitmapOperator.applyEdit(source.mask, origin, this.canvasController, this.resourceCache);
                        this.cutoutResult.historyConfig = source.copy();
                        this.cutoutResult.historyConfig.mask = null;
                        this.canvasController.notifyChanged();
                    } else {
                        this.canvasView.resetBackground();
                        final ILayer drawable = this.layerManager.findLayerByOption(this.cutoutSource.getMaskItem());
                        if (drawable != null) {
                            this.layerManager.removeItem(this.layerManager.getItem(drawable));
                        }
                        this.canvasView.getStickerView().setBackgroundLayerMask(null);
                        this.editState = new EditSnapshot();
                        this.cutoutResult.historyConfig = quanodor.CutoutItem.createEmpty();
                        this.canvasController.notifyChanged();
                    }

                } else if (bgType == 0) {
                    final quanodor.CutoutItem source = (origin ? bgChange.oldData : bgChange.newData);
                    if (source.type == 0) {
                        this.canvasView.resetBackground();
                        this.cutoutResult.historyConfig = quanodor.CutoutItem.createEmpty();
                        this.canvasController.notifyChanged();
                        this.onTemplateAction(change);
                        this.editState = new EditSnapshot();
                        this.canvasView.getStickerView().setBackgroundLayerMask(null);
                        this.canvasController.notifyChanged();
                    } else {
                        final Bitmap image = source.getBitmap();
                        if (image != null) {
                            this.canvasController.notifyChanged();
                            this.canvasView.setBackgroundBitmap(image, source.element.scaleMode);
                            this.canvasView.setBackgroundLayerElement(source.element.copy());
                            this.cutoutResult.historyConfig = source.copy();
                            this.onTemplateAction(change);
                            this.editState.material = this.resourceCache.get(source.element.id);
                            this.editState.custom = source.element.isCustomized;
                            this.editState.sizeMode = source.element.sizeMode;
                            this.editState.scaleMode = source.element.scaleMode;
                        }
                    }
                }

                break;
            }
            case 102: {
                final LayerNode templateMaskChange = change.layerNode;
                final int maskType = templateMaskChange.type;
                // 0 removes the mask layer of the chosen state; 1 and 2 revert or apply the new
                // state in the chosen direction.
                if (maskType == 0) {
                    final LayerState maskData = (origin ? templateMaskChange.oldState : templateMaskChange.newState);
                    this.bitmapOperator.removeLayer(maskData);
                } else if (maskType == 1) {
                    this.bitmapOperator.revertEdit(templateMaskChange.newState, origin, this.canvasController, this.resourceCache);
                } else if (maskType == 2) {
                    this.bitmapOperator.applyEdit(templateMaskChange.newState, origin, this.canvasController, this.resourceCache);
                }
                break;
            }
            case 103: {
                final LayerGroupNode groupChange = change.layerGroupNode;
                quanodor.CutoutItem source;
                if (origin) {
                    source = groupChange.backgroundData;
                } else {
                    source = groupChange.newBackgroundData;
                }
                if (source != null) {
                    if (source.type == 0) {
                        this.canvasView.resetBackground();
                        this.cutoutResult.historyConfig = quanodor.CutoutItem.createEmpty();
                        this.canvasController.notifyChanged();
                        this.onTemplateAction(change);
                        this.editState = new EditSnapshot();
                    } else {
                        Bitmap image = source.getBitmap();
                        if (image != null) {
                            this.canvasController.notifyChanged();
                            this.canvasView.setBackgroundBitmap(image, source.element.scaleMode);
                            this.canvasView.setBackgroundLayerElement(source.element.copy());
                            this.restoreBackground(source);
                            this.cutoutResult.historyConfig = source.copy();
                            this.editState.material = this.resourceCache.get(source.element.id);
                            if (source.element != null) {
                                this.editState.custom = source.element.isCustomized;
                                this.editState.sizeMode = source.element.sizeMode;
                            } else {
                                this.editState.custom = false;
                            }
                        }
                        this.onTemplateAction(change);
                    }
                }
                // Each layer in the group gets the chosen state, and that state becomes its
                // record.
                for (final LayerNode stickerChange : groupChange.layers) {
                    LayerState stickerState;
                    if (origin) {
                        stickerState = stickerChange.oldState;
                    } else {
                        stickerState = stickerChange.newState;
                    }
                    final ILayer layer = this.layerManager.findLayerByOption(stickerState.key);
                    if (layer != null) {
                        this.layerManager.restoreLayer(layer, stickerState);
                    }
                    this.cutoutResult.putLayerRecord(stickerState);
                }
                this.canvasView.invalidateStickerView();
                break;
            }
            case 104: {
                // Sets the history's current sticker from the chosen side and rebuilds background
                // and layers from it.
                final TemplateNode templateReplace = change.templateNode;
                quanodor.CutoutItem newSource;
                if (origin) {
                    newSource = templateReplace.oldData;
                    this.cutoutResult.setCurrentSticker(templateReplace.oldResource);
                } else {
                    newSource = templateReplace.newData;
                    this.cutoutResult.setCurrentSticker(templateReplace.newResource);
                }
                this.applyTemplateSource(newSource, origin ? templateReplace.oldLayers : templateReplace.newLayers);
                this.canvasController.notifyChanged();
                break;
            }
        }

        this.canvasView.post(() -> {
            CutoutEditPage.this.refreshCanvasAndMenu();
        });
    }
    private void refreshCanvasAndMenu() {
        CutoutEditCanvasView canvasView = this.canvasView;
        canvasView.invalidateStickerView();
        this.refreshToolState();
    }
    public boolean isBlurryVisible() {
        if (this.canvasView != null) {
            return this.canvasView.getBlurryVisible();
        }
        return false;
    }
    /**
     * Only with blend enabled: shows the blurred preview (rendered without background) or hides
     * and clears it. The status code is 2 while shown, 1 when hidden for a template whose position
     * is not 0, 0 otherwise.
     */
    private void updateBlurryState(final boolean show) {
        if (this.canvasView != null && this.blendEnabled) {
            this.canvasView.setBlurryVisible(show);
            if (show) {
                this.applyLayerDelayed(false, this::saveBitmap, 0);
                this.previewImage.setOnClickListener(this.clickListener);
            } else {
                this.previewImage.setVisibility(View.GONE);
                this.previewImage.setImageBitmap(null);
            }
        }
        int status = 0;
        if (this.currentMission != null) {
            if (show) {
                status = 2;
            } else if (this.currentMission.position != 0) {
                status = 1;
            }
        }
        this.setStatusCode(status);
    }
    /**
     * Blurs with radius 25 and posts the result to the preview view, since views change only on
     * the UI thread.
     */
    private void saveBitmap(final Bitmap source) {
        if (source != null) {
            final Bitmap blurredBitmap = BlurUtils.blurBitmap(this.activity, source, 25);
            this.previewImage.post(() -> {
                CutoutEditPage.this.cacheBitmap(blurredBitmap);
            });
        }
    }
    private void cacheBitmap(final Bitmap bitmap) {
        this.previewImage.setVisibility(View.VISIBLE);
        this.previewImage.setImageBitmap(bitmap);
    }
    /**
     * Binds views to this page's click listener and picks the publish or save button by output
     * kind; empty output also sets applyState 1, so the sticker tab opens after a template.
     */
    @Override
    public void initView() {

        this.loadingView = new LoadingDialog(this.activity);
        this.loadingView2 = this.rootView.findViewById(R.id.sticker_animation_layout);
        this.lottieView = this.rootView.findViewById(R.id.lottie_view_merge);
        this.blendView = this.rootView.findViewById(R.id.top_layout);
        this.backgroundImage = this.rootView.findViewById(R.id.undo_button);
        this.backgroundImage.setOnClickListener(this.clickListener);
        this.maskImage = this.rootView.findViewById(R.id.redo_button);
        this.maskImage.setOnClickListener(this.clickListener);
        this.canvasView = this.rootView.findViewById(R.id.cut_edit_canvas_view);
        this.canvasView.setRewardClickListener((view) -> {
            animateView(view);
        });
        this.cutoutTool = this.rootView.findViewById(R.id.edit_text);
        this.cutoutTool.setFocusable(false);
        this.previewImage = this.rootView.findViewById(R.id.iv_blurry);
        this.canvasView.enableEditing();
        this.bottomBar = this.rootView.findViewById(R.id.operation_empty_layout);
        this.bottomBar.setOnClickListener(this.clickListener);

        this.canvasView.setBorder(true);
        this.canvasView.setIcons(true);
        this.editContainer = this.rootView.findViewById(R.id.operation_layout);
        this.operationSubmenuLayout = this.rootView.findViewById(R.id.operation_submenu_layout);

        // The watch-video row is the reward hint and its tip; the text prop renderer is the bubble text.
        this.watchVideoTip = this.rootView.findViewById(R.id.ll_watch_ad_video);
        this.rewardHintView = this.watchVideoTip;
        this.watchVideoTip.setOnClickListener(this.clickListener);
        this.overlayView = this.rootView.findViewById(R.id.edit_text);
        this.rootView.findViewById(R.id.icon_close_watch_video).setOnClickListener(this.clickListener);
        this.rootView.findViewById(R.id.icon_close_pro).setOnClickListener(this.clickListener);

        this.emptyView = this.rootView.findViewById(R.id.ll_pro);
        this.proTip = this.emptyView;
        this.premiumHintView = this.emptyView;
        this.emptyView.setOnClickListener(this.clickListener);
        this.backButton = this.rootView.findViewById(R.id.back_button);
        this.backButton.setOnClickListener(this.clickListener);

        this.cancelButton = this.rootView.findViewById(R.id.cancel_button);
        this.cancelButton.setOnClickListener(this.clickListener);
        this.normalView =  this.rootView.findViewById(R.id.remake_rending_layout);
        this.titleView = this.rootView.findViewById(R.id.save_button);
        this.nextButton = this.rootView.findViewById(R.id.next_button);
        this.hintView = this.rootView.findViewById(R.id.edit_button);
        this.canvasEditText = this.rootView.findViewById(R.id.tv_canvas_edit);
        this.actionText = this.rootView.findViewById(R.id.save_post_button);
        this.titleView.setOnClickListener(this.clickListener);
        this.nextButton.setOnClickListener(this.clickListener);


        this.hintView.setOnClickListener(this.clickListener);
        this.canvasEditText.setOnClickListener(this.clickListener);
        this.actionText.setOnClickListener(this.clickListener);
        // The pieces' other names for the same views.
        this.undoButton = this.backgroundImage;
        this.redoButton = this.maskImage;
        this.saveButton = this.titleView;
        this.saveBarView = this.blendView;
        this.mainPanelContainer = this.editContainer;
        this.subPanelContainer = this.operationSubmenuLayout;
        this.bottomAnchorView = this.bottomBar;
        this.previewMask = this.previewImage;
        this.animationView = this.lottieView;


        if (this.isOutputEmpty()) {
            this.actionText.setVisibility(View.VISIBLE);
            this.titleView.setVisibility(View.GONE);
            this.applyState = 1;
        } else {
            this.actionText.setVisibility(View.GONE);
            this.titleView.setVisibility(View.VISIBLE);
        }
        this.canvasView.setOnStickerOperationListener(this.layerOperationListener);
        // Tabs, layout observation and edit state need the bound canvas. The template layer helper
        // is bound last, once canvasView is set.
        this.initEditTabs();
        this.adjustPanelMargins();
        this.refreshToolState();
        this.bitmapOperator.init(
                this.canvasView,
                this.layerManager,
                this.cutoutResult);
        EditDataManager.INSTANCE.init(
                this.canvasView,
                this.layerManager,
                this.cutoutSource,
                this.stateFlag);
    }
    /**
     * A tap on the canvas's reward element grants the reward after the canvas's queued work.
     */
    private void animateView(View view) {
        runDelayed(() -> {
            CutoutEditPage.this.resumeAfterReward();
        });
    }
    /**
     * Runs the reward listener and hides the blurred preview.
     */
    private void notifySaveSelected() {
        rewardListener.onSaveOrSelectListener();

        updateBlurryState(false);
    }
    // Places the canvas and the bottom anchor above the bottom panel once the layout is measured.
    private void adjustPanelMargins() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (canvasView != null && rootView != null) {
                    // Removed at once so the margins are set only once, on the first measured
                    // layout.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int panelHeight = CutoutMenuProvider.getItemWidth(rootView.getContext());
                    RelativeLayout.LayoutParams canvasParams = (RelativeLayout.LayoutParams) canvasView.getLayoutParams();
                    canvasParams.bottomMargin = panelHeight;
                    canvasView.setLayoutParams(canvasParams);
                    canvasTopMargin = canvasParams.topMargin;
                    RelativeLayout.LayoutParams anchorParams = (RelativeLayout.LayoutParams) bottomAnchorView.getLayoutParams();
                    // Keeps the anchor's bottom edge at the panel's top: panel 400 and anchor 120
                    // give a margin of 280.
                    anchorParams.bottomMargin = panelHeight - bottomAnchorView.getHeight();
                    bottomAnchorView.setLayoutParams(anchorParams);
                }
            }
        });
    }
    /**
     * Enables each button at full alpha, or disables it at 0.3. In canvas mode the strokes'
     * history counts; otherwise the page's, which also refreshes the save button and, with no
     * panel open, the edit tab. The tool state is refreshed in both cases.
     */
    final void refreshUndoRedo() {
        if (canvasHistoryMode) {
            if (canvasView.canUndo()) {
                undoButton.setEnabled(true);
                undoButton.setAlpha(1.0f);
            } else {
                undoButton.setEnabled(false);
                undoButton.setAlpha(0.3f);
            }
            if (canvasView.canRedo()) {
                redoButton.setEnabled(true);
                redoButton.setAlpha(1.0f);
            } else {
                redoButton.setEnabled(false);
                redoButton.setAlpha(0.3f);
            }
        } else {
            if (cutoutResult.canUndo()) {
                undoButton.setEnabled(true);
                undoButton.setAlpha(1.0f);
            } else {
                undoButton.setEnabled(false);
                undoButton.setAlpha(0.3f);
            }
            if (cutoutResult.canRedo()) {
                redoButton.setEnabled(true);
                redoButton.setAlpha(1.0f);
            } else {
                redoButton.setEnabled(false);
                redoButton.setAlpha(0.3f);
            }

            updateSaveButtonState();
            if (activeRequest == null) {
                EditPanel presenter = bottomPanelPresenter;
                if (presenter != null) {
                    presenter.onEditStateChanged(createEditRequest());
                }
            }
        }

        refreshToolState();
    }
    /**
     * Gives the cut tab the current selection.
     */
    final void refreshToolState() {
        LayerListener listener = createEditRequest();
        canvasController.onEditStateChanged(listener);
    }
    /**
     * Shows the unlock tip under the save button, but not while a panel is open, the anchor is
     * hidden or a tip exists. A reward ad is preloaded when the remote switch is on.
     */
    private void showPremiumTip(View anchor) {
        if (activeRequest != null) {
            return;
        }
        if (anchor.getVisibility() != View.VISIBLE) {
            return;
        }
        if (unlockTip != null) {
            return;
        }

        PickAdConfig prefs = PickAdConfig.getInstance();
        boolean sawTemplate = prefs.getRawValue("QUANODOR2_CutPayTemplate_Reward_VC46");
        if (sawTemplate) {
            RewardedAdHelperKt.preloadRewardedAd();
        }

        GuideTip.GuideTipBuilder builder = new GuideTip.GuideTipBuilder(anchor.getContext());

        unlockTip = builder.setAnchorView(anchor)
                .setGravity(80)
                .setBackgroundColor(ContextCompat.getColor(anchor.getContext(), R.color.colorPrimary))
                .setLayoutRes(R.layout.item_layout_cut_api_tip)
                .setTextRes(R.string.cutout_save_unlock_tips)
                .setArrowWidth((float) DensityUtils.dpToPx(13))
                .setArrowHeight((float) DensityUtils.dpToPx(6))
                .setDismissOnTouchInside(true)
                .setAlpha(1.0f)
                .setCornerRadiusRes(R.dimen.dimen_10dp)
                .setShowArrow(true)
                .setDismissOnTouchOutside(true)
                .setFocusable(true)
                .build();
        unlockTip.show();
    }
    /** Paid content: a layer holding it, the paid background material, or the paid template applied through history. */
    private boolean containsPremium(List<ILayer> layers, String resourceId, StickerInfo applied) {
        for (ILayer layer : layers) {
            if (layer.getTarget() != null && layer.getTarget().isCustomized) {
                return true;
            }
        }
        StickerInfo background = resourceId == null ? null : resourceCache.get(resourceId);
        if (background != null && !background.isUnlocked()) {
            return true;
        }
        return applied != null && !applied.isUnlocked();
    }
    /**
     * Only for save, not publish: recomputes paid content and shows the 18 dp subscribe icon, then
     * points it out by tip mode, or hides both hints when nothing is paid. A hidden save button
     * only hides the reward row.
     */
    private void updateSaveButtonState() {
        if (isOutputEmpty()) {
            return;
        }

        if (saveButton.getVisibility() != View.VISIBLE) {
            rewardHintView.setVisibility(View.GONE);
            return;
        }
        needsPremium = containsPremium(canvasView.getLayersList(), editState.getId(), cutoutResult.getCurrentSticker());

        if (needsPremium) {
            Drawable vipIcon = rootView.getResources().getDrawable(R.drawable.icon_subscribe_red);
            int iconSize = ScreenUtils2.dpToPx(rootView.getContext(), 18.0f);
            vipIcon.setBounds(0, 0, iconSize, iconSize);
            saveButton.setCompoundDrawables(vipIcon, null, null, null);
        } else {
            saveButton.setCompoundDrawables(null, null, null, null);
        }

        if (needsPremium) {
            switch (unlockTipMode) {
                case TIP_MODE_POPUP:
                    canvasView.postDelayed(this::showUnlockTip, 500L);
                    break;
                case TIP_MODE_MARK:
                    premiumHintView.setVisibility(View.VISIBLE);
                    break;
                case TIP_MODE_REWARD:
                    // The row and the preload happen only when the row becomes visible.
                    if (rewardHintView.getVisibility() != View.VISIBLE) {
                        rewardHintView.setVisibility(View.VISIBLE);
                        PickAdConfig vipConfig = PickAdConfig.getInstance();
                        boolean viewedTemplate = vipConfig.getRawValue("QUANODOR2_CutPayTemplate_Reward_VC46");
                        if (viewedTemplate) {
                            RewardedAdHelperKt.preloadRewardedAd();
                        }
                    }
                    break;
                default:
            }
        } else {
            rewardHintView.setVisibility(View.GONE);
            premiumHintView.setVisibility(View.GONE);
        }
    }
    private void showUnlockTip() {
        showPremiumTip(saveButton);
    }
    /**
     * Shows the unlock dialog (pay, video, close, back) that outside touches cannot close. A
     * watched video runs callback; pay keeps it in payUnlockListener. Both show and clicks are
     * reported.
     */
    void showUnlockDialog(SaveFlags.OnSaveOrSelectListener callback) {
        UnlockDialogFactory.createUnlockDialog()
                .showVideoButton()
                .setPayClickListener(view -> onUnlockPayClick(callback, view))
                .setVideoClickListener(view -> onUnlockVideoClick(callback, view))
                .setCloseClickListener(view -> onUnlockCloseClick(view))
                .setOnBackListener(() -> onUnlockBackClick())
                .build()
                .setOutsideCancelable(false)
                .show(((FragmentActivity) rootView.getContext()).getSupportFragmentManager(), "unLockDialog");

        // 统计
        String from = "cutout_edit_page";
        StatisticsEvents.trackGuideShow(from, from, statistic == null ? "0" : statistic.contentId, from);
        EventReporter.logShowEvent("premium_unlock_dialog", "cutout_edit_page", "cutout_download", null, null, null, statistic != null ? statistic.contentType : null, statistic != null ? statistic.contentId : null, 0L, 0L);
    }
    /**
     * Reports the pay click, keeps the callback, and opens the purchase screen (1006).
     */
    private void onUnlockPayClick(SaveFlags.OnSaveOrSelectListener callback, View v) {
        // 统计
        String src = "cutout_edit_page_premium_unlock_dialog";
        String content = statistic != null ? statistic.fromPage : null;
        String style = statistic == null ? "0" : statistic.contentId;
        String button = "pay";
        String position = "cutout_edit_page";
        StatisticsEvents.trackGuideClick(src, content, style, button, position);

        payUnlockListener = callback;
        ConfigHolder.getListener().launchWithParams((FragmentActivity) rootView.getContext(), 1006, statistic != null ? statistic.fromPage : null, statistic == null ? null : statistic.contentId,
                "cutout_edit_page_premium_unlock_dialog", "pay", statistic != null ? statistic.contentType : null);

        EventReporter.logClickEvent("premium_unlock_dialog", "cutout_edit_page", "cutout_download", "premium", null, null, statistic != null ? statistic.contentType : null, statistic != null ? statistic.contentId : null);
    }
    /**
     * Starts the reward ad; its reward runs the callback.
     */
    private void onUnlockVideoClick(SaveFlags.OnSaveOrSelectListener callback, View v) {
        showRewardAd(callback);
        // 统计
        EventReporter.logClickEvent("premium_unlock_dialog", "cutout_edit_page", "cutout_download", "video", null, null, statistic != null ? statistic.contentType : null, statistic != null ? statistic.contentId : null);
    }
    private void onUnlockCloseClick(View v) {
        // 统计
        EventReporter.logClickEvent("premium_unlock_dialog", "cutout_edit_page", "cutout_download", "close", null, null, statistic != null ? statistic.contentType : null, statistic != null ? statistic.contentId : null);
    }
    private void onUnlockBackClick() {
        // 统计
        EventReporter.logClickEvent("premium_unlock_dialog", "cutout_edit_page", "cutout_download", "back", null, null, statistic != null ? statistic.contentType : null, statistic != null ? statistic.contentId : null);
    }
    /** The app's gallery lists are read again, so the saved picture shows there. */
    private void addToGallery(String path) {
        quanodor.GalleryDataManager.getInstance().load(com.belsaren.quanodor.gallery.model.GalleryEvent.ALBUMSET, 0L);
    }
    /** After an unlock (a reward or a purchase) the save button and the tools show the new state. */
    void refreshAfterUnlock(boolean unlocked) {
        if (unlocked) {
            needsPremium = false;
        }
        updateSaveButtonState();
        refreshToolState();
    }
    /** The reward was earned: the used resources are unlocked and the page shows it. */
    void resumeAfterReward() {
        unlockResources();
        refreshAfterUnlock(true);
    }
    /**
     * Unlocks the background material and each layer's resource except type 6 elements, both in
     * the lock helper and in the cached info.
     */
    private void unlockResources() {
        StickerInfo mission = resourceCache.get(editState.getId());
        if (mission != null && !mission.isUnlocked()) {
            ResourceLockHelperKt.lockResource(mission.getId());
            mission.setUnlocked(true);
        }

        for (ILayer layer : canvasView.getLayersList()) {
            if (layer instanceof LayerGroup) {
                BackgroundLayerElement element = ((LayerGroup) layer).getTarget();
                if (element != null && element.type != 6) {
                    StickerInfo backgroundInfo = resourceCache.get(element.id);
                    if (backgroundInfo != null && !backgroundInfo.isUnlocked()) {
                        ResourceLockHelperKt.lockResource(backgroundInfo.getId());
                        backgroundInfo.setUnlocked(true);
                    }
                }
            }
        }
    }
    /**
     * With blend on, a normal reward replaces any blend reward.
     */
    private void showRewardAd(SaveFlags.OnSaveOrSelectListener callback) {
        if (blendEnabled) {
            rewardMode = RewardMode.REWARD_NORMAL;
        }
        loadRewardAd(callback, null);
    }
    /**
     * Shows loading and loads the reward placement. Shown: loading closes. Rewarded: callback
     * runs, or with none the resources are unlocked here. Failed: retryCallback runs, a toast
     * shows and the reward status resets. Statistics go out only when both ids are set, and are
     * then cleared.
     */
    void loadRewardAd(SaveFlags.OnSaveOrSelectListener callback, SaveFlags.OnSaveOrSelectListener retryCallback) {
        adLoading = true;
        loadingView.setMessage(R.string.loading);
        loadingView.show();

        adManager = RewardAdManager.getInstance();
        adManager.init(rootView.getContext(), new RewardAdManager.RewardAdCallback() {
            @Override
            public void onAdShown() {
                loadingView.dismiss();
                adLoading = false;

                if (!TextUtils.isEmpty(adPlacementId) && !TextUtils.isEmpty(adRequestId)) {
                    StatisticsEvents.trackRichEvent("click_ad_pre", null, null, adRequestId, adPlacementId, null, "impresstion");
                }
            }

            @Override
            public void onRewarded() {
                adLoading = false;
                loadingView.dismiss();

                if (callback == null) {
                    unlockResources();
                    refreshAfterUnlock(true);
                } else {
                    callback.onSaveOrSelectListener();
                }

                if (!TextUtils.isEmpty(adPlacementId)
                        && !TextUtils.isEmpty(adRequestId)) {
                    StatisticsEvents.trackRichEvent("click_ad_pre", null, null,
                            adRequestId, adPlacementId, null, "success");
                    adRequestId = null;
                    adPlacementId = null;
                }
            }

            @Override
            public void onAdFailed(AdError error) {
                loadingView.dismiss();
                adLoading = false;

                if (retryCallback != null) {
                    retryCallback.onSaveOrSelectListener();
                }

                ToastUtils2.showToast((Activity) rootView.getContext(), R.string.please_try_again_later);

                if (!TextUtils.isEmpty(adPlacementId)
                        && !TextUtils.isEmpty(adRequestId)) {
                    StatisticsEvents.trackRichEvent("click_ad_pre", null, null,
                            adRequestId, adPlacementId, null, "fail");
                    adRequestId = null;
                    adPlacementId = null;
                }

                RewardStatus.INSTANCE.reset();
            }
        });

        adManager.loadAd("QUANODOR2_CutPayTemplate_Reward_VC46");
    }
    /**
     * Proceeds only while the canvas background is empty. The mask's state is kept in the
     * snapshot, the mask removed and an empty-background node pushed; the snapshot resets, the
     * tabs clear, and the simplify panel shows layout 1.
     */
    private void removeBackground() {
        if (!isCutoutPage()) {
            return;
        }

        ILayer layer = canvasView.getStickerView().getBackgroundLayerMask();
        BasePanel element = layerManager.getItem(layer);

        LayerState backupState = null;
        if (element != null) {
            backupState = LayerState.create(layer, element.getLayerListener());
        }
        cutoutResult.historyConfig.mask = backupState;

        HistoryNode node = HistoryNode.createEmptyBackgroundNode(cutoutResult);
        canvasView.resetSelection();
        canvasView.getStickerView().setBackgroundLayerMask(null);
        cutoutResult.pushHistory(node);

        editState = new EditSnapshot();
        refreshUndoRedo();
        reportEventWithExtra("cutout_edit_function", "background", "selection", "delete", null);
        canvasController.reset();

        clearCurrentTab();
        SimplifyPanel panel = simplifyPanel;
        if (panel != null) {
            panel.updateBottomLayout(1);
        }
    }
    /**
     * Tells the simplify panel what is selected: nothing for all (21100), the background element
     * for 21101, otherwise the handled layer.
     */
    private void notifyLayerChanged() {
        if (simplifyPanel == null) {
            return;
        }
        switch (createEditRequest().type) {
            case 21100:
                simplifyPanel.updateLayer(null, null);
                break;
            case 21101:
                simplifyPanel.updateLayer(null, canvasView.getBackgroundLayerElement());
                break;
            default:
                simplifyPanel.updateLayer(canvasView.getHandingLayer(), null);
        }
    }
    /**
     * The publish button for empty output, save otherwise.
     */
    private View getActiveSubscribeView() {
        if (isOutputEmpty()) {
            return altSaveButton;
        }
        return saveButton;
    }
    final void setControlsVisible(boolean visible) {
        setLayerIconsVisible(visible);
        setBottomBarVisible(visible);
    }
    private void setLayerIconsVisible(boolean visible) {
        undoButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        redoButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    /**
     * Shows or hides the active button and the save bar. Visible adds the 13.5 dp subscribe icon
     * when paid; hidden also drops the icon and both hints.
     */
    private void setBottomBarVisible(boolean visible) {
        if (visible) {
            View view = getActiveSubscribeView();
            view.setVisibility(View.VISIBLE);
            saveBarView.setVisibility(View.VISIBLE);

            if (needsPremium) {
                Drawable vipIcon = rootView.getResources().getDrawable(R.drawable.icon_subscribe_red);
                int iconSize = ScreenUtils2.dpToPx(rootView.getContext(), 13.5f);
                vipIcon.setBounds(0, 0, iconSize, iconSize);
                saveButton.setCompoundDrawables(vipIcon, null, null, null);
            } else {
                saveButton.setCompoundDrawables(null, null, null, null);
            }

        } else {
            View view = getActiveSubscribeView();
            view.setVisibility(View.GONE);
            saveBarView.setVisibility(View.GONE);

            saveButton.setCompoundDrawables(null, null, null, null);
            rewardHintView.setVisibility(View.GONE);
            premiumHintView.setVisibility(View.GONE);
        }
    }
    /**
     * Closes the open panel, shows the controls, goes back to the main menu in panel state 0,
     * clears the submenu, refreshes history buttons and checks for the guide after 500 ms;
     * updateState then reopens the mode panel.
     */
    private void resetPanels(boolean updateState) {
        ItemView panel = activeRequest;
        if (panel != null) {
            panel.release();
            activeRequest = null;
        }

        setControlsVisible(true);
        if (panelState == 0) {
            mainPanelContainer.setVisibility(View.VISIBLE);
            subPanelContainer.setVisibility(View.GONE);
        }

        subPanelContainer.removeAllViews();

        refreshUndoRedo();
        scheduleDelayedCheck();

        if (updateState) {
            handleModeChange();
        }
    }
    /** Commits the edit in progress on the canvas (the handled layer's stroke or move) before a save or a mode change. */
    void prepareSave() {
        canvasView.getStickerView().commitChanges();
    }
    /** The picked cut-out becomes the current one; none clears the canvas selection. */
    private void selectCutout(CutoutItem cutout) {
        setCurrentCutout(cutout);
        if (cutout == null) {
            canvasView.resetSelection();
        }
    }
    private void bindCutout(CutoutItem cutout, LayerGroup layer) {
        bindCutoutToLayer(cutout, layer);
    }
    /** The layer shows the cut-out: its element keeps the item, its key and its file. */
    private void bindCutoutToLayer(CutoutItem cutout, LayerGroup layer) {
        if (cutout == null || layer == null || layer.getTarget() == null) {
            return;
        }
        BackgroundLayerElement element = layer.getTarget();
        element.item = cutout;
        element.cutoutId = cutout.key;
        if (!TextUtils.isEmpty(cutout.cutoutPath)) {
            element.path = cutout.cutoutPath;
        }
    }
    /** The main cut-out layer of a template is marked and shows the current cut-out, kept as its
     * element's bitmap (which applyPendingState puts back on the selected layer). */
    private void attachMainSticker(LayerGroup sticker) {
        if (sticker == null) {
            return;
        }
        sticker.getTarget().mainFlag = 1;
        bindCutoutToLayer(backgroundData, sticker);
        sticker.saveBitmap();
    }
    private boolean hasBackgroundSource() {
        return canvasView.hasBackground();
    }
    private void onBackgroundReady() {
        refreshUndoRedo();
        refreshToolState();
    }
    private void hideAllPanels() {
        resetPanels(false);
    }
    /** Closes the page through its host (the screen's close action 1). */
    private void exit(boolean close) {
        if (close && shareProvider != null) {
            shareProvider.onShareResult(1);
        }
    }
    /** After the reward ad's loading was cancelled the page is editable again. */
    private void restoreAfterAdCancel() {
        adLoading = false;
        refreshToolState();
    }
    /** Closes an unlock tip that is showing; true when one was closed. */
    private boolean dismissPopup() {
        if (unlockTip != null && unlockTip.isShowing()) {
            unlockTip.dismiss();
            return true;
        }
        if (guideTip != null && guideTip.isShowing()) {
            guideTip.dismiss();
            return true;
        }
        return false;
    }
    private void showDefaultPanel() {
        showBottomPanel();
    }
    /** The canvas erases with the eraser brush (type 1). */
    private void enterEraserMode() {
        canvasView.setEditMode(CutoutEditCanvasView.MODE_ERASER);
        canvasView.setEraserType(1);
    }
    /** 1: the picture came with a square bundle, 2: with a mission, 0: otherwise. */
    private int resolveSourceType() {
        if (businessManager != null) {
            return 1;
        }
        return mission != null ? 2 : 0;
    }
    /**
     * Runs the action after the canvas's queued work.
     */
    private void runDelayed(Runnable action) {
        canvasView.post(action);
    }
    // ---- The screen's (CutoutEditActivity's) calls, joined to the page's own entry points. ----
    /** A picture the screen picked or was started with, handled as an option of its kind (see onOptionChanged). */
    public void loadImage(String path, boolean newLayer, int type) {
        onOptionChanged(path, newLayer, type);
    }
    /** A picture put on the canvas as the cut-out sticker (option type 1). */
    public void loadSticker(StickerInfo info, String path) {
        if (info != null) {
            setPendingTemplate(info, info.getId());
        }
        onOptionChanged(path, true, 1);
    }
    /** The store material the screen was started with, kept by its id (its picture is put in by the screen's own calls). */
    public void setStickerInfo(StickerInfo info) {
        cacheResource(info);
    }
    /** A downloaded store material: its picture becomes the cut-out layer, with the cut-out given. */
    public void applyMaterial(MaterialInfo info, CutoutItem cutout) {
        if (cutout != null) {
            setCurrentCutout(cutout);
        }
        if (info != null && !TextUtils.isEmpty(info.getLocalPath())) {
            onOptionChanged(info.getLocalPath(), true, 1);
        }
    }
    /** A path that is an unzipped template is applied as one; any other picture is imported. */
    public void trackTemplate(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // config.json marks an unzipped template; it is applied with request code 3.
        if (new File(path, "config.json").exists()) {
            StickerItem item = StickerTemplateHelper.loadTemplate(path);
            if (item != null) {
                applyTemplate(item, 3);
            }
        } else {
            importImage(path);
        }
    }
    /** The screen has handed over all its content: undo/redo and the tools show the state. */
    public void onContentReady() {
        refreshUndoRedo();
        refreshToolState();
    }
    /** Before a picked picture is loaded, the page shows its controls again. */
    public void prepareForImage() {
        reset();
    }
    public boolean isUnlockGuideShowing() {
        return canvasView != null && canvasView.getBlurryVisible();
    }
    /** There is something to undo, so leaving asks first. */
    public boolean hasEdits() {
        return cutoutResult.canUndo();
    }
    /** The exit recommendation is offered while nothing was saved. */
    public boolean canShowRecommend() {
        return !saved;
    }
    /** Takes back every step; false when there was nothing to take back. */
    public boolean revertChanges() {
        if (!cutoutResult.canUndo()) {
            return false;
        }
        // Undoes one step at a time so each node is replayed in order.
        while (cutoutResult.canUndo()) {
            HistoryNode node = cutoutResult.undo();
            if (node != null) {
                applyTemplateChange(node, true);
            }
        }
        refreshUndoRedo();
        return true;
    }
    /** The purchase screen came back: bought (true) or not. */
    public void setUnlocked(boolean unlocked) {
        refreshAfterUnlock(unlocked);
    }
    public void refreshPurchaseState() {
        refreshAfterUnlock(UserRightsManager.hasRight());
    }
    /** The picker for a layer's replacement was left without a picture. */
    public void onPickCanceled() {
        clearReplacingLayer();
    }
    /** The moment upload screen's result (1001 success, 1002 failure, 1003 cancel). */
    public void handleResult(int resultCode) {
        onPositionChanged(resultCode);
    }
    /**
     * Resets the panels and reopens the panel of mode 6 or 7.
     */
    final void resetEditor() {
        resetPanels(true);
    }
    /**
     * Only stores the mode and panel state; the canvas mode is not changed here.
     */
    public void enterBlendMode() {
        editMode = 7;
        panelState = 4;
    }
    /**
     * Turns on template layer editing: mode 8 on the canvas, panel state 5, and the third tab gets
     * the template and cut-out.
     */
    public void enterLayerEdit(StickerItem mission) {
        templateEditing = true;

        editMode = 8;
        canvasView.setEditMode(editMode);

        panelState = 5;

        remakePanel = cutoutSource.getThirdTab();
        remakePanel.setEditConfig(mission);
        remakePanel.setEditSource(currentTemplate);
    }
    public void enterCommunityEdit(CommunityContent content) {
        remakePanel = cutoutSource.getThirdTab();
        remakePanel.setContent(content);
    }
    /**
     * Opens the remake panel once: floating text shown, layer icons hidden, mode 8, history
     * recording off; the template's layers are rebuilt after layout. False when editing is off or
     * the panel is already open.
     */
    public boolean openTemplatePanel() {
        if (!templateEditing) {
            return false;
        }

        RemakePreviewPanel panel = remakePanel;
        if (panel == activeRequest) {
            return false;
        }

        attachPanel(panel);
        showFloatingText();
        setLayerIconsVisible(false);

        editMode = 8;
        canvasView.setEditMode(editMode);

        cutoutResult.setRecordEnabled(false);
        canvasView.getStickerLayout().getStickerView().postRedraw();

        canvasView.post(this::restoreLayerState);
        return true;
    }
    /**
     * Takes template and cut-out from the panel, clears the layers, and applies the template with
     * currentTemplate.
     */
    private void restoreLayerState() {
        currentMission = remakePanel.getEditConfig();
        setCurrentCutout(remakePanel.getEditSource());
        clearStickerLayout();
        applyCutout(currentTemplate);
    }
    /**
     * Clears selection, layers and menu items.
     */
    public void clearStickerLayout() {
        canvasView.resetSelection();
        canvasView.getStickerLayout().clearLayers();
        layerManager.getStickerItems().clear();
    }
    /**
     * Hiding clears the preview and sends a fresh render with background to the remake panel;
     * showing only shows the views.
     */
    public void setPreviewVisible(boolean visible) {
        if (visible == false) {
            previewImage.setImageBitmap(null);
            previewImage.setVisibility(View.GONE);
            previewMask.setVisibility(View.GONE);

            applyLayerDelayed(true, bitmap -> onPreviewBitmap(bitmap), 0);

        } else {
            previewImage.setVisibility(View.VISIBLE);
            previewMask.setVisibility(View.VISIBLE);
        }
    }
    private void onPreviewBitmap(Bitmap bitmap) {
        RemakePreviewPanel panel = remakePanel;
        if (panel != null) {
            panel.setPreviewBitmap(bitmap);
        }
    }
    /**
     * Shows next and canvas edit, hides the save button, and pins the edit label to the picture's
     * bottom-right: canvas 1080 wide with the picture ending at 1000 and margin 12 give a right
     * margin of 92.
     */
    public void showFloatingText() {
        saveBarView.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);

        View activeView = getActiveSubscribeView();
        activeView.setVisibility(View.GONE);

        canvasEditText.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) canvasEditText.getLayoutParams();
        RectF rect = canvasView.getStickerView().getDisplayRect();
        if (rect != null) {
            float margin = activity.getResources().getDimension(R.dimen.dimen_12_5dp);
            layoutParams.rightMargin = (int) (canvasView.getWidth() - rect.right + margin);
            layoutParams.bottomMargin = (int) (canvasView.getHeight() - rect.bottom + margin);
            canvasEditText.setLayoutParams(layoutParams);
        }
    }
    /**
     * Opens the smart-crop tab on a picture: filter 0 keeps the page statistic, any other value is
     * reported as cutout_import. The controls hide until the import ends.
     */
    public void startImport(String imageUrl, int filter) {
        importPanel = cutoutSource.getSmartCropTab();
        if (filter == 0) {
            importFromTemplate = true;
            importPanel.setStatistic(statistic);
        } else {
            importFromTemplate = false;
            DownloadTask info = new DownloadTask();
            info.fromPage = "cutout_edit_page";
            info.fromSource = "cutout_import";
            if (statistic != null) {
                info.contentId = statistic.contentId;
                info.contentType = statistic.contentType;
            }
            importPanel.setStatistic(info);
        }

        importPanel.setListener(itemCallback);
        attachPanel(importPanel);
        importPanel.setCutSource(imageUrl, filter);

        setControlsVisible(false);
        importing = true;
    }
    private void endImport() {
        importing = false;
        resetEditor();
        // An import closed before any cut leaves the page with its plain background.
        if (!applyDone.get()) {
            loadDefaultBackground();
        }
    }
    /**
     * Mode 6 opens the template menu, 7 the second template tab; the edit hint shows with either.
     */
    public void handleModeChange() {
        int mode = editMode;
        if (mode != 6) {
            if (mode == 7) {
                simplifyPanel = cutoutSource.getSecondTemplateTab();
                attachPanel(simplifyPanel);
                hintView.setVisibility(View.VISIBLE);
            }
        } else {
            attachPanel(cutoutSource.getTemplateMenuTab());
            hintView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Modes 6 and 7 hide history and stop recording for their panels. Any other mode commits the
     * edit, clears stored states, restores the template's sticker, resets panels and preview,
     * finishes the template and records again; the button returns after 2000 ms.
     */
    void applyEditMode(int mode) {
        editMode = mode;
        canvasView.setEditMode(editMode);

        // modes 6 and 7 open their own panel; any other mode returns to the default editor
        if (mode != 6 && mode != 7) {
            prepareSave();
            layerManager.clearEditStates();

            panelModeActive = false;
            StickerItem mission = currentMission;
            if (mission != null) {
                cutoutResult.setCurrentSticker(mission.sticker);
            }

            setLayerIconsVisible(true);
            hintView.setVisibility(View.GONE);
            canvasEditText.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);

            resetEditor();
            reset();

            View g = getActiveSubscribeView();
            g.setVisibility(View.GONE);

            hintView.postDelayed(this::showBottomPanel, 2000L);

            cutoutResult.setRecordEnabled(true);

            canvasView.setBlurryVisible(false);
            previewImage.setImageBitmap(null);
            previewImage.setVisibility(View.GONE);
            clearTemplate();

            blurApplied = false;
            panelState = 0;

            canvasController.reset();
            bottomPanelPresenter.update(createEditRequest());
            canvasController.onEditStateChanged(createEditRequest());
        } else {
            setLayerIconsVisible(false);
            hintView.setVisibility(View.VISIBLE);

            View v = getActiveSubscribeView();
            v.setVisibility(View.GONE);

            cutoutResult.setRecordEnabled(false);

            panelModeActive = true;
        }
    }
    /**
     * Shows the active button unless a panel is open.
     */
    private void showBottomPanel() {
        if (activeRequest != null) {
            return;
        }

        View v = getActiveSubscribeView();
        v.setVisibility(View.VISIBLE);
    }
    /**
     * Locked hides the controls with canvas mode 2; unlocked shows them with mode 0.
     */
    private void setEditLocked(boolean locked) {
        if (editLocked == locked) {
            return;
        }

        editLocked = locked;
        if (locked) {
            setControlsVisible(false);
            canvasView.setEditMode(2);
        } else {
            setControlsVisible(true);
            canvasView.setEditMode(0);
        }
    }
    /**
     * Builds the menu handlers and the cut tab. The item handler reports the tapped tab and calls
     * showPanel; filter and adjust callbacks are registered here, the others in registerListeners.
     */
    private void initEditTabs() {
        currentEffect = new DefaultItemPanel(cutoutSource.getBackgroundItem());
        editorController.putLayerInfo(currentEffect);
        registerListeners();
        MenuItemClickListener itemHandler = new MenuItemClickListener() {
            @Override
            public void onItemClick(ItemView itemView) {
                if (itemView != null) {
                    String tabType = null;
                    String trackEventName = null;
                    // The reported tab follows the option id; ids with no tab name are not
                    // reported.
                    switch (itemView.getOption().id) {
                        case 22006:
                            trackEventName = "template_edit_click_bg";
                            tabType = "background";
                            break;
                        case 22007:
                            tabType = "blur";
                            trackEventName = "template_edit_click_blur";
                            break;
                        case 22008:
                            tabType = "eraser";
                            break;
                        case 22009:
                            tabType = "save";
                            break;
                        case 22010:
                            tabType = "blend";
                            trackEventName = "template_edit_click_enhance";
                            break;
                        case 22011:
                            tabType = "sort_up";
                            break;
                        case 22012:
                            tabType = "sort_down";
                            break;
                        case 22013:
                            tabType = "overlay";
                            trackEventName = "template_edit_click_blend";
                            break;
                        case 22018:
                            tabType = "effect";
                            trackEventName = "template_edit_click_effects";
                            break;
                        case 22019:
                            tabType = "template";
                            trackEventName = "template_edit_click_template";
                            break;
                        case 22021:
                            tabType = "filter";
                            trackEventName = "template_edit_click_filter";
                            break;
                        case 22022:
                            tabType = "adjust";
                            trackEventName = "template_edit_click_adjust";
                            break;
                        case 22024:
                            tabType = "mask";
                            trackEventName = "template_edit_click_mask";
                            break;
                        case 22025:
                            tabType = "watermark";
                            trackEventName = "template_edit_click_watermark";
                            break;
                        case 22026:
                            tabType = "copy";
                            break;
                    }
                    if (tabType != null) {
                        LayerListener request = createEditRequest();
                        String layerType;
                        // Layer kind for reports: all, background, or the handled layer's own
                        // type.
                        if (request.id == 21100) {
                            layerType = "all";
                        } else if (request.id == 21101) {
                            layerType = "background";
                        } else {
                            layerType = getLayerStatType(canvasView.getHandingLayer());
                        }
                        reportEvent("cutout_edit_function", layerType, "tab_edit", tabType);
                    }
                    if (trackEventName != null) {
                        TemplateTrackHelper.track(trackEventName);
                    }
                }
                showPanel(itemView);
            }

            @Override
            public boolean isConsumed() {
                return false;
            }
        };
        cutoutSource.putHandler(21001, itemHandler);
        FilterPanelListener filterListener = new FilterPanelListener() {
            private Filter filter;
            private EffectBean effect;

            // Filter strength 0..1; a saved filter's progress restores it.
            private float intensity = 0.7f;

            // Tab of the locked item: 0 filters, 1 cartoon.
            private int tabIndex = -1;

            private String resourceId;

            private BasePanel basePanel;

            // Returns the selection's saved filter and restores its strength, or the cartoon
            // effect; null when nothing was applied.
            @Override
            public FilterItem getFilterGroup() {
                intensity = 0.7f;
                int selectedType = createEditRequest().id;
                FilterItem items = null;
                // 21101: background layer, 21102: background mask, otherwise the handled layer
                if (selectedType != 21101) {
                    if (selectedType != 21102) {
                        ILayer cutLayer = canvasView.getHandingLayer();
                        if (cutLayer != null) {
                            items = cutLayer.getTarget().filterItem;
                        }
                    } else {
                        ILayer cutLayer = canvasView.getStickerView().getBackgroundLayerMask();
                        if (cutLayer != null) {
                            items = cutLayer.getTarget().filterItem;
                        }
                    }
                } else {
                    items = canvasView.getBackgroundLayerElement().filterItem;
                }

                if (items != null) {
                    if (items.type == 0) {
                        filter = FilterManager.INSTANCE.findFilter(items.id);
                        intensity = (float) items.progress;
                    } else {
                        effect = EffectFactory.getEffect(activity, items.id);
                    }

                }
                return items;
            }

            // A new filter locks editing and is applied to the selection, replacing any effect.
            @Override
            public void onFilterApplied(Filter filter) {
                if (filter != null && this.filter != filter) {
                    setEditLocked(true);
                    this.filter = filter;

                    ILayer layer = canvasView.getHandingLayer();
                    LayerListener itle = createEditRequest();
                    canvasView.applyFilterToLayers(layer, filter, intensity, itle);
                    this.effect = null;
                }
            }

            @Override
            public boolean onFilterIntercept(EffectBean bean) {
                if (bean != null && this.effect != bean) {
                    setEditLocked(true);

                    ILayer layer = canvasView.getHandingLayer();
                    if (cartoonSupport == 0 && layer != null) {
                        if (BitmapSaver.isUnsupported(layer.getMaskBitmap())) {
                            cartoonSupport = -1;
                        } else {
                            cartoonSupport = 1;
                        }
                    }

                    if (cartoonSupport == -1) {
                        ToastUtils2.show(activity, R.string.not_supported_cartoon_filter);
                        return false;
                    }

                    this.effect = bean;
                    LayerListener editRequest = createEditRequest();
                    canvasView.applyRendererToLayers(layer, bean, editRequest);
                    this.filter = null;
                    return true;
                }
                return false;
            }

            // 0 unchecked, 1 supported, -1 not supported; onFilterTab resets it.
            private int cartoonSupport = 0;

            @Override
            public void onOpacityChanged(int intensity) {
                // Slider 0..100 to 0..1: 65 gives 0.65.
                this.intensity = intensity / 100.0f;
                ILayer layer = canvasView.getHandingLayer();
                LayerListener itle = createEditRequest();
                canvasView.applyFilterToLayers(layer, filter, this.intensity, itle);
            }

            // After a reward unlock: the resource is recorded unless the user has rights, and the
            // panel refreshes its filters 200 ms later.
            private SaveFlags.OnSaveOrSelectListener saveListener = new SaveFlags.OnSaveOrSelectListener() {
                @Override
                public void onSaveOrSelectListener() {
                    if (resourceId != null) {
                        if (!UserRightsManager.hasRight()) {
                            ResourceLockHelperKt.lockResource(String.valueOf(resourceId));
                        }
                    }
                    if (basePanel instanceof FilterPanel) {
                        mainHandler.postDelayed(() -> applyMode(), 200L);
                    }
                }

                private void applyMode() {
                    if (tabIndex == 0) {
                        ((FilterPanel) basePanel).refreshFilters();
                    } else if (tabIndex == 1) {
                        ((FilterPanel) basePanel).refreshFilters();
                    }
                }
            };

            // Keeps the locked filter's ids and panel, then asks to unlock.
            @Override
            public void onFilterSelected(int bundleType, String s, BasePanel basePanel) {
                if (s == null || basePanel == null) return;
                adPlacementId = s;
                if (tabIndex == 0) {
                    adRequestId = "filter_cutout";
                } else if (tabIndex == 1) {
                    adRequestId = "cartoon_cutout";
                }
                tabIndex = bundleType;
                this.basePanel = basePanel;
                this.resourceId = s;
                showUnlockDialog(saveListener);
            }

            @Override
            public void onFilterHide() {
            }

            // Sets up the blur tools and captures the states that cancel restores.
            @Override
            public void onFilterTab(int tab) {
                cartoonSupport = 0;
                blurController.setup(createEditRequest(), canvasView, loadingView, layerManager);
                blurController.reset();
                layerManager.captureStates(createEditRequest());
            }

            // Cancel: reports, restores captured states (mode 3), clears choices, unlocks and
            // resets panels.
            @Override
            public void close() {
                LayerListener request = createEditRequest();
                String layerType;
                if (request.id == 21100) {
                    layerType = "all";
                } else if (request.id == 21101) {
                    layerType = "background";
                } else {
                    layerType = getLayerStatType(canvasView.getHandingLayer());
                }
                String filterInfo = filter != null ? filter.filterName : "0";
                reportEventWithExtra("cutout_edit_function", layerType,
                        "tab_filter", filterInfo, "cancel");
                canvasView.applyLayerManager(layerManager, request, 3);
                filter = null;
                effect = null;
                setEditLocked(false);
                setControlsVisible(true);
                canvasView.setEditMode(0);
                resetEditor();
            }

            // Apply: a FilterItem of type 0 (filter with strength), type 1 (effect) or id 0
            // (none). It becomes the snapshot's filter only when all or background is selected,
            // and the blur controller records it before the panels reset.
            @Override
            public void save() {
                LayerListener request = createEditRequest();
                String layerType;
                if (request.id == 21100) {
                    layerType = "all";
                } else if (request.id == 21101) {
                    layerType = "background";
                } else {
                    layerType = getLayerStatType(canvasView.getHandingLayer());
                }
                FilterItem filterInfo = new FilterItem();
                filterInfo.id = 0;
                String name = "0";
                if (filter != null) {
                    name = filter.filterName;
                    filterInfo.type = 0;
                    filterInfo.id = filter.filterId;
                    filterInfo.progress = intensity;
                } else if (effect != null) {
                    name = effect.name;
                    filterInfo.type = 1;
                    filterInfo.id = effect.id;
                }

                reportEventWithExtra("cutout_edit_function", layerType,
                        "tab_filter", name, "apply");

                LayerListener itle = createEditRequest();
                if (itle != null && (itle.id == 21101 ||
                        itle.id == 21100)) {
                    editState.filter = filterInfo;
                }
                blurController.applyFilter(cutoutResult, editState.getId(),
                        filterInfo, false, () -> {
                            filter = null;
                            effect = null;
                            setEditLocked(false);
                            enterEraserMode();
                            setControlsVisible(true);
                            canvasView.setEditMode(0);
                            resetEditor();
                        });
            }
        };
        cutoutSource.putHandler(22021, filterListener);
        // ignoreChange drops parameter callbacks while close or save restore the layer.
        AdjustPanelCallback changeListener = new AdjustPanelCallback() {
            private String adjustKey = "brightness";

            private boolean ignoreChange;

            private boolean changed = false;

            @Override
            public void onPanelShow() {
                adjustKey = "brightness";
                LayerListener request = createEditRequest();
                layerManager.captureStates(request);
                changed = false;
            }

            // Maps the slider id to the reported key.
            @Override
            public void onLayerChanged(LayerListener option) {
                switch (option.id) {
                    case 22001:
                        adjustKey = "brightness";
                        break;
                    case 22002:
                        adjustKey = "contrast";
                        break;
                    case 22003:
                        adjustKey = "saturation";
                        break;
                    case 22004:
                        adjustKey = "opacity";
                        break;
                    case 12032:
                        adjustKey = "sharpen";
                        break;
                    case 12033:
                        adjustKey = "temperature";
                        break;
                    case 12034:
                        adjustKey = "hue";
                        break;
                    case 12035:
                        adjustKey = "highlights";
                        break;
                    case 12036:
                        adjustKey = "shadow";
                        break;
                }
                if (adjustKey != null) {
                    LayerListener request = createEditRequest();
                    String layerType;
                    if (request.id == 21100) {
                        layerType = "all";
                    } else if (request.id == 21101) {
                        layerType = "background";
                    } else {
                        layerType = getLayerStatType(canvasView.getHandingLayer());
                    }
                    reportEvent("cutout_edit_function", layerType, "tab_adjust", adjustKey);
                }
            }

            // A zoomed canvas is reset first so the change applies at scale 1.
            @Override
            public void onParamsChanged(EditRendererBean params) {
                if (ignoreChange) return;

                setEditLocked(true);

                canvasView.setEditMode(2);
                if (canvasView.getStickerLayout().getStickerView().getScale() != 1) {
                    canvasView.resetScale(() -> {
                        prepareSave();
                        canvasView.setEditRendererBean(params);
                        canvasView.invalidateStickerView();
                    });
                } else {
                    canvasView.setEditRendererBean(params);
                }
                changed = true;
            }

            @Override
            public EditRendererBean getParams() {
                return canvasView.getEditRendererBean().copy();
            }

            // Cancel: restores the layer, reports, unlocks.
            @Override
            public void close() {
                ignoreChange = true;
                adjustManager.refreshLayer(canvasView, layerManager, createEditRequest());
                setEditLocked(false);
                canvasView.setEditMode(0);
                ignoreChange = false;

                LayerListener itle = createEditRequest();
                String layerType;
                if (itle.id == 21100) {
                    layerType = "all";
                } else if (itle.id == 21101) {
                    layerType = "background";
                } else {
                    layerType = getLayerStatType(canvasView.getHandingLayer());
                }
                reportEventWithExtra("cutout_edit_function", layerType,
                        "tab_adjust", adjustKey, "cancel");

                setControlsVisible(true);
                canvasView.setEditMode(0);
                resetEditor();
            }

            // Apply: records the change; eraser mode follows when the record call returns true.
            @Override
            public void save() {
                ignoreChange = true;
                boolean canDraw = adjustManager.recordLayerChange(cutoutResult, canvasView, layerManager, createEditRequest(), editState.getId(), false, changed
                );
                if (canDraw) {
                    enterEraserMode();
                }
                setEditLocked(false);
                ignoreChange = false;
                canvasView.setEditMode(0);

                LayerListener request = createEditRequest();
                String layerType;
                if (request.id == 21100) {
                    layerType = "all";
                } else if (request.id == 21101) {
                    layerType = "background";
                } else {
                    layerType = getLayerStatType(canvasView.getHandingLayer());
                }
                reportEventWithExtra("cutout_edit_function", layerType,
                        "tab_adjust", adjustKey, "apply");

                setControlsVisible(true);
                canvasView.setEditMode(0);
                resetEditor();
            }
        };
        cutoutSource.putHandler(22022, changeListener);
        bottomPanelPresenter = cutoutSource.getEditTab();
        bottomPanelPresenter.setItemClickListener(itemHandler);

        // The cut tab gets the layer collector, the edit tab and the action listener, and the
        // manager reports to it.
        canvasController = cutoutSource.getCutTab();
        LayerListener allOption = cutoutSource.getAllItem();
        final ItemView all = new DefaultItemPanel(allOption);
        editorController.putLayerInfo(all);
        canvasController.setLayerCollector(editorController);
        layerManager.setCallback(canvasController);
        layerManager.setStickerLayout(canvasView);
        canvasController.setEditTab(bottomPanelPresenter);
        canvasController.setLayerActionListener(new LayerActionListener() {
            // All redraws, background resets the canvas, anything else makes that layer handled;
            // the edit tab follows.
            @Override
            public void onLayerSelected(LayerListener option) {
                ILayer layer = null;
                switch (option.id) {
                    case 21100:
                        canvasView.getStickerLayout().getStickerView().postRedraw();
                        reportEvent("cutout_edit_function", "all", "tab", null);
                        break;
                    case 21101:
                        canvasView.resetAll();
                        reportEvent("cutout_edit_function", "background", "tab", null);
                        break;
                    default:
                        layer = layerManager.findLayerByOption(option);
                        canvasView.getStickerLayout().setHandlingLayer(layer);
                        reportEvent("cutout_edit_function", "forground", "tab", null);
                        break;
                }
                bottomPanelPresenter.update(createEditRequest());
            }

            // Stores the add entry in CutoutEntrance and opens the matching picker or panel.
            @Override
            public void onAddClicked(LayerListener option) {
                CutoutEntrance.source = option.id;
                switch (option.id) {
                    case 23103:
                        chooseImage();
                        reportEvent("cutout_edit_function", "add", "cutout", null);
                        break;
                    case 23105:
                        showOperationTab(false, 1);
                        reportEvent("cutout_edit_function", "add", "sticker", null);
                        break;
                    case 23104:
                        chooseSampleImage();
                        reportEvent("cutout_edit_function", "add", "image", null);
                        break;
                    case 23107:
                        openTextEditor();
                        reportEvent("cutout_edit_function", "add", "text", null);
                        break;
                    case 23106:
                        showStickerPanel(false);
                        reportEvent("cutout_edit_function", "add", "status", null);
                        break;
                }


            }
        });

        // The cut tab's view fills the main container.
        editContainer.addView(canvasController.createView(LayoutInflater.from(activity)));
    }
    public DownloadHelper getContentDownloader() {
        if (contentDownloader == null) {
            contentDownloader = new DownloadHelper();
        }
        return contentDownloader;
    }
    /**
     * Downloads community content with a cancellable overlay; the zip is unpacked, loaded as a
     * template, tied to the content, and its materials downloaded one by one. Any failure shows
     * the error.
     */
    private void downloadCommunityContent(CommunityContent content) {
        final LoadingOverlayView dialog = getCutoutTool();
        if (dialog != null) {
            dialog.showRendering();
            dialog.setCancelListener(v -> onDialogCancel(dialog, v));
        }
        ready = false;
        getContentDownloader().download(activity, content, currentTemplate != null ? currentTemplate.id : null, new DownloadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(DownloadInfo task) {
                showDownloadError();
            }


            @Override
            public void onSuccess(String path) {
                ready = true;
                sessionRequest.unzipFile(path, false, s -> {
                    layerInfo = StickerTemplateHelper.loadTemplate(s);
                    if (layerInfo == null) {
                        ready = false;
                        showDownloadError();
                        return null;
                    }
                    layerInfo.setContent(content);
                    // The listener is set after prepare and before start, so templateDownloadListener
                    // receives every event of this session.
                    sessionRequest.collectTemplates(activity, layerInfo);
                    sessionRequest.setListener(templateDownloadListener);
                    sessionRequest.downloadNext(activity);
                    return null;
                }, () -> {
                    ready = false;
                    showDownloadError();
                    return null;
                });
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }
    /**
     * Cancel works only before the download has finished.
     */
    private void onDialogCancel(final LoadingOverlayView dialog, View view) {
        if (ready) return;
        dialog.hideRendering();
        getContentDownloader().cancelDownload();
        if (remakePanel != null) {
            remakePanel.notifyAdapter();
        }
    }
    /**
     * Hides the overlay, refreshes the remake list, and names the cause: no network or a failed
     * download.
     */
    private void showDownloadError() {
        final LoadingOverlayView dialog = getCutoutTool();
        if (dialog != null) {
            dialog.post(() -> dismissDialog(dialog));
        }
        if (remakePanel != null) {
            remakePanel.notifyAdapter();
        }
        if (NetworkUtils.isConnected(activity)) {
            ToastUtils2.show(activity, R.string.store_download_fail);
        } else {
            ToastUtils2.show(activity, R.string.no_network);
        }
    }
    private static void dismissDialog(LoadingOverlayView dialog) {
        dialog.hideRendering();
    }
    private void registerListeners() {
        // The smart-crop panel of an imported picture (startImport): its cut-out becomes a layer,
        // the first one with the page's background, or, for a template's photo (cut types 3 and 12,
        // see onOptionChanged), the template is applied with it; its close and save end the import.
        itemCallback = new ListItemCallback() {
            @Override
            public void onBind(int result, CutoutItem item, int mode) {
                if (result == 0 && item != null) {
                    setCurrentCutout(item);
                    if (mode == 3 || mode == 12) {
                        applyCutout(item);
                    } else {
                        addCutout(item, applyDone.get());
                    }
                }
            }

            @Override
            public void close() {
                endImport();
            }

            @Override
            public void save() {
                endImport();
            }
        };
        // The background tab's host (TabOperationPresenter, entries 22005/22006): a picked picture
        // becomes the canvas background, as one undo step; its close and save end the panel.
        blendOptions = new EditPanelCallback() {
            @Override
            public void onPanelInit(int tabStyle) {
            }

            @Override
            public void onItemChanged(StickerInfo info, int tabType, int level) {
                Bitmap bitmap = info == null ? null : ILayer.loadBitmap(info.getFilePath());
                if (bitmap == null) {
                    return;
                }
                canvasView.setBackgroundBitmap(bitmap, canvasView.getBackgroundLayerElement().scaleMode);
                BackgroundLayerElement element = canvasView.createBackgroundLayerElement(info.getId());
                element.setStickerInfo(info);
                canvasView.setBackgroundLayerElement(element);
                currentSource = info;
                editState = new EditSnapshot("1", info);
                cutoutResult.pushHistory(HistoryNode.createBackgroundNode(cutoutResult, element));
                refreshUndoRedo();
            }

            @Override
            public void close() {
                resetEditor();
            }

            @Override
            public void save() {
                resetEditor();
            }
        };
        // The sticker tabs' host (OperationTabUi of "+ Sticker": online and my stickers) and the
        // status panel's (CutoutStickerPanel of "+ Status"): a picked picture becomes a sticker
        // layer; their close and save end the panel.
        mainModuleCallback = new EditPanelCallback() {
            @Override
            public void onPanelInit(int tabStyle) {
            }

            @Override
            public void onItemChanged(StickerInfo info, int tabStyle, int style) {
                if (info != null && !TextUtils.isEmpty(info.getFilePath())) {
                    onOptionChanged(info.getFilePath(), true, 2);
                }
            }

            @Override
            public void close() {
                resetEditor();
            }

            @Override
            public void save() {
                resetEditor();
            }
        };
        // Stickers from the status panel go the same way as the sticker tabs (option type 2).
        stickerPanelCallback = new ColorPanelCallback() {
            @Override
            public void onColorApplied(StickerInfo info) {
            }

            @Override
            public void applySticker(StickerInfo info) {
                mainModuleCallback.onItemChanged(info, 0, 0);
            }

            @Override
            public void onOpacityChanged(int value) {
            }

            @Override
            public void close() {
                resetEditor();
            }

            @Override
            public void save() {
                resetEditor();
            }
        };
        cutoutSource.putHandler(22006, blendOptions);

        cutoutSource.putHandler(22005, blendOptions);

        if (moveListener == null) {
            moveListener = this::scheduleLayoutUpdate;
            canvasView.setOnMoveListener(moveListener);
        }

        // The blur panel (22007). Types 101 and 102 use the canvas blur mask; type 2 also has an
        // angle.
        BlurPanelCallback eraseToolAdn = new BlurPanelCallback() {
            @Override
            public void close() {

                BlurUtils.applyDefaultBlur(canvasView, layerManager, createEditRequest());

                setControlsVisible(true);

                canvasView.setEditMode(0);

                resetEditor();

            }

            @Override
            public BlurBean getBlurBean() {
                return blurBean;
            }

            @Override
            public LayerListener getLayerModel() {
                return createEditRequest();
            }

            @Override
            public void onRadiusChanged(int progress) {
                // Size is clamped at 0; types 101, 102 and 0 do not re-render on size.
                blurBean.size = progress;
                if (blurBean.size < 0) {
                    blurBean.size = 0;
                }

                if (blurBean.type == 101 || blurBean.type == 102
                        || blurBean.type == 0) {
                    return;
                }

                BlurUtils.applyBlurBean(canvasView, createEditRequest(), blurBean);
            }

            // A type change sets the mask type for 101 and 102 and re-renders after layout.
            @Override
            public void onStrengthChanged(int newType) {

                if (blurBean.type == newType) {
                    return;
                }

                blurBean.type = newType;
                if (blurBean.type == 101 || blurBean.type == 102) {
                   canvasView.setBlurType(blurBean.type);
                }

                canvasView.post(() -> applyBlurForType());
            }

            @Override
            public void onReset() {
                if (blurBean.type == 101 || blurBean.type == 102) {
                    canvasView.setBlurType(blurBean.type);
                }

                canvasView.post(() -> applyBlur());
            }

            @Override
            public void onModeChanged(int progress) {
                if (blurBean.type == 2) {
                    blurBean.blurAngle = progress;
                    BlurUtils.applyBlurBean(canvasView, createEditRequest(), blurBean);
                }
            }

            // Apply: a mask type marks the snapshot's mask changed, then the blur layer is
            // recorded.
            @Override
            public void save() {
                boolean hasMask = false;
                if (blurBean.type == 101 || blurBean.type == 102) {
                    editState.maskChanged = true;
                    hasMask = true;
                }

                BlurUtils.updateBlurLayer(cutoutResult, canvasView, layerManager, createEditRequest(), editState.getId(), hasMask);

                resetEditor();

                canvasView.setEditMode(0);

                setControlsVisible(true);

            }

            // Copies the selection's blur settings (none for all) and shows the mask 500 ms later
            // for mask types.
            @Override
            public void onPanelShow() {

                layerManager.captureStates(createEditRequest());
                BlurBean source;
                switch (createEditRequest().id) {
                    case 21100: {
                        source = null;
                        break;
                    }
                    case 21101: {
                        source = canvasView.getBackgroundLayerElement().blurBean;
                        break;
                    }
                    default: {
                        ILayer layer = canvasView.getHandingLayer();
                        source = layer != null ? layer.getTarget().blurBean : null;
                        break;
                    }
                }
                blurBean.copyFrom(source);
                if (blurBean.type == 101 || blurBean.type == 102) {
                    canvasView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMask();
                        }
                    }, 500L);
                }
            }

            // Maps the blur centre from picture pixels to the view: a picture 2000 wide in a work
            // rect 1000 wide gives ratio 2, so centre x 600 shows at left + 300. Type 101 takes
            // width radius/ratio, type 102 height 2 × radius/ratio.
            private void showMask() {
                canvasView.showBlurMask(blurBean.type, false);
                BlurMaskView maskView = canvasView.getBlurMaskView();
                Rect rect = maskView.getWorkRect();

                float ratio  = canvasView.getBackgroundBitmap().getWidth() * 1.0f / rect.width();
                int startX = (int) (blurBean.centerX / ratio + rect.left);
                int startY = (int) (blurBean.centerY / ratio + rect.top);

                int bgW = 0;
                int bgH = 0;
                if (blurBean.type == 101) {
                    bgW = (int) (blurBean.radius / ratio);
                } else if (blurBean.type == 102) {
                    bgH = (int) (blurBean.radius * 2 / ratio);
                }

                maskView.setMaskArea(startX, startY, bgW, bgH, blurBean.angle);

            }

            private void applyBlur() {
                BlurUtils.applyBlurBean(canvasView, createEditRequest(), blurBean);
            }

            private void applyBlurForType() {
                BlurUtils.applyBlurBean(canvasView, createEditRequest(), blurBean);
            }
        };
        cutoutSource.putHandler(22007, eraseToolAdn);



       // The eraser panel (22008).
       EraseToolCallback eraseToolAdn2 = new EraseToolCallback() {
           @Override
           public void undo() {
               canvasView.undoEdit();
           }

           @Override
           public void redo() {
               canvasView.redoEdit();
           }

           @Override
           public void onPenSizeChanged(int size) {
               canvasView.setPenSize(size);
           }

           @Override
           public void onBrushModeChanged(int rate) {
               canvasView.setPenType(rate);
           }

           // canUndo is read before finishing, so only an erase with strokes becomes a history
           // step.
           @Override
           public void save() {
               final boolean isErase = canvasView.canUndo();
               canvasView.finishErase(false, () -> {

                   ILayer handingLayer = canvasView.getHandingLayer();
                   canvasView.getStickerLayout().setHandlingLayer(handingLayer);

                   if (isErase) {
                       if (handingLayer instanceof LayerGroup) {
                           ((LayerGroup) handingLayer).refresh();
                       }

                       LayerListener event = createEditRequest();
                       HistoryNode detector = HistoryNode.createLayerNode(cutoutSource.getConfigStore(),
                               handingLayer, event, 0);
                       cutoutSource.getConfigStore().pushHistory(detector);

                       enterEraserMode();
                   }
               });

               cancelled = false;

               resetEditor();
           }

           // Cancel reverts the strokes.
           @Override
           public void close() {
               canvasView.finishErase(false, () -> {
                   canvasView.revertErase();

                   ILayer handingLayer = canvasView.getHandingLayer();
                   canvasView.getStickerLayout().setHandlingLayer(handingLayer);
               });

               cancelled = false;

               resetEditor();
           }
       };

       cutoutSource.putHandler(22008, eraseToolAdn2);



        // The enhance panel (22010).
        EnhanceToolCallback enhenceToolAdn = new EnhanceToolCallback() {

            private EnhanceParams savedParams;
            private EnhanceParams currentParams;

            // Captures states and previews with the current params.
            @Override
            public void onStart() {
                layerManager.captureStates(createEditRequest());
                applyManager.init(canvasView, layerManager);

                if (currentParams == null) {
                    currentParams = new EnhanceParams();
                }

                applyManager.previewEnhance(currentParams,
                        createEditRequest());
            }

            @Override
            public EnhanceParams getParams() {
                ILayer handingLayer = canvasView.getHandingLayer();
                if (handingLayer != null) {
                    return handingLayer.getTarget().enhanceParams;
                } else {
                    return null;
                }
            }

            @Override
            public void setParams(EnhanceParams param) {
                savedParams = param;
                currentParams = param;
            }

            // 22014 to 22016 go back to the saved params, 22017 starts fresh.
            @Override
            public void onItemSelected(LayerListener event) {
                switch (event.id) {
                    case 22014:
                    case 22015:
                    case 22016:
                        if (savedParams != null) {
                            currentParams = savedParams;
                        } else {
                            currentParams = new EnhanceParams();
                        }
                        break;
                    case 22017:
                        currentParams = new EnhanceParams();
                        break;
                    default:
                        break;
                }

                applyManager.previewEnhance(currentParams, createEditRequest());
            }

            @Override
            public void refreshPreview() {
                applyManager.previewEnhance(currentParams, createEditRequest());
            }

            // After unlock: records 22010 and saves 200 ms later, then releases native data.
            private SaveFlags.OnSaveOrSelectListener unlockListener = new SaveFlags.OnSaveOrSelectListener() {
                @Override
                public void onSaveOrSelectListener() {
                    ResourceLockHelperKt.lockResource(String.valueOf(22010));
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyManager.saveEnhance(cutoutResult, createEditRequest());
                            enterEraserMode();
                            resetEditor();
                            canvasView.setEditMode(0);
                            clearParams();

                            CVNativeUtil.release();
                        }
                    }, 200L);
                }
            };
            // Not yet recorded: the unlock dialog with ids for statistics; recorded: save at once.
            @Override
            public void save() {
                if (!ResourceLockHelperKt.isResourceLocked(String.valueOf(22010))) {
                    adPlacementId = String.valueOf(22010);
                    adRequestId = "func_enhance";
                    showUnlockDialog(unlockListener);
                } else {
                    applyManager.saveEnhance(cutoutResult, createEditRequest());
                    enterEraserMode();
                    resetEditor();
                    canvasView.setEditMode(0);
                    clearParams();

                    CVNativeUtil.release();
                }
            }

            // Cancel restores the enhance values.
            @Override
            public void close() {
                applyManager.applyLayerValues(createEditRequest(), true);
                resetEditor();
                canvasView.setEditMode(0);
                clearParams();

                CVNativeUtil.release();
            }

            private void clearParams() {
                currentParams = null;
                savedParams = null;
            }
        };

        cutoutSource.putHandler(22010, enhenceToolAdn);


        // The edge panel (22013), with the same unlock flow as enhance.
        EdgeToolCallback edgeToolAdn = new EdgeToolCallback() {
            private BlendParams params;
            private SaveFlags.OnSaveOrSelectListener unlockListener = new SaveFlags.OnSaveOrSelectListener() {
                @Override
                public void onSaveOrSelectListener() {
                    ResourceLockHelperKt.lockResource(String.valueOf(22013));
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyManager.saveEdge(cutoutResult, createEditRequest(), params);

                            enterEraserMode();
                            resetEditor();
                            canvasView.setEditMode(0);
                            clearParams();
                        }
                    }, 200L);
                }
            };

            // Works on a copy of the selection's params so cancel keeps the original.
            @Override
            public void onStart() {
                layerManager.captureStates(createEditRequest());
                applyManager.init(canvasView, layerManager);
                params = getParams();

                if (params != null) {
                    params = params.copy();
                } else {
                    params = new BlendParams();
                }
            }

            @Override
            public BlendParams getParams() {
                ILayer handingLayer = canvasView.getHandingLayer();
                if (handingLayer != null) {
                    return handingLayer.getTarget().opacity;
                } else {
                    return new BlendParams();
                }
            }

            private void clearParams() {
                params = null;
            }

            @Override
            public void setParams(BlendParams param) {
                params = param;
                applyManager.previewEdge(param, createEditRequest());
            }

            @Override
            public void save() {
                if (!ResourceLockHelperKt.isResourceLocked(String.valueOf(22013))) {
                    adPlacementId = String.valueOf(22013);
                    adRequestId = "func_enhance";
                    showUnlockDialog(unlockListener);
                } else {
                    applyManager.saveEdge(cutoutResult, createEditRequest(), params);

                    enterEraserMode();
                    resetEditor();
                    canvasView.setEditMode(0);
                    clearParams();
                }
            }


            @Override
            public void close() {
                applyManager.applyLayerValues(createEditRequest(), false);
                resetEditor();
                canvasView.setEditMode(0);
                clearParams();
            }
        };
        cutoutSource.putHandler(22013, edgeToolAdn);


        // The effects panel (22018): an effects sticker of type 6 over the canvas. Start records
        // its id, params and matrix so cancel can restore it.
        cutoutSource.putHandler(22018, new EffectsToolCallback() {

            private BlendParams currentParams;
            private BlendParams originalParams;
            private String currentId = null;
            private String originalId = null;
            private Matrix originalMatrix;
            private LayerGroup originalSticker;
            private BasePanel pendingPanel;
            private String pendingResourceId;

            @Override
            public void onStart() {
                canvasView.setEditMode(4);
                canvasView.enterEffectsMode();
                originalSticker = canvasView.getCurrentEffectsSticker();
                if (originalSticker != null) {
                    originalMatrix = new Matrix(originalSticker.getMatrix());
                    BackgroundLayerElement element = originalSticker.getTarget();
                    element.selected = false;
                    originalId = element.id;
                    currentId = element.id;
                    if (element.opacity != null) {
                        originalParams = element.opacity.copy();
                        currentParams = element.opacity.copy();
                    }
                }


            }

            // Cancel redraws the original effect with its matrix, or removes the effect when there
            // was none, then reselects.
            @Override
            public void close() {

                if (originalSticker != null) {
                    StickerInfo currentRes = (StickerInfo) resourceCache.get(originalId);
                    if (originalParams != null) {
                        applyEffect(currentRes, originalParams, true, originalMatrix);
                    }
                } else {
                    clearEffect();
                }

                canvasView.setEditMode(0);

                if (canvasView.getHandingLayer() != null) {
                    BasePanel blendPanel = layerManager.getItem(canvasView.getHandingLayer());
                    if (blendPanel != null) {
                        canvasController.selectItem(blendPanel.getLayerListener());

                    }
                }

                resetEditor();
                clearState();
                enterEraserMode();
            }

            // Apply: history kind 1 when added, 2 when removed, 0 when changed; nothing when
            // unchanged.
            @Override
            public void save() {
                resetEditor();
                canvasView.setEditMode(0);

                if (canvasView.getHandingLayer() != null) {
                    BasePanel blendPanel = layerManager.getItem(canvasView.getHandingLayer());
                    if (blendPanel != null) {
                        canvasController.selectItem(blendPanel.getLayerListener());

                    }
                }
                LayerGroup layer = canvasView.getCurrentEffectsSticker();
                if (layer != null) {
                    layer.setApplied(true);
                }

                refreshToolState();
                bottomPanelPresenter.update(createEditRequest());

                if (hasChanged()) {
                    if (originalId == null) {
                        LayerGroup addedLayer = canvasView.getCurrentEffectsSticker();
                        HistoryNode effectDetector = HistoryNode.createLayerNode(cutoutSource.getConfigStore(), addedLayer, cutoutSource.getEffectsItem(), 1);
                        cutoutSource.getConfigStore().pushHistory(effectDetector);
                    } else if (currentId == null) {
                        HistoryNode effectDetector = HistoryNode.createLayerNode(cutoutResult, originalSticker, cutoutSource.getEffectsItem(), 2);
                        cutoutSource.getConfigStore().pushHistory(effectDetector);
                    } else {
                        HistoryNode effectDetector = HistoryNode.createLayerNode(cutoutResult, layer, cutoutSource.getEffectsItem(), 0);
                        cutoutSource.getConfigStore().pushHistory(effectDetector);
                    }

                    enterEraserMode();

                }

                clearState();

            }

            // Changed when the id differs or the params differ; with no original params, any
            // params count.
            private boolean hasChanged() {

                if (!TextUtils.equals(originalId, currentId)) {
                    return true;
                }

                if (originalParams != null) {
                    return !originalParams.equals(currentParams);
                }

                return currentParams != null;


            }

            @Override
            public void clearEffect() {
                canvasView.removeEffectsSticker();
                currentId = null;
            }

            @Override
            public BlendParams getOriginalParams() {
                return originalParams == null ? null : originalParams.copy();
            }

            @Override
            public void setParams(BlendParams filterData) {
                currentParams = filterData;
                LayerGroup layer = canvasView.getCurrentEffectsSticker();
                if (layer != null) {
                    layer.getTarget().opacity = filterData;
                }

                canvasView.post(new Runnable() {
                    @Override
                    public void run() {
                        canvasView.invalidateStickerView();
                    }
                });

                canvasView.applyEffect(filterData, createEditRequest());
            }

            @Override
            public String getCurrentResourceId() {
                LayerGroup layer = canvasView.getCurrentEffectsSticker();
                if (layer != null) {
                    return layer.getTarget().id;
                }
                return null;
            }

            @Override
            public void onLockedResourceSelected(String path, BasePanel blendAd) {
                this.pendingPanel = blendAd;
                this.pendingResourceId = path;

                showUnlockDialog(unlockListener);
            }

            SaveFlags.OnSaveOrSelectListener unlockListener = new SaveFlags.OnSaveOrSelectListener() {
                @Override
                public void onSaveOrSelectListener() {

                    if (pendingResourceId != null && !UserRightsManager.hasRight()) {
                        ResourceLockHelperKt.lockResource(String.valueOf(pendingResourceId));
                    }


                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pendingPanel instanceof EffectsPanel) {
                                ((EffectsPanel) pendingPanel).applySelected();
                            }
                        }
                    }, 200L);
                }
            };

            // SCREEN blending when no params were chosen.
            @Override
            public void onResourceSelected(StickerInfo resource) {
                cacheResource(resource);
                if (currentParams == null) {
                    currentParams = new BlendParams();
                    currentParams.mode = PorterDuff.Mode.SCREEN;
                }
                applyEffect(resource, currentParams, false, null);
            }

            // The same id is skipped unless forced. A new type 6 layer is built, and an old matrix
            // puts it back where it was.
            private void applyEffect(StickerInfo resource, BlendParams filterData, boolean forceDraw, Matrix oldMatrix) {
                if (!forceDraw && TextUtils.equals(currentId, resource.getId())) {
                    return;
                }
                Bitmap bgBitmap = LayerGroup.loadBitmap(resource.getFilePath());
                if (bgBitmap == null) {
                    return;
                }

                cacheResource(resource);
                currentId = resource.getId();
                BackgroundLayerElement element = new BackgroundLayerElement();
                element.type = 6;
                element.path = resource.getFilePath();
                element.id = resource.getId();

                LayerGroup layer = new LayerGroup(element, bgBitmap);
                layer.refresh();
                layer.setLayerType(3);
                layer.getTarget().opacity = filterData;
                canvasView.addSticker(layer);

                if (oldMatrix != null) {
                    LayerGroup oldLayer = canvasView.getCurrentEffectsSticker();
                    oldLayer.setMatrix(oldMatrix);
                    canvasView.getStickerLayout().setHandlingLayer(oldLayer);
                }

                layerManager.addStickerItem(layer);
            }

            private void clearState() {
                currentParams = null;
                currentId = null;
                originalId = null;
                originalParams = null;
            }


        });

        // The mask panel (22024), done through backgroundTool.
        maskToolCallback = new MaskToolCallback() {
            private LayerListener request;
            private MaskLayerListener listener;

            @Override
            public void setMaskLayerListener(MaskLayerListener listener) {
                this.listener = listener;
            }

            @Override
            public void clearMask() {
                if (listener != null) {
                    listener.onMaskLayerChange(false);
                }
            }

            @Override
            public String getMaskId() {
                return backgroundTool.getLayerText();
            }

            @Override
            public int getMaskType() {
                return backgroundTool.getLayerId();
            }

            @Override
            public void onStart() {
                backgroundTool.bind(canvasView, cutoutSource, layerManager);
                isMaskMode = true;
                request = createEditRequest();
                backgroundTool.setStickerInfo(request);
            }

            @Override
            public void close() {
                resetEditor();
                canvasView.setEditMode(0);
                enterEraserMode();

                backgroundTool.applyPendingChange();
                canvasController.clearSelection();

                bottomPanelPresenter.update(request);
                canvasController.selectItem(request);
                isMaskMode = false;
            }

            @Override
            public void save() {
                resetEditor();
                canvasView.setEditMode(0);
                backgroundTool.commitEdit(cutoutResult);
                canvasController.clearSelection();
                enterEraserMode();
                isMaskMode = false;
            }

            @Override
            public void applyMask(StickerInfo res, String path) {
                backgroundTool.addLayer(res, path);
                if (listener != null) {
                    listener.onMaskLayerChange(true);
                }
            }

            @Override
            public void setProgress(int vis) {
                backgroundTool.setLayerOpacity(vis);
            }

            @Override
            public void pickImage() {
                CutoutEditActivity.openImageChooser(activity, 1009);
            }
        };

        cutoutSource.putHandler(22024, maskToolCallback);


        EditLayerCallback callback = new EditLayerCallback(this);
        cutoutSource.putHandler(22019, callback);


        SubPageCallback subPageCallback = new SubPageCallback(this);
        cutoutSource.putHandler(22032, subPageCallback);


        // The layer panel (22033): background and layer selection open the background tab; share
        // and save export; enhance needs an unlock.
        LayerPanelCallback layerPanelCallback = new LayerPanelCallback() {
            @Override
            public void onDismiss() {
                // On dismiss the page enters mode 7 and starts fresh snapshots.
                setControlsVisible(true);
                applyEditMode(7);

                layerManager.captureStates(cutoutSource.getAllItem());
                cutoutResult.initSnapshots(canvasView.getLayersList(), layerManager);

                canvasView.refreshLayers();

                EventReporter.logShowEvent("cutout_sub_page",
                        statistic != null ? statistic.fromSource : null,
                        statistic != null ? statistic.fromType : null,
                        "cutout",
                        null, null,
                        statistic != null ? statistic.resourceName : null,
                        statistic != null ? statistic.resourceId : null,
                        0L,
                        0L);
            }

            @Override
            public StickerLayerManager getLayerManager() {
                return layerManager;
            }

            @Override
            public void onRefresh() {
                canvasView.post(() -> {
                    prepareSave();
                    hintView.setVisibility(View.INVISIBLE);
                    showPanel(cutoutSource.getBackgroundTab());
                });
            }

            @Override
            public void onUndo() {
                canvasView.post(() -> {
                    prepareSave();
                    removeBackground();
                });
            }

            @Override
            public void onClear() {
                canvasView.post(() -> {
                    prepareSave();
                    hintView.setVisibility(View.INVISIBLE);
                    BasePanel blendAd = cutoutSource.getBackgroundTab();
                    blendAd.setListener(blendOptions);
                    showPanel(blendAd);

                    canvasView.setEditMode(2);
                });
            }

            @Override
            public void onLayerSelected(ILayer layer) {
                // Nothing opens when both layer and background are in state 1.
                if (1 == layer.getTarget().state && 1 == canvasView.getBackgroundLayerElement().state) {
                    return;
                }
                hintView.setVisibility(View.INVISIBLE);
                canvasView.post(() -> {
                    prepareSave();
                    if (layer instanceof LayerGroup) {
                        selectedLayer = (LayerGroup) layer;
                        BasePanel blendAd = cutoutSource.getBackgroundTab();
                        blendAd.setListener(blendOptions);
                        showPanel(blendAd);
                        canvasView.setEditMode(2);
                    }
                });
            }

            // Share: export type 0, with or without background by the watermark lock.
            @Override
            public void onShow() {
                rewarded = true;

                boolean locked = isWatermarkLocked(canvasView);

                startExport(locked, 0);

                reportSubPage("share");
            }

            @Override
            public void save() {
                rewarded = true;

                boolean locked = isWatermarkLocked(canvasView);

                startExport(locked, 1);

                reportSubPage("save");

                disabled = true;
            }

            @Override
            public void onEnabledChanged(boolean mask) {
                reportSubPage("enhance");

                // Enhance off, owned rights, or unlocked apply at once; otherwise the dialog
                // offers a video whose reward records 22010 and applies, and loading is cleared on
                // close or failure.
                if (isRewardUnlocked || UserRightsManager.hasRight() || !mask) {
                    layerManager.enhance(mask, canvasView,
                            applyManager,
                            loadingView,
                            cacheHelper);

                } else {
                    // unlock enhance effect
                    quanodor.BaseDialogFragment enhanceDialog = UnlockDialogFactory.createUnlockDialog();
                    enhanceDialog.setCloseClickListener(view -> {
                        if (cacheHelper != null) {
                            cacheHelper.setLoading(false);
                        }
                    });
                    enhanceDialog.setVideoClickListener(view -> {
                        rewardMode = RewardMode.REWARD_BLEND;
                        loadRewardAd(() -> {
                            ResourceLockHelperKt.lockResource(String.valueOf(22010));
                            isRewardUnlocked = true;

                            layerManager.enhance(true, canvasView,
                                    applyManager,
                                    loadingView,
                                    cacheHelper);
                        }, () -> {
                            if (cacheHelper != null) {
                                cacheHelper.setLoading(false);
                            }
                        });
                    });

                    if (activity instanceof AppCompatActivity) {
                        enhanceDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "CEditEnhanceDialogFragment");
                    }
                }
            }

            @Override
            public void onRedo() {
                canvasView.flipHandingLayer();
            }

            @Override
            public void onLayerAdded(ILayer addLayer) {
                if (addLayer != null) {
                    canvasView.addLayer(addLayer);
                }
            }

            @Override
            public void onLayerRemoved(ILayer addLayer) {
                if (addLayer != null) {
                    canvasView.getStickerView().onLayerChanged(addLayer);
                }
            }

            @Override
            public BackgroundLayerElement getLayerElement() {
                BackgroundLayerElement result = null;
                if (canvasView.hasBackground()) {
                    result = canvasView.getBackgroundLayerElement();
                }
                return result;
            }

            @Override
            public List<ILayer> getLayers() {
                return layerManager.getStickerLayers();
            }
        };
        cutoutSource.putHandler(22033, layerPanelCallback);

        // Community results (22034).
        CommunityCallback sourcePageAdn = new CommunityCallback() {
            @Override
            public void onShow() {
                EventReporter.logShow("rendering_result_show", null, null, null);
            }

            // The same content twice does nothing.
            @Override
            public void onContentLoaded(CommunityContent content) {

                // ignore a click on the content already shown
                if (currentMission != null
                        && currentMission.communityContent == content) {
                    return;
                }

                downloadCommunityContent(content);

                EventReporter.logClick("recommend_rendering_result_click", null, null, null);
            }

            @Override
            public void onItemClick(StickerItem mission, CutoutItem cutout, boolean forceUsePaid) {
                // Back to the default editor; unless paid use is forced, the result becomes the
                // template with its cut-out.
                applyEditMode(0);

                if (!forceUsePaid) {
                    currentMission = mission;
                    setCurrentCutout(cutout);
                    applyCutout(cutout);
                }

                if (currentMission != null && currentMission.communityContent != null) {
                    EventReporter.logClickEvent("edit_rendering_result_click",
                            null, null, null, null, currentMission.communityContent.getResourceId(),
                            null, null);


                    CutoutEditPage.this.reportPageShow();
                }
            }
        };
        cutoutSource.putHandler(22034, sourcePageAdn);


        // The watermark panel (22025).
        LayerHolderCallback watermarkToolAdn = new LayerHolderCallback() {

            private SaveFlags.OnSaveOrSelectListener unlockListener = new SaveFlags.OnSaveOrSelectListener() {
                @Override
                public void onSaveOrSelectListener() {
                    report(false);
                    exitWatermark();
                }
            };

            // Selects the visible watermark layer and gives it to the manager, or none when
            // hidden.
            @Override
            public void onUpdate() {
                WatermarkManager.INSTANCE.setOnUnlockRequest(() -> requestUnlock());
                ILayer handingLayer = canvasView.getStickerView().getWatermarkLayer();
                if (handingLayer != null) {
                    WatermarkBean online = ((WatermarkLayer) handingLayer).getWatermark();
                    if (!handingLayer.hidden) {
                        canvasView.getStickerLayout().setHandlingLayer(handingLayer);
                        WatermarkManager.INSTANCE.setCurrent(online);
                    } else {
                        WatermarkManager.INSTANCE.setCurrent(null);
                    }

                }
            }

            private Unit requestUnlock() {
                showUnlockDialog(null);
                return null;
            }


            // Apply: a locked watermark needs an unlock first.
            @Override
            public void save() {
                WatermarkManager provider = WatermarkManager.INSTANCE;
                if (provider != null && provider.isLocked()) {
                    showUnlockDialog(unlockListener);
                } else {
                    report(false);
                    exitWatermark();
                }
            }

            @Override
            public void onRelease() {

                exitWatermark();
            }

            @Override
            public ILayer getLayer() {
                ILayer watermarkLayer = canvasView.getStickerView().getWatermarkLayer();
                if (watermarkLayer != null && watermarkLayer.hidden) {
                    return null;
                }
                return watermarkLayer;
            }

            @Override
            public void setLayerBinding(WatermarkBean waterTemplate) {
                if ("add".equals(waterTemplate.getId()) || "0".equals(waterTemplate.getId())) {
                    reportEventWithExtra("cutout_edit_function", "watermark", "tab_watermark", waterTemplate.getId(), null);
                }
                WatermarkManager.INSTANCE.select(waterTemplate);
            }

            private void exitWatermark() {
                WatermarkManager.INSTANCE.setListener(null);
                canvasView.setEditMode(0);

                canvasView.getStickerView().moveSelectedLayerUp();
                resetEditor();
            }

            // Cancel restores the previous watermark.
            @Override
            public void close() {
                report(true);
                WatermarkManager.INSTANCE.restore();
                exitWatermark();
            }

            private void report(boolean cancel) {
                ILayer watermarkLayer = canvasView.getStickerView().getWatermarkLayer();
                if (watermarkLayer != null) {
                    reportEventWithExtra("cutout_edit_function", "watermark", "tab_watermark", watermarkLayer.getTarget().id, cancel ? "cancel" : "apply");
                }
            }
        };
        cutoutSource.putHandler(22025, watermarkToolAdn);

    }
    /**
     * Reapplies the blur after the canvas moves, once layout has run.
     */
    private void scheduleLayoutUpdate() {
        canvasView.post(this::applyBlurBackground);
    }
    private void applyBlurBackground() {
        BlurUtils.applyBlurBean(canvasView, createEditRequest(), blurBean);
    }
    public void applyTemplate(StickerItem item, int requestCode) {
        applyTemplateWithListener(item, requestCode, null);
    }
    /**
     * Request codes: 3 and 4 set template state; 2 also sets blend and applyState and may ask for
     * a photo first, which stops applying; 0 and 1 only apply. The sticker becomes the history's
     * current one and applyDone is set.
     */
    public void applyTemplateWithListener(StickerItem item, int requestCode, TemplateApplyListener listener) {
        boolean needSwitchPage = false;
        if (item == null) {
            if (listener != null) {
                listener.onTemplateApply(false);
            }
            return;
        }

        switch (requestCode) {
            case 3:
            case 4:
                hasTemplate = true;
                editorMode = item.position;
                cutoutResult.setCurrentSticker(item.sticker);
                break;
            case 1:
            case 0:
                break;
            case 2:
                blendEnabled = RemoteConfig.isBlendEnabled();
                if (blendEnabled) {
                    applyState = 3;
                    hideEditor();
                } else {
                    applyState = 0;
                }
                currentMission = item;
                needSwitchPage = needsUnlock(item);
                hasTemplate = true;
                editorMode = item.position;
                cutoutResult.setCurrentSticker(item.sticker);
                break;
            default:
                break;
        }

        if (item.sticker != null) {
            cutoutResult.setCurrentSticker(item.sticker);
        }

        applyDone.set(true);

        if (!needSwitchPage) {
            // Code 3 counts as downloaded: the cut-out is taken from the new main sticker.
            boolean isDownloaded = requestCode == 3;
            if (postApplyTemplate(item, dataCache, listener, isDownloaded)) {
                currentMission = item;
                setStatusCode(currentMission.position == 0 ? 0 : 1);
            }
        }
    }
    /**
     * A background template or one with a prop of sticker type 1 needs a photo: the chooser opens
     * with 1007.
     */
    private boolean needsUnlock(StickerItem item) {
        if (item.position == 1) {
            showUnlockDialog(item, 1007);
            return true;
        }
        if (item.props != null) {
            for (StickerProp prop : item.props) {
                if (prop.sticker.type == 1) {
                    showUnlockDialog(item, 1007);
                    return true;
                }
            }
        }
        return false;
    }
    private void showUnlockDialog(StickerItem item, int requestCode) {
        CutoutEditActivity.openSampleImageChooser(activity, requestCode, getCutoutName(item));
    }
    /**
     * Preview path for the chooser when enabled: the background template's picture or the first
     * type 1 prop's file.
     */
    private String getCutoutName(StickerItem item) {
        if (!RemoteConfig.isUnlockPreviewEnabled()) {
            return null;
        }
        if (item == null) {
            return null;
        }
        if (item.position == 1) {
            return item.unlockCondition.getPath();
        }
        if (item.props == null) {
            return null;
        }
        for (StickerProp prop : item.props) {
            if (prop.sticker.type == 1) {
                return prop.material.getFilePath();
            }
        }
        return null;
    }
    /**
     * Reapplies the current template with a new cut-out.
     */
    private void applyCutout(CutoutItem data) {
        postApplyTemplate(currentMission, data, null, false);
    }
    /**
     * No template shows a toast and returns false; otherwise the template applies after layout.
     */
    private boolean postApplyTemplate(StickerItem item, CutoutItem data, TemplateApplyListener listener, boolean isDownloaded) {
        if (item == null) {
            ToastUtils2.show(activity, R.string.no_person_for_template);
            return false;
        }

        canvasView.post(() -> applyTemplateOnCanvas(item, data, listener, isDownloaded));
        return true;
    }
    /**
     * Hides the controls unless no panel is pending; position 1 goes the background way.
     */
    private void applyTemplateOnCanvas(StickerItem item, CutoutItem data, TemplateApplyListener listener, boolean isDownloaded) {
        if (applyState != 0) {
            setControlsVisible(false);
        }

        if (item.position == 1) {
            applyBackgroundTemplate(item, data, listener, isDownloaded);
        } else {
            loadBackgroundAndApply(item, data, listener, isDownloaded);
        }

        if (isDownloaded) {
            reset();
        }
    }
    /**
     * Loads the template's background picture; the flag is on and the text overlay visible while
     * layers are built.
     */
    private void loadBackgroundAndApply(final StickerItem item, final CutoutItem data, final TemplateApplyListener listener, final boolean isDownloaded) {
        String path;
        if (item.unlockCondition != null) {
            path = item.unlockCondition.getPath();
            editState.material = item.unlockCondition.material;
        } else {
            path = null;
        }

        canvasView.getStickerLayout().setApplyTemplateFlag(true);
        overlayView.setVisibility(View.VISIBLE);
        BitmapLoader.loadBitmap(activity, path, bitmap -> onBackgroundLoaded(item, data, isDownloaded, listener, bitmap));
    }
    /**
     * Sets the background, builds props and layers in the background, and finishes on the UI
     * thread.
     */
    private void onBackgroundLoaded(StickerItem item, CutoutItem data, boolean isDownloaded, TemplateApplyListener listener, Bitmap bitmap) {
        canvasView.applyBackgroundStyle(item.unlockCondition);
        editState = currentMission.unlockCondition;
        if (bitmap == null) {
            canvasView.resetBackground();
        } else {
            canvasView.setBitmap(bitmap);
        }
        Task.callInBackground(() -> prepareTemplate(item, data))
                .continueWith(task -> onTemplatePrepared(isDownloaded, listener, task), Task.UI_THREAD_EXECUTOR);
    }
    private Object prepareTemplate(StickerItem item, CutoutItem data) throws Exception {
        prepareTextProps(item);
        bindMainSticker(item.position, data);
        applyStickerLayers(item, data);
        return null;
    }
    /**
     * Flag off, main sticker handled and tied to the cut-out, pending panel opened; overlay hidden
     * and listener told.
     */
    private Object onTemplatePrepared(boolean isDownloaded, TemplateApplyListener listener, Task<Object> task) throws Exception {
        canvasView.getStickerLayout().setApplyTemplateFlag(false);
        LayerGroup mainCutoutSticker = canvasView.getMainCutoutSticker();
        if (isDownloaded && mainCutoutSticker != null) {
            clearTemplate();
            setCurrentCutout(new CutoutItem(mainCutoutSticker));
        }
        canvasView.getStickerLayout().setHandlingLayer(mainCutoutSticker);

        if (blurApplied && pageState != null && pageState.isSwitchChecked() && mainCutoutSticker != null) {
            mainCutoutSticker.getTarget().blend = new BrushParams();
            layerManager.setLayerBitmap(mainCutoutSticker, mainCutoutSticker.getTarget().getBitmap());
        }
        attachMainSticker(mainCutoutSticker);
        applyPendingState();

        if (currentMenu == null) {
            clearTemplate();
        }
        canvasController.hideGuide();

        canvasView.invalidateStickerView();

        overlayView.setVisibility(View.INVISIBLE);
        if (listener != null) {
            listener.onTemplateApply(true);
        }
        return null;
    }
    /**
     * The background picture is the given cut-out's source, else the main sticker's cut-out, else
     * the background's, else a new cut-out from the main sticker; a downloaded template uses its
     * own. None shows a toast and reports false.
     */
    private void applyBackgroundTemplate(StickerItem item, CutoutItem data, TemplateApplyListener listener, boolean isDownloaded) {
        Bitmap background = null;
        if (data != null) {
            background = data.getSourceBitmap();
        } else {
            final LayerGroup group = canvasView.getMainCutoutSticker();
            if (group != null && group.getTarget().item != null) {
                background = group.getTarget().item.getSourceBitmap();
                data = group.getTarget().item;
            } else {
                if (canvasView.getBackgroundLayerElement().item != null) {
                    background = canvasView.getBackgroundLayerElement().item.getSourceBitmap();
                    data = canvasView.getBackgroundLayerElement().item;
                } else if (group != null) {
                    CutoutItem cutoutItem = new CutoutItem(group);
                    data = cutoutItem;
                    if (!TextUtils.isEmpty(cutoutItem.originalPath)) {
                        background = group.getMaskBitmap();
                        setCurrentCutout(data);
                    }
                }
            }
        }

        if (isDownloaded) {
            background = item.unlockCondition.background;
        }

        if (background != null) {
            canvasView.getBackgroundLayerElement().mainFlag = 1;
            canvasView.applyBackgroundStyle(item.unlockCondition);
            editState = currentMission.unlockCondition;
            canvasView.setBitmap(background);
            canvasView.getStickerLayout().setApplyTemplateFlag(true);
            overlayView.setVisibility(View.VISIBLE);

            CutoutItem cutoutItem = data;
            Task.callInBackground(() -> prepareBackgroundTemplate(item, cutoutItem))
                    .continueWith(task -> onBackgroundTemplatePrepared(isDownloaded, listener, task), Task.UI_THREAD_EXECUTOR);
        } else {
            ToastUtils2.show(activity, R.string.no_person_for_template);
            if (listener != null) {
                listener.onTemplateApply(false);
            }
        }
    }
    /**
     * Loads a missing cut-out picture, then binds and builds the layers.
     */
    private Object prepareBackgroundTemplate(StickerItem item, CutoutItem cutoutItem) throws Exception {
        prepareTextProps(item);
        if (cutoutItem != null && cutoutItem.bitmap == null) {
            cutoutItem.bitmap = cutoutItem.loadCutoutBitmap();
        }
        bindMainSticker(item.position, cutoutItem);
        applyStickerLayers(item, cutoutItem);
        return null;
    }
    private Object onBackgroundTemplatePrepared(boolean isDownloaded, TemplateApplyListener listener, Task<Object> task) throws Exception {
        canvasView.getStickerLayout().setApplyTemplateFlag(false);
        LayerGroup mainCutoutSticker = canvasView.getMainCutoutSticker();
        if (isDownloaded && mainCutoutSticker != null) {
            clearTemplate();
            setCurrentCutout(new CutoutItem(mainCutoutSticker));
        }
        canvasView.getStickerLayout().setHandlingLayer(mainCutoutSticker);

        applyPendingState();

        if (currentMenu == null) {
            clearTemplate();
        }
        canvasController.hideGuide();

        canvasView.invalidateStickerView();

        overlayView.setVisibility(View.INVISIBLE);
        if (listener != null) {
            listener.onTemplateApply(true);
        }
        return null;
    }
    /**
     * Runs in the background: each text prop is rendered through overlayView on the UI thread and
     * waited for; other props load their pictures.
     */
    private void prepareTextProps(StickerItem item) {
        if (item.props == null) {
            return;
        }

        for (StickerProp prop : item.props) {
            if (prop.sticker.type == 3) {
                if (prop.sticker.text != null) {
                    CustomTextInfo info = prop.sticker.text;
                    CountDownLatch captured = new CountDownLatch(1);
                    overlayView.post(() -> {
                        applyTextInfo(info, prop);
                        overlayView.post(captured::countDown);
                    });
                    // Gives the text view time to render before the next prop is queued.
                    try {
                        Thread.sleep(100L);
                        captured.await();
                    } catch (Exception exception) {
                    }
                }
            } else {
                if (prop.bitmap == null) {
                    prop.bitmap = LayerGroup.loadBitmap(prop.material.getFilePath());
                }
            }
        }

    }
    /**
     * Sets the overlay text and captures it after layout.
     */
    private void applyTextInfo(CustomTextInfo info, StickerProp prop) {
        overlayView.setColor(info.getColor());
        overlayView.setBackgroundVisible(info.getHasBackground());
        overlayView.setText(info.getText());
        overlayView.post(() -> captureTextBitmap(prop));
    }
    private void captureTextBitmap(StickerProp prop) {
        prop.bitmap = overlayView.captureBitmap();
    }
    /**
     * Stores the template's background as snapshot, saves each layer's cut-out and mask, and
     * starts history snapshots from the current layers.
     */
    final void clearTemplate() {
        if (currentMission != null) {
            cutoutResult.setCurrentSticker(currentMission.sticker);
            restoreLayer(currentMission.unlockCondition);
        }
        for (ILayer layer : canvasView.getLayersList()) {
            if (layer instanceof LayerGroup) {
                LayerGroup group = (LayerGroup) layer;
                group.saveCutout();
                MaskLayer mask = group.getMaskLayer();
                if (mask != null) {
                    mask.prepareFilter();
                    mask.refresh();
                }
            }
        }
        cutoutResult.initSnapshots(canvasView.getLayersList(), layerManager);
    }
    /**
     * Copies the template's background filter, adjustments and blur; the element is set only when
     * one was present.
     */
    private void applyBackgroundElement(StickerItem item) {
        BackgroundLayerElement backgroundLayerElement = canvasView.getBackgroundLayerElement();
        boolean canceled = true;
        if (item.unlockCondition.filter != null) {
            backgroundLayerElement.filterItem = item.unlockCondition.filter;
            canceled = false;
        }
        if (item.unlockCondition.adjustments != null) {
            backgroundLayerElement.rendererBean = item.unlockCondition.adjustments;
            canceled = false;
        }
        if (item.unlockCondition.blur != null) {
            backgroundLayerElement.blurBean = item.unlockCondition.blur;
            canceled = false;
        }

        if (!canceled) {
            canvasView.setBackgroundLayerElement(backgroundLayerElement);
        }

    }
    /**
     * With an empty background the snapshot stores the template's background and mask state;
     * otherwise an empty one.
     */
    private void restoreLayer(EditSnapshot layer) {
        if (layer == null) {
            return;
        }

        if (isCutoutPage()) {
            // As in onBackgroundLoaded: redoEdit keeps the template's picture under the background element's
            // bitmap key, which bEle's copy carries; resetBackground would clear it.
            canvasView.redoEdit();
            final BackgroundLayerElement bEle = canvasView.createBackgroundLayerElement(layer.getId());
            bEle.setStickerInfo(resourceCache.get(layer.getId()));

            LayerListener tool = cutoutSource.getMaskItem();
            ILayer req = layerManager.findLayerByOption(tool);
            LayerState state = null;
            if (req != null) {
                MaskLayer mask = (MaskLayer) req;
                mask.refresh();
                mask.prepareFilter();
                state = LayerState.create(req, tool);
            }
            cutoutResult.historyConfig = quanodor.CutoutItem.create(bEle, state);
        } else {
            cutoutResult.historyConfig = quanodor.CutoutItem.createEmpty();
        }
    }
    /**
     * The given cut-out wins; else the main sticker's item, with its paths filled from the layer
     * (its cut-out saved first when it has no path); with no main sticker, a background template's
     * background item.
     */
    private void bindMainSticker(int editorMode, CutoutItem cutoutItem) {
        if (cutoutItem != null) {
            backgroundData = cutoutItem;
            return;
        }

        LayerGroup group = canvasView.getMainCutoutSticker();
        if (group == null) {
            if (editorMode == 1) {
                backgroundData = canvasView.getBackgroundLayerElement().item;
            }
            return;
        }

        if (group.getTarget().item != null) {
            backgroundData = group.getTarget().item;
            if (!TextUtils.isEmpty(group.getTarget().path)) {
                if (backgroundData.originalPath == null) {
                    backgroundData.originalPath = group.getTarget().path;
                }
                backgroundData.cutoutPath = group.getTarget().path;
            } else {
                group.saveCutout();
                if (backgroundData.originalPath == null) {
                    backgroundData.originalPath = group.getTarget().path;
                }
                backgroundData.cutoutPath = group.getTarget().path;
            }
        }
    }
    /**
     * Rebuilds from the template: mask first, then props, then the main sticker's picture from
     * backgroundData; a main sticker without picture is removed when marked main. Background
     * settings come last.
     */
    private void applyStickerLayers(StickerItem item, CutoutItem data) {
        canvasView.getStickerLayout().clearLayers();

        layerManager.getStickerLayers().clear();
        List<StickerProp> rulers = item.props;
        if (item.unlockCondition.masks != null) {
            StickerProp prop = item.unlockCondition.masks.get(0);
            layerManager.addMaskedSticker(prop, resourceCache, canvasView, item);
        } else {
            canvasView.getStickerView().setBackgroundLayerMask(null);
        }

        if (rulers == null) {
            applyBackgroundElement(item);
            return;
        }

        for (StickerProp ruler : rulers) {
            layerManager.addStickerProp(ruler, resourceCache, canvasView, item);
        }

        LayerGroup mainSticker = canvasView.getMainCutoutSticker();
        if (mainSticker != null && backgroundData != null) {
            Bitmap bitmap = backgroundData.loadCutoutBitmap();
            if (bitmap != null) {
                layerManager.setLayerBitmap(mainSticker, bitmap);
                if (item.position == 1) {
                    if (data != null) {
                        mainSticker.getTarget().mainFlag = 1;
                        bindCutoutToLayer(data, mainSticker);
                    } else if (backgroundData != null) {
                        mainSticker.getTarget().mainFlag = 1;
                        bindCutoutToLayer(backgroundData, mainSticker);
                    }
                }

                mainSticker.getTarget().item = backgroundData;
                mainSticker.getTarget().path = backgroundData.cutoutPath;
            } else {
                if (mainSticker.getTarget().mainFlag == 1) {
                    canvasView.removeLayer((ILayer) mainSticker);
                }
            }
        }
        applyBackgroundElement(item);
    }
    /**
     * Opens the pending panel and resets applyState; cases 3 and 4 reload the selected layer's
     * bitmap. With no menu the tools get the overlay, and a paid, unowned template locks editing
     * when blurred.
     */
    void applyPendingState() {
        switch (applyState) {
            case 0:
                scheduleDelayedCheck();
                break;
            case 3:
                pageState = cutoutSource.getTemplateTab();
                attachPanel(pageState);
                applyState = 0;
                ILayer selected = canvasView.getHandingLayer();
                if (selected != null) {
                    layerManager.setLayerBitmap(selected, selected.getTarget().getBitmap());
                }
                break;
            case 4:
                cacheHelper = cutoutSource.getSecondTemplateTab();
                attachPanel(cacheHelper);
                applyState = 0;
                ILayer selected1 = canvasView.getHandingLayer();
                if (selected1 != null) {
                    layerManager.setLayerBitmap(selected1, selected1.getTarget().getBitmap());
                }
                break;
            case 5:
                effectPanel = cutoutSource.getEffectPanel();
                attachPanel(effectPanel);
                applyState = 0;
                break;
            case 2:
                attachPanel(cutoutSource.getEditTab());
                applyState = 0;
                break;
            case 1:
                attachPanel(cutoutSource.getStickerTab());
                applyState = 0;
                break;
        }

        if (currentMenu == null) {
            bottomPanelPresenter.bindTool(getCutoutTool());
            canvasController.hideGuide();
            canvasController.bindTool(getCutoutTool());
        }

        if (blurApplied) {
            if (currentMission != null) {
                StickerInfo info = currentMission.sticker;
                setEditLocked(!(info.getPrice() == 0 || UserRightsManager.hasRight()
                        || ResourceLockHelperKt.isResourceLocked(info.getId())));
            }
        }
    }
    /**
     * Only in modes 6 and 7: the tabs get the state, and the hint hides at 2.
     */
    private void setStatusCode(int state) {
        if (editMode == 6 || editMode == 7) {
            if (pageState != null) {
                pageState.setPreviewMode(state);
            }
            if (cacheHelper != null) {
                cacheHelper.updateBottomLayout(state);
            }
            switch (state) {
                case 0:
                case 1:
                    hintView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    hintView.setVisibility(View.GONE);
                    break;
            }
        }
    }
    /**
     * Passes the upload result on when a file exists.
     */
    @Override
    public void onPositionChanged(int newPosition) {
        super.onPositionChanged(newPosition);
        if (activity == null || outputFile == null) {
            return;
        }
        MomentUploadActivity.handleUploadResult(activity, newPosition, currentPath, outputFile.getPath());
    }
    /**
     * 2 for a mission of ext type 4, 1 for a bundle of category 0, else 0.
     */
    private int getEditState() {
        boolean byExt = mission != null && mission.getExtTypeCode() == 4 ? true : false;
        if (byExt) {
            return 2;
        }

        boolean bySource = businessManager != null && businessManager.categoryType == 0 ? true : false;

        if (bySource) {
            return 1;
        }

        return 0;
    }
    /**
     * Empty output for states 1 and 2.
     */
    private boolean isOutputEmpty() {
        return getEditState() == 1 || getEditState() == 2;
    }
    /**
     * Any cut-out layer (type 1), unless the page is disabled.
     */
    public boolean hasCutoutSticker() {
        if (disabled) {
            return false;
        }

        for (ILayer layer : canvasView.getLayersList()) {
            if (layer instanceof LayerGroup) {
                BackgroundLayerElement bg = layer.getTarget();
                if (bg != null && bg.type == 1) {
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * Downloads a store template with progress; when done it applies with code 1 unless an upgrade
     * is needed. Progress shows current/(total-1): current 2 of total 5 gives "2/4", and total 1
     * shows nothing.
     */
    void downloadTemplate(StickerInfo item, TemplateApplyListener listener) {
        LoadingOverlayView loadingOverlay = getCutoutTool();
        if (loadingOverlay != null) {
            loadingOverlay.show(true);
        }
        sessionRequest.setListener(new TemplateDownloadHelper.DownloadListener() {
            @Override
            public void onDone() {
                if (loadingOverlay != null) {
                    loadingOverlay.hide();
                }
                StickerItem template = sessionRequest.getConfig();
                if (template != null && template.visible) {
                    TemplateOperationPanel.showUpgradeDialog(activity);
                    return;
                }

                if (template != null) {
                    applyTemplateWithListener(template, 1, listener);
                }
            }

            @Override
            public void onFailed() {
                if (loadingOverlay != null) {
                    loadingOverlay.hide();
                }
                ToastUtils2.show(activity, R.string.store_download_fail);
            }

            @Override
            public void onProgress(int current, int total) {
                if (total != 1) {
                    if (loadingOverlay != null) {
                        loadingOverlay.setProgressText(current + "/" + (total - 1));
                    }
                }
            }
        });
        sessionRequest.downloadTemplate(activity, item);

    }
    /**
     * Checks for the guide 500 ms later.
     */
    private void scheduleDelayedCheck() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(() -> checkCutoutPage(), 500L);
    }
    /**
     * Shows the guide on an empty background when opened from cutout or gallery and no menu is
     * set.
     */
    private void checkCutoutPage() {
        if (currentMenu == null && isCutoutPage() && canvasController != null && statistic != null
                && ("cutout".equals(statistic.source) || "gallery_page".equals(statistic.source))) {
            canvasController.showGuide();
        }
    }
    public void releaseEditor() {
        cutoutSource.getEditTab().release();
    }
    @Override
    public int getLayoutId() {
        return R.layout.cut_edit_v2_board_ui;
    }
}
