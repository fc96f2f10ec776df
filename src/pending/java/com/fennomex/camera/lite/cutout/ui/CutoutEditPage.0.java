/*
 * Declares the cut-out edit page with its RewardMode values, a TemplateApplyListener and fields
 * for views, template and material state, ad and export helpers, and layer bookkeeping. The fields
 * declared final can be assigned only once, while the page is being built; the others hold state
 * that is meant to change as the page is used.
 */
package com.fennomex.camera.lite.cutout.ui;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.belsaren.quanodor.free.square.bean.Mission;
import com.fennomex.camera.lite.ad.RewardAdManager;
import com.fennomex.camera.lite.cutout.ui.blur.BlurBean;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import defPackage.ApplyOverlay;
import defPackage.BlurMaskView;
import defPackage.BubbleEditText;
import defPackage.CutoutEditCanvasView;
import defPackage.CutoutItem;
import defPackage.LayerOperationListener;
import defPackage.LoadingOverlayView;
import defPackage.RemakePreviewPanel;
import defPackage.SimplifyPanel;
import defPackage.TaskScheduler;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import quanodor.AbstractEditPage;
import quanodor.BackgroundPanel;
import quanodor.BlurController;
import quanodor.BottomPanelPresenter;
import quanodor.ColorPanelController;
import quanodor.CutoutEditHost;
import quanodor.DownloadHelper;
import quanodor.EditLayer;
import quanodor.EditorPresenter;
import quanodor.ExportController;
import quanodor.GuideTip;
import quanodor.InterstitialAdManager;
import quanodor.LayerController;
import quanodor.MaterialInfo;
import quanodor.MaterialPanel;
import quanodor.PreviewOperationPanel;
import quanodor.ShareIntentProvider;
import quanodor.StickerEditor;
import quanodor.StickerHistoryRecorder;
import quanodor.StickerInfo;
import quanodor.StickerItem;
import quanodor.StickerLayerCollector;
import quanodor.StickerLayerManager;
import quanodor.Template;
import quanodor.TemplateDownloadHelper;
import quanodor.TemplateGroup;
import quanodor.UndoRedoHistory;
import quanodor.UploadProgressDialog;

public class CutoutEditPage extends AbstractEditPage<ShareIntentProvider> {

    /**
     * Two reward kinds: one for the blend switch and one for normal unlocks.
     */
    public enum RewardMode {
        REWARD_BLEND,
        REWARD_NORMAL
    }

    /**
     * Told whether a template was applied.
     */
    public interface TemplateApplyListener {
        void onTemplateApply(boolean applied);
    }
    private View topBar;
    private TextView titleView;
    private TextView cancelView;
    private TextView saveView;
    private TextView hintView;
    private TextView tipView;
    private View maskView;
    private View loadingView;
    RemakePreviewPanel remakePreviewPanel;
    private ApplyOverlay applyOverlay;
    private ImageView previewImage;
    private int selectedTab;
    private View bottomBar;
    private FrameLayout editContainer;
    private FrameLayout operationSubmenuLayout;
    CutoutEditCanvasView canvasView;
    private SimplifyPanel simplifyPanel;
    private LottieAnimationView loadingAnimation;
    private EditLayer currentLayer;
    private BubbleEditText bubbleEditText;
    private Template currentTemplate;
    private int templateIndex;
    private TemplateGroup templateGroup;
    private String templateId;
    private Matrix imageMatrix;
    private BackgroundPanel.Callback backgroundCallback;
    private MaterialInfo materialInfo;
    private String materialId;
    private MaterialPanel.Entry selectedMaterial;
    private boolean materialChanged;
    PreviewOperationPanel previewOperationPanel;
    private EditLayer backgroundLayer;
    private BlurController blurController;
    private TemplateDownloadHelper templateDownloadHelper;
    private Mission mission;
    private UploadProgressDialog uploadProgressDialog;
    private View undoButton;
    private View redoButton;
    private RewardAdManager adManager;
    String fromSource;
    String entrySource;
    MaterialPanel.Entry pendingMaterial;
    boolean isSaving;
    private CutoutItem cutoutItem;
    private LayerGroup layerGroup;
    private StickerLayerCollector layerCollector;
    private BlurMaskView.Listener blurMaskListener;
    StickerInfo stickerInfo;
    private StickerInfo pendingStickerInfo;
    boolean stickerApplied;
    CutoutItem pendingCutoutItem;
    StickerItem stickerItem;
    LayerOperationListener layerOperationListener;
    private LoadingOverlayView loadingOverlayView;
    private String imagePath;
    private File outputFile;
    private ImageView backButton;
    private ImageView compareButton;
    private View rootView;
    /**
     * Final, so the page type cannot change after construction.
     */
    private final int pageType;
    private boolean isMaskMode;
    private boolean blurApplied;
    private boolean isEditLocked;
    private int currentOperation;
    boolean ready;
    private boolean exporting;
    boolean isAdShowing;
    /**
     * Final, so whether the page came from a template is fixed once the page is built.
     */
    private final boolean fromTemplate;
    boolean rewardGranted;
    RewardMode rewardMode;
    private int rewardCount;
    private boolean showEditTemplate;
    /**
     * An atomic flag, so a single getAndSet can both test it and set it.
     */
    private AtomicBoolean applyDone;
    private boolean firstShown;
    private ExportController exportController;
    private ColorPanelController colorPanelController;
    private View.OnClickListener clickListener;
    private BackgroundPanel.Listener backgroundListener;
    /**
     * Final layer limit, fixed once the page is built.
     */
    final int maxLayerCount;
    final int layerLimit;
    boolean isPaused;
    /**
     * Final, so the page keeps the same scheduler for its whole life.
     */
    private final TaskScheduler taskScheduler;
    public boolean isDestroyed;
    private DownloadHelper downloadHelper;
    private boolean downloading;
    private InterstitialAdManager.Listener interstitialListener;
    boolean adLoaded;
    private boolean adRequested;
    private BlurBean blurBean;
    boolean needRefresh;
    private boolean hasChanges;
    private InterstitialAdManager interstitialAdManager;
    Activity activity;
    CutoutEditHost host;
    StickerHistoryRecorder historyRecorder;
    private com.fennomex.camera.lite.business.BusinessManager businessManager;
    private EditorPresenter editorPresenter;
    private BottomPanelPresenter bottomPanelPresenter;
    LayerController layerController;
    StickerEditor stickerEditor;
    private StickerLayerManager stickerLayerManager;
    private UndoRedoHistory undoRedoHistory;
    private GuideTip guideTip;
    int layerCount;
    private int screenWidth;
    private int screenHeight;
    private Handler handler;
}
