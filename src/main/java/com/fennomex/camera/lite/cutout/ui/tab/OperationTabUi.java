/*
 * Builds the bottom edit panel for cutout editing: a tab strip above a pager whose pages are
 * chosen by the panel style (0 background, 1 and 2 online stickers, 3 own stickers). initView
 * wires the close and save buttons, the draggable pager container and the syncing between tabs and
 * pages. It then either builds the tabs at once or first checks in the background whether any
 * sticker pictures exist. Every page reports picks through one shared listener, which forwards
 * them to the panel callback only while ready is true, that is between initView and release.
 * release detaches the pager and drops the context, so a gallery check that finishes late is
 * ignored.
 */
package com.fennomex.camera.lite.cutout.ui.tab;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bolts.Continuation;
import bolts.Task;

import common.widget.tab.BottomTabLayout;

import com.belsaren.quanodor.free.CameraApp;
import com.belsaren.quanodor.gallery.model.Picture;
import com.belsaren.quanodor.gallery.utils.MediaUtils;
import com.fennomex.camera.lite.R;
import com.fennomex.camera.lite.cutout.ui.tab.fragment.CutoutLegacyStoreFragment;
import com.fennomex.camera.lite.cutout.ui.tab.fragment.CutoutStoreFragment;
import com.fennomex.camera.lite.cutout.ui.tab.fragment.FragmentTabStyle;
import com.fennomex.camera.lite.cutout.ui.tab.fragment.LocalGalleryFragment;
import com.fennomex.camera.lite.store.fragment.ResourceDisplayManager;

import defPackage.DraggableLayout;
import defPackage.DragViewLayout;
import defPackage.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import quanodor.AdUtils;
import quanodor.BasePanel;
import quanodor.CutoutMenuProvider;
import quanodor.EditPanelCallback;
import quanodor.StickerInfo;
import quanodor.TabData;
import quanodor.TabItem;
import quanodor.TabSelectListener;

public class OperationTabUi extends quanodor.BasePanel<EditPanelCallback> implements View.OnClickListener {

    /**
     * Context of rootView, set in initView and cleared in release; the background gallery check
     * tests it for null so it skips building tabs once the panel is released.
     */
    private Context context;
    private DragViewLayout viewPagerLayout;
    private BottomTabLayout tabLayout;
    private NoScrollViewPager viewPager;
    /**
     * Created in setupTabs; it is null until the tabs exist and again after release, which is why
     * refreshCurrentPage and the selection listener check it.
     */
    private TabPagerAdapter adapter;
    /**
     * Pages handed to the adapter; setupTabs clears and refills it on each call, so its order
     * always matches the tab titles built next to it.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * True from the end of initView until release; selection and click events arriving outside
     * that window are dropped.
     */
    private boolean ready;
    /**
     * Panel style read by setupTabs and reportTabStat; a change through setTabType only shows up
     * the next time setupTabs runs.
     */
    private int tabStyle;
    private boolean showClose = false;
    private boolean onlyBackground;  //only background

    public OperationTabUi(int tabStyle) {
        this.tabStyle = tabStyle;
    }

    public void setTabType(int type){
        tabStyle = type;
    }

    /**
     * Controls the close button's visibility when the config action is 23105.
     *
     * @param showClose show close button or not
     */
    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    @Override
    public int getPanelHeight(View view) {
        return CutoutMenuProvider.getItemWidth(view.getContext());
    }

    @Override
    public void release() {
        // Clearing ready first stops the page listener from forwarding picks while the views are
        // torn down. The pager is removed from its container and its adapter cleared before its
        // reference is dropped. Nulling viewPager and context makes a pending gallery check return
        // without touching views.
        ready = false;
        rootView = null;
        if (viewPager != null) {
            viewPagerLayout.removeView(viewPager);
            viewPager.removeAllViews();
            viewPager.setAdapter(null);
            viewPager = null;
            adapter = null;
        }
        context = null;
        ResourceDisplayManager.Companion.getInstance().clearDrawerStateListeners();
    }

    public void refreshCurrentPage() {
        // Passes the showing page's index to the adapter; does nothing before setupTabs has run or
        // after release.
        if (adapter != null) {
            adapter.notifyFragmentShown(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.close_button) {
            // For action 23105 the close goes through AdUtils.showAdByCondition with closeView as
            // the continuation; closeView checks callback again because it runs from that lambda
            // rather than here.
            if (config != null && config.action == 23105) {
                AdUtils.showAdByCondition(rootView, () -> closeView());
            } else {
                if (callback != null) {
                    callback.close();
                }
            }
        } else if (viewId == R.id.save_button) {
            if (callback != null) {
                callback.save();
            }
        }
    }

    private void closeView() {
        if (callback != null) {
            callback.close();
        }
    }

    /**
     * Shared by every page. style is the page's FragmentTabStyle value (for example 16 from the
     * own-sticker page), while tabStyle is the panel style, so the callback receives both.
     */
    private MaterialSelectListener fragmentListener = new MaterialSelectListener() {

        @Override
        public void onMaterialSelected(quanodor.StickerInfo sticker, int style) {
            if (ready && callback != null) {
                callback.onItemChanged(sticker, tabStyle, style);
            }
            // Runs after every pick even when the callback was not notified, handing the current
            // page index to resetOtherFragments.
            if (adapter != null) {
                adapter.resetOtherFragments(viewPager.getCurrentItem());
            }
        }

        @Override
        public void onMaterialClick(quanodor.StickerInfo sticker) {
            // Unlike selections, clicks are forwarded only with a non-null sticker.
            if (ready && callback != null && sticker != null){
                callback.onItemSelected(sticker, OperationTabUi.this);
            }
        }
    };


    @Override
    public void initView() {
        context = rootView.getContext();
        tabLayout = rootView.findViewById(R.id.bottom_sliding_tab_layout);
        viewPagerLayout = rootView.findViewById(R.id.viewpager_layout);
        // Created in code rather than inflated, so it gets a generated id; pages are switched from
        // onTabSelected.
        viewPager = new NoScrollViewPager(rootView.getContext());
        viewPager.setId(View.generateViewId());
        viewPager.setNoScroll(true);
        viewPager.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        viewPagerLayout.setDragContent(viewPager);
        viewPagerLayout.setDragEnable(true);
        viewPagerLayout.setOnStateChangeListener(new DraggableLayout.StateListener() {
            @Override
            public void onStateChanged(int state) {
                if (callback != null){
                    callback.onDragStateChanged(state);
                }
                // Every nonzero drag state refreshes the pages, while state 0 only reaches the
                // callback. The adapter is read from the pager each time and type-checked, so
                // nothing is refreshed before setupTabs has set it.
                if (state != 0) {
                    PagerAdapter adapter = viewPager.getAdapter();
                    if (adapter instanceof TabPagerAdapter) {
                        ((TabPagerAdapter) adapter).refreshFragments();
                    }
                }
            }

            @Override
            public void onDragProgress(int state, float fromOffset, int toOffset) {
                if (callback != null){
                    callback.onDragProgress(state, fromOffset, toOffset);
                }
            }
        });
        viewPagerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener only removes itself after the first layout pass; the null check
                // covers a panel released before that pass.
                if (viewPagerLayout == null) {
                    return;
                }
                viewPagerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        View close = rootView.findViewById(R.id.close_button);
        View save = rootView.findViewById(R.id.save_button);
        save.setOnClickListener(this);
        close.setOnClickListener(this);
        // For action 23105, visibility follows showClose, which must be set before initView. Other
        // actions always show close. With no config, the layout default is kept.
        if (config != null) {
            if (config.action == 23105) {
                if (showClose) {
                    close.setVisibility(View.VISIBLE);
                } else {
                    close.setVisibility(View.GONE);
                }
            } else {
                close.setVisibility(View.VISIBLE);
            }
        }
        rootView.findViewById(R.id.bottom_layout).setBackgroundColor(context.getResources().getColor(R.color.white));
        tabLayout.setOnTabSelectListener(new TabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselected(int position) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Folds any page index into at most three tab slots: 0 or less selects tab 0, 1
                // selects tab 1, and 2 or more selects tab 2. For example, opening the gallery
                // page of the three-page background panel selects tab 2 and records position 2.
                if (position <= 0) {
                    tabLayout.setCurrentTab(0);
                    reportTabStat(0);
                } else if (position == 1) {
                    tabLayout.setCurrentTab(1);
                    reportTabStat(1);
                } else {
                    tabLayout.setCurrentTab(2);
                    reportTabStat(2);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (callback != null) {
            callback.onPanelInit(tabStyle);
        }
        // hasGallery is still false on the first call, so the first initView always takes the
        // background check; the result only changes the pages of style 1.
        ready = true;
        if (hasGallery) {
            setupTabs();
        } else {
            loadGalleryState();
        }
    }

    private void setupTabs() {
        // Cleared first so a second call does not append duplicate pages after the old ones.
        fragments.clear();
        ArrayList<TabItem> tabs = new ArrayList<>();
        Context context = this.context;
        Resources res = context.getResources();
        // panel types: 0 background, 1 and 2 online stickers, 3 own stickers
        switch (tabStyle) {
            case 0:
                // setBackgroundMode must be called before the tabs are built. With it the
                // background panel has a single online page; without it there are three pages,
                // online, Unsplash and local gallery, in the same order as their titles and as
                // reportTabStat expects.
                if (onlyBackground) {
                    CutoutStoreFragment fragmentBgStore = new CutoutStoreFragment();
                    fragmentBgStore.setPageType(FragmentTabStyle.TAB_ONLINE_BACKGROUND);
                    fragmentBgStore.setTabListener(fragmentListener);
                    fragments.add(fragmentBgStore);
                    tabs.add(new TabData(1, res.getString(R.string.background), 0, 0));
                } else {
                    CutoutStoreFragment fragmentBgStore = new CutoutStoreFragment();
                    fragmentBgStore.setPageType(FragmentTabStyle.TAB_ONLINE_BACKGROUND);
                    fragmentBgStore.setTabListener(fragmentListener);
                    fragments.add(fragmentBgStore);
                    CutoutLegacyStoreFragment fragmentBgImgs = new CutoutLegacyStoreFragment();
                    fragmentBgImgs.setPageType(FragmentTabStyle.TAB_UNSPLASH_BACKGROUND);
                    fragmentBgImgs.setTabListener(fragmentListener);
                    fragments.add(fragmentBgImgs);
                    LocalGalleryFragment fragmentBgGallery = new LocalGalleryFragment();
                    fragmentBgGallery.setStyle(FragmentTabStyle.TAB_LOCAL_BACKGROUND_GALLERY);
                    fragmentBgGallery.setListener(fragmentListener);
                    fragments.add(fragmentBgGallery);
                    tabs.add(new TabData(1, res.getString(R.string.background), 0, 0));
                    tabs.add(new TabData(1, res.getString(R.string.unsplash), 0, 0));
                    tabs.add(new TabData(1, res.getString(R.string.gallery), 0, 0));
                }
                break;
            case 1:
                CutoutStoreFragment fragment = new CutoutStoreFragment();
                fragment.setPageType(FragmentTabStyle.TAB_ONLINE_STICKER);
                fragment.setTabListener(fragmentListener);
                fragments.add(fragment);
                // The own-sticker page is added only when the background check found at least one
                // sticker picture.
                if (hasGallery) {
                    LocalGalleryFragment localFragment = new LocalGalleryFragment();
                    localFragment.setStyle(FragmentTabStyle.TAB_MINE_STICKER);
                    localFragment.setListener(fragmentListener);
                    fragments.add(localFragment);
                    tabs.add(new TabData(1, res.getString(R.string.online), 0, 0));
                    tabs.add(new TabData(1, res.getString(R.string.sticker), 0, 0));
                } else {
                    tabs.add(new TabData(1, res.getString(R.string.online), 0, 0));
                }
                break;
            case 2:
                CutoutStoreFragment storeFragment = new CutoutStoreFragment();
                storeFragment.setPageType(FragmentTabStyle.TAB_ONLINE_STICKER);
                storeFragment.setTabListener(fragmentListener);
                fragments.add(storeFragment);
                tabs.add(new TabData(1, res.getString(R.string.online), 0, 0));
                break;
            case 3:
                LocalGalleryFragment localFragment1 = new LocalGalleryFragment();
                localFragment1.setStyle(FragmentTabStyle.TAB_MINE_STICKER);
                localFragment1.setListener(fragmentListener);
                fragments.add(localFragment1);
                tabs.add(new TabData(1, res.getString(R.string.sticker), 0, 0));
                break;
        }

        tabLayout.setTabData(tabs);
        // The root view's context must be a FragmentActivity, or this cast throws.
        adapter = new TabPagerAdapter(fragments, ((FragmentActivity) context).getSupportFragmentManager());
        // The offscreen limit equals the page count, so every created page is kept alive; for the
        // three-page background panel the limit is 3.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
    }

    /**
     * Written by the background check and read when setupTabs picks the pages for style 1.
     */
    private boolean hasGallery = false;

    private void loadGalleryState(){
        // The picture query runs off the UI thread. setupTabs then runs on the UI thread and is
        // skipped if the query failed or release has cleared context or viewPager in the meantime.
        Task.callInBackground((Callable<Object>) () -> {
            ArrayList<Picture> picList = MediaUtils.getStickerPictures(CameraApp.getGlobalContext());
            hasGallery = picList != null && picList.size() > 0;
            return null;
        }).continueWith((Continuation<Object, Object>) task -> {
            if (task.isFaulted() || context == null || viewPager == null) {
                return null;
            }
            setupTabs();
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void reportTabStat(int pos) {
        // Only the background panel records a position, and it comes from the page's class, not
        // its index: 0 for the online store page, 1 for the Unsplash page, 2 for any other page
        // such as the gallery.
        if (tabStyle != 0) {
            return;
        }
        Fragment fragment = adapter.getItem(pos);
        if (fragment instanceof CutoutStoreFragment) {
            ResourceDisplayManager.Companion.getInstance().setSelectedPosition(0);
        } else if (fragment instanceof CutoutLegacyStoreFragment) {
            ResourceDisplayManager.Companion.getInstance().setSelectedPosition(1);
        } else {
            ResourceDisplayManager.Companion.getInstance().setSelectedPosition(2);
        }
    }

    public void setBackgroundMode(boolean onlyBackground) {
        this.onlyBackground = onlyBackground;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public int getLayoutId() {
        return R.layout.cut_edit_v2_operation_ui_tab_res_imgs_layout;
    }
}
