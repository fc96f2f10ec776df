package defPackage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.okdownload.DownloadInfo;
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode;
import com.ptu.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

import quanodor.CutoutPageCallback;
import quanodor.ResourcePagerAdapter;
import quanodor.SolidCategoryInfo;
import quanodor.StickerActionListener;
import quanodor.StickerAdapter;
import quanodor.StickerInfo;
import quanodor.StickerTopicInfo;
import quanodor.StoreTabFragment;
import quanodor.StoreTabFragmentFactoryKt;

/**
 * The material store of the cutout editor's tab panels (CutoutStoreFragment,
 * CutoutLegacyStoreFragment, LocalGalleryFragment): one tab and one grid page (StoreTabFragment
 * with a StickerAdapter) per category, an exception layout for the load states, and the routing of
 * page data and download events to the page of a category id (StickerListenerDispatcher).
 * The fragment that holds it loads the data and calls in; the pages ask for data through the
 * StickerActionListener given with the categories.
 */
public class StoreView extends FrameLayout {

    /** Told by the store when its selection is dropped or a download ends. */
    public interface StoreViewListener {
        void onDownloadStateChanged(int state);

        void notifyTabListenerDone();
    }

    private final TabLayout tabLayout;
    private final NoScrollViewPager viewPager;
    private final ExceptionLayout exceptionLayout;
    private final List<SolidCategoryInfo> categories = new ArrayList<>();
    private final List<Integer> missionCategoryIds = new ArrayList<>();
    private SparseArray<StickerAdapter> adapters = new SparseArray<>();
    private StickerListenerDispatcher dispatcher;
    private ResourcePagerAdapter pagerAdapter;
    private StoreViewListener listener;
    /** Background pages mark the applied item. */
    private boolean background;

    public StoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_operation_ui_sticker, this, true);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.view_pager);
        // Several stores can be on screen at once; each pager needs its own id for its pages.
        viewPager.setId(View.generateViewId());
        exceptionLayout = findViewById(R.id.exception_layout);
        exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.LOADING);
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public void setReloadOnclickListener(View.OnClickListener reload) {
        exceptionLayout.setReloadOnclickListener(() -> {
            exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.LOADING);
            reload.onClick(this);
        });
    }

    public void setTabChangedListener(StoreViewListener listener) {
        this.listener = listener;
    }

    /**
     * Builds one tab and one page per category, in list order. A page with a pageCallback hands it
     * the presses on bought items; without one the page keeps them itself.
     */
    public void showCategories(List<SolidCategoryInfo> list, Boolean hasMore, StickerActionListener actionListener,
                               CutoutPageCallback pageCallback, String pageName, int mode, FragmentManager fm) {
        categories.clear();
        categories.addAll(list);
        adapters = new SparseArray<>();
        ArrayList<StoreTabFragment> fragments = new ArrayList<>();
        tabLayout.removeAllTabs();
        for (SolidCategoryInfo info : list) {
            StickerAdapter adapter = new StickerAdapter(info.getClassifyId(), info.getClassifyName(), background);
            adapter.setResourceRequest(actionListener);
            adapter.setFromSource(pageName);
            StoreTabFragment fragment = StoreTabFragmentFactoryKt.newInstance(info.getClassifyId(), info.getClassifyName(), mode);
            fragment.bindAdapter(true, adapter);
            if (pageCallback != null) {
                adapter.setItemClickListener(pageCallback);
            }
            adapters.put(info.getClassifyId(), adapter);
            fragments.add(fragment);
        }
        dispatcher = new StickerListenerDispatcher(adapters);
        pagerAdapter = new ResourcePagerAdapter(fragments, fm);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(Math.max(1, fragments.size()));
        tabLayout.setupWithViewPager(viewPager, false);
        for (int i = 0; i < list.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(list.get(i).getClassifyName());
            }
        }
        // A single category needs no tab strip.
        tabLayout.setVisibility(list.size() > 1 ? VISIBLE : GONE);
        markMissionTabs();
        exceptionLayout.setLayoutState(list.isEmpty() ? ExceptionLayout.LayoutState.EMPTY : ExceptionLayout.LayoutState.DATA);
    }

    public List<SolidCategoryInfo> getCategoriesList() {
        return categories;
    }

    /** Marks the tabs of the categories that have a mission. */
    public void setCategoriesWithMissions(List<Integer> categoryIds) {
        missionCategoryIds.clear();
        missionCategoryIds.addAll(categoryIds);
        markMissionTabs();
    }

    private void markMissionTabs() {
        for (int i = 0; i < categories.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) continue;
            SolidCategoryInfo info = categories.get(i);
            boolean mission = missionCategoryIds.contains(info.getClassifyId());
            tab.setText(mission ? info.getClassifyName() + " \u2022" : info.getClassifyName());
        }
    }

    /** CODE_DATA_NULL shows the empty state, CODE_NO_NETWORK no network, any other code the error. */
    public void showError(ResultCode code) {
        switch (code) {
            case CODE_DATA_NULL:
                exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.EMPTY);
                break;
            case CODE_NO_NETWORK:
                exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.NO_NET);
                break;
            default:
                exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.ERROR);
                break;
        }
    }

    /**
     * Called before a page's new data (and before a mode-8 store's one category): the pages stay,
     * the holder is told that the selection is gone.
     */
    public void clear() {
        if (listener != null) {
            listener.notifyTabListenerDone();
        }
    }

    /** Scrolls every page back to the top. */
    public void refresh() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyFragments();
        }
    }

    /** Shows the page of the category and marks the item with that id on it. */
    public void selectCategory(int categoryId, String resourceId) {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getClassifyId() == categoryId) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
        setSelectedAsset(categoryId, resourceId);
    }

    public void setSelectedAsset(int categoryId, String resourceId) {
        StickerAdapter adapter = adapters.get(categoryId);
        if (adapter != null && resourceId != null) {
            adapter.selectPendingItem(resourceId);
        }
    }

    /** Hands a stored press back to the page of the category. */
    public void setSelection(int position, int categoryId, String categoryName, StickerInfo item) {
        StickerAdapter adapter = adapters.get(categoryId);
        if (adapter != null) {
            adapter.onResourceClick(position, categoryId, categoryName, item);
        }
    }

    /**
     * A page of a category: topics (their materials) or plain materials, as the loader gives
     * them. loadMore is handed on to the page.
     */
    public void showAssets(int categoryId, List<?> assets, boolean loadMore) {
        if (dispatcher == null || assets == null) return;
        if (!assets.isEmpty() && assets.get(0) instanceof StickerInfo) {
            dispatcher.dispatchWordData(categoryId, (List<StickerInfo>) assets, loadMore);
        } else {
            dispatcher.dispatchTopicData(categoryId, (List<StickerTopicInfo>) assets, loadMore);
        }
    }

    public void appendAssets(int categoryId, List<StickerInfo> assets, boolean loadMore) {
        if (dispatcher != null && assets != null) {
            dispatcher.dispatchWordData(categoryId, assets, loadMore);
        }
    }

    /**
     * A failed page load: no data ends the page's loading as finished, no network as a failed
     * load-more, any other code as a failed first load.
     */
    public void showAssetError(ResultCode code, int categoryId) {
        if (dispatcher == null) return;
        switch (code) {
            case CODE_DATA_NULL:
                dispatcher.dispatchRefreshFinished(categoryId);
                break;
            case CODE_NO_NETWORK:
                dispatcher.dispatchLoadMoreStart(categoryId);
                break;
            default:
                dispatcher.dispatchLoadStart(categoryId);
                break;
        }
    }

    public void updateDownloadProgress(int categoryId, String id, int progress) {
        if (dispatcher != null) {
            dispatcher.dispatchProgress(categoryId, id, progress);
        }
    }

    /** A finished download (state 1). */
    public void updateDownloadState(int categoryId, String id, String path) {
        if (dispatcher != null) {
            dispatcher.dispatchDownloadSuccess(categoryId, id, path);
        }
        if (listener != null) {
            listener.onDownloadStateChanged(1);
        }
    }

    /** A failed download (state 0). */
    public void updateDownloadInfo(int categoryId, String id, DownloadInfo info) {
        if (dispatcher != null) {
            dispatcher.dispatchDownloadError(categoryId, id, info);
        }
        if (listener != null) {
            listener.onDownloadStateChanged(0);
        }
    }
}
