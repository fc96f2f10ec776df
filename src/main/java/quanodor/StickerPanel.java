/*
 * Shows a tabbed sticker picker in a drag layout and passes the user's picks to the presenter.
 * initView builds the views with dragging turned off and starts loadCategoryList. Once categories
 * arrive, bindTabs turns dragging on and builds one TabResourceAdapter and one fragment per
 * category, handing the adapters, keyed by classifyId, to a StickerDownloadDispatcher. Adapters
 * call back through StickerCallback to page in items, download a sticker or apply it, and results
 * return to the right adapter through the dispatcher. An active flag, set in initView and cleared
 * in release, makes late callbacks, drag events included, return early.
 */
package quanodor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.okdownload.DownloadInfo;
import com.fennomex.camera.lite.statistics.EventReporter2;
import com.fennomex.camera.lite.store.StickerDownloadDispatcher;
import com.fennomex.camera.lite.store.fragment.ResourceTabFragment;
import com.fennomex.camera.lite.store.fragment.TabFragmentFactory;
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode;

import defPackage.DragTabLayout;
import defPackage.DragViewLayout;
import defPackage.DraggableLayout;
import defPackage.ExceptionLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerPanel extends BasePanel<ColorPanelCallback> implements View.OnClickListener, ExceptionLayout.ReloadOnclickListener {

    private DragViewLayout dragLayout;
    private DragTabLayout tabLayout;
    private ExceptionLayout exceptionLayout;
    private ViewPager viewPager;
    private Context context;
    /**
     * Created in bindTabs and cleared in release; while it is null, page and download results are
     * dropped.
     */
    private StickerDownloadDispatcher stickerDataManager;
    private TextView nameView;
    private View closeButton;
    private View saveButton;
    private String pageSource;
    /**
     * Defaults to 4 but is overwritten by the constructor; mode 4 pages sticker topics, and other
     * modes page flat sticker lists.
     */
    private int mode = 4;
    /**
     * Page size for loadStickerTopics in mode 4.
     */
    private static final Integer pageSize = 7;
    /**
     * Item limit for loadTopicMoreByType in the other modes.
     */
    private static final Integer itemLimit = 80;
    private boolean active = false;
    /**
     * Id of the sticker whose download was requested last; only that download is applied when it
     * finishes.
     */
    private String pendingId = "";
    private View bottomLayout;

    public StickerPanel(int mode) {
        this.mode = mode;
    }

    /**
     * Listener set on every category adapter; the classifyId in each call routes results back to
     * the adapter that asked.
     */
    class StickerCallback implements StickerActionListener {
        /**
         * Mode 4 loads topic pages of pageSize; any other mode loads sticker lists of up to
         * itemLimit.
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
         * Example: taps on A and then B leave pendingId set to B, so if A finishes first it is
         * only reported to its adapter, and B is checked and applied when its own download ends.
         */
        @Override
        public void onStickerChanged(int classifyId, String classifyName, StickerInfo sticker) {
            pendingId = sticker.getId();
            MaterialDownloader.INSTANCE.downloadMaterial(context, sticker, pageSource, new DownloadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int progress) {
                    if (!isActive() || stickerDataManager == null) {
                        return;
                    }
                    stickerDataManager.dispatchProgress(classifyId, sticker.getId(), progress);
                }

                @Override
                public void onSuccess(String path) {
                    if (!isActive() || stickerDataManager == null) {
                        return;
                    }
                    // Here the pending sticker is applied before the adapter is told the download
                    // completed, so the presenter receives the sticker with its file path already
                    // set.
                    if (sticker.getId().equals(pendingId)) {
                        pendingId = "";
                        sticker.setChecked(true);
                        sticker.setFilePath(path);
                        applySticker(classifyId, classifyName, sticker);
                    }
                    stickerDataManager.dispatchComplete(classifyId, sticker.getId(), path);
                }

                @Override
                public void onError(DownloadInfo downloadInfo) {
                    if (!isActive() || stickerDataManager == null) {
                        return;
                    }
                    stickerDataManager.dispatchError(classifyId, sticker.getId(), downloadInfo);
                }
            });
        }

        /**
         * Reports a store asset click typed "sticker" for layer type 23105, "status_text" for
         * 23106 and empty otherwise; a layer must be set before this is called.
         */
        @Override
        public void onActionClicked(String id, String name) {
            String type = "";
            if (layer.type == 23105) {
                type = "sticker";
            } else if (layer.type == 23106) {
                type = "status_text";
            }
            EventReporter2.reportCategoryTextEvent("store_asset_click", pageSource, type, name, id + "");
        }
    }

    /**
     * Clears the active flag together with the views and the dispatcher, so callbacks that arrive
     * later return before touching them.
     */
    @Override
    public void release() {
        active = false;
        rootView = null;
        dragLayout = null;
        tabLayout = null;
        exceptionLayout = null;
        viewPager = null;
        context = null;
        stickerDataManager = null;
    }

    private boolean isActive() {
        return active;
    }

    /**
     * rootView must be set before this runs. Dragging stays off until bindTabs has data, so the
     * panel cannot be dragged while loading or after a failed load.
     */
    @Override
    public void initView() {
        active = true;
        context = rootView.getContext();
        dragLayout = rootView.findViewById(com.ptu.photoeditor.R.id.drag_sticker_view);
        View contentView = LayoutInflater.from(rootView.getContext()).inflate(com.ptu.photoeditor.R.layout.view_sticker_layout, null, false);
        dragLayout.setDragContent(contentView);
        tabLayout = contentView.findViewById(com.ptu.photoeditor.R.id.tablayout);
        exceptionLayout = contentView.findViewById(com.ptu.photoeditor.R.id.exception_layout);
        viewPager = contentView.findViewById(com.ellevan.edit.R.id.viewpager);
        bottomLayout = rootView.findViewById(com.camera.menu.R.id.bottom_layout);
        dragLayout.setDragEnable(false);
        dragLayout.setOnStateChangeListener(new DraggableLayout.StateListener() {
            @Override
            public void onDragProgress(int animState, float mParamFloat, int mParamInt2) {
                if (!isActive()) {
                    return;
                }
                if (presenter != null) {
                    presenter.onDragProgress(animState, mParamFloat, mParamInt2);
                }
            }


            // Every state other than 0 makes the pager adapter refresh its fragments.
            @Override
            public void onStateChanged(int animState) {
                if (!isActive()) {
                    return;
                }
                if (presenter != null) {
                    presenter.onDragStateChanged(animState);
                }
                if (animState != 0) {
                    PagerAdapter adapter = viewPager.getAdapter();
                    if (adapter instanceof StoreFragmentPagerAdapter) {
                        ((StoreFragmentPagerAdapter) adapter).refreshFragments();
                    }
                }
            }
        });
        exceptionLayout.setReloadOnclickListener(StickerPanel.this);
        closeButton = rootView.findViewById(com.ptu.photoeditor.R.id.close_button);
        saveButton = rootView.findViewById(com.ptu.photoeditor.R.id.save_button);
        nameView = rootView.findViewById(com.camera.menu.R.id.tv_name_view);
        saveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        bottomLayout.setVisibility(View.VISIBLE);
        // The cast needs the drag layout's parent to be a FrameLayout; the bottom margin is reset
        // to 0.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dragLayout.getLayoutParams();
        layoutParams.bottomMargin = 0;
        dragLayout.setLayoutParams(layoutParams);
        if (layer != null) {
            nameView.setText(layer.title);
        }

        startLoad();
        if (presenter != null){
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
     * Stores the layer directly and sets pageSource, which bindTabs hands to every adapter, so
     * this must run before the categories bind. The title is set here only if initView has already
     * run.
     */
    @Override
    public void setMenuItem(LayerListener listener) {
        this.layer = listener;
        if (layer != null && nameView != null) {
            nameView.setText(layer.title);
        }
        this.pageSource = "cutout_edit_page";
    }

    @Override
    public int getLayoutId() {
        return com.ptu.photoeditor.R.layout.item_operation_ui_sticker_layout;
    }

    /**
     * 开始加载数据
     */
    private void startLoad() {
        exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.LOADING);
        fetchTabs();
    }


    /**
     * Requests the categories for the current mode. Errors show EMPTY for CODE_DATA_NULL, NO_NET
     * for CODE_NO_NETWORK and ERROR for the rest; the reload button repeats this call.
     */
    private void fetchTabs() {
        exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.LOADING);
        StoreContentLoader.INSTANCE.loadCategoryList(dragLayout.getContext(), mode, new ResultCallback<List<SolidCategoryInfo>>() {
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
     * Builds one tab, adapter and fragment per category in list order; the context must be a
     * FragmentActivity whose fragment manager hosts the pages. Adapters are keyed by classifyId,
     * so a repeated id leaves only the later adapter reachable through the dispatcher.
     */
    private void bindTabs(List<SolidCategoryInfo> list, Boolean isCache) {
        if (!isActive()) {
            return;
        }
        dragLayout.setDragEnable(true);
        exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.DATA);
        ArrayList<ResourceTabFragment> fragments = new ArrayList<>();
        HashMap<Integer, TabResourceAdapter> adapterMap = new HashMap<>();
        for (SolidCategoryInfo info : list) {
            TabResourceAdapter adapter = new TabResourceAdapter(info.getClassifyId(), info.getClassifyName(), false);
            adapter.setTabRequest(new StickerCallback());
            adapter.setFromSource(pageSource);
            ResourceTabFragment fragment = TabFragmentFactory.newInstance(info.getClassifyId(), info.getClassifyName(), mode);
            fragment.setAdapter(adapter);
            adapterMap.put(info.getClassifyId(), adapter);
            fragments.add(fragment);
            tabLayout.addTab(tabLayout.newTab());
        }
        tabLayout.setupWithViewPager(viewPager, false);
        StoreFragmentPagerAdapter adapter = new StoreFragmentPagerAdapter(fragments, ((FragmentActivity) context).getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        if (viewPager.getParent() != null) {
            if (viewPager.getParent() instanceof ViewGroup) {
                ViewGroupUtils.adjustLayout((ViewGroup) viewPager.getParent());
            }
        }
        //初始化数据调度器
        stickerDataManager = new StickerDownloadDispatcher(adapterMap);
        // A single category hides the tab strip and gets no custom title; with an empty list both
        // loops are skipped.
        if (list.size() == 1) {
            tabLayout.setVisibility(View.GONE);
            return;
        }
        // Titles are matched to tabs by index, so tab i must correspond to list entry i.
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(context).inflate(com.ellevan.edit.R.layout.view_tab_item_layout, tabLayout, false);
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
     * Requests one page of topics for a category; the classifyId captured here routes the result
     * or error back to that category.
     */
    private void fetchStickers(int classifyId, int page) {
        StoreContentLoader.INSTANCE.loadStickerTopics(context, mode, classifyId, pageSize, page, new ResultCallback<List<StickerTopicInfo>>() {
            @Override
            public void onResult(List<StickerTopicInfo> data, boolean isCache) {
                StickerPanel.this.onStickersLoaded(data, isCache, classifyId);
            }

            @Override
            public void onError(ResultCode errorCode) {
                onLoadError(errorCode, classifyId);
            }
        });
    }

    /**
     * Requests one page of up to itemLimit stickers for a category.
     */
    private void fetchStoreItems(int classifyId, int page) {
        StoreContentLoader.INSTANCE.loadTopicMoreByType(context, classifyId, page, itemLimit, 5, new ResultCallback<List<StickerInfo>>() {
            @Override
            public void onResult(List<StickerInfo> data, boolean isCache) {
                StickerPanel.this.onStoreItemsLoaded(data, isCache, classifyId);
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
        // Dropped after release or before tabs are bound. CODE_DATA_NULL puts the category's
        // adapter in its retry state, CODE_NO_NETWORK in its load-more state, and every other
        // code in its refresh state.
        if (!isActive() || stickerDataManager == null) {
            return;
        }
        switch (errorCode) {
            case CODE_DATA_NULL:
                stickerDataManager.dispatchRetryState(classifyId);
                break;
            case CODE_NO_NETWORK:
                stickerDataManager.dispatchLoadMoreState(classifyId);
                break;
            case CODE_PAGE_SIZE_ERROR:
            case CODE_REQUEST_ERROR:
            case CODE_UN_KNOW:
            case CODE_RESPONSE_NOT_OK:
            case CODE_RESPONSE_SERVICE_ERROR:
                stickerDataManager.dispatchRefreshState(classifyId);
                break;
            default:
                stickerDataManager.dispatchRefreshState(classifyId);
                break;
        }
    }

    /**
     * Passes the topic page and the loader's cache flag to the category's adapter.
     */
    private void onStickersLoaded(List<StickerTopicInfo> stickerList, boolean fromCache, int classifyId) {
        if (!isActive()) {
            return;
        }
        if (stickerDataManager != null) {
            stickerDataManager.dispatchTopics(classifyId, stickerList, fromCache);
        }
    }

    /**
     * Works the same way as onStickersLoaded, for the flat sticker lists used outside mode 4.
     */
    private void onStoreItemsLoaded(List<StickerInfo> list, boolean fromCache, int classifyId) {
        if (!isActive()) {
            return;
        }
        if (stickerDataManager != null) {
            stickerDataManager.dispatchStickers(classifyId, list, fromCache);
        }
    }

    /**
     * Applies the sticker through the presenter and reports an "apply_btn" event; nothing happens
     * after release or before the tabs are bound. A layer must be set, because its type picks the
     * event type.
     */
    private void applySticker(int classifyId, String classifyName, StickerInfo sticker) {
        if (!isActive() || stickerDataManager == null) {
            return;
        }
        if (presenter != null) {
            presenter.applySticker(sticker);
        }

        String type = "";
        if (layer.type == 23105) {
            type = "sticker";
        } else if (layer.type == 23106) {
            type = "status_text";
        }
        EventReporter2.reportCategoryTextEvent("apply_btn", pageSource, type, classifyName, sticker.getId() + "");
    }

}
