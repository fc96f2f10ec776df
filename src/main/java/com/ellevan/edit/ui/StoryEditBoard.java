/*
 * Runs the story editing screen. It wires the canvas, the toolbar and the text, picture and
 * background menus, and routes each panel's cancel or apply back to the canvas. Each applied
 * change becomes an EditOperation pushed onto the shared EditHistory, and the undo and redo
 * buttons replay those operations. Saving first checks the save lock for paid templates and offers
 * an unlock dialog with pay or rewarded-video options. An unlocked save writes the synced
 * template, its images and a cover to the story repository on a background thread, then opens the
 * completion page. A preview mode scales the template into the board and plays it.
 */
package com.ellevan.edit.ui;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import bolts.Task;

import com.camera.lite.business.filter.Filter;
import com.ellevan.activity.StoryEditActivity;
import com.ellevan.activity.StoryEditCompleteLauncher;
import com.ellevan.bean.Layer;
import com.ellevan.bean.Story;
import com.ellevan.bean.StoryTemplate;
import com.ellevan.bean.TextStyle;
import com.ellevan.edit.R;
import com.ellevan.edit.ui.sticker.StickerInfo;
import com.ellevan.edit.widget.WaterRippleView;
import com.belsaren.quanodor.free.resource.database.ResourceLockHelperKt;
import com.fennomex.camera.account.UserRightsManager;
import com.fennomex.camera.lite.ad.RewardAdManager;
import com.fennomex.camera.lite.ad.RewardAdManager2;
import com.fennomex.camera.lite.statistics.StatisticsEvents;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.lite.utils.ToastUtils2;

import defPackage.TypefaceCache;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;

import quanodor.AdError;
import quanodor.AdjustListener;
import quanodor.BackgroundLayer;
import quanodor.BackgroundListener;
import quanodor.BackgroundMenu;
import quanodor.BasePanel;
import quanodor.PageCallback;
import quanodor.BitmapDecoder;
import quanodor.BitmapSaver;
import quanodor.ConfigHolder;
import quanodor.DensityUtils;
import quanodor.DialogUtils;
import quanodor.EditHistory;
import quanodor.EditOperation;
import quanodor.EditRendererBean;
import quanodor.EventLogger;
import quanodor.FilterApplier;
import quanodor.FilterListener;
import quanodor.GuideTip;
import quanodor.ImageLayer;
import quanodor.InterstitialAdManager;
import quanodor.ItemBinder;
import quanodor.ItemView;
import quanodor.LayerListener;
import quanodor.LayerEditListener;
import quanodor.LoadingDialog;
import quanodor.MenuListener;
import quanodor.PanelManager;
import quanodor.PickAdConfig;
import quanodor.PictureMenu;
import quanodor.RewardedAdHelperKt;
import quanodor.ScreenUtils;
import quanodor.StoryDownloader;
import quanodor.StoryRepository;
import quanodor.StoryShareHelper;
import quanodor.TemplateHolder;
import quanodor.TextLayer;
import quanodor.TextMenu;
import quanodor.TextListener;
import quanodor.UnlockDialogFactory;

/**
 * Hosts every editing panel and owns the board's button clicks through View.OnClickListener. The
 * views it looks up exist only after initViews runs. Methods that touch them directly, such as
 * updateUndoRedo and onBackPressed, assume initViews has already been called.
 */
public class StoryEditBoard extends BasePanel<PageCallback> implements View.OnClickListener {
    public final String emptyText = "";

    private GuideTip unlockTipView;
    /**
     * Kept so onDestroy and a cancelled loading dialog can release the reward ad started by
     * showRewardAd. It is null when no ad is in flight.
     */
    private RewardAdManager rewardAd;
    private WaterRippleView rippleView;
    private FrameLayout operationLayout, operationSubmenuLayout;
    private StoryPlayView playView;
    private View previewTagView, toolsLayout, backButton, saveLockView;
    private ImageView undoButton, redoButton, saveButton, previewButton;
    private FrameLayout playLayout;
    private StoryEditCanvasView canvasView;
    private String source;
    private LoadingDialog loadingDialog;
    /**
     * Shared undo and redo stack. Every listener below pushes operations onto it, and
     * applyHistoryItem writes restored layers back into its maps.
     */
    private EditHistory editHistory;
    /**
     * The menu whose view currently fills operationLayout, or null. onBackPressed delegates to it,
     * and save and preview dismiss it first.
     */
    private ItemView currentPanel;
    private PanelManager panelManager;
    private TextMenu textMenu;
    private PictureMenu pictureMenu;
    private BackgroundMenu backgroundMenu;
    private Story story;
    private boolean isLocal;
    /**
     * Applies and previews filters on the canvas. The filter listener uses it to preview, restore
     * the source image on cancel, or clear the pending result on apply.
     */
    private FilterApplier filterHelper;
    private StoryEditActivity activity;

    /**
     * Set by setStoryIdentity together with isLocal.
     */
    private long storyId;
    /**
     * Takes the history from the caller rather than creating one, so the same EditHistory can be
     * shared with whatever else holds it.
     */
    public StoryEditBoard(StoryEditActivity activity, PanelManager panelManager, EditHistory history) {
        this.activity = activity;
        this.panelManager = panelManager;
        editHistory = history;
        filterHelper = new FilterApplier(activity);
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.story_edit_board_ui;
    }

    /**
     * Stores the story before applying the template, so updateSaveLock can decide the lock from
     * the story's pay flag. If the canvas view has not been looked up yet, applyTemplate does
     * nothing.
     */
    public void setStory(StoryTemplate template, Story story) {
        this.story = story;
        updateSaveLock();
        applyTemplate(template);
    }

    /**
     * For a story that is not local, the share dialog is shown immediately with the new id. Local
     * stories only record the id.
     */
    public void setStoryIdentity(long id, boolean isLocal) {
        storyId = id;
        this.isLocal = isLocal;
        if (isLocal) return;
        StoryShareHelper.showStoryDialog(activity, storyId, false, "story_edit_page");
    }

    @Override
    public void onResume() {
        // Each resume asks the interstitial ad manager to finish any pending load.
        super.onResume();
        InterstitialAdManager.getInstance().tryFinishLoading(true);
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Hands the history to the canvas together with the template, so canvas-side edits can read
     * and write the same stack.
     */
    private void applyTemplate(StoryTemplate template) {
        if (canvasView != null) {
            canvasView.setTemplate(template, editHistory);
        }
    }

    /**
     * Despite its name, this puts the canvas into text editing with startTextEdit. It is skipped
     * when the canvas is not ready.
     */
    public void pauseCanvas() {
        if (canvasView != null) {
            canvasView.startTextEdit();
        }
    }

    /**
     * Ends text editing on the canvas and then refreshes the undo and redo buttons, because text
     * edits made in the editor may have pushed history entries.
     */
    public void resumeCanvas() {
        if (canvasView != null) {
            canvasView.endTextEdit();
            updateUndoRedo();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (playLayout.getVisibility() == View.VISIBLE) {
            stopPlayback();
            return true;
        }
        if (currentPanel != null) {
            return currentPanel.onBackPressed();
        }
        return false;
    }

    public void setCurrentPanel(ItemView panel) {
        // Selecting the panel that is already shown is a no-op, so its view is not rebuilt or
        // detached.
        if (currentPanel == panel) {
            return;
        }
        // The container is cleared and the new panel's view is inflated before the old panel is
        // detached. Passing null leaves the area empty and just detaches the old panel.
        operationLayout.removeAllViews();
        if (panel != null) {
            operationLayout.addView(panel.createView(LayoutInflater.from(activity)));
        }
        if (currentPanel != null) {
            currentPanel.detach();
        }
        currentPanel = panel;
    }

    @Override
    public void onDestroy() {
        releaseRewardAd();
    }

    /**
     * Releases the ad and drops the reference, so a second call from onDestroy or the dialog
     * cancel listener does nothing.
     */
    private void releaseRewardAd() {
        if (rewardAd != null) {
            rewardAd.release();
            rewardAd = null;
        }
    }

    /**
     * Decides whether the lock icon over the save button shows. A free template, or a user who
     * already has rights, always hides it. A paid template is checked off the UI thread, and the
     * result is applied on the UI thread by refreshSaveLock. It returns early until both the story
     * and the lock view exist, which is why both setStory and initViews call it.
     */
    private void updateSaveLock() {
        if (story == null || saveLockView == null) return;

        if (!story.getNeedPay() || UserRightsManager.hasRight()) {
            if (saveLockView.getVisibility() == View.VISIBLE) {
                saveLockView.setVisibility(View.GONE);
            }
            return;
        }

        // A paid template keeps the save lock unless it was already unlocked
        Task.callInBackground(this::isTemplateUnlocked).continueWith(this::refreshSaveLock, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Runs on a background thread with the story id as the resource key. Its boolean result is
     * read by refreshSaveLock, where true hides the lock.
     */
    private Boolean isTemplateUnlocked() throws Exception {
        return ResourceLockHelperKt.isResourceLocked(String.valueOf(story.getId()));
    }

    /**
     * Maps the background check onto the lock icon. A failed check shows the lock, a true result
     * hides it, and a false result shows it. Visibility is only changed when it differs from the
     * target.
     */
    private Object refreshSaveLock(Task task) throws Exception {
        if (task.isFaulted()) {
            if (saveLockView.getVisibility() != View.VISIBLE) {
                saveLockView.setVisibility(View.VISIBLE);
            }
        } else if ((boolean) task.getResult()) {
            if (saveLockView.getVisibility() != View.GONE) {
                saveLockView.setVisibility(View.GONE);
            }
        } else if (saveLockView.getVisibility() != View.VISIBLE) {
            saveLockView.setVisibility(View.VISIBLE);
        }
        return null;
    }

    /**
     * Applies only to templates that do not need payment, and only for users without rights. For
     * example, a free template with a pending image effect on the canvas shows the lock and the
     * unlock tip. Without a pending effect the lock is hidden. Paid templates are left to
     * updateSaveLock. It runs after every undo and redo refresh.
     */
    private void updatePremiumLock() {
        if (UserRightsManager.hasRight() || canvasView == null || story == null || story.getNeedPay()) {
            return;
        }

        if (canvasView.hasPendingImageEffect()) {
            saveLockView.setVisibility(View.VISIBLE);
            showUnlockTip(saveButton);
        } else {
            saveLockView.setVisibility(View.GONE);
        }
    }

    /**
     * The tip is built once and the field is never cleared here, so it appears at most once for
     * the life of this board. Touching outside it dismisses it.
     */
    private void showUnlockTip(View anchor) {
        if (unlockTipView != null) {
            return;
        }

        unlockTipView = new GuideTip.GuideTipBuilder(anchor.getContext())
                .setAnchorView(anchor)
                .setGravity(Gravity.BOTTOM)
                .setBackgroundColor(ContextCompat.getColor(anchor.getContext(), R.color.color_ff2d67))
                .setLayoutRes(R.layout.item_layout_cut_api_tip)
                .setTextRes(R.string.cutout_save_unlock_tips)
                .setArrowWidth((float) DensityUtils.dp2px(13))
                .setArrowHeight((float) DensityUtils.dp2px(6))
                .setShowShadow(true)
                .setAlpha(1.0f)
                .setCornerRadiusRes(R.dimen.dimen_10dp)
                .setShowArrow(true)
                .setDismissOnTouchOutside(true)
                .setFocusable(true)
                .build();
        unlockTipView.show();
    }

    /**
     * Only hides the soft keyboard for the canvas. It does not redraw anything.
     */
    public void refreshCanvas() {
        if (canvasView != null) {
            StoryEditCanvasView.hideKeyboard(canvasView, activity);
        }
    }

    @Override
    public void initViews() {
        canvasView = rootView.findViewById(R.id.story_edit_canvas_view);

        saveButton = rootView.findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        saveLockView = rootView.findViewById(R.id.iv_save_lock);

        backButton = rootView.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        undoButton = rootView.findViewById(R.id.undo_button);
        undoButton.setOnClickListener(this);

        redoButton = rootView.findViewById(R.id.redo_button);
        redoButton.setOnClickListener(this);
        previewButton = rootView.findViewById(R.id.iv_preview);
        previewButton.setOnClickListener(this);

        toolsLayout = rootView.findViewById(R.id.tools_layout);
        canvasView.setOnLayerEditListener(layerListener);
        operationLayout = rootView.findViewById(R.id.operation_layout);
        operationSubmenuLayout = rootView.findViewById(R.id.operation_submenu_layout);
        rippleView = rootView.findViewById(R.id.water_ripple_view);
        playLayout = rootView.findViewById(R.id.fl_playing);
        playLayout.setOnClickListener(this);
        playView = rootView.findViewById(R.id.story_play);
        previewTagView = rootView.findViewById(R.id.story_preview_tag);

        // Panel listeners are registered before the menus are created, so the menus can find them
        // by id when they open.
        setupPanelListeners();
        registerMenuListener();
        updateSaveLock();
        updateUndoRedo();
    }

    private void registerMenuListener() {
        // Registers the picture edit actions under the id that the picture tab listener reports as
        // tab_edit.
        panelManager.register(30201, menuListener);
    }

    /**
     * Creates the text menu lazily on first use and registers it with the panel manager once.
     * Every call still forces the menu to tab index 1.
     */
    private void showTextMenu() {
        if (textMenu == null) {
            textMenu = new TextMenu(panelManager);
            LayerListener item = new LayerListener(30002);
            textMenu.setItemInfo(item);
            // The keyboard tab id is the only one that acts on the canvas by opening the text
            // editor. Every tab switch posts a rebind and reports the tab name, and an unknown id
            // reports a null tab.
            textMenu.setTabListener(tabItem -> {
                String tab = null;
                switch (tabItem.getItemInfo().itemId) {
                    case 30305:
                        canvasView.showTextEditor();
                        tab = "tab_keyboard";
                        break;
                    case 30306:
                        tab = "tab_font";
                        break;
                    case 30307:
                        tab = "tab_color";
                        break;
                    case 30308:
                        tab = "tab_align";
                        break;
                }
                operationLayout.post(this::refreshTextTab);
                StatisticsEvents.trackDeepEvent("story_edit_function", source, "text", tab, null, null, null, String.valueOf(story.getId()));
            });
            setCurrentPanel(textMenu);
            panelManager.register(textMenu);
        } else {
            setCurrentPanel(textMenu);
        }

        textMenu.setTab(1);
    }

    private void refreshTextTab() {
        bindPanel(textMenu, this::onTextMenuReady);
    }

    /**
     * Creates and registers the picture menu once. Each call then clears the selection, refreshes
     * it, and marks whether the current image layer has a bitmap, so the image tools match the
     * layer.
     */
    private void showPictureMenu() {
        if (pictureMenu == null) {
            pictureMenu = new PictureMenu(panelManager);
            LayerListener item = new LayerListener(30001);
            pictureMenu.setItemInfo(item);
            pictureMenu.setTabListener(tabItem -> {
                // The rebind is posted before the event is reported, so it runs after the tab
                // change has been processed.
                operationLayout.post(this::refreshPictureTab);
                String tab = null;
                switch (tabItem.getItemInfo().itemId) {
                    case 30201:
                        tab = "tab_edit";
                        break;
                    case 30202:
                        tab = "tab_filter";
                        break;
                    case 30203:
                        tab = "tab_brightness";
                        break;
                    case 30204:
                        tab = "tab_contrast";
                        break;
                }
                StatisticsEvents.trackDeepEvent("story_edit_function", source, "picture", tab, null, null, null, String.valueOf(story.getId()));
            });
            setCurrentPanel(pictureMenu);
            panelManager.register(pictureMenu);
        } else {
            setCurrentPanel(pictureMenu);
        }

        pictureMenu.clearSelection();
        pictureMenu.refresh();
        bindPanel(pictureMenu, this::onPictureMenuReady);
        boolean hasImage = canvasView.getCurrentImageLayerBitmap() != null;
        pictureMenu.setImageAvailable(hasImage);
    }

    private void refreshPictureTab() {
        bindPanel(pictureMenu, this::onPictureTabReady);
    }

    /**
     * Builds the background menu and its listener on first use. Later calls only re-show and
     * rebind it.
     */
    private void showBackgroundMenu() {
        if (backgroundMenu == null) {
            backgroundMenu = new BackgroundMenu();
            LayerListener item = new LayerListener(30003);
            item.titleRes = R.string.background;
            backgroundMenu.setItemInfo(item);
            backgroundMenu.setListener(new BackgroundListener() {
                // Colour to restore on cancel. It is captured in onOpen and moved forward on save.
                private int backup;
                // Last picked colour, reported on close or save. 0 means nothing was picked and -1
                // means reset.
                private int current;
                // Becomes true on the first change the canvas actually accepts. It drives preview
                // mode and whether save records history.
                private boolean dirty = false;

                @Override
                public void onOpen() {
                    current = 0;
                    dirty = false;
                    backup = canvasView.getTemplateBackgroundColor();
                }

                @Override
                public void onColorChanged(int color) {
                    current = color;
                    boolean changed = canvasView.setTemplateBackgroundColor(color);
                    if (!dirty && changed) {
                        dirty = true;
                        canvasView.setTouchEnable(false);
                        backgroundMenu.enterPreview();
                    }
                }

                @Override
                public void onReset() {
                    boolean changed = canvasView.resetTemplateBackgroundColor();
                    current = -1;
                    if (!dirty && changed) {
                        dirty = true;
                        canvasView.setTouchEnable(false);
                        backgroundMenu.enterPreview();
                    }
                }

                @Override
                public void close() {
                    String content = null;
                    if (dirty) {
                        content = String.valueOf(current);
                    }
                    StatisticsEvents.trackWideEvent("story_edit_function", source, "background", "tab_color", null, null, null, String.valueOf(story.getId()), content, "cancel");
                    dirty = false;
                    canvasView.setTemplateBackgroundColor(backup);
                    backgroundMenu.exitPreview();
                    canvasView.setTouchEnable(true);
                    current = 0;
                }

                @Override
                public void save() {
                    String content = null;
                    if (dirty) {
                        content = String.valueOf(current);
                        EditOperation operation = EditOperation.createBackgroundOperation(editHistory, current);
                        editHistory.push(operation);
                        updateUndoRedo();
                    }

                    backup = canvasView.getTemplateBackgroundColor();
                    StatisticsEvents.trackWideEvent("story_edit_function", source, "background", "tab_color", null, null, null, String.valueOf(story.getId()), content, "apply");
                    dirty = false;
                    backgroundMenu.exitPreview();
                    canvasView.setTouchEnable(true);
                    current = 0;
                }
            });
        }
        setCurrentPanel(backgroundMenu);
        bindPanel(backgroundMenu, this::onBackgroundMenuReady);
    }

    private void onBackgroundMenuReady() {

    }

    private void onTextMenuReady() {

    }

    private void onPictureMenuReady() {

    }

    private void onPictureTabReady() {

    }

    /**
     * Each flag maps to VISIBLE or INVISIBLE. INVISIBLE keeps the buttons' space, so the layout
     * does not shift while a panel is editing.
     */
    private void updateToolbarVisibility(boolean back, boolean undoRedo, boolean save, boolean preview) {
        if (back) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }
        if (save) {
            saveButton.setVisibility(View.VISIBLE);

            // Showing save also brings back the lock for a paid template when the user lacks
            // rights. Hiding save always hides the lock.
            if (story.getNeedPay() && !UserRightsManager.hasRight()) {
                saveLockView.setVisibility(View.VISIBLE);
            }
        } else {
            saveLockView.setVisibility(View.GONE);
            saveButton.setVisibility(View.INVISIBLE);
        }

        if (preview) {
            previewButton.setVisibility(View.VISIBLE);
        } else {
            previewButton.setVisibility(View.INVISIBLE);
        }

        if (undoRedo) {
            redoButton.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);
        } else {
            redoButton.setVisibility(View.INVISIBLE);
            undoButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Disabled buttons are dimmed to 0.3 alpha and enabled ones are fully opaque. The premium lock
     * is re-evaluated here because every history change passes through this method.
     */
    private void updateUndoRedo() {
        if (editHistory.canRedo()) {
            redoButton.setEnabled(true);
            redoButton.setAlpha(1.0f);
        } else {
            redoButton.setEnabled(false);
            redoButton.setAlpha(0.3f);
        }
        if (editHistory.canUndo()) {
            undoButton.setEnabled(true);
            undoButton.setAlpha(1.0f);
        } else {
            undoButton.setEnabled(false);
            undoButton.setAlpha(0.3f);
        }
        updatePremiumLock();
    }

    /**
     * Shows or hides all four toolbar buttons together.
     */
    private void setToolbarVisible(boolean visible) {
        updateToolbarVisibility(visible, visible, visible, visible);
    }

    /**
     * Common end of every panel's cancel and apply. It gives touch back to the canvas, redraws,
     * and restores the toolbar.
     */
    private void resetEditState() {
        canvasView.setTouchEnable(true);
        canvasView.invalidate();
        setToolbarVisible(true);
    }

    /**
     * Decodes the picked image asynchronously and continues in onImageLoaded.
     */
    public void loadPickedImage(String path) {
        BitmapDecoder.decodeAsync(activity, path, this::onImageLoaded);
    }

    /**
     * Places the bitmap on the canvas and updates the picture menu, which must already exist. It
     * then records the new image with code 2001, the same code a filter apply uses.
     */
    private void onImageLoaded(Bitmap bitmap) {
        canvasView.setImage(bitmap);
        pictureMenu.refresh();
        pictureMenu.setImageAvailable(true);

        EditOperation operation = EditOperation.createImageOperation(editHistory, canvasView.getCurrentLayer(), canvasView.getCurrentLayerInfo(), 2001);
        editHistory.push(operation);
        updateUndoRedo();
    }

    public Layer getCurrentLayer() {
        return canvasView.getCurrentLayer();
    }

    /**
     * Creates the filter, brightness and contrast, and text listeners and registers each under the
     * ids its menu uses. The adjust listener is shared by two ids and the text listener by three.
     */
    private void setupPanelListeners() {
        FilterListener filterListener = new FilterListener() {
            // Filter chosen in this session. null means no filter has been picked since the last
            // close or save.
            private Filter filter;
            // Filter strength as a fraction. An intensity of 70 gives 70 / 100.0f = 0.7, which is
            // also the starting value.
            private float progress = 0.7f;

            @Override
            public void setIntensity(int intensity) {
                // Only stores the new strength. The canvas changes on the next previewFilter call.
                progress = intensity / 100.0f;
            }

            @Override
            public void previewFilter() {
                // With no filter picked there is nothing to re-render.
                if (filter == null) {
                    return;
                }
                filterHelper.applyFilter(canvasView, filter, progress);
            }

            @Override
            public void select(Filter model) {
                // Re-selecting the current filter is ignored, so it is not rendered twice. The
                // first pick hides the toolbar, locks the canvas and opens the submenu.
                if (model == null || filter == model) {
                    return;
                }
                setToolbarVisible(false);
                canvasView.setTouchEnable(false);
                filter = model;

                filterHelper.applyFilter(canvasView, filter, progress);
                pictureMenu.setSubmenuVisible(true);
            }

            @Override
            public void close() {
                String content = null;
                if (filter != null) {
                    content = String.valueOf(filter.filterId);
                }
                StatisticsEvents.trackWideEvent("story_edit_function", source, "picture", "tab_filter", null, null, null, String.valueOf(story.getId()), content, "cancel");
                filter = null;
                filterHelper.restoreSource(canvasView);
                resetEditState();
                pictureMenu.setSubmenuVisible(false);
            }

            @Override
            public void save() {
                String content = null;
                if (filter != null) {
                    content = String.valueOf(filter.filterId);
                }

                StatisticsEvents.trackWideEvent("story_edit_function", source, "picture", "tab_filter", null, null, null, String.valueOf(story.getId()), content, "apply");
                resetEditState();
                canvasView.getCurrentLayerInfo().filter = filter;
                filter = null;

                filterHelper.clearResult();
                pictureMenu.setSubmenuVisible(false);

                EditOperation operation = EditOperation.createImageOperation(editHistory, canvasView.getCurrentLayer(), canvasView.getCurrentLayerInfo(), 2001);
                editHistory.push(operation);
                updateUndoRedo();
            }
        };
        panelManager.register(30202, filterListener);

        AdjustListener adjustListener = new AdjustListener() {
            // Last renderer values sent by the menu. Only used to report the brightness or
            // contrast value.
            private EditRendererBean rendererBean;
            // Tab id set by the menu. It chooses both the event label and the history code.
            private int selectedTab;

            @Override
            public void setSelectedTab(int tab) {
                selectedTab = tab;
            }

            @Override
            public void close() {
                String tab = null, content = null;
                switch (selectedTab) {
                    case 30203:
                        tab = "tab_brightness";
                        if (rendererBean != null) {
                            content = String.valueOf(rendererBean.brightness);
                        }
                        break;
                    case 30204:
                        tab = "tab_contrast";
                        if (rendererBean != null) {
                            content = String.valueOf(rendererBean.contrast);
                        }
                        break;
                }
                StatisticsEvents.trackWideEvent("story_edit_function", source, "picture", tab, null, null, null, String.valueOf(story.getId()), content, "cancel");
                resetEditState();
                canvasView.commitFilter(false);
                pictureMenu.setSubmenuVisible(false);
            }

            @Override
            public void save() {
                String tab = null, content = null;

                int code = 0;
                switch (selectedTab) {
                    case 30203:
                        code = 2002;
                        tab = "tab_brightness";
                        if (rendererBean != null) {
                            content = String.valueOf(rendererBean.brightness);
                        }
                        break;
                    case 30204:
                        code = 2003;
                        tab = "tab_contrast";
                        if (rendererBean != null) {
                            content = String.valueOf(rendererBean.contrast);
                        }
                        break;
                }
                StatisticsEvents.trackWideEvent("story_edit_function", source, "picture", tab, null, null, null, String.valueOf(story.getId()), content, "apply");

                resetEditState();
                // Cancel drops the pending filter and save keeps it.
                canvasView.commitFilter(true);
                pictureMenu.setSubmenuVisible(false);

                if (code != 0) {
                    EditOperation operation = EditOperation.createImageOperation(editHistory, canvasView.getCurrentLayer(), canvasView.getCurrentLayerInfo(), code);
                    editHistory.push(operation);
                    updateUndoRedo();
                }
            }

            @Override
            public void applyRenderer(EditRendererBean bean) {
                rendererBean = bean;
                setToolbarVisible(false);
                canvasView.setTouchEnable(false);
                canvasView.setRendererBean(bean);

                pictureMenu.setSubmenuVisible(true);
            }

            @Override
            public EditRendererBean currentRenderer() {
                return canvasView.getEditRendererBean().copy();
            }
        };
        panelManager.register(30203, adjustListener);
        panelManager.register(30204, adjustListener);

        TextListener textListener = new TextListener() {
            // Local ids for which text property is being edited. activeTab picks which single
            // property is reported, restored or saved.
            private final int alignTab = 1;
            private final int fontTab = 2;
            private final int colorTab = 3;
            private int activeTab = 0;
            // Snapshot of alignment, colour and font. It is taken from the canvas on open and used
            // to undo a cancelled change.
            private TextStyle textStyle = null;

            @Override
            public void onOpen() {
                if (textStyle == null) {
                    textStyle = new TextStyle();
                }
                TextStyle textStyle = canvasView.getInitTextStyle();
                if (textStyle != null) {
                    this.textStyle.alignment = textStyle.alignment;
                    this.textStyle.colorValue = textStyle.colorValue;
                    this.textStyle.fontName = textStyle.fontName;
                }
            }

            @Override
            public void close() {
                String tab = null, content = null;
                switch (activeTab) {
                    case alignTab:
                        tab = "tab_align";
                        switch (canvasView.getTextAlign()) {
                            case 0:
                                content = "left";
                                break;
                            case 1:
                                content = "right";
                                break;
                            case 2:
                                content = "center";
                                break;
                        }
                        break;
                    case fontTab:
                        tab = "tab_font";
                        content = canvasView.getTextTypefaceName();
                        break;
                    case colorTab:
                        tab = "tab_color";
                        content = String.valueOf(canvasView.getTextColor());
                        break;
                }

                StatisticsEvents.trackWideEvent("story_edit_function", source, "text", tab, null, null, null, String.valueOf(story.getId()), content, "cancel");
                // Restore the style captured when the panel was opened
                if (textStyle != null) {
                    switch (activeTab) {
                        case alignTab:
                            canvasView.setCurrentTextAlign(textStyle.alignment);
                            break;
                        case fontTab:
                            Typeface typeface = TypefaceCache.Loader.loadTypeface(activity, textStyle.fontName);
                            canvasView.setTextTypeface(typeface, textStyle.fontName);
                            break;
                        case colorTab:
                            canvasView.setCurrentTextColor(textStyle.colorValue);
                            break;
                    }
                }
                resetEditState();
                textMenu.setSubmenuVisible(false);
            }

            @Override
            public void save() {
                String tab = null, content = null;
                resetEditState();
                textMenu.setSubmenuVisible(false);

                if (textStyle != null) {
                    switch (activeTab) {
                        case alignTab:
                            textStyle.alignment = canvasView.getTextAlign();
                            break;
                        case fontTab:
                            textStyle.fontName = canvasView.getTextTypefaceName();
                            break;
                        case colorTab:
                            textStyle.colorValue = canvasView.getTextColor();
                            break;
                    }
                }

                // Align, font and colour are recorded with codes 1005, 1002 and 1003. With no
                // active tab, code stays 0 and nothing is recorded.
                int code = 0;
                switch (activeTab) {
                    case alignTab:
                        tab = "tab_align";
                        code = 1005;
                        switch (canvasView.getTextAlign()) {
                            case 0:
                                content = "left";
                                break;
                            case 1:
                                content = "right";
                                break;
                            case 2:
                                content = "center";
                                break;
                        }
                        break;
                    case fontTab:
                        tab = "tab_font";
                        code = 1002;
                        content = canvasView.getTextTypefaceName();
                        break;
                    case colorTab:
                        tab = "tab_color";
                        code = 1003;
                        content = String.valueOf(canvasView.getTextColor());
                        break;
                }

                if (code != 0) {
                    EditOperation operation = EditOperation.createTextOperation(editHistory, canvasView.getCurrentLayer(), canvasView.getCurrentLayerInfo(), code);
                    editHistory.push(operation);
                    updateUndoRedo();
                }

                StatisticsEvents.trackWideEvent("story_edit_function", source, "text", tab, null, null, null, String.valueOf(story.getId()), content, "apply");
            }

            @Override
            public void onAlignChanged(int align) {
                activeTab = alignTab;
                setToolbarVisible(false);
                canvasView.setTouchEnable(false);
                canvasView.setCurrentTextAlign(align);
                textMenu.setSubmenuVisible(true);
            }

            @Override
            public int getAlign() {
                return canvasView.getTextAlign();
            }

            @Override
            public void onFontChanged(Typeface typeface, String name) {
                activeTab = fontTab;
                canvasView.setTextTypeface(typeface, name);
                setToolbarVisible(false);
                canvasView.setTouchEnable(false);
                textMenu.setSubmenuVisible(true);
            }

            @Override
            public String getTypefaceName() {
                return canvasView.getTextTypefaceName();
            }

            @Override
            public void onColorChanged(int color) {
                activeTab = colorTab;
                canvasView.setCurrentTextColor(color);
                setToolbarVisible(false);
                canvasView.setTouchEnable(false);
                textMenu.setSubmenuVisible(true);
            }

            @Override
            public int getColor() {
                return canvasView.getTextColor();
            }

            @Override
            public void onReset() {
                activeTab = colorTab;
                canvasView.resetTextColor();
                setToolbarVisible(false);
                canvasView.setTouchEnable(false);
                textMenu.setSubmenuVisible(true);
            }
        };
        panelManager.register(30306, textListener);
        panelManager.register(30307, textListener);
        panelManager.register(30308, textListener);
    }

    private void bindPanel(ItemView panel, ItemBinder binder) {

    }

    /**
     * Handles the picture edit actions registered under the tab_edit id.
     */
    private MenuListener menuListener = new MenuListener() {
        @Override
        public boolean canHandleClick() {
            if (canvasView != null) {
                return canvasView.isImageZoomedOut();
            }
            return false;
        }

        @Override
        public void onItemClick(ItemView item) {
            // Ignores clicks from items that are missing or carry no item info.
            if (item == null) {
                return;
            }

            LayerListener itemInfo = item.getItemInfo();
            if (itemInfo == null) {
                return;
            }

            String content = null;
            int code = 0;
            switch (itemInfo.itemId) {
                // Replace opens the picker page for result with request 1001. It records no
                // history, because the new image is recorded when it loads.
                case 33201:
                    ConfigHolder.getListener().openPageForResult(activity, "story_edit_page", 1001);
                    content = "replace";
                    break;
                case 33203:
                    canvasView.flipImage();
                    code = 2004;
                    content = "flip";
                    break;
                case 33205:
                    // Zoom toggles. A selected item resets the image and deselects, otherwise it
                    // zooms and selects. Both directions use code 2006.
                    if (item.isSelected()) {
                        canvasView.resetImage();
                        item.setSelected(false);
                    } else {
                        canvasView.zoomImage();
                        item.setSelected(true);
                    }
                    code = 2006;
                    content = "zoom";
                    break;
                case 33202:
                    canvasView.rotateImage();
                    code = 2005;
                    content = "rotate";
                    break;
                case 33204:
                    // Delete records no history operation. It only updates whether the picture
                    // tools have an image.
                    canvasView.clearImage();

                    boolean hasImage = canvasView.getCurrentImageLayerBitmap() != null;
                    pictureMenu.setImageAvailable(hasImage);
                    content = "delete";
                    break;
            }

            if (code != 0) {
                final int tp = code;
                // Record the change once the canvas has applied it
                canvasView.postDelayed(() -> {
                    EditOperation operation = EditOperation.createImageOperation(editHistory, canvasView.getCurrentLayer(), canvasView.getCurrentLayerInfo(), tp);
                    editHistory.push(operation);
                    updateUndoRedo();
                }, 300);
            }

            StatisticsEvents.trackLongEvent("story_edit_function", source, "picture", "tab_edit", null, null, null, String.valueOf(story.getId()), content);
        }
    };

    /**
     * Receives canvas gestures. It opens the menu for the tapped layer, records text edits, and
     * reports each gesture as an event.
     */
    private LayerEditListener layerListener = new LayerEditListener() {
        @Override
        public void onLayerTouched() {
            rippleView.startRipple();
        }

        @Override
        public void onLayerClick(Layer layer) {
            if (layer == null) {
                showBackgroundMenu();
            } else {
                switch (layer.type) {
                    case "image":
                        if (currentPanel != null && pictureMenu == currentPanel) {
                            pictureMenu.refresh();
                            boolean hasImage = canvasView.getCurrentImageLayerBitmap() != null;
                            pictureMenu.setImageAvailable(hasImage);

                        } else {
                            showPictureMenu();
                        }
                        break;
                    case "text":
                        if (currentPanel != null && textMenu == currentPanel) {
                            textMenu.refresh();
                        } else {
                            showTextMenu();
                        }
                        break;
                }
            }
            reportSelection(layer, "sel_click");
        }

        @Override
        public void onLayerEdited(Layer layer, StickerInfo stickerInfo, int code) {
            if (code == -1) {
                return;
            }

            if (layer != null) {
                switch (layer.type) {
                    case "text":
                        EditOperation operation = EditOperation.createTextOperation(editHistory, layer, stickerInfo, code);
                        editHistory.push(operation);
                        updateUndoRedo();
                        break;
                }
            }
        }

        @Override
        public void onLayerDoubleClick(Layer layer) {
            if (layer == null) {
                return;
            }
            switch (layer.type) {
                case "image":
                    ConfigHolder.getListener().openPageForResult(activity, "story_edit_page", 1001);
                    break;
            }
            reportSelection(layer, "sel_doubleclick");
        }

        @Override
        public void onLayerReplace(Layer layer) {
            ConfigHolder.getListener().openPageForResult(activity, "story_edit_page", 1001);
            reportSelection(layer, "sel_replace");
        }

        @Override
        public void onLayerDelete(Layer layer) {
            reportSelection(layer, "sel_delete");
            updateUndoRedo();
            if (pictureMenu != null) {
                boolean hasImage = canvasView.getCurrentImageLayerBitmap() != null;
                pictureMenu.setImageAvailable(hasImage);
                pictureMenu.refresh();
            }
        }

        @Override
        public void onLayerEdit(Layer layer) {
            reportSelection(layer, "sel_edit");
        }

        @Override
        public void onLayerRotate(Layer layer) {
            reportSelection(layer, "sel_rotate");
        }

        @Override
        public void onLayerAdjust(Layer layer) {
            reportSelection(layer, "sel_adjust");
        }

        @Override
        public void onLayerMove(Layer layer) {
            reportSelection(layer, "sel_move");
        }

        @Override
        public void onLayerZoom(Layer layer) {
            hasChanged = true;
            reportSelection(layer, "sub_zoom");
        }

        @Override
        public void onLayerSubMove(Layer layer) {
            hasChanged = true;
            reportSelection(layer, "sub_move");
        }
    };

    private void reportSelection(Layer layer, String action) {
        // Maps image to picture, text to text, and a null layer to background. Any other layer
        // type is reported with a null type.
        String type = null;
        if (layer != null) {
            switch (layer.type) {
                case "image":
                    type = "picture";
                    break;
                case "text":
                    type = "text";
                    break;
            }
        } else {
            type = "background";
        }
        StatisticsEvents.trackDeepEvent("story_edit_function", source, type, action, null, null, null, String.valueOf(story.getId()));
    }

    /**
     * Set by sub-layer gestures and cleared after a successful save build.
     */
    private boolean hasChanged = false;

    /**
     * Returns false while there is no canvas. Otherwise it reports true if either the canvas or a
     * sub-layer gesture flagged unsaved work.
     */
    public boolean hasUnsavedChanges() {
        return canvasView != null && (canvasView.needsSave() || hasChanged);
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickUtils rejects are dropped before any action or event.
        if (!ClickUtils.isClickAllowed()) {
            return;
        }
        String action = null;
        // The back action goes to the BasePanel listener when one is set.
        if (v.getId() == R.id.back_button) {
            if (listener != null) {
                listener.onBackRequested();
            }
            action = "back";
        } else if (v.getId() == R.id.save_button) {
            // The open panel is dismissed before saving, so its state does not stay in the editing
            // mode during export.
            if (currentPanel != null) {
                currentPanel.dismiss();
            }
            saveStory();
            EventLogger.logEvent("1au1vk");
            action = "export";
        } else if (v.getId() == R.id.iv_preview) {
            startPlayback();
            action = "preview";
        } else if (v.getId() == R.id.undo_button) {
            applyHistoryItem(editHistory.undo(), true);
            action = "undo";
        } else if (v.getId() == R.id.redo_button) {
            // undo() and redo() return the operation to replay, or null when there is none.
            // applyHistoryItem is told which direction to take.
            applyHistoryItem(editHistory.redo(), false);
            action = "redo";
        } else if (v.getId() == R.id.fl_playing) {
            stopPlayback();
        }

        if (action == null) {
            return;
        }
        StatisticsEvents.trackDeepEvent("story_edit_page", source, action, null, null, null, null, String.valueOf(story.getId()));
    }

    /**
     * Reads the lock state in a background task and continues on the UI thread.
     */
    private void saveStory() {
        Task.callInBackground(this::isSaveLocked)
                .continueWith(this::onSaveUnlockChecked, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The lock is decided by the lock icon's current visibility, which updateSaveLock and
     * updatePremiumLock maintain.
     */
    private Boolean isSaveLocked() throws Exception {
        return saveLockView.getVisibility() == View.VISIBLE;
    }

    /**
     * A failed check does nothing. When unlocked, it builds and saves the story without a loading
     * dialog. When locked, it optionally preloads a rewarded ad per remote config and shows a
     * non-cancelable unlock dialog whose buttons lead to pay, video, close or back.
     */
    private Object onSaveUnlockChecked(Task task) throws Exception {
        if (task.isFaulted()) {
            return null;
        }
        if (!(boolean) task.getResult()) {
            loadStoryAsync(false);
        } else {
            if (PickAdConfig.getInstance().getRawValue("QUANODOR2_StoryPayTemplate_Reward_VC40")) {
                RewardedAdHelperKt.preloadRewardedAd();
            }
            StatisticsEvents.trackSourceEvent("story_edit_page_premium_unlock_dialog", premiumInfo == null ? null : premiumInfo.fromSource, story.getId() + "");
            UnlockDialogFactory.createUnlockDialog()
                    .setOnPayClick(this::onPayClicked)
                    .setOnVideoClick(this::onWatchVideoClicked)
                    .setOnCloseClick(this::onCloseUnlockDialog)
                    .setOnBackClick(this::onUnlockDialogBack)
                    .build()
                    .cancelable(false)
                    .show(activity.getSupportFragmentManager(), "unLockDialog");
            StatisticsEvents.trackExtendedEvent("premium_unlock_dialog", "story_edit_page", null, null, String.valueOf(story.getId()), "story_export");
        }
        return null;
    }

    /**
     * Opens the purchase page with the premium source, story id and extra info, passing null for
     * any of them that is missing. Both events are then reported.
     */
    private void onPayClicked(View view) {
        ConfigHolder.getListener().launchWithParams(activity, 20002, premiumInfo == null ? null : premiumInfo.fromSource, story == null ? null : String.valueOf(story.getId())
                , "story_edit_page_premium_unlock_dialog", "pay", premiumInfo == null ? null : premiumInfo.extraInfo);
        StatisticsEvents.trackContentAction("story_edit_page", "story_edit_page", story.getId() + "", "pay");
        StatisticsEvents.trackDeepEvent("premium_unlock_dialog", "story_edit_page", "premium", null, null, null, "story_export", String.valueOf(story.getId()));
    }

    private void onWatchVideoClicked(View view) {
        showRewardAd();
        StatisticsEvents.trackDeepEvent("premium_unlock_dialog", "story_edit_page", "video", null, null, null, "story_export", String.valueOf(story.getId()));
    }

    private void onCloseUnlockDialog(View view) {
        StatisticsEvents.trackDeepEvent("premium_unlock_dialog", "story_edit_page", "close", null, null, null, "story_export", String.valueOf(story.getId()));
    }

    private void onUnlockDialogBack() {
        StatisticsEvents.trackDeepEvent("premium_unlock_dialog", "story_edit_page", "back", null, null, null, "story_export", String.valueOf(story.getId()));
    }

    /**
     * Shows a loading dialog the user can cancel, then loads the reward ad. A reward records the
     * resource as unlocked, hides the lock, and saves with a loading dialog. A failure only hides
     * the loading and shows a retry toast.
     */
    private void showRewardAd() {
        showLoading(true);
        rewardAd = RewardAdManager.getInstance();
        rewardAd.init(rootView.getContext(), new RewardAdManager.RewardAdCallback() {
            @Override
            public void onAdShown() {
                hideLoading();
            }

            @Override
            public void onRewarded() {
                hideLoading();
                ResourceLockHelperKt.lockResource(String.valueOf(story.getId()));
                saveLockView.setVisibility(View.GONE);
                loadStoryAsync(true);
                ToastUtils2.showToast(activity, R.string.resource_unlock_succeed);
            }

            @Override
            public void onAdFailed(AdError error) {
                hideLoading();
                ToastUtils2.showToast(activity, R.string.please_try_again_later);
            }
        });
        rewardAd.loadAd("QUANODOR2_StoryPayTemplate_Reward_VC40");
    }

    /**
     * Replays one history step. An image step (type 102) or text step (type 103) is applied by its
     * code and stored back into the history's map under its layer id. A background step (type 101)
     * resets the colour and replaces the stored background. A missing operation or layer leaves
     * everything unchanged and skips the button refresh.
     */
    private void applyHistoryItem(EditOperation operation, boolean undo) {
        if (operation == null) {
            return;
        }
        switch (operation.type) {
            case 102:
                ImageLayer imageLayer = operation.getImage(undo);
                if (imageLayer == null) {
                    return;
                }
                canvasView.applyImageCommand(operation.code, imageLayer);
                editHistory.imageLayers.put(imageLayer.layerId, imageLayer);
                // Code 2001 can add or remove the image, so the picture tools are updated too.
                if (operation.code == 2001) {
                    boolean hasImage = canvasView.getCurrentImageLayerBitmap() != null;
                    pictureMenu.setImageAvailable(hasImage);
                }
                if (currentPanel == pictureMenu) {
                    pictureMenu.refreshCurrentTab();
                }
                break;
            case 103:
                TextLayer textLayer = operation.getText(undo);
                if (textLayer == null) {
                    return;
                }
                canvasView.applyTextCommand(operation.code, textLayer);
                editHistory.textLayers.put(textLayer.layerId, textLayer);
                if (currentPanel == textMenu) {
                    textMenu.refresh();
                }
                break;
            case 101:
                BackgroundLayer backgroundLayer = operation.getBackground(undo);
                if (backgroundLayer == null) {
                    return;
                }
                canvasView.setTemplateBackgroundColor(backgroundLayer.color);
                editHistory.backgroundLayer = backgroundLayer;
                break;
        }
        updateUndoRedo();
    }

    /**
     * Hides the preview overlay and resets the player.
     */
    private void stopPlayback() {
        playLayout.setVisibility(View.GONE);
        playView.reset();
    }

    /**
     * The current panel is dismissed and the canvas is synced into a template before it is
     * measured and played.
     */
    private void startPlayback() {
        if (currentPanel != null) {
            currentPanel.dismiss();
        }
        playLayout.setVisibility(View.VISIBLE);
        StoryTemplate template = canvasView.syncTemplate();
        final int width = template.projectConfig.width;
        final int height = template.projectConfig.height;

        final int screenWidth = rootView.getWidth();
        final int screenHeight = rootView.getHeight();

        // Fit the template into the board while keeping its aspect ratio
        final float hs = screenWidth * 1.0f / width;
        final float vs = screenHeight * 1.0f / height;
        final float scale = Math.min(hs, vs);

        playView.getLayoutParams().width = (int) (width * scale);
        playView.getLayoutParams().height = (int) (height * scale);
        playView.setScale(scale);
        int tagSpacing = (int) ((screenHeight - height * scale) / 2.0f);
        ((FrameLayout.LayoutParams) previewTagView.getLayoutParams()).bottomMargin = tagSpacing +
                ScreenUtils.dpToPx(activity, 20.0f);
        previewTagView.requestLayout();
        // The canvas scale is passed as the starting scale for the player.
        playView.setFromScale(canvasView.getScale());
        // Posting defers playback until after the size changes requested above.
        playView.post(() -> playTemplate(template));
    }

    private void playTemplate(StoryTemplate template) {
        playView.setStoryTemplate(template);
        // A template already marked loaded shows a frozen frame. Otherwise playback starts.
        if (template.loaded) {
            playView.freezeFrame();
        } else {
            playView.start();
        }
    }

    /**
     * Runs in three steps: a UI step that may show loading, a background build and save, and a UI
     * step that hides loading and opens the completion page. A paid unlock is the only path that
     * shows the loading dialog.
     */
    private void loadStoryAsync(boolean pay) {

        Task.call(() -> prepareStory(pay), Task.UI_THREAD_EXECUTOR)
                .continueWith(this::buildStoryResult, Task.BACKGROUND_EXECUTOR)
                .continueWith(task -> onStoryReady(pay, task), Task.UI_THREAD_EXECUTOR);
    }

    private Story prepareStory(boolean pay) throws Exception {
        if (pay) {
            showLoading(false);
        }
        return story;
    }

    /**
     * Runs on the background executor. Every image layer whose source type is not static has its
     * bitmap written to a local file, and the layer's path and name are pointed at it, so the
     * stored JSON refers to files that exist. For example, a saved path ending in 1042_img.img
     * stores 1042_img.img as the name.
     */
    private Story buildStoryResult(Task task) throws Exception {
        final StoryTemplate template = canvasView.syncTemplate();

        for (Layer layer : template.layers) {
            if ("image".equals(layer.type) && !"static".equals(layer.imageData.sourceType)) {
                String localPath = StoryDownloader.saveBitmap(layer.imageData.bitmap, "img");
                layer.imageData.imagePath = localPath;
                layer.imageData.imageName = localPath.substring(localPath.lastIndexOf(File.separator) + 1);
            }
        }

        String json = template.toJson().toString();
        // The story comes from the preceding task's result.
        Story localItem = ((Story) task.getResult());
        localItem.setTemplateJson(json);
        localItem.setLastNotifyTime(System.currentTimeMillis());
        localItem.setHistoryCoverImage(saveCoverImage(canvasView.getPreviewBitmap()));
        long autoId = localItem.getAutoId();
        Long insertId = StoryRepository.INSTANCE.saveStory(localItem);
        // Only a story without an id takes the inserted id. For example, autoId 0 with insert id
        // 15 becomes 15, while an existing id is kept.
        if (autoId <= 0) {
            if (insertId > 0) {
                localItem.setAutoId(insertId.longValue());
            }
        }

        // The saved template is published for other screens, and both change flags are cleared, so
        // hasUnsavedChanges reports false afterwards.
        TemplateHolder.setTemplate(template);
        canvasView.clearNeedsSave();
        hasChanged = false;
        return localItem;
    }

    /**
     * Any exception in the earlier steps shows as a fault here. A fault gives a retry toast
     * instead of opening the completion page.
     */
    private Void onStoryReady(boolean pay, Task task) throws Exception {
        if (pay) {
            hideLoading();
        }
        if (task.isFaulted()) {
            ToastUtils2.showToast(activity, R.string.please_try_again_later);
            return null;
        }
        StoryEditCompleteLauncher.launch(activity, story.getId(), canvasView.getScale(), source);
        return null;
    }

    /**
     * Replaces any file with the same name and writes the bitmap at quality 80. If file creation
     * throws, it falls back to an empty path.
     */
    private String saveCoverImage(Bitmap bitmap) {
        String coverImageName = buildImageFileName(bitmap, "cover");
        File file = new File(StoryDownloader.getHistoryRoot(), coverImageName);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            BitmapSaver.save(activity, bitmap, file.getAbsolutePath(), 80);
            return file.getAbsolutePath();
        } catch (IOException e) {
        }
        return "";
    }

    private String buildImageFileName(Bitmap bitmap, String type) {
        // The name mixes the current time with the bitmap's hash code. A time of 1000 and a hash
        // of 42 give 1042_cover.img.
        long time = System.currentTimeMillis() + bitmap.hashCode();
        return time + "_" + type + ".img";
    }

    /**
     * The dialog is created once and reused. Only the reward ad path makes it cancelable, and
     * cancelling tells the second ad manager about the back press and releases the ad.
     */
    private void showLoading(boolean cancellable) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setMessage(activity.getString(R.string.loading));
        }
        if (cancellable) {
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(dialog -> {
                RewardAdManager2.getInstance(activity).onBackPressed("QUANODOR2_StoryPayTemplate_Reward_VC40");
                releaseRewardAd();
            });
        }
        DialogUtils.show(loadingDialog);
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            DialogUtils.dismiss(loadingDialog);
        }
    }

    /**
     * Hides the lock and saves with the loading dialog, the same as the reward success path
     * without recording the resource.
     */
    public void hideSaveLockAndReload() {
        saveLockView.setVisibility(View.GONE);
        loadStoryAsync(true);
    }

    @Nullable
    public int[] getImageLayerSize() {
        Layer layer = getCurrentLayer();
        if ("image".equals(layer.type)) {
            RectF rectF = layer.imageData.frame.bounds;
            return new int[]{(int) rectF.width(), (int) rectF.height()};
        }
        return null;
    }
}
