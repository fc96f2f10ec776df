/*
 * Places native ads into a RecyclerView list: one placement ad loaded over the network for a
 * computed starting row, plus flow ads taken from a shared cache and inserted further down as the
 * user scrolls. The constructor preloads both ad keys. start() resets state and defers filling
 * until setAnchorPosition() or loadAds() runs with an anchor set, and after that each idle scroll
 * may place one more flow ad. Rows come from the layout manager's span count and visible range, or
 * from the feedItems list when one is set, and taken rows are kept in shownIndexes so no row gets
 * two ads. Shows go to AdEventListener on the UI thread, requests, fills, shows, impressions and
 * clicks are reported as statistics events, and release() returns unused ads to the cache and
 * drops references.
 */
package com.fennomex.camera.lite.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import bolts.Task;

import defPackage.SettingsStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import quanodor.AdCache;
import quanodor.AdConfigProvider;
import quanodor.AdInteractionListener;
import quanodor.AdLoadListener;
import quanodor.AdLoader;
import quanodor.AdError;
import quanodor.PickAdConfig;
import quanodor.AdPlacement;
import quanodor.AdRequest;
import quanodor.AppContext;
import quanodor.FeedItem;
import quanodor.NativeAdBean;
import quanodor.NativeAdData;
import quanodor.PlaceholderAd;

public class NativeFlowAdManager {
    /**
     * Receives show calls and the returned-ads event; release() sets it to null, after which
     * dispatchShow(), onAdReady() and reportReturnedAds() stop early.
     */
    private AdEventListener callback;

    /**
     * Only a RecyclerView gets spans, positions and a scroll listener; any other ViewGroup gives
     * an adapter count of 0 and visible positions of 0.
     */
    private ViewGroup container;
    private String placeKey;

    /**
     * Zero turns the placement ad off in canLoadPlacement(); it also selects the start row and
     * refresh interval read from PickAdConfig.
     */
    private int placeId; //媒介点 id

    /**
     * Resolved once from placeKey in the constructor and used when placement ads go back to the
     * cache in releaseCachedAds().
     */
    private String placeAdId; // 广告 id

    /**
     * release() sets this to null, which makes canLoadFlow() return false from then on.
     */
    private String flowKey;
    private String flowAdId;

    /**
     * Zero turns flow ads off; its interval and start params set the spacing, and when it equals
     * placeId, preload() skips the second preload.
     */
    private int flowPlaceId;
    private String fromSource; // 来源

    // 当前已经加载的广告列表
    private List<NativeAdData> cachedAds;
    // 当前已经展示的广告列表
    private List<NativeAdData> shownAds;
    //相册插广告位置
    private List<Integer> shownIndexes;
    /**
     * dispatchShow() records each bean under its adapter position before posting the show;
     * resetState() clears it.
     */
    private Map<Integer, NativeAdBean> pendingAdMap;
    /**
     * When set, rows are counted through its entries (a TITLE or AD entry is one row, a PHOTO
     * entry is getCount() rows) instead of by span arithmetic, and AD entries are added to this
     * caller-owned list in place as ads are placed.
     */
    private ArrayList<FeedItem> feedItems;

    /**
     * Base row for the first ad when feedItems is absent; while it is NO_POSITION, tryFillAd()
     * only sets pendingLoad.
     */
    private int anchorPosition = RecyclerView.NO_POSITION;
    /**
     * onAdReady() places an ad only while this is true; otherwise it returns the ad to the cache.
     */
    private boolean isScrollIdle = true;
    /**
     * Adapter row of the latest ad; resetState() sets -1, meaning none yet, and until start() runs
     * the field default is 0.
     */
    private int lastAdIndex;
    /**
     * Lets start() register the scroll listener only on its first call, so repeated calls do not
     * add it twice.
     */
    private boolean firstLoad = true;
    /**
     * Set when a fill was attempted without an anchor; setAnchorPosition() and loadAds() clear it
     * and retry.
     */
    private boolean pendingLoad = false;
    /** Off: an idle scroll places no flow ad by itself; the caller fills through start()/loadAds() (the save page's feed). */
    private boolean autoLoad = true;
    /**
     * When false, onAdReady() returns cache-served ads to the pool instead of showing them.
     */
    private boolean allowCache = true;
    /**
     * Forces getSpanCount() to 1 whatever the layout manager reports.
     */
    private boolean singleColumn = false;

    /**
     * SystemClock.uptimeMillis() of the last placement ad load; 0 means none, which
     * isRefreshTimeUp() treats as due.
     */
    private long lastAdTime;
    /**
     * Subtracted from the adapter's item count in getAdapterCount().
     */
    private int adOffset;
    /**
     * Set by markPendingShow() and consumed by the next checkAndRefill() that finds enough rows.
     */
    private boolean pendingShow = false;
    private NativeAdData currentAd;

    /**
     * getAdPosition() adds its AD entry to feedItems at most once; resetState() does not clear
     * this flag, so the limit holds for the manager's lifetime.
     */
    private boolean adInserted = false;

    /**
     * 滚动监听
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only a settled list tries to place a flow ad; while dragging or flinging,
            // onAdReady() would send the ad back to the cache anyway.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                isScrollIdle = true;
                tryShowAd();
            } else {
                isScrollIdle = false;
            }
        }
    };

    /**
     * Wall-clock milliseconds of the last tryShowAd() pass, used to drop idle events less than 100
     * ms apart.
     */
    private long lastScrollCheckTime;
    private Context context;
    /**
     * Read only by registerScrollListener(), so it must be set before the first start() for
     * GALLERY to skip the scroll listener.
     */
    private DisplayMode displayMode = DisplayMode.FLOW;

    /**
     * Resolves both ad ids from their keys and starts cache preloading at once, so flow ads may
     * already be cached when the first fill runs.
     */
    public NativeFlowAdManager(Context context, int placeId, String placeKey, int flowPlaceId, String flowKey, String source, AdEventListener callBack, ViewGroup container) {
        this.context = context;
        this.placeId = placeId;
        this.placeKey = placeKey;
        this.flowKey = flowKey;
        this.flowPlaceId = flowPlaceId;
        callback = callBack;
        this.container = container;
        fromSource = source;

        cachedAds = new ArrayList<>();
        shownAds = new ArrayList<>();
        pendingAdMap = new LinkedHashMap<>();
        shownIndexes = new ArrayList<>();

        placeAdId = AdConfigProvider.getInstance(context).getAdId(placeKey);
        flowAdId = AdConfigProvider.getInstance(context).getAdId(flowKey);

        preload();
    }

    /**
     * Both preloads are gated on canLoadFlow() alone; the placement key is preloaded too, and the
     * flow key only when its place id differs.
     */
    private void preload() {
        if (canLoadFlow()) {
            loadAd(placeKey);
            if (placeId != flowPlaceId) {
                loadFlowAd();
            }
        }
    }

    private void loadFlowAd() {
        loadAd(flowKey);
    }

    /**
     * Asks AdCache to preload with the primary and fallback ids from the shared AdConfigProvider;
     * nothing comes back here, and ads are later taken out through AdCache.getAd() in fetchAd().
     */
    public static void loadAd(String placeKey) {
        if (!isValidKey(placeKey)) {
            return;
        }
        String adId = AdConfigProvider.getInstance().getAdId(placeKey);
        String fallbackAdId = AdConfigProvider.getInstance().getFallbackAdId(placeKey);
        AdCache.preload(adId, fallbackAdId);
    }

    /**
     * Network load for the placement ad; the result arrives in showLoadedAd().
     */
    private void requestAd() {
        requestAdFromNetwork(placeId, placeKey, placeAdId);
    }

    /**
     * Re-requests the placement ad only when an anchor is known, a show is pending and the refresh
     * interval has passed.
     */
    private void retryRequest() {
        if (!canLoadPlacement() || anchorPosition == RecyclerView.NO_POSITION) {
            return;
        }
        if (pendingShow) {
            //广告请求
            if (isRefreshTimeUp()) {
                requestAd();
            }
        }
    }

    /**
     * Acts only once the adapter has more rows than the placement position; pendingShow is cleared
     * after the retry attempt, whether or not a request was sent.
     */
    public void checkAndRefill() {
        if (isContextGone()) {
            return;
        }
        if (pendingShow && getAdapterCount() > getAdPosition()) {
            retryRequest();
            pendingShow = false;
        }
    }

    /**
     * Arms the next checkAndRefill() call.
     */
    public void markPendingShow() {
        pendingShow = true;
    }

    /**
     * 启动loader
     */
    public void start() {
        if (!canLoadFlow() && !canLoadPlacement()) {
            return;
        }
        // resetState() sets the anchor to NO_POSITION, so the tryFillAd() call here only sets
        // pendingLoad, and the real fill waits for setAnchorPosition().
        resetState();
        tryFillAd();

        if (firstLoad) {
            firstLoad = false;
            registerScrollListener();
        }
    }

    /**
     * Also triggers a fill deferred by start(); passing NO_POSITION while a load is pending just
     * sets pendingLoad again.
     */
    public void setAnchorPosition(int position) {
        anchorPosition = position;
        if (pendingLoad) {
            pendingLoad = false;
            tryFillAd();
        }
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /** Fills an ad still pending for the anchor (setAnchorPosition() fills it first); count is how many the caller asks for (one placement ad). */
    public void loadAds(int count) {
        // If the anchor is still NO_POSITION, tryFillAd() sets pendingLoad again and nothing is
        // placed.
        if (pendingLoad) {
            pendingLoad = false;
            tryFillAd();
        }
    }

    public void setAllowCache(boolean allow) {
        allowCache = allow;
    }

    public void setFeedItems(ArrayList<FeedItem> feedItems) {
        this.feedItems = feedItems;
    }

    public void setAdOffset(int offset) {
        adOffset = offset;
    }

    /**
     * 滑动页面的时候按设定条件来展示广告
     */
    private void tryShowAd() {
        if (!autoLoad) {
            return;
        }
        // Uses the absolute difference, so a backward jump of the wall clock does not block
        // checks.
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastScrollCheckTime) < 100) {
            return;
        }
        lastScrollCheckTime = now;
        // A cached flow ad is taken only when shouldInsertAd() finds the visible range past the
        // last ad.
        if (shouldInsertAd() && canLoadFlow() && isValidKey(flowKey)) {
            NativeAdData adData = fetchAd();
            if (adData != null) {
                onAdReady(adData, true);
            }
        }
    }

    public NativeAdData getCurrentAd() {
        if (context != null && currentAd == null) {
            // While context is set and no ad is stored yet, a placeholder is returned without
            // being stored, so the ad stored later by showLoadedAd() is returned here.
            return new PlaceholderAd(null); //占位用
        }
        return currentAd;
    }

    public void clearCurrentAd() {
        currentAd = null;
    }

    /**
     * Places the first ads once an anchor is known: requests the placement ad over the network and
     * reserves its row, then tries one cached flow ad.
     */
    private void tryFillAd() {
        if (anchorPosition == RecyclerView.NO_POSITION) {
            pendingLoad = true; //兼容数据还没来得及加载就先来了广告的情况
            return;
        }
        // Waits until the list is longer than the placement row; the getAdPosition() call here may
        // also add the AD entry to feedItems.
        if (getAdapterCount() <= getAdPosition()) {
            return;
        }

        // Only the first fill after a reset sends a network request; later placement loads go
        // through retryRequest().
        if (canLoadPlacement() && lastAdIndex == -1) { //至少request一个广告
            requestAd();
        }

        // Reserving the placement row in lastAdIndex and shownIndexes makes computeNextIndex()
        // space the first flow ad after it; with the placement off, lastAdIndex stays -1 and the
        // first flow ad takes getAdPosition().
        if (lastAdIndex == -1 && canLoadPlacement()) {
            lastAdIndex = getAdPosition();
            if (shownIndexes != null) {
                shownIndexes.add(lastAdIndex);
            }
        }

        if (!canLoadFlow() || !isValidKey(flowKey)) {
            return;
        }
        NativeAdData adData = fetchAd();
        if (adData != null) {
            onAdReady(adData, true);
        }
    }

    /**
     * 广告就绪后插入到列表，位置不可用或暂不能展示时放回缓存
     */
    private synchronized void onAdReady(NativeAdData adData, boolean needLock) {
        if (adData == null) {
            return;
        }
        // Ads that arrive mid-scroll, or before an anchor exists, fall through to the end and go
        // back to the cache if they hold an ad object and have no impression.
        if (isScrollIdle) {
            // Records a missing anchor so setAnchorPosition() retries the fill.
            pendingLoad = anchorPosition == RecyclerView.NO_POSITION;
            if (!pendingLoad) {
                if (isContextGone()) {
                    return;
                }
                if (callback == null) {
                    return;
                }
                int nextIndex = computeNextIndex();
                // A computed row already in shownIndexes, such as computeNextIndex() falling back
                // to lastAdIndex, means no slot is free, so the ad is put back.
                if (nextIndex >= 0 && !isPositionFree(nextIndex)) {
                    if (!adData.isImpressed()) {
                        AdCache.returnAd(flowAdId, flowKey, adData);
                    }
                } else {
                    // With allowCache off, an ad served from the cache is returned to the pool
                    // here instead of shown.
                    if (adData.getAdObject() != null && !allowCache && adData.isFromCache()) {
                        if (!adData.isImpressed()) {
                            AdCache.returnAd(flowAdId, flowKey, adData);
                        }
                        return;
                    }
                    // Moving lastAdIndex to this row spaces the next ad from it, and adding it to
                    // shownIndexes marks it taken.
                    dispatchShow(nextIndex, new NativeAdBean(flowPlaceId, adData), needLock);
                    lastAdIndex = nextIndex;
                    if (shownIndexes != null) {
                        shownIndexes.add(nextIndex);
                    }
                }
                return;
            }
        }
        if (adData.getAdObject() != null && !adData.isImpressed()) {
            AdCache.returnAd(flowAdId, flowKey, adData);
        }
    }

    public boolean canShowAd() {
        return canLoadPlacement() && isPlacementEnabled();
    }

    /**
     * 是否展示相册广告位
     */
    private boolean isPlacementEnabled() {
        return PickAdConfig.getInstance().isAdEnabled(placeId);
    }

    /**
     * 是否到更新时间
     */
    private boolean isRefreshTimeUp() {
        // No placement ad loaded yet counts as due.
        if (lastAdTime == 0) {
            return true;
        }

        long placeRefresh = PickAdConfig.getInstance().getNativeBannerRefreshInterval(placeId);
        // An interval of 0 turns refresh off after the first load. For example, lastAdTime 10000
        // and interval 30000 make it due from uptime 40000.
        if (placeRefresh == 0) {
            return false;
        }

        return (SystemClock.uptimeMillis() >= (lastAdTime + placeRefresh));
    }

    /**
     * A null list after release() reports every row as taken.
     */
    private boolean isPositionFree(int position) {
        if (shownIndexes == null) {
            return false;
        }
        for (int i = 0; i < shownIndexes.size(); i++) {
            if (position == shownIndexes.get(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Records the bean in pendingAdMap at once, then on the UI thread calls onAdShownWithFlag()
     * and reports ad_show under the key that AdPlacement maps from the bean's index.
     */
    private void dispatchShow(final int index, final NativeAdBean ad, final boolean needLock) {
        if (callback == null) {
            return;
        }
        if (pendingAdMap != null) {
            pendingAdMap.put(index, ad);
        }
        Task.call(() -> {
            callback.onAdShownWithFlag(index, ad, needLock);
            String placeKey = AdPlacement.getPlacementId(ad.getIndex());
            reportAdOperation(placeKey, AdConfigProvider.getInstance(context).getAdId(placeKey), "ad_show", ad.getNativeAd(), null);
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Same as the three-argument form, but calls onAdShown() with no lock flag.
     */
    private void dispatchShow(final int index, final NativeAdBean ad) {
        if (callback == null) {
            return;
        }
        if (pendingAdMap != null) {
            pendingAdMap.put(index, ad);
        }
        Task.call(() -> {
            callback.onAdShown(index, ad);
            String placeKey = AdPlacement.getPlacementId(ad.getIndex());
            reportAdOperation(placeKey, AdConfigProvider.getInstance(context).getAdId(placeKey), "ad_show", ad.getNativeAd(), null);
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 当前是否应该插广告
     */
    private boolean shouldInsertAd() {
        if (anchorPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        // Without feedItems, stops once fewer than step full rows remain after the last ad: with
        // 100 items, step 5 and 4 spans, a lastAdIndex of 80 or more blocks insertion.
        int step = PickAdConfig.getInstance().getNativeIntervalParam(flowPlaceId);
        if (feedItems == null) {
            if (lastAdIndex >= getAdapterCount() - (step * getSpanCount())) {
                return false;
            }
        } else {
            // Compares entry counts rather than rows: with 20 entries and step 5, the last ad's
            // entry index must be below 15.
            if ((feedItems.size() - step) <= findFeedIndex()) { //接近末尾，不插入广告
                return false;
            }
        }
        // An ad is due only once the last visible row is beyond the previous ad.
        int last = getLastVisiblePosition();
        return lastAdIndex < last;
    }

    /**
     * Picks the row for the next flow ad: the start row when none is placed yet, otherwise step
     * photo entries or step full rows after lastAdIndex, then moved below the visible range or
     * back to lastAdIndex when it falls outside the list.
     */
    private int computeNextIndex() {
        final int first = getFirstVisiblePosition();
        final int last = getLastVisiblePosition();
        final int spanCount = getSpanCount();
        int nextIndex;
        if (lastAdIndex == -1) {
            nextIndex = getAdPosition();
        } else {
            if (feedItems != null) {
                int step = PickAdConfig.getInstance().getNativeIntervalParam(flowPlaceId);
                int startIndex = findFeedIndex();
                // With too few entries after the last ad it returns lastAdIndex, which
                // isPositionFree() rejects, so onAdReady() puts the ad back.
                if (startIndex < 0 || startIndex + step > feedItems.size()) {
                    return lastAdIndex;
                }
                nextIndex = lastAdIndex;
                int position = 0;
                // Example: lastAdIndex 4, entries TITLE, PHOTO(3), AD, PHOTO(3), PHOTO(3), step 2.
                // startIndex is 2; AD gives 5, the first PHOTO gives 8, the second gives 11 with
                // step 0, so an AD entry goes in at 5 and the result is 11.
                for (int i = startIndex; i < feedItems.size(); i++) {
                    FeedItem feedItem = feedItems.get(i);
                    if (feedItem.getType() == FeedItem.Type.TITLE || feedItem.getType() == FeedItem.Type.AD) {
                        nextIndex++;
                        position++;
                    }

                    if (feedItem.getType() == FeedItem.Type.PHOTO) {
                        nextIndex += feedItem.getCount();
                        step--;
                        position++;
                    }
                    if (step == 0) {
                        // The AD entry goes right after the step-th PHOTO entry counted from
                        // startIndex, keeping feedItems in line with the adapter rows; it stays
                        // even if the row is changed below.
                        feedItems.add(startIndex + position, new FeedItem(FeedItem.Type.AD, 1));
                        break;
                    }
                }
            } else {
                int step = PickAdConfig.getInstance().getNativeIntervalParam(flowPlaceId);
                // Skips step full rows plus the ad's own row: lastAdIndex 8, step 3 and 4 spans
                // give 21.
                nextIndex = lastAdIndex + step * spanCount + 1;
            }
        }
        // A row already on screen is moved to just below the visible range, so the ad is inserted
        // below it.
        if (nextIndex <= last && lastAdIndex != -1) {
            nextIndex = last + 1;
        }
        // A row past the end falls back to lastAdIndex, which counts as taken.
        if (nextIndex > getAdapterCount()) {
            nextIndex = lastAdIndex;
        }
        return nextIndex;
    }

    /**
     * 找到上次插入广告位置所对应的feedItems下标
     *
     * @return feedItems下标，找不到返回-1
     */
    private int findFeedIndex() {
        // index is the last row covered by the entries so far, starting at -1 so a first TITLE
        // lands on row 0; the first entry that reaches lastAdIndex is returned, and an empty or
        // too short list gives -1.
        int index = -1;
        for (int i = 0; i < feedItems.size(); i++) {
            FeedItem feedItem = feedItems.get(i);
            if (feedItem.getType() == FeedItem.Type.TITLE) {
                index++;
            }
            if (feedItem.getType() == FeedItem.Type.PHOTO) {
                index += feedItem.getCount();
            }
            if (feedItem.getType() == FeedItem.Type.AD) {
                index++;
            }
            if (index >= lastAdIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Not read-only: with feedItems set, the call that reaches its target may also insert an AD
     * entry into feedItems.
     */
    public int getAdPosition() {
        // n is how many PHOTO entries precede the ad, or how many full rows past the anchor
        // without feedItems: the placement start param minus one, or the flow interval when the
        // placement is off.
        int n = canLoadPlacement() ? (PickAdConfig.getInstance().getNativeStartParam(placeId) - 1) : PickAdConfig.getInstance().getNativeIntervalParam(flowPlaceId);
        int row;
        if (feedItems != null) {
            row = 0;
            int index = 0;
            // Example: n 2 with entries TITLE, PHOTO(4), PHOTO(4) gives rows 1, 5, 9; n reaches 0
            // after the third entry, so an AD entry goes in at 3 and row 9 is returned.
            for (int i = 0; i < feedItems.size(); i++) {
                FeedItem feedItem = feedItems.get(i);
                if (feedItem.getType() == FeedItem.Type.TITLE) {
                    row++;
                }
                if (feedItem.getType() == FeedItem.Type.PHOTO) {
                    n--;
                    row += feedItem.getCount();
                }
                index++;
                if (n == 0){
                    if(!adInserted){
                        feedItems.add(index, new FeedItem(FeedItem.Type.AD, 1));
                        adInserted = true;
                    }
                    break;
                }
            }
        } else {
            // Example: anchor 1, n 2 and 3 spans give row 7.
            row = anchorPosition + n * getSpanCount();
        }
        return row;
    }

    /**
     * Returns 0 when the context is gone and 1 for a plain linear list or a non-RecyclerView.
     */
    private int getSpanCount() {
        if (isContextGone()) {
            return 0;
        }
        int spanCount = 1;
        if (container instanceof RecyclerView) {
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) container).getLayoutManager();
            if (layoutManager != null) {
                if (layoutManager instanceof GridLayoutManager) {
                    spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
                }
            }
        }
        //单列( 元素瀑布流)
        return singleColumn ? 1 : spanCount;
    }

    public void setSingleColumn(boolean singleColumn) {
        this.singleColumn = singleColumn;
    }

    /**
     * Gives 0 with no adapter or an empty one, otherwise the item count minus adOffset.
     */
    private int getAdapterCount() {
        int count = 0;
        if (container instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) container).getAdapter();
            if (adapter != null && adapter.getItemCount() > 0) {
                count = adapter.getItemCount() - adOffset;
            }
        }
        return count;
    }

    /**
     * A GridLayoutManager takes the LinearLayoutManager branch, since it extends that class; a
     * staggered grid uses the first span's first visible item.
     */
    private int getFirstVisiblePosition() {
        if (isContextGone()) {
            return 0;
        }
        int first = 0;
        if (container instanceof RecyclerView) {
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) container).getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int[] firsts = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                if (firsts.length > 0) {
                    first = firsts[0];
                }
            }
        }
        return first;

    }

    /**
     * A staggered grid uses the last span's entry, not the largest value across spans.
     */
    private int getLastVisiblePosition() {
        if (isContextGone()) {
            return 0;
        }
        int last = 0;
        if (container instanceof RecyclerView) {
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) container).getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                last = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof LinearLayoutManager) {
                last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int[] lasts = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
                if (lasts.length > 0) {
                    last = lasts[lasts.length - 1];
                }
            }
        }
        return last;
    }

    /**
     * Takes one flow ad from AdCache. A miss starts a preload for a later call and reports fill
     * code -1; a hit is tracked in cachedAds so releaseCachedAds() can return or destroy it.
     */
    private NativeAdData fetchAd() {
        reportAdOperation(flowKey, flowAdId, "ad_request", null, null);
        NativeAdData adData = AdCache.getAd(flowKey, flowAdId);
        if (adData == null) {
            //缓存拿不到，直接request
            loadFlowAd();
            reportAdOperation(flowKey, flowAdId, "ad_fill_code", null, "-1");
            return null;
        }
        if (cachedAds != null) {
            cachedAds.add(adData);
        }
        bindAdListener(adData, flowKey, flowAdId);
        reportAdOperation(flowKey, flowAdId, "ad_fill_code", adData, "200");
        return adData;
    }

    /**
     * Loads through AdLoader with the application context, the given key and id, the configured
     * fallback id and a timeout of 40. Success goes to showLoadedAd(); failure only reports the
     * error code, or -1 without an error object.
     */
    private void requestAdFromNetwork(final int placeId, final String placeKey, final String placeAdId) {
        if (isContextGone()) {
            return;
        }
        String fallbackAdId = AdConfigProvider.getInstance().getFallbackAdId(placeKey);
        final AdRequest request = new AdRequest.Builder(placeKey, placeAdId, fallbackAdId).setTimeout(40).build();
        new AdLoader(context.getApplicationContext(), request).load(new AdLoadListener() {
            @Override
            public void onAdLoaded(NativeAdData adData) {
                showLoadedAd(adData, placeId);
                reportAdOperation(placeKey, placeAdId, "ad_fill_code", adData, "200");
            }

            @Override
            public void onAdFailed(AdError adError) {
                String errorCode = adError == null ? "-1" : adError.code;
                reportAdOperation(placeKey, placeAdId, "ad_fill_code", null, errorCode);
            }
        });
        reportAdOperation(placeKey, placeAdId, "ad_request", null, null);
    }

    /**
     * If the screen is gone, the ad is destroyed before it is added to shownAds, so
     * releaseCachedAds() never sees it.
     */
    private void showLoadedAd(final NativeAdData adData, int placeId) {
        if (adData == null) {
            return;
        }
        if (isContextGone()) {
            adData.destroy();
            return;
        }
        // Key and id are looked up again from the placeId argument through AdPlacement, not taken
        // from the fields.
        String placeKey = AdPlacement.getPlacementId(placeId);
        String placeAdId = AdConfigProvider.getInstance(context).getAdId(placeKey);
        if (shownAds != null) {
            shownAds.add(adData);
        }
        bindAdListener(adData, placeKey, placeAdId);
        // Sets the refresh clock that isRefreshTimeUp() reads.
        lastAdTime = SystemClock.uptimeMillis();
        // Both branches store the ad and dispatch it at getAdPosition(). They differ only in the
        // callback: onAdShown() when the placement can show or the previous currentAd held an ad
        // object, otherwise onAdShownWithFlag() with lock true.
        if (canShowAd() || (currentAd != null && currentAd.getAdObject() != null)) {
            currentAd = adData;
            NativeAdBean ad = new NativeAdBean(placeId, currentAd);
            dispatchShow(getAdPosition(), ad);
        } else {
            currentAd = adData;
            NativeAdBean ad = new NativeAdBean(placeId, currentAd);
            dispatchShow(getAdPosition(), ad, true);
        }
    }

    /**
     * Replaces the ad's interaction listener with one that reports impressions and clicks under
     * the given key and id; close events are ignored.
     */
    private void bindAdListener(final NativeAdData adData, final String placeKey, final String placeAdId) {
        if (adData == null) {
            return;
        }
        adData.setInteractionListener(new AdInteractionListener() {
            @Override
            public void onAdImpression() {
                reportAdOperation(placeKey, placeAdId, "ad_impression", adData, null);
            }

            @Override
            public void onAdClick() {
                reportAdOperation(placeKey, placeAdId, "ad_click", adData, null);
            }

            @Override
            public void onAdClose() {

            }
        });
    }

    /**
     * All checks must pass: the global switch, the provider not reporting isLoaded(), a non-zero
     * place id with a non-empty key, and the remote config for placeId.
     */
    private boolean canLoadPlacement() {
        //juhe总控，不展示广告
        if (!isJuheEnabled()) {
            return false;
        }
        if (AdManager.getProvider().isLoaded()) {
            return false;
        }
        if (placeId == 0 || TextUtils.isEmpty(placeKey)) {
            return false;
        }
        if (!PickAdConfig.getInstance().isAdEnabled(placeId)) {
            return false;
        }
        return true;
    }

    /**
     * Same checks as canLoadPlacement(), applied to the flow id and key.
     */
    private boolean canLoadFlow() {
        //juhe总控，不展示广告
        if (!isJuheEnabled()) {
            return false;
        }
        if (AdManager.getProvider().isLoaded()) {
            return false;
        }
        if (flowPlaceId == 0 || TextUtils.isEmpty(flowKey)) {
            return false;
        }
        if (!PickAdConfig.getInstance().isAdEnabled(flowPlaceId)) {
            return false;
        }
        return true;
    }

    /**
     * The third argument is the default handed to SettingsStore; ads are on only when the returned
     * value is exactly 1.
     */
    public static boolean isJuheEnabled() {
        String activateTime = AppContext.getActivateTime();
        // 两者相同时开关默认关闭，否则默认打开
        int juheTotalSwitch = SettingsStore.getIntByGroup("juhe_total_controll_switch_config.prop", "juhe_total_controll_switch",
                !TextUtils.equals(AdManager.getProvider().getAdData().getActivateTime(), activateTime) ? 1 : 0);
        return juheTotalSwitch == 1;
    }

    private static boolean isValidKey(String placeKey) {
        return true;
    }

    /**
     * Usable means it still holds an ad object and is neither impressed, clicked nor expired.
     */
    private boolean isAdUsable(NativeAdData adData) {
        return adData.getAdObject() != null && !adData.isImpressed() && !adData.isClicked() && !adData.isExpired();
    }

    /**
     * Checks the given context first and falls back to the container's context; with non-Activity
     * contexts it reports gone only after release() has set the fields to null.
     */
    private boolean isContextGone() {
        if (context == null || container == null) {
            return true;
        }
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        } else if (container.getContext() instanceof Activity) {
            return ((Activity) container.getContext()).isFinishing();
        }
        return false;
    }

    private void registerScrollListener() {
        if (isContextGone()) {
            return;
        }
        // Only FLOW mode listens to scrolling, so GALLERY lists get no automatic flow ads.
        if (container instanceof RecyclerView && displayMode == DisplayMode.FLOW) {
            ((RecyclerView) container).addOnScrollListener(scrollListener);
        }
    }

    /**
     * Removes the listener whatever the display mode. release() calls it before setting context to
     * null, since afterwards this check returns early.
     */
    private void unregisterScrollListener() {
        if (isContextGone()) {
            return;
        }
        if (container instanceof RecyclerView) {
            ((RecyclerView) container).removeOnScrollListener(scrollListener);
        }
    }

    /**
     * Prepares for a fresh start(): no ad placed, no anchor, no taken rows, and every tracked ad
     * returned or destroyed; adInserted and currentAd are kept.
     */
    private void resetState() {
        isScrollIdle = true;
        lastAdIndex = -1;
        anchorPosition = RecyclerView.NO_POSITION;
        if (shownIndexes != null) {
            shownIndexes.clear();
        }
        if (pendingAdMap != null) {
            pendingAdMap.clear();
        }
        releaseCachedAds();
    }

    /**
     * 释放广告到缓存池
     */
    private void releaseCachedAds() {
        // Flow ads go back under the flow id and key, placement ads under the placement ones;
        // totalReturned counts both for a single report.
        int totalReturned = 0;
        if (cachedAds != null) {
            for (NativeAdData adData : cachedAds) {
                if (adData == null) {
                    continue;
                }
                // Ads that are unclicked, unexpired, not impressed and still hold an ad object go
                // back to the pool; all others are detached and destroyed. cachedAds and shownAds
                // are both emptied afterwards.
                if (isAdUsable(adData)) {
                    totalReturned++;
                    if (!adData.isImpressed()) {
                        AdCache.returnAd(flowAdId, flowKey, adData);
                    }
                    reportAdOperation(flowKey, flowAdId, "ad_return_cache", adData, "");
                } else {
                    adData.setInteractionListener((AdInteractionListener) null);
                    adData.destroy();
                }
            }
            cachedAds.clear();
        }
        if (shownAds != null) {
            for (NativeAdData adData : shownAds) {
                if (adData == null) {
                    continue;
                }
                if (isAdUsable(adData)) {
                    totalReturned++;
                    if (!adData.isImpressed()) {
                        AdCache.returnAd(placeAdId, placeKey, adData);
                    }
                    reportAdOperation(placeKey, placeAdId, "ad_return_cache", adData, "");
                } else {
                    adData.setInteractionListener((AdInteractionListener) null);
                    adData.destroy();
                }
            }
            shownAds.clear();
        }
        if (totalReturned > 0) {
            reportReturnedAds(totalReturned);
        }
    }

    /**
     * 上报回收的广告个数
     *
     * @param count 回收的广告个数
     */
    private void reportReturnedAds(int count) {
        // Sends the count as a string in action_s, together with fromSource, through the
        // listener's onEvent() with a fixed event id.
        if (callback == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "native_flow_ad_return");
        bundle.putString("from_source_s", fromSource);
        bundle.putString("action_s", count + "");
        callback.onEvent(67244405, bundle);
    }

    /**
     * 释放
     */
    public void release() {
        // resetState() runs while the ad ids still exist to return ads with, and
        // unregisterScrollListener() runs while the context is live. Only then are references
        // dropped, after which flow loading is off and context checks report gone.
        resetState();
        unregisterScrollListener();
        container = null;
        cachedAds = null;
        shownAds = null;
        if (shownIndexes != null) {
            shownIndexes.clear();
            shownIndexes = null;
        }
        if (pendingAdMap != null) {
            pendingAdMap.clear();
            pendingAdMap = null;
        }
        currentAd = null;
        callback = null;
        flowAdId = null;
        flowKey = null;
        context = null;
    }

    /**
     * All ad events go through this one statistics call; ad info is attached only when an ad
     * object is given.
     */
    private void reportAdOperation(String adKey, String adId, String action, NativeAdData adData, String errCode) {
        com.fennomex.camera.lite.statistics.StatisticsEvents.trackClickLong("operation_native_ad", null, action, adKey, adId, null, "native", null, errCode, adData == null ? null : adData.getAdInfo());
    }

    /**
     * dispatchShow() calls both show methods on the UI thread; the flagged one carries needLock,
     * or true from the second branch of showLoadedAd().
     */
    public interface AdEventListener {
        //事件上报
        void onEvent(int event, Bundle bundle);

        void onAdShown(int index, NativeAdBean ad);

        void onAdShownWithFlag(int anchorPosition, NativeAdBean ad, boolean lock);
    }

    /**
     * Has effect only if called before the first start(), when the scroll listener is registered.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Changes items in place and returns the same list. dataSize is the size before any insertion,
     * so the loop end ignores the added ads.
     */
    public List<Object> insertGalleryAds(List<Object> items) {
        if (!canLoadFlow()) {
            return items;
        }
        if (canLoadFlow() && items != null && (items.size() > PickAdConfig.getInstance().getNativeStartParam(flowPlaceId))) {
            int startIndex = PickAdConfig.getInstance().getNativeStartParam(flowPlaceId);
            int dataSize = items.size();
            int galleryStep = PickAdConfig.getInstance().getNativeIntervalParam(flowPlaceId);
            while (true) {
                NativeAdData adData = new PlaceholderAd(null);
                NativeAdBean fakeAd = new NativeAdBean(flowPlaceId, adData);
                fakeAd.setAdType(NativeFlowAdManager.DisplayMode.GALLERY);
                items.add(startIndex, fakeAd);
                // Each next slot leaves galleryStep items after the inserted ad: with 10 items,
                // start 3 and step 4, ads land at 3 and 8, then 13 exceeds 10 and the loop stops.
                startIndex += galleryStep + 1;
                if (startIndex > dataSize) {
                    break;
                }
            }
        }
        return items;
    }

    /**
     * Works on a copy and adds one placeholder interval items after position, clamped to the end:
     * size 5, position 2 and interval 6 give 8, clamped to 5, which appends. This placeholder is
     * not marked GALLERY.
     */
    public List<Object> insertAdAt(List<Object> items, int position) {
        if (items == null || position < 0 || !canLoadFlow()) {
            return items;
        }
        List<Object> result = new ArrayList<>(items);
        int insertPosition = position + PickAdConfig.getInstance().getNativeIntervalParam(flowPlaceId);
        if (insertPosition > result.size()) {
            insertPosition = result.size();
        }
        NativeAdData adData = new PlaceholderAd(null);
        NativeAdBean fakeAd = new NativeAdBean(flowPlaceId, adData);
        result.add(insertPosition, fakeAd);
        return result;
    }

    /**
     * Uses a real cached flow ad when fetchAd() has one, with that method's reporting and
     * tracking, and a placeholder otherwise.
     */
    public NativeAdBean createGalleryAd() {
        NativeAdData adData = fetchAd();
        if (adData == null) {
            adData = new PlaceholderAd(null);
        }
        NativeAdBean fakeAd = new NativeAdBean(flowPlaceId, adData);
        fakeAd.setAdType(NativeFlowAdManager.DisplayMode.GALLERY);
        return fakeAd;
    }

    /**
     * FLOW enables the scroll listener; GALLERY marks beans built by the gallery helpers.
     */
    public enum DisplayMode {
        FLOW,   //信息流渲染模式
        GALLERY //相册渲染模式
    }
}
