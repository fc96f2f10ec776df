/*
 * Drives the cutout editor's sticker store in a mode chosen by setPageType, which maps an entry
 * code to pageMode and, for some bundles, keeps a SquareBundle holding class and topic ids. On
 * first visibility or reload, loadByMode fetches categories through StoreContentLoader or builds a
 * single one. StoreItemListener then loads assets, downloads and applies stickers and reports
 * events, branching on pageMode. In mode 0, missions load alongside categories and mark which
 * categories have one. setPageType should run before the fragment becomes visible, and clicked
 * selections are stored and pushed back through restoreSelection.
 */
package com.fennomex.camera.lite.cutout.ui.tab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.okdownload.DownloadInfo;
import com.belsaren.quanodor.free.square.bean.Mission;
import com.fennomex.camera.lite.R;
import com.fennomex.camera.lite.business.ContentHolder;
import com.fennomex.camera.lite.business.SquareBundle;
import com.fennomex.camera.lite.cutout.ui.tab.MaterialSelectListener;
import com.fennomex.camera.lite.square.SquareManager;
import com.fennomex.camera.lite.statistics.EventReporter2;
import com.fennomex.camera.lite.store.fragment.LazyLoadFragment;
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode;

import defPackage.StoreView;

import java.util.ArrayList;
import java.util.List;

import quanodor.CutoutPageCallback;
import quanodor.DownloadCallback;
import quanodor.MaterialDownloader;
import quanodor.MissionHelper;
import quanodor.ResultCallback;
import quanodor.SolidCategoryInfo;
import quanodor.StickerActionListener;
import quanodor.StickerInfo;
import quanodor.StickerTopicInfo;
import quanodor.StoreContentLoader;

public class CutoutStoreFragment extends LazyLoadFragment implements StoreFragmentCallback, StoreView.StoreViewListener, CutoutPageCallback {
    /**
     * Count passed to loadStickerTopics in loadAssetPage, which modes 0 and 4 use.
     */
    private static final Integer CATEGORY_PAGE_SIZE = 7;
    /**
     * Count passed to loadTopicMore, which modes 2, 7 and 8 use.
     */
    private static final Integer ASSET_PAGE_SIZE = 80;

    private MaterialSelectListener tabListener;
    private View contentView;
    private StoreView storeView;
    private String pageName;
    /**
     * Id of the last action-clicked sticker; its successful download triggers onStickerSelected
     * once, then this is cleared.
     */
    private String pendingAssetId = "";
    /**
     * Kept by setPageType only when it sets mode 7 or 8; its class and topic ids feed every load
     * in those modes.
     */
    private SquareBundle selectedConfig;
    /**
     * Raw entry code from setPageType, forwarded to the tab listener with each selected sticker.
     */
    private int entryCode;
    /**
     * 0 by default; setPageType sets 2, 4, 7 or 8, and both loadByMode and StoreItemListener
     * branch on it.
     */
    private int pageMode = 0;
    /**
     * Category to reselect once its assets arrive in loadAssetPage; -1 means none.
     */
    private int pendingCategoryId = -1;
    private String selectedKeyword;
    private MissionHelper missionManager;
    /**
     * Read from the key_is_background argument in onCreate and applied to StoreView in
     * onCreateView.
     */
    private boolean isBackground;

    // Saved selection state, handed back to the store view by restoreSelection()
    private int selectedPosition = -1;
    private int selectedPageIndex = -1;
    private String selectedId = null;
    private StickerInfo selectedItem = null;

    @Override
    public void selectCategory(int categoryId, String categoryName) {
        // Records the id and name before forwarding, so loadAssetPage can reselect the category
        // after its assets load, even while storeView is not yet created.
        pendingCategoryId = categoryId;
        selectedKeyword = categoryName;
        if (storeView != null) {
            storeView.selectCategory(categoryId, categoryName);
        }
        // A non-positive id, an empty name or the name "0" clears the current mission;
        // categoryName must not be null because isEmpty is called on it.
        if (categoryId <= 0 || categoryName.isEmpty() || "0".equals(categoryName)) {
            SquareManager.setCurrentMission((Mission) null);
        }
    }

    @Override
    public void refresh() {
        if (storeView != null) {
            storeView.refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "cutout_edit_page";
        // Created here and released in onDestroy.
        missionManager = new MissionHelper();
        Bundle args = getArguments();
        if (args != null) {
            isBackground = args.getBoolean("key_is_background", false);
        }
    }

    @Override
    public void onBecomeVisible() {
        if (!isContentLoaded()) {
            loadByMode();
            setContentLoaded(true);
        }
    }

    // Maps the entry code to the store page mode
    public void setPageType(int entryCode) {
        // Entry 12 gives mode 2 and 13 gives 4; entry 10 gives 0 when there is no current bundle,
        // or the bundle's categoryType 7 or 8 with the bundle kept; any other categoryType or
        // entry code leaves pageMode unchanged.
        this.entryCode = entryCode;
        switch (entryCode) {
            case 13:
                pageMode = 4;
                break;
            case 12:
                pageMode = 2;
                break;
            case 10:
                SquareBundle currentBundle = ContentHolder.getCurrentBundle();
                if (currentBundle == null) {
                    pageMode = 0;
                } else if (7 == currentBundle.categoryType) {
                    pageMode = currentBundle.categoryType;
                    selectedConfig = currentBundle;
                } else if (8 == currentBundle.categoryType) {
                    pageMode = currentBundle.categoryType;
                    selectedConfig = currentBundle;
                }
                break;
            default:
                break;
        }
    }

    public void setTabListener(MaterialSelectListener listener) {
        this.tabListener = listener;
    }

    private boolean isNotAdded() {
        return !isAdded();
    }

    private void loadByMode() {
        // Each mode has its own source; a pageMode outside these cases loads nothing.
        switch (pageMode) {
            case 0:
                // Missions and categories load independently, and both completion paths call
                // filterCategoriesWithMissions, so marking is attempted after whichever finishes
                // last.
                loadMissions();
                loadCategories();
                break;
            case 2:
            case 4:
                loadCategories();
                break;
            case 7:
                loadBackgroundCategories();
                break;
            case 8:
                // Mode 8 shows only the bundle's own topic and makes no category request.
                storeView.setBackground(true);
                storeView.clear();
                loadDefaultCategory();
                break;
            default:
                break;
        }
    }

    private void loadMissions() {
        missionManager.load(this::onMissionsLoaded);
    }

    private void onMissionsLoaded(List missions) {
        // A null list leaves the mission marks unchanged.
        if (missions != null) {
            filterCategoriesWithMissions();
        }
    }

    private void loadCategories() {
        StoreContentLoader.INSTANCE.loadCategoryList(requireContext(), pageMode, new ResultCallback<List<SolidCategoryInfo>>() {
            @Override
            public void onResult(List<SolidCategoryInfo> categories, boolean hasMore) {
                // Each handler returns early once the fragment is detached; in mode 0 the mission
                // marks are recomputed right after the categories are shown.
                if (isNotAdded()) return;

                showCategories(categories, hasMore);

                if (pageMode == 0) {
                    filterCategoriesWithMissions();
                }
            }

            @Override
            public void onError(ResultCode errorType) {
                if (isNotAdded()) return;
                storeView.showError(errorType);
            }
        });
    }

    private void loadBackgroundCategories() {
        // Uses the kept bundle's two class ids, so selectedConfig must be set, which setPageType
        // does when it chooses mode 7.
        StoreContentLoader.INSTANCE.loadCategories(requireContext(),
                selectedConfig.oneClassId,
                selectedConfig.twoClassId,
                false, new ResultCallback<List<SolidCategoryInfo>>() {
                    @Override
                    public void onResult(List<SolidCategoryInfo> categories, boolean hasMore) {
                        if (isNotAdded()) return;
                        showCategories(categories, hasMore);
                    }

                    @Override
                    public void onError(ResultCode errorType) {
                        if (isNotAdded()) return;
                        storeView.showError(errorType);
                    }
                });
    }

    private void loadDefaultCategory() {
        // Builds a one-item category list from the bundle's topic id and name with an empty item
        // list, and passes pageMode in the sixth position.
        List<SolidCategoryInfo> categories = new ArrayList<>();
        categories.add(new SolidCategoryInfo(selectedConfig.topicId, selectedConfig.topicName, new ArrayList<>()));
        storeView.showCategories(categories, false, new StoreItemListener(), this, pageName, pageMode, getChildFragmentManager());
    }

    private void showCategories(List<SolidCategoryInfo> categories, Boolean hasMore) {
        if (isNotAdded()) return;
        storeView.showCategories(categories, hasMore, new StoreItemListener(), this, pageName, pageMode, getChildFragmentManager());
    }

    /**
     * Collects the classify id of each shown category that SquareManager.findMission matches among
     * the type-0 missions, and hands the list to StoreView; for categories 5, 6 and 7 where only 6
     * matches, it sends [6].
     */
    private void filterCategoriesWithMissions() {
        if (pageMode != 0) return;

        List<SolidCategoryInfo> categories = storeView.getCategoriesList();
        List<Mission> missions = missionManager.getMissionsByType(0);

        if (missions == null || categories == null) return;

        List<Integer> categoryIds = new ArrayList<>();

        for (SolidCategoryInfo category : categories) {
            int classifyId = category.getClassifyId();
            Mission mission = SquareManager.findMission(800000L, classifyId, missions);
            if (mission != null) {
                categoryIds.add(classifyId);
            }
        }

        storeView.setCategoriesWithMissions(categoryIds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_online_v2, container, false);
            storeView = contentView.findViewById(R.id.edit_store_view);
            // Uses the value read in onCreate, so the arguments must be set before the view is
            // created.
            storeView.setBackground(isBackground);
            storeView.setReloadOnclickListener(view -> {
                onReloadClicked(view);
            });
            storeView.setTabChangedListener(this);
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }

        return contentView;
    }

    private void onReloadClicked(View view) {
        loadByMode();
    }

    private void loadAssetPage(int topicId, int property) {
        StoreContentLoader.INSTANCE.loadStickerTopics(requireContext(), pageMode, topicId, CATEGORY_PAGE_SIZE, property, new ResultCallback<List<StickerTopicInfo>>() {
            @Override
            public void onResult(List<StickerTopicInfo> assets, boolean hasMore) {
                if (isNotAdded()) return;
                // Clears StoreView first, so each topic change replaces the assets shown.
                storeView.clear();
                storeView.showAssets(topicId, assets, hasMore);

                // When this topic was asked for through selectCategory, it is reselected 100 ms
                // later through the view's message queue, and pendingCategoryId is reset so this
                // happens only once.
                if (pendingCategoryId == topicId) {
                    storeView.postDelayed(() -> selectPendingCategory(), 100);
                    pendingCategoryId = -1;
                }
            }

            // Reads selectedKeyword when the delayed call runs, not when it was posted.
            private void selectPendingCategory() {
                storeView.selectCategory(topicId, selectedKeyword);
            }

            @Override
            public void onError(ResultCode errorType) {
                if (isNotAdded()) return;
                storeView.showAssetError(errorType, topicId);
            }
        });
    }

    /**
     * Appends to the topic's assets instead of clearing them; StoreItemListener passes fixed class
     * ids with both flags true for mode 2, and selectedConfig ids with both false for modes 7 and
     * 8.
     */
    private void loadAssetsWithFlags(int parentClassId, int categoryClassId, int topicId, int property,
                                     boolean isPadding, boolean isBg) {
        StoreContentLoader.INSTANCE.loadTopicMore(requireContext(), parentClassId, categoryClassId, topicId,
                property, ASSET_PAGE_SIZE, isPadding, isBg, new ResultCallback<List<StickerInfo>>() {
                    @Override
                    public void onResult(List<StickerInfo> assets, boolean hasMore) {
                        storeView.appendAssets(topicId, assets, hasMore);
                    }

                    @Override
                    public void onError(ResultCode errorType) {
                        if (isNotAdded()) return;
                        storeView.showAssetError(errorType, topicId);
                    }
                });
    }

    @Override
    public void onDownloadStateChanged(int state) {
    }

    @Override
    public void notifyTabListenerDone() {
        if (tabListener != null) {
            tabListener.onClear();
        }
    }

    @Override
    public void restoreSelection() {
        if (storeView != null) {
            storeView.setSelection(selectedPosition, selectedPageIndex, selectedId, selectedItem);
        }
    }

    @Override
    public void onResourceClick(int position, int pageIndex, String selectedId, StickerInfo item) {
        this.selectedPosition = position;
        this.selectedPageIndex = pageIndex;
        this.selectedId = selectedId;
        this.selectedItem = item;
        if (tabListener != null) {
            tabListener.onMaterialClick(selectedItem);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the mission helper created in onCreate.
        super.onDestroy();
        if (missionManager != null) {
            missionManager.release();
        }
    }

    /**
     * Routes StoreView's item events; every branch depends on pageMode, and onItemChanged ignores
     * modes without a case.
     */
    class StoreItemListener implements StickerActionListener {
        @Override
        public void onItemChanged(int topicId, int property) {
            switch (pageMode) {
                case 2:
                    loadAssetsWithFlags(800000, 8020, topicId, property, true, true);
                    break;
                case 0:
                case 4:
                    loadAssetPage(topicId, property);
                    break;
                case 7:
                case 8:
                    loadAssetsWithFlags(selectedConfig.oneClassId, selectedConfig.twoClassId, topicId, property,
                            false, false);
                    break;
            }
        }

        @Override
        public void onStickerSelected(int index, String categoryName, StickerInfo sticker) {
            // The tab listener receives the entry code, not pageMode. Modes 0, 7 and 8 mark the
            // asset selected and report a background apply, and mode 0 also sets the current
            // mission found from the index, category id and type-0 missions. Mode 2 reports a
            // foreground apply, and mode 4 reports nothing.
            if (tabListener != null) {
                tabListener.onMaterialSelected(sticker, entryCode);
            }

            if (pageMode == 0 || 7 == pageMode || 8 == pageMode) {
                storeView.setSelectedAsset(index, sticker.getId());
                EventReporter2.reportCategoryTextEvent("apply_btn", pageName, "background", categoryName, sticker.getId());
                if (pageMode == 0) {
                    Mission mission = SquareManager.findMissionByTime(800000L, index, sticker.getCategoryId(),
                            missionManager.getMissionsByType(0));
                    SquareManager.setCurrentMission(mission);
                }
            } else if (2 == pageMode) {
                EventReporter2.reportCategoryTextEvent("apply_btn", pageName, "foreground", categoryName, sticker.getId());
            }
        }

        @Override
        public void onStickerChanged(int index, String categoryName, StickerInfo sticker) {
            // Forwards progress, success and errors to StoreView by item index and sticker id
            // while the fragment is attached.
            MaterialDownloader.INSTANCE.downloadMaterial(requireContext(), sticker, pageName,
                    new DownloadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int progress) {
                    if (isNotAdded()) return;
                    storeView.updateDownloadProgress(index, sticker.getId(), progress);
                }

                @Override
                public void onSuccess(String materialPath) {
                    if (isNotAdded()) return;

                    String downloadId = sticker.getId();
                    // Only the pending sticker is applied automatically, through onStickerSelected
                    // so it is marked and reported like a tap; its file path is set first.
                    if (downloadId.equals(pendingAssetId)) {
                        pendingAssetId = "";
                        sticker.setChecked(true);
                        sticker.setFilePath(materialPath);
                        onStickerSelected(index, categoryName, sticker);
                    }

                    // Runs for every successful download, pending or not.
                    storeView.updateDownloadState(index, sticker.getId(), materialPath);
                }

                @Override
                public void onError(DownloadInfo downloadInfo) {
                    if (isNotAdded()) return;
                    storeView.updateDownloadInfo(index, sticker.getId(), downloadInfo);
                }
            });
        }

        @Override
        public void onActionClicked(String assetId, String categoryName) {
            // Stores the id so its later download applies it, then reports a foreground click for
            // mode 2 or a background click for modes 0, 7 and 8; mode 4 reports nothing.
            pendingAssetId = assetId;

            if (2 == pageMode) {
                EventReporter2.reportCategoryTextEvent("store_asset_click", pageName, "foreground", categoryName, "" + assetId);
            } else if (pageMode == 0 || 7 == pageMode || 8 == pageMode) {
                EventReporter2.reportCategoryTextEvent("store_asset_click", pageName, "background", categoryName, "" + assetId);
            }
        }
    }

    @Override
    public void execute() {
    }
}
