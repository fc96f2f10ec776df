/*
 * Runs a bottom editing panel with save and close buttons and a draggable container holding a view
 * pager built in code. A sliding tab strip is kept in step with that pager in both directions. The
 * pages and tab titles depend on the constructor's tabType, the backgroundMode flag, and whether
 * any sticker pictures exist. That last check runs on a background thread before setupTabs builds
 * the pages on the UI thread. Every page reports picks through one shared MaterialSelectListener,
 * which forwards them to the panel listener only while ready is true. release tears down the pager
 * and page list, and from then on a late picture-check result is ignored.
 */
package com.fennomex.camera.lite.cutout.ui.tab;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bolts.Task;

import common.widget.tab.SlidingTabLayout;

import com.belsaren.quanodor.free.CameraApp;
import com.belsaren.quanodor.gallery.model.Picture;
import com.belsaren.quanodor.gallery.utils.MediaUtils;
import com.fennomex.camera.lite.R;
import com.fennomex.camera.lite.cutout.ui.tab.fragment.CutoutLegacyStoreFragment;
import com.fennomex.camera.lite.cutout.ui.tab.fragment.CutoutStoreFragment;
import com.fennomex.camera.lite.cutout.ui.tab.fragment.LocalGalleryFragment;
import com.fennomex.camera.lite.store.fragment.ResourceDisplayManager;

import defPackage.DraggableLayout;
import defPackage.DragViewLayout;
import defPackage.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import quanodor.BasePanel;
import quanodor.CloseConfirmDialog;
import quanodor.CutoutMenuProvider;
import quanodor.EditPanelCallback;
import quanodor.StickerInfo;
import quanodor.TabData;
import quanodor.TabItem;
import quanodor.TabSelectListener;

/**
 * Bottom panel that hosts store and gallery fragments in tabs and passes their picks on to
 * listener.
 */
public class TabOperationPresenter extends BasePanel<EditPanelCallback> implements View.OnClickListener {

    private SlidingTabLayout tabLayout;
    private DragViewLayout viewPagerLayout;

    private NoScrollViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    /**
     * A MenuTabStyle value. It picks the page set in setupTabs and is passed to onPanelInit and
     * onItemChanged.
     */
    private int tabType;
    private boolean backgroundMode;
    /**
     * The same list object is handed to TabPagerAdapter, so clearing it here also empties the
     * adapter's pages.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Set true at the end of initView and false in release. It gates forwarding of picks and
     * clicks, and whether onPicturesChecked builds tabs.
     */
    private boolean ready;
    private Context context;

    /**
     * The single listener given to every page that setupTabs creates.
     */
    private MaterialSelectListener callback = new MaterialSelectListener() {
        @Override
        public void onMaterialSelected(StickerInfo info, int level) {
            if (ready && listener != null) {
                listener.onItemChanged(info, tabType, level);
            }
            if (pagerAdapter != null) {
                // After any pick, every store page except the visible one gets selectCategory(-1,
                // ""), so only the current page keeps its category.
                pagerAdapter.resetOtherFragments(viewPager.getCurrentItem());
            }
        }

        @Override
        public void onClear() {
            if (listener != null) {
                listener.onPanelShow();
            }
        }

        @Override
        public void onMaterialClick(StickerInfo info) {
            if (ready && listener != null && info != null)
                listener.onItemSelected(info, TabOperationPresenter.this);
        }
    };

    public TabOperationPresenter(int type) {
        this.tabType = type;
    }

    @Override
    public int getPanelHeight(View view) {
        return CutoutMenuProvider.getItemWidth(view.getContext());
    }

    /**
     * Drops ready first so pending callbacks and the picture check stop acting. It then detaches
     * the pager from its container before clearing the adapter and the shared page list. It also
     * clears the drawer listeners held by the ResourceDisplayManager singleton.
     */
    @Override
    public void release() {
        ready = false;
        rootView = null;
        // viewPagerLayout is set together with viewPager in initView, so a non-null pager implies
        // a non-null container.
        if (viewPager != null) {
            viewPagerLayout.removeView(viewPager);
            viewPager.removeAllViews();
            viewPager.setAdapter(null);
            viewPager = null;
            pagerAdapter = null;
        }
        fragments.clear();
        context = null;
        ResourceDisplayManager.Companion.getInstance().clearDrawerStateListeners();
    }

    public void resetFragments() {
        if (pagerAdapter != null) {
            pagerAdapter.resetFragments();
        }
    }

    public void updateFragments(int index, String uri) {
        if (pagerAdapter != null) {
            pagerAdapter.updateFragments(index, uri);
        }
    }

    /**
     * Asks the visible page, if it is a store page, to restore its selection.
     */
    public void notifyCurrentShown() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyFragmentShown(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_button:
                if (listener != null) {
                    listener.save();
                }
                break;
            case R.id.close_button:
                // this entrance asks for confirmation before the panel closes
                if (CutoutEntrance.source == 23105) {
                    CloseConfirmDialog.show(rootView, this::closeView);
                } else {
                    if (listener != null) {
                        listener.close();
                    }
                }
                break;
        }
    }

    /**
     * Passed to the confirmation dialog as the action to run once closing is confirmed.
     */
    private void closeView() {
        if (listener != null) {
            listener.close();
        }
    }

    /**
     * Needs rootView to be set already. The order is: find the views, build the pager, wire the
     * listeners, notify onPanelInit, mark ready, then build tabs either now or after the
     * background picture check.
     */
    @Override
    public void initView() {
        this.context = rootView.getContext();
        tabLayout = rootView.findViewById(R.id.bottom_sliding_tab_layout);
        viewPagerLayout = rootView.findViewById(R.id.viewpager_layout);
        // The pager is made in code and given a generated id because the fragment manager attaches
        // the adapter's pages to a container by its view id.
        viewPager = new NoScrollViewPager(rootView.getContext());
        viewPager.setId(View.generateViewId());
        viewPager.setNoScroll(true);
        viewPager.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        viewPagerLayout.setDragContent(viewPager);


        View closeButton = rootView.findViewById(R.id.close_button);
        View saveButton = rootView.findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        viewPagerLayout.setDragEnable(true);
        viewPagerLayout.setOnStateChangeListener(new DraggableLayout.StateListener() {
            @Override
            public void onStateChanged(int state) {
                if (listener != null) {
                    listener.onDragStateChanged(state);
                }
                // Any drag state other than 0 makes every store page refresh.
                if (state != 0 && viewPager != null) {
                    PagerAdapter adapter = viewPager.getAdapter();
                    if (adapter instanceof TabPagerAdapter)
                        ((TabPagerAdapter) adapter).refreshFragments();
                }
            }

            @Override
            public void onDragProgress(int state, float fromOffset, int toOffset) {
                if (listener != null) {
                    listener.onDragProgress(state, fromOffset, toOffset);
                }
            }

        });

        viewPagerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (viewPagerLayout == null) return;
                viewPagerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        rootView.findViewById(R.id.bottom_layout).setBackgroundColor(context.getResources().getColor(R.color.white));

        // Tab taps move the pager. The pager's onPageSelected then moves the tab strip, which
        // keeps the two in step either way.
        tabLayout.setOnTabSelectListener(new TabSelectListener() {

            @Override
            public void onTabSelected(int i) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(i);
                }
            }

            @Override
            public void onTabReselected(int i) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions map onto at most three tabs. For example, position 3 or higher selects
                // tab 2, and 0 or below selects tab 0.
                if (position <= 0) {
                    tabLayout.setCurrentTab(0);
                    reportPageSelected(0);
                } else if (position == 1) {
                    tabLayout.setCurrentTab(1);
                    reportPageSelected(1);
                } else {
                    tabLayout.setCurrentTab(2);
                    reportPageSelected(2);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The listener is told before ready becomes true, so picks made during onPanelInit are not
        // forwarded.
        if (listener != null) {
            listener.onPanelInit(tabType);
        }
        ready = true;
        // hasPictures starts false, so the first initView always runs the media query off the UI
        // thread.
        if (hasPictures) {
            setupTabs();
        } else {
            loadPictureState();
        }
    }


    public void setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    /**
     * Rebuilds the page list and tab titles for tabType, giving each page the shared callback. A
     * background panel gets one store page (type 10) in backgroundMode. Otherwise it gets three
     * pages: store (10), legacy store (11) and gallery (style 14). The online-and-local style adds
     * a gallery (16) only when pictures exist. Styles 2 and 3 produce no pages and an empty tab
     * strip.
     */
    private void setupTabs() {
        fragments.clear();
        ArrayList<TabItem> tabs = new ArrayList<>();
        Resources res = context.getResources();
        switch (tabType) {
            case MenuTabStyle.TAB_BACKGROUND:
                if (backgroundMode) {
                    CutoutStoreFragment bg = new CutoutStoreFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("key_is_background", true);
                    bg.setArguments(bundle);
                    bg.setPageType(10);
                    bg.setTabListener(callback);
                    fragments.add(bg);
                    tabs.add(new TabData(1, res.getString(R.string.background), 0, 0));
                } else {
                    CutoutStoreFragment bg = new CutoutStoreFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("key_is_background", true);
                    bg.setArguments(bundle);
                    bg.setPageType(10);
                    bg.setTabListener(callback);
                    fragments.add(bg);
                    CutoutLegacyStoreFragment unsplashFragment = new CutoutLegacyStoreFragment();
                    unsplashFragment.setPageType(11);
                    unsplashFragment.setTabListener(callback);
                    fragments.add(unsplashFragment);
                    LocalGalleryFragment gallery = new LocalGalleryFragment();
                    gallery.setStyle(14);
                    gallery.setListener(callback);
                    fragments.add(gallery);
                    tabs.add(new TabData(1, res.getString(R.string.background), 0, 0));
                    tabs.add(new TabData(1, res.getString(R.string.unsplash), 0, 0));
                    tabs.add(new TabData(1, res.getString(R.string.gallery), 0, 0));
                }
                break;
            case MenuTabStyle.TAB_ONLINE_AND_LOCAL_STICKER:
                CutoutStoreFragment storeFragment = new CutoutStoreFragment();
                storeFragment.setPageType(13);
                storeFragment.setTabListener(callback);
                fragments.add(storeFragment);
                if (hasPictures) {
                    LocalGalleryFragment gallery = new LocalGalleryFragment();
                    gallery.setStyle(16);
                    gallery.setListener(callback);
                    fragments.add(gallery);
                    tabs.add(new TabData(1, res.getString(R.string.online), 0, 0));
                    tabs.add(new TabData(1, res.getString(R.string.sticker), 0, 0));
                } else {
                    tabs.add(new TabData(1, res.getString(R.string.online), 0, 0));
                }
                break;
            case MenuTabStyle.TAB_GALLERY:
                LocalGalleryFragment gallery = new LocalGalleryFragment();
                gallery.setStyle(14);
                gallery.setListener(callback);
                fragments.add(gallery);
                tabs.add(new TabData(1, res.getString(R.string.album_title), 0, 0));
                break;
        }

        tabLayout.setTabData(tabs);
        // The root view's context must be a FragmentActivity; any other context makes this cast
        // throw.
        pagerAdapter = new TabPagerAdapter(fragments, ((FragmentActivity) context).getSupportFragmentManager());
        // The limit equals the page count, so every page stays instantiated. ViewPager raises any
        // value below 1 to 1.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Written by checkHasPictures on a background thread and read afterwards on the UI thread in
     * onPicturesChecked and setupTabs.
     */
    private boolean hasPictures = false;

    private void loadPictureState() {
        // Bolts runs the media query on its background executor. It then runs onPicturesChecked on
        // the UI thread whether or not the query succeeded.
        Task.callInBackground(this::checkHasPictures).continueWith(task -> onPicturesChecked(task), Task.UI_THREAD_EXECUTOR);
    }

    private Object checkHasPictures() throws Exception {
        ArrayList<Picture> pictures = MediaUtils.getStickerPictures(CameraApp.getGlobalContext());
        // A null or empty list both count as having no pictures.
        hasPictures = pictures != null && pictures.size() > 0;
        return null;
    }

    private Object onPicturesChecked(Task<Object> task) throws Exception {
        // When the media query fails or the panel has been released, no tabs are built.
        if (task.isFaulted() || !ready || context == null || viewPager == null) {
            return null;
        }

        setupTabs();
        return null;
    }

    /**
     * Only background panels report which page is showing. The page is classified by its fragment
     * class: store is 0, legacy store is 1, anything else is 2. In backgroundMode the single page
     * always reports 0.
     */
    private void reportPageSelected(int position) {
        if (tabType != MenuTabStyle.TAB_BACKGROUND) return;
        Fragment fragment = pagerAdapter.getItem(position);
        if (fragment instanceof CutoutStoreFragment) {
            ResourceDisplayManager.Companion.getInstance().setSelectedPosition(0);
        } else if (fragment instanceof CutoutLegacyStoreFragment) {
            ResourceDisplayManager.Companion.getInstance().setSelectedPosition(1);
        } else {
            ResourceDisplayManager.Companion.getInstance().setSelectedPosition(2);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public int getLayoutId() {
        return R.layout.cut_edit_v2_operation_ui_tab_res_imgs_layout;
    }
}
