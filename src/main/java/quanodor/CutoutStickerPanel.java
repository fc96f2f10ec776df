/*
 * Shows a draggable, tabbed sticker picker for a cutout edit layer and passes the user's picks to
 * the presenter. initView builds the views, marks the panel active and starts loadCategoryList.
 * bindTabs then makes one adapter and one fragment per category and hands the adapters, keyed by
 * classifyId, to a StickerListenerDispatcher. Each adapter calls back through
 * CutoutStickerCallback to page in more items, download a sticker or apply it, and page and
 * download results flow back to that adapter through the dispatcher. Every asynchronous result is
 * dropped once release clears the active flag, and page and download results are also dropped
 * until bindTabs has created the dispatcher.
 */
package quanodor;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.okdownload.DownloadInfo;
import com.fennomex.camera.lite.statistics.EventReporter2;
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode;

import defPackage.DragViewLayout;
import defPackage.DraggableLayout;
import defPackage.ExceptionLayout;
import defPackage.NoScrollViewPager;
import defPackage.StickerListenerDispatcher;

import java.util.ArrayList;
import java.util.List;

public class CutoutStickerPanel extends BasePanel<ColorPanelCallback> implements View.OnClickListener, ExceptionLayout.ReloadOnclickListener, ResourceSelectListener {

    private DragViewLayout dragLayout;
    private ExceptionLayout exceptionLayout;
    private NoScrollViewPager viewPager;
    private Context context;
    /**
     * Created in bindTabs from the per-category adapters and cleared in release; while it is null,
     * page and download results are dropped.
     */
    private StickerListenerDispatcher pageDataManager;
    private TextView nameView;
    private String pageSource;
    /**
     * Page size passed to loadStickerTopics when mode is 4.
     */
    private static final Integer pageSize = 7;
    /**
     * Item limit passed to loadTopicMoreByType for every mode other than 4.
     */
    private static final Integer itemLimit = 80;
    /**
     * Set true by initView and false by release; the loader and download callbacks check it, so
     * results that arrive after release touch no cleared views.
     */
    private boolean active = false;
    /**
     * Id of the sticker whose download was requested last; only that download is applied when it
     * finishes, and the field goes back to an empty string once it is applied.
     */
    private String pendingId = "";
    private TabLayout tabLayout;
    private int mode;
    /**
     * Read only in initView, so setCloseVisible must be called before the views are built to have
     * any effect on the close button.
     */
    private boolean closeVisible = false;
    /**
     * Set by bindTabs; refreshCurrentPage does nothing while it is still null.
     */
    private ResourcePagerAdapter pagerAdapter;

    public void setCloseVisible(boolean visible) {
        this.closeVisible = visible;
    }

    public CutoutStickerPanel(int mode) {
        this.mode = mode;
    }


    /**
     * Listener given to every category adapter; each call carries that category's classifyId, so
     * results can be routed back to the same adapter through pageDataManager.
     */
    class CutoutStickerCallback implements StickerActionListener {
        /**
         * Loads the next page for a category: mode 4 asks for sticker topics in pages of pageSize,
         * and any other mode asks for a flat sticker list limited to itemLimit.
         */
        @Override
        public void onItemChanged(int classifyId, int position) {
            if (mode == 4) {
                fetchStickers(classifyId, position);
            } else {
                fetchStoreItems(classifyId, position);
            }
        }

        @Override
        public void onStickerSelected(int classifyId, String classifyName, StickerInfo sticker) {
            applySticker(classifyId, classifyName, sticker);
        }

        /**
         * Starts a download and records the sticker as pending. Example: the user taps A, then B,
         * and A finishes first; A's adapter still gets the success and the path, but pendingId is
         * B, so only B is checked and applied when its own download ends.
         */
        @Override
        public void onStickerChanged(int classifyId, String classifyName, StickerInfo sticker) {
            CutoutStickerPanel.this.pendingId = sticker.getId();
            MaterialDownloader.INSTANCE.downloadMaterial(context, sticker, pageSource, new DownloadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int progress) {
                    if (!isActive() || pageDataManager == null) {
                        return;
                    }
                    pageDataManager.dispatchProgress(classifyId, sticker.getId(), progress);
                }

                @Override
                public void onSuccess(String path) {
                    if (!isActive() || pageDataManager == null) {
                        return;
                    }
                    // The adapter is told about the finished file before the sticker is applied,
                    // whether or not this sticker is the pending one.
                    pageDataManager.dispatchDownloadSuccess(classifyId, sticker.getId(), path);
                    if (sticker.getId().equals(pendingId)) {
                        CutoutStickerPanel.this.pendingId = "";
                        sticker.setChecked(true);
                        sticker.setFilePath(path);
                        applySticker(classifyId, classifyName, sticker);
                    }
                }

                @Override
                public void onError(DownloadInfo downloadInfo) {
                    if (!isActive() || pageDataManager == null) {
                        return;
                    }
                    pageDataManager.dispatchDownloadError(classifyId, sticker.getId(), downloadInfo);
                }
            });
        }

        /**
         * Reports a store asset click; the type string is "sticker" for layer type 23105,
         * "status_text" for 23106, and empty for any other type or when no layer is set.
         */
        @Override
        public void onActionClicked(String id, String name) {
            String type = "";
            if (layer != null && layer.type == 23105) {
                type = "sticker";
            } else if (layer != null && layer.type == 23106) {
                type = "status_text";
            }
            EventReporter2.reportCategoryTextEvent("store_asset_click", pageSource, type, name, id + "");
        }
    }

    /**
     * Clears the active flag together with the view and dispatcher references, so loader and
     * download callbacks that arrive later return before touching them.
     */
    @Override
    public void release() {
        active = false;
        rootView = null;
        tabLayout = null;
        exceptionLayout = null;
        viewPager = null;
        context = null;
        pageDataManager = null;
    }

    private boolean isActive() {
        return active;
    }

    @Override
    public int getLayoutId() {
        return com.ptu.photoeditor.R.layout.cut_edit_v2_item_operation_ui_sticker_layout;
    }


    /**
     * rootView must be set before this runs. The tab strip, status layout and pager come from a
     * separately inflated layout placed inside the drag layout, while the title and the close and
     * save buttons are found in rootView itself.
     */
    @Override
    public void initView() {
        active = true;
        context = rootView.getContext();
        dragLayout = rootView.findViewById(com.ptu.photoeditor.R.id.viewpager_layout);
        View root = LayoutInflater.from(context).inflate(com.ptu.photoeditor.R.layout.item_operation_ui_sticker, null);
        tabLayout = root.findViewById(com.ptu.photoeditor.R.id.tablayout);
        exceptionLayout = root.findViewById(com.ptu.photoeditor.R.id.exception_layout);
        viewPager = root.findViewById(com.ptu.photoeditor.R.id.view_pager);
        // Gives the pager an id that is unique in the hierarchy, so it cannot clash by id with
        // another view inflated from the same layout.
        viewPager.setId(View.generateViewId());
        viewPager.setNoScroll(false);
        viewPager.setBackgroundColor(ContextCompat.getColor(context, com.ptu.photoeditor.R.color.white));
        dragLayout.setDragContent(root);
        dragLayout.setDragEnable(true);
        exceptionLayout.setReloadOnclickListener(CutoutStickerPanel.this);
        dragLayout.setOnStateChangeListener(new DraggableLayout.StateListener() {

            // Every state other than 0 makes the pager adapter notify its fragments; state 0 is
            // only passed on to the presenter.
            @Override
            public void onStateChanged(int state) {
                if (presenter != null) {
                    presenter.onDragStateChanged(state);
                }
                if (state != 0) {
                    PagerAdapter adapter = viewPager.getAdapter();
                    if (adapter instanceof ResourcePagerAdapter) {
                        ((ResourcePagerAdapter) adapter).notifyFragments();
                    }
                }
            }

            @Override
            public void onDragProgress(int state, float fromOffset, int toOffset) {
                if (presenter != null) {
                    presenter.onDragProgress(state, fromOffset, toOffset);
                }
            }
        });
        ViewTreeObserver vto = dragLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (dragLayout == null) {
                    return;
                }
                ViewTreeObserver obs = dragLayout.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
            }
        });
        View closeButton = rootView.findViewById(com.ptu.photoeditor.R.id.close_button);
        View saveButton = rootView.findViewById(com.ptu.photoeditor.R.id.save_button);
        nameView = rootView.findViewById(com.camera.menu.R.id.tv_name_view);
        saveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Without a layer, the title stays as inflated and the close button keeps its visibility
        // from the layout.
        if (layer != null) {
            nameView.setText(layer.title);
            // For layer type 23106 the close button follows closeVisible; for every other layer
            // type it is shown.
            if (layer.type == 23106) {
                //编辑状态文字贴纸
                if (closeVisible) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
            } else {
                closeButton.setVisibility(View.VISIBLE);
            }
        }
        // The category request is issued before onPanelInit, so the presenter hears about the
        // panel only after loading has begun.
        startLoad();
        if (presenter !=null){
            presenter.onPanelInit(mode);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.ptu.photoeditor.R.id.close_button) {
            if (presenter != null) {
                presenter.close();
            }
        } else if (id == com.ptu.photoeditor.R.id.save_button) {
            if (presenter != null) {
                presenter.save();
            }
        }
    }

    /**
     * Sets pageSource, which bindTabs hands to each adapter and which analytics events carry; this
     * must run before the categories bind, or the adapters get a null source. The title is updated
     * here only if initView has already found nameView.
     */
    @Override
    public void setMenuItem(LayerListener listener) {
        super.setMenuItem(listener);
        if (layer != null && nameView != null) {
            nameView.setText(layer.title);
        }
        this.pageSource = "cutout_edit_page";
    }

    /**
     * 开始加载数据
     */
    private void startLoad() {
        exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.LOADING);
        fetchTabs();
    }





    /**
     * Asks for the category list in the current mode. On error the status layout shows EMPTY for
     * CODE_DATA_NULL, NO_NET for CODE_NO_NETWORK and ERROR for every other code; the reload button
     * then calls this method again.
     */
    private void fetchTabs() {
        exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.LOADING);
        StoreContentLoader.INSTANCE.loadCategoryList(rootView.getContext(), mode, new ResultCallback<List<SolidCategoryInfo>>() {
            @Override
            public void onResult(List<SolidCategoryInfo> list, boolean isCache) {
                if (!isActive()) {
                    return;
                }
                bindTabs(list, isCache);
            }

            @Override
            public void onError(ResultCode errorCode) {
                if (!isActive()) {
                    return;
                }
                switch (errorCode) {
                    case CODE_DATA_NULL:
                        exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.EMPTY);
                        break;
                    case CODE_NO_NETWORK:
                        exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.NO_NET);
                        break;
                    case CODE_PAGE_SIZE_ERROR:
                    case CODE_REQUEST_ERROR:
                    case CODE_UN_KNOW:
                    case CODE_RESPONSE_NOT_OK:
                    case CODE_RESPONSE_SERVICE_ERROR:
                        exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.ERROR);
                        break;
                    default:
                        exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.ERROR);
                        break;
                }
            }
        });
    }


    /**
     * Turns the category list into one tab, one adapter and one fragment per entry, in list order.
     * rootView's context must be a FragmentActivity, because its fragment manager hosts the pages.
     * Adapters are keyed by classifyId, so if two categories share an id, only the later adapter
     * receives dispatched results.
     */
    private void bindTabs(List<SolidCategoryInfo> list, Boolean isCache) {
        if (!isActive()) {
            return;
        }
        exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.DATA);
        ArrayList<StoreTabFragment> fragments = new ArrayList<>();
        SparseArray<StickerAdapter> adapterMap = new SparseArray<>();
        for (SolidCategoryInfo info : list) {
            StickerAdapter adapter = new StickerAdapter(info.getClassifyId(), info.getClassifyName(), false);
            adapter.setResourceRequest(new CutoutStickerCallback());
            adapter.setFromSource(pageSource);
            StoreTabFragment fragment = StoreTabFragmentFactoryKt.newInstance(info.getClassifyId(), info.getClassifyName(), mode);
            fragment.setSelectionListener(this);
            fragment.bindAdapter(true, adapter);
            adapterMap.put(info.getClassifyId(), adapter);
            fragments.add(fragment);
            tabLayout.addTab(tabLayout.newTab());
        }
        tabLayout.setupWithViewPager(viewPager, false);
        pagerAdapter = new ResourcePagerAdapter(fragments, ((FragmentActivity) context).getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        if (viewPager.getParent() != null) {
            if (viewPager.getParent() instanceof ViewGroup) {
                ViewGroupUtils.adjustLayout((ViewGroup) viewPager.getParent());
            }
        }
        //初始化数据调度器
        pageDataManager = new StickerListenerDispatcher(adapterMap);
        // With one category the tab strip is hidden and no titles are set; an empty list skips
        // both loops, leaving the pager with no pages and the strip's visibility unchanged.
        if (list.size() == 1) {
            tabLayout.setVisibility(View.GONE);
            return;
        }
        // Titles are matched to tabs by index, so tab i must correspond to list entry i.
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(context).inflate(com.ellevan.edit.R.layout.view_tab_item_layout_v2, tabLayout, false);
            TextView textView = view.findViewById(com.ellevan.edit.R.id.tv_tab_item_title);
            textView.setText(list.get(i).getClassifyName());
            tabLayout.getTabAt(i).setCustomView(textView);
        }
    }

    // 重新加载回调
    @Override
    public void onReloadOnclick() {
        // Returns the status layout to LOADING and repeats the category request.
        exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.LOADING);
        fetchTabs();
    }

    /**
     * Requests one page of sticker topics; the classifyId captured here routes the result or error
     * back to that category.
     */
    private void fetchStickers(int classifyId, int page) {
        StoreContentLoader.INSTANCE.loadStickerTopics(context, mode, classifyId, pageSize, page, new ResultCallback<List<StickerTopicInfo>>() {
            @Override
            public void onResult(List<StickerTopicInfo> data, boolean isCache) {
                CutoutStickerPanel.this.onStickersLoaded(data, isCache, classifyId);
            }

            @Override
            public void onError(ResultCode errorCode) {
                onLoadError(errorCode, classifyId);
            }
        });
    }

    /**
     * Requests one page of at most itemLimit stickers for a category, routed back by the captured
     * classifyId.
     */
    private void fetchStoreItems(int classifyId, int page) {
        StoreContentLoader.INSTANCE.loadTopicMoreByType(context, classifyId, page, itemLimit, 5, new ResultCallback<List<StickerInfo>>() {
            @Override
            public void onResult(List<StickerInfo> data, boolean isCache) {
                CutoutStickerPanel.this.onStoreItemsLoaded(data, isCache, classifyId);
            }

            @Override
            public void onError(ResultCode errorCode) {
                onLoadError(errorCode, classifyId);
            }
        });
    }

    /**
     * 接收加载数据事件
     */
    private void onLoadError(ResultCode errorCode, int classifyId) {
        // Dropped after release or before tabs are bound. CODE_DATA_NULL ends the category's
        // loading as finished, CODE_NO_NETWORK as a failed load-more, and every other code as a
        // failed first load.
        if (!isActive() || pageDataManager == null) {
            return;
        }
        switch (errorCode) {
            case CODE_DATA_NULL:
                pageDataManager.dispatchRefreshFinished(classifyId);
                break;
            case CODE_NO_NETWORK:
                pageDataManager.dispatchLoadMoreStart(classifyId);
                break;
            case CODE_PAGE_SIZE_ERROR:
            case CODE_REQUEST_ERROR:
            case CODE_UN_KNOW:
            case CODE_RESPONSE_NOT_OK:
            case CODE_RESPONSE_SERVICE_ERROR:
                pageDataManager.dispatchLoadStart(classifyId);
                break;
            default:
                pageDataManager.dispatchLoadStart(classifyId);
                break;
        }
    }

    /**
     * Hands a topic page to the category's adapter, passing the loader's cache flag through
     * unchanged.
     */
    private void onStickersLoaded(List<StickerTopicInfo> stickerList, boolean fromCache, int classifyId) {
        if (!isActive()) {
            return;
        }
        if (pageDataManager != null) {
            pageDataManager.dispatchTopicData(classifyId, stickerList, fromCache);
        }
    }

    /**
     * Works the same way as onStickersLoaded, but for the flat sticker lists used outside mode 4.
     */
    private void onStoreItemsLoaded(List<StickerInfo> stickers, boolean fromCache, int classifyId) {
        if (!isActive()) {
            return;
        }
        if (pageDataManager != null) {
            pageDataManager.dispatchWordData(classifyId, stickers, fromCache);
        }
    }

    /**
     * Applies the sticker through the presenter and reports an "apply_btn" event with the category
     * name and sticker id, using the same layer-type rule as onActionClicked. Nothing happens
     * after release or before the tabs are bound, even for a sticker that has finished
     * downloading.
     */
    private void applySticker(int classifyId, String classifyName, StickerInfo sticker) {
        if (!isActive() || pageDataManager == null) {
            return;
        }
        if (presenter != null) {
            presenter.applySticker(sticker);
        }

        String type = "";
        if (layer != null && layer.type == 23105) {
            type = "sticker";
        } else if (layer != null && layer.type == 23106) {
            type = "status_text";
        }
        EventReporter2.reportCategoryTextEvent("apply_btn", pageSource, type, classifyName, sticker.getId() + "");
    }

    /** 点击贴纸回调 */
    @Override
    public void onStickerClick(StickerInfo stickerInfo) {
        // Forwards a non-null clicked sticker to the presenter's onColorChanged together with this
        // panel, and ignores clicks after release.
        if (!active) {
            return;
        }
        if (presenter != null && stickerInfo != null) {
            presenter.onColorChanged(stickerInfo, this);
        }
    }

    /**全局刷新当前页*/
    public void refreshCurrentPage() {
        // Sends a page-selected event again for the pager's current position, so the visible page
        // handles selection once more; before bindTabs this does nothing.
        ResourcePagerAdapter adapter = pagerAdapter;
        if (adapter != null){
            adapter.dispatchPageSelected(viewPager.getCurrentItem());
        }
    }

}
