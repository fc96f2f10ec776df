/*
 * Shows a lazily loaded sticker store for the cutout editor. The first time the fragment becomes
 * visible, or when reload is tapped, it fetches the category list through CaseDispatcher and hands
 * it to StoreView along with a LegacyItemListener. StoreView then calls back through that listener
 * to load a topic's assets, download a sticker, apply one, or mark one as pending. The pending id
 * set by onActionClicked is shared with the download callback, which applies the sticker once a
 * download for that id succeeds. Applying goes to the MaterialSelectListener from setTabListener,
 * tagged with the type from setPageType.
 */
package com.fennomex.camera.lite.cutout.ui.tab.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.okdownload.DownloadInfo;
import com.fennomex.camera.lite.R;
import com.fennomex.camera.lite.cutout.ui.tab.MaterialSelectListener;
import com.fennomex.camera.lite.store.fragment.LazyLoadFragment;
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode;

import defPackage.StoreView;

import java.util.List;

import quanodor.AssetPageParser;
import quanodor.BaseRepository;
import quanodor.CaseDispatcher;
import quanodor.CategoryListRepository;
import quanodor.CategoryPageParser;
import quanodor.CategoryRepository;
import quanodor.DownloadCallback;
import quanodor.MaterialDownloader;
import quanodor.PhotoInfoRepository;
import quanodor.SolidCategoryInfo;
import quanodor.StickerActionListener;
import quanodor.StickerInfo;
import quanodor.StoreTopicRepository;
import quanodor.TopicCollectionRepository;

public class CutoutLegacyStoreFragment extends LazyLoadFragment implements StoreFragmentCallback {
    /**
     * Asset count passed to CollectionParams on every topic page request in loadAssetPage.
     */
    private static final Integer ASSET_PAGE_SIZE = 80;

    private MaterialSelectListener tabListener;
    private View contentView;
    private StoreView storeView;
    /**
     * Page name passed to StoreView and to MaterialDownloader on every category and download call.
     */
    private String pageName = "cutout_edit_page";
    /**
     * Forwarded to the tab listener with each applied sticker; set only by setPageType.
     */
    private int pageType;
    /**
     * Id of the last action-clicked sticker; when a download of that id succeeds the sticker is
     * applied and this is cleared, so it is applied only once.
     */
    private String pendingAssetId = "";
    /**
     * Passed to StoreView.showCategories as its sixth argument; setPageType writes it only for
     * type 11.
     */
    private int pageSize = 9;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls so StoreView keeps its state; a
        // reused view is first detached from its old parent, because Android will not add a view
        // that already has a parent.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_online_v2, container, false);
            storeView = contentView.findViewById(R.id.edit_store_view);
            storeView.setReloadOnclickListener(view -> {
                onReloadClicked(view);
            });
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    private void onReloadClicked(View view) {
        loadCategories();
    }

    @Override
    public void onBecomeVisible() {
        // Loads only on first visibility; the flag is set as soon as the request starts, so a
        // failed load is retried only through the reload button.
        if (!isContentLoaded()) {
            loadCategories();
            setContentLoaded(true);
        }
    }

    private void loadCategories() {
        // Each handler below returns early unless the host activity is still alive, so nothing is
        // drawn into the view of a finishing or destroyed activity.
        CaseDispatcher.getInstance().execute(new CategoryListRepository(requireContext()),
                new CategoryListRepository.CacheParams(true), new CategoryPageParser(),
                new BaseRepository.ResultCallback<CategoryRepository.CategoryResponse>() {

                    @Override
                    public void onSuccess2(CategoryRepository.CategoryResponse response) {
                        if (!isActivityAlive(getContext())) return;

                        List<SolidCategoryInfo> categories = (List<SolidCategoryInfo>) response.getCategories();
                        // A null or empty category list is reported as CODE_DATA_NULL through
                        // onError2, so StoreView shows its error state instead of an empty page.
                        if (categories != null && !categories.isEmpty()) {
                            // The last argument here is the negation of getHasMore(), while
                            // onSuccessComplete always passes false.
                            showCategories(categories, !response.getHasMore());
                        } else {
                            onError2(ResultCode.CODE_DATA_NULL);
                        }
                    }

                    @Override
                    public void onSuccessComplete(CategoryRepository.CategoryResponse data) {
                        if (!isActivityAlive(getContext())) return;

                        List<SolidCategoryInfo> categories = (List<SolidCategoryInfo>) data.getCategories();
                        if (categories != null && !categories.isEmpty()) {
                            showCategories(categories, false);
                        } else {
                            onError2(ResultCode.CODE_DATA_NULL);
                        }
                    }

                    @Override
                    public void onError2(ResultCode resultCode) {
                        if (isActivityAlive(getContext())) {
                            storeView.showError(resultCode);
                        }
                    }
                });
    }

    /**
     * Creates a new LegacyItemListener on each call; the fifth argument is null and pageSize goes
     * in sixth place.
     */
    private void showCategories(List<SolidCategoryInfo> categories, Boolean hasMore) {
        storeView.showCategories(categories, hasMore, new LegacyItemListener(), null, pageName, pageSize, getChildFragmentManager());
    }

    @Override
    public void selectCategory(int categoryId, String categoryName) {
        if (storeView != null) {
            storeView.selectCategory(categoryId, categoryName);
        }
    }

    @Override
    public void refresh() {
        if (storeView != null) {
            storeView.refresh();
        }
    }

    /**
     * Type 11 sets pageSize to 9; any other type leaves pageSize as it was.
     */
    public void setPageType(int pageType) {
        this.pageType = pageType;

        if (pageType == 11) {
            pageSize = 9;
        }
    }

    public void setTabListener(MaterialSelectListener listener) {
        this.tabListener = listener;
    }

    /**
     * Builds CollectionParams from the topic id, property + 1, ASSET_PAGE_SIZE and a flag that is
     * true only when property is 0; for property 2 that is (topicId, 3, 80, false).
     */
    private void loadAssetPage(int topicId, int property) {
        CaseDispatcher.getInstance().execute(new TopicCollectionRepository(requireContext()),
                new TopicCollectionRepository.CollectionParams(topicId, property + 1, ASSET_PAGE_SIZE,
                        property == 0), new AssetPageParser(requireContext()),
                new BaseRepository.ResultCallback<StoreTopicRepository.StoreTopicResponse>() {

                    @Override
                    public void onSuccess2(StoreTopicRepository.StoreTopicResponse response) {
                        List assetList = response.getList();
                        if (assetList != null && !assetList.isEmpty()) {
                            // As with categories, showAssets gets !getHasMore() here and false in
                            // onSuccessComplete, and an empty or null list becomes CODE_DATA_NULL.
                            storeView.showAssets(topicId, assetList, !response.getHasMore());
                        } else {
                            onError2(ResultCode.CODE_DATA_NULL);
                        }
                    }

                    @Override
                    public void onSuccessComplete(StoreTopicRepository.StoreTopicResponse response) {
                        List assetList = response.getList();
                        if (assetList != null && !assetList.isEmpty()) {
                            storeView.showAssets(topicId, assetList, false);
                        } else {
                            onError2(ResultCode.CODE_DATA_NULL);
                        }
                    }

                    @Override
                    public void onError2(ResultCode resultCode) {
                        // Passes topicId so StoreView can tie the error to the topic that was
                        // requested.
                        storeView.showAssetError(resultCode, topicId);
                    }
                });
    }

    /**
     * Progress, success and error are forwarded to StoreView by item index and sticker id, each
     * guarded by isActivityAlive.
     */
    private void downloadAsset(int index, String categoryName, StickerInfo sticker) {
        MaterialDownloader.INSTANCE.downloadMaterial(requireContext(), sticker, pageName, new DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
                if (!isActivityAlive(getContext())) return;
                storeView.updateDownloadProgress(index, sticker.getId(), progress);
            }

            @Override
            public void onSuccess(String materialPath) {
                if (!isActivityAlive(getContext())) return;
                String downloadId = sticker.getId();
                // Only the last action-clicked sticker is applied automatically; its file path is
                // set before applyAsset so the listener receives the downloaded file.
                if (downloadId.equals(pendingAssetId)) {
                    pendingAssetId = "";
                    sticker.setChecked(true);
                    sticker.setFilePath(materialPath);
                    applyAsset(index, categoryName, sticker);
                }

                // Runs for every successful download, pending or not, so StoreView records the
                // item's local path.
                storeView.updateDownloadState(index, sticker.getId(), materialPath);

                // Requests photo info for the sticker id after each successful download; the
                // handlers below take no action on the result.
                CaseDispatcher.getInstance().execute(new PhotoInfoRepository(),
                        new PhotoInfoRepository.PhotoParams(sticker.getId()), null,
                        new BaseRepository.ResultCallback<PhotoInfoRepository.PhotoResponse>() {

                            @Override
                            public void onSuccess2(PhotoInfoRepository.PhotoResponse data) {
                            }

                            @Override
                            public void onSuccessComplete(PhotoInfoRepository.PhotoResponse data) {
                            }

                            @Override
                            public void onError2(ResultCode resultCode) {
                            }
                        });
            }

            @Override
            public void onError(DownloadInfo downloadInfo) {
                if (isActivityAlive(getContext())) {
                    storeView.updateDownloadInfo(index, sticker.getId(), downloadInfo);
                }
            }
        });
    }

    /**
     * Notifies the tab listener first, then asks StoreView to select the item, passing the sticker
     * id in the category-name position.
     */
    private void applyAsset(int index, String categoryName, StickerInfo sticker) {
        if (tabListener != null) {
            tabListener.onMaterialSelected(sticker, pageType);
        }

        selectCategory(index, sticker.getId());
    }

    /**
     * Routes StoreView's item events into this fragment: a topic change loads assets, a selection
     * applies, a change downloads, and an action click records the pending id.
     */
    class LegacyItemListener implements StickerActionListener {
        @Override
        public void onItemChanged(int topicId, int property) {
            loadAssetPage(topicId, property);
        }

        @Override
        public void onStickerSelected(int index, String categoryName, StickerInfo sticker) {
            applyAsset(index, categoryName, sticker);
        }

        @Override
        public void onStickerChanged(int index, String categoryName, StickerInfo sticker) {
            downloadAsset(index, categoryName, sticker);
        }

        @Override
        public void onActionClicked(String assetId, String categoryName) {
            pendingAssetId = assetId;
        }
    }

    /**
     * Returns false when the context is null or the host activity is missing, finishing or
     * destroyed; the context is only null-checked, and the activity is read from the fragment.
     */
    private boolean isActivityAlive(Context context) {
        if (context == null) return false;

        Activity activity = getActivity();
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    @Override
    public void execute() {
    }
}
