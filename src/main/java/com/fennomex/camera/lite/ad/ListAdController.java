/*
 * Inserts native ads into a scrolling ListView or RecyclerView at row intervals taken from
 * NadConfig. loadAds checks the daily limits and the request gap, then works out how many ads fit
 * below the visible area. It takes those ads from AdCache through AdLoader or from AdFactory,
 * picks an adapter index for each and hands it to the AdListener on the UI thread. While the list
 * scrolls, ads are parked back in AdCache instead of being placed, and each time scrolling stops
 * shouldLoadNext decides whether another batch is due. A clicked ad is replaced at the same index,
 * and destroy returns usable ads to the cache and clears all state.
 */
package com.fennomex.camera.lite.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import bolts.Task;

import com.fennomex.camera.lite.statistics.StatisticsEvents;
import com.fennomex.camera.lite.utils.ClickUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import quanodor.AdCache;
import quanodor.AdConfigProvider;
import quanodor.AdError;
import quanodor.AdInteractionListener;
import quanodor.AdLoadListener;
import quanodor.AdLoader;
import quanodor.AdRecordPrefs;
import quanodor.AdRequest;
import quanodor.NadConfig;
import quanodor.NativeAdBean;
import quanodor.NativeAdData;

public class ListAdController {

    /**
     * Minimum gap in milliseconds between two scroll-triggered loads; loadOnScroll ignores idle
     * events that come closer together than this.
     */
    private static final long SCROLL_LISTENER_INTERVAL = 100;
    private Context context;
    //广告位id
    private String placementId;
    //版位类型
    private int positionType;
    //回调接口
    private AdListener listener;

    private String pageName;
    private ViewGroup container;
    // 广告list
    private List<NativeAdBean> adList;
    // 已填充位置
    private List<Integer> filledPositions;
    // 已展示位置
    private List<Integer> shownPositions;
    // 待展示数据, key为位置
    private Map<Integer, NativeAdBean> pendingAds;

    /*
     * 最后一次填充位置
     * 以该值为上一次填充位置, 根据间隔计算下一个加载位置
     */
    private int lastFilledIndex = -1;

    // 不在滑动状态
    private boolean scrollIdle = true;

    /**
     * AdCache key for this placement, resolved once in the constructor from placementId; every
     * cache read and write in this class uses it.
     */
    private String cacheKey;
    /**
     * Counts calls to reportAdNumber, so each report carries the running batch number.
     */
    private int adNumber;
    /**
     * Only the first impression seen by this controller increments the daily show count;
     * resetState does not set it back.
     */
    private boolean firstImpression = true;
    /**
     * Time of the last scroll-triggered load that passed the throttle.
     */
    private long lastScrollTime;

    /**
     * onAdShown and onAdReplaced are posted to the UI thread with adapter indices from
     * positionToIndex, and isLast marks the final ad of a delivered batch; onDataChanged is called
     * directly from the ad's click callback, before its replacement is fetched.
     */
    public interface AdListener {
        void onAdShown(int position, NativeAdBean adBean, boolean isLast);

        void onDataChanged();

        void onAdReplaced(int position, NativeAdBean adBean);
    }

    /**
     * Resolves the AdCache key from placementId up front; the collections are created here and
     * stay non-null until destroy sets them to null.
     */
    public ListAdController(Context context, int positionType, String placementId, AdListener listener, ViewGroup container) {
        this.context = context;
        this.placementId = placementId;
        this.positionType = positionType;
        this.listener = listener;
        this.container = container;
        this.adList = new ArrayList<>();
        this.pendingAds = new LinkedHashMap<>();
        this.filledPositions = new ArrayList<>();
        this.shownPositions = new ArrayList<>();
        this.pageName = getPageName(positionType);
        this.cacheKey = AdConfigProvider.getInstance(context).getAdId(placementId);
    }

    /**
     * Nothing is loaded when the provider already reports loaded or isLoadable rejects the
     * placement. If ads from a previous run are still pending, they are delivered again as they
     * are, with no new fetch and no new request-time stamp.
     */
    public void loadAds() {
        if (AdManager.getProvider().isLoaded()) {
            return;
        }
        if (!isLoadable()) {
            return;
        }
        if (listener != null && !pendingAds.isEmpty()) {
            // 直接展示当前数据
            showPendingAds();
            return;
        }
        // 复位
        resetState();
        attachScrollListener();
        // 保存加载时间
        AdRecordPrefs.saveCurrentTime(context, positionType + AdRecordPrefs.keyRecordTime);
        int count = calcLoadCount();
        List<NativeAdBean> ads = fetchAds(count);
        // 上报数量
        reportAdNumber(ads);
        // 展示广告
        showAds(ads);
    }

    // 监听列表滚动
    private void attachScrollListener() {
        if (isActivityFinished()) {
            return;
        }
        // A ListView holds a single scroll listener, so setOnScrollListener replaces any earlier
        // one, while a RecyclerView keeps every listener added through addOnScrollListener.
        if (container instanceof ListView) {
            ((ListView) container).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any state other than idle marks the list as scrolling, which makes showAd
                    // park new ads in AdCache until the list settles and loadOnScroll runs.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        scrollIdle = true;
                        loadOnScroll();
                    } else {
                        scrollIdle = false;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        } else if (container instanceof RecyclerView) {
            ((RecyclerView) container).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        scrollIdle = true;
                        loadOnScroll();
                    } else {
                        scrollIdle = false;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }
    }

    private void detachScrollListener() {
        if (isActivityFinished()) {
            return;
        }
        // clearOnScrollListeners removes every listener on the RecyclerView, including ones not
        // added by this controller.
        if (container instanceof ListView) {
            ((ListView) container).setOnScrollListener(null);
        } else if (container instanceof RecyclerView) {
            ((RecyclerView) container).clearOnScrollListeners();
        }
    }

    /**
     * 计算本次加载数量
     * 如果一次加载数量超过配置, 则取配置值
     * 如果已经填充过广告, 则按照向下取整
     */
    private int calcLoadCount() {
        int maxLoadCount = NadConfig.getInstance().getBatchRequestSize(positionType);
        int loadInterval = loadInterval();
        int itemCount = itemCount();
        int spanCount = spanCount();
        // 可见位置
        int firstVisiblePosition = firstVisiblePosition();
        int firstVisibleIndex = positionToIndex(firstVisiblePosition);
        float itemCountNotVisible = itemCount - firstVisibleIndex;
        // When nothing lies below the first visible item, for example with an empty adapter, no
        // ads are requested.
        if (itemCountNotVisible <= 0) {
            return 0;
        }
        float rows = itemCountNotVisible / spanCount;
        if (rows <= 0) {
            return 0;
        }
        float scrollCount = rows / loadInterval;
        int actualCount;
        if (scrollCount < maxLoadCount) {
            //一屏未填充满, 向上取整, 多加载一个广告数据
            actualCount = (int) (filledPositions.isEmpty() ? Math.ceil(scrollCount) : Math.floor(scrollCount));
        } else {
            actualCount = maxLoadCount;
        }
        return actualCount;
    }

    // 滚动中加载
    private void loadOnScroll() {
        long time = System.currentTimeMillis();
        // abs keeps the throttle working if the clock moves backwards.
        long interval = Math.abs(time - lastScrollTime);
        if (interval < SCROLL_LISTENER_INTERVAL) {
            return;
        }
        lastScrollTime = time;

        boolean shouldLoadNext = shouldLoadNext();
        // Runs the same steps as the tail of loadAds, but without resetting slots or stamping the
        // request time.
        if (shouldLoadNext && !isActivityFinished()) {
            int count = calcLoadCount();
            List<NativeAdBean> ads = fetchAds(count);
            // 上报数量
            reportAdNumber(ads);
            // 展示广告
            showAds(ads);
        }
    }

    private void showPendingAds() {
        if (pendingAds == null || pendingAds.isEmpty()) {
            return;
        }
        // Iterates in insertion order, so isLast is true only for the entry added last.
        // scheduleShowAd puts each key back into the map being iterated, but replacing the value
        // of an existing key is not a structural change for LinkedHashMap, so the iteration is not
        // disturbed.
        int size = pendingAds.size();
        int showNum = 0;
        for (int position : pendingAds.keySet()) {
            showNum++;
            NativeAdBean ad = pendingAds.get(position);
            scheduleShowAd(position, ad, size == showNum);
        }
    }

    private void showAds(List<NativeAdBean> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }
        int size = ads.size();
        for (int i = 0; i < size; i++) {
            NativeAdBean adBean = ads.get(i);
            showAd(adBean, i == size - 1);
        }
    }

    private void showAd(NativeAdBean adBean, boolean isLast) {
        if (adBean == null) {
            return;
        }
        // While the list is scrolling the ad is not placed, and an unexpired one goes back to
        // AdCache for a later fetch.
        if (!scrollIdle) {
            // 滑动中, 缓存广告
            if (!adBean.getNativeAd().isExpired()) {
                AdCache.saveAd(cacheKey, placementId, adBean.getNativeAd());
            }
            return;
        }
        if (isActivityFinished()) {
            return;
        }
        // 没有回调接口, 不处理广告
        if (listener == null) {
            return;
        }
        // 获取下一个位置索引
        int position = nextPosition();
        // position为0, 上一位置不存在, 不做该项判断
        if (position > 0 && filledPositions != null) {
            // 当前位置前一个已填充, 则不展示该广告
            int previousPosition = position - 1;
            // Two ads never sit at consecutive indices: if index position - 1 already holds an ad,
            // this one is returned to the cache instead.
            if (filledPositions.contains(previousPosition)) {
                // 缓存广告
                if (!adBean.getNativeAd().isExpired()) {
                    AdCache.saveAd(cacheKey, placementId, adBean.getNativeAd());
                }
                return;
            }
        }
        scheduleShowAd(position, adBean, isLast);
        if (filledPositions != null) {
            // filledPositions stores adapter indices, which positionToIndex, countFilledBefore and
            // shouldLoadNext rely on.
            filledPositions.add(position);
        }
    }

    /**
     * @param position 需要展示广告的数据下标值
     * @param adBean   广告数据
     * @param isLast   是否为最后一个商业化数据
     */
    private void scheduleShowAd(int position, NativeAdBean adBean, boolean isLast) {
        if (listener != null) {
            // pendingAds is written before posting, so loadAds can replay the ad and
            // findPositionByAd can locate it on click.
            pendingAds.put(position, adBean);
            Task.call(() -> {
                listener.onAdShown(position, adBean, isLast);
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    // 错位替换回调, 在UI线程执行
    private void scheduleAdCallback(int position, NativeAdBean adBean) {
        if (listener != null) {
            // Overwrites the entry at the same index, so a later click on the replacement is found
            // by findPositionByAd.
            pendingAds.put(position, adBean);
            Task.call(() -> {
                listener.onAdReplaced(position, adBean);
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private boolean shouldLoadNext() {
        int firstVisiblePosition = firstVisiblePosition();
        int lastVisiblePosition = lastVisiblePosition();
        // The next due slot is the configured start line for the first ad, otherwise the last slot
        // plus the raw interval line from NadConfig; nextPosition instead steps by loadInterval(),
        // which adds one.
        int lastFilledPosition = lastFilledIndex == -1 ?
                NadConfig.getInstance().getGalleryStartLine(positionType)
                : (lastFilledIndex + NadConfig.getInstance().getGalleryIntervalLine(positionType));
        // 用户已经滑过上次加载位置, 顺移到下一位置
        if (lastFilledPosition < firstVisiblePosition) {
            // If the user has already scrolled past that slot, it is moved to just below the first
            // visible position.
            lastFilledPosition = firstVisiblePosition + 1;
        }
        if (filledPositions != null && !filledPositions.isEmpty()) {
            // 已填充位置的最后一个位置
            int lastPosition = filledPositions.size() - 1;
            if (lastPosition >= 0) {
                Integer lastShowPosition = filledPositions.get(lastPosition);
                int lastVisibleIndex = positionToIndex(lastVisiblePosition);
                int firstVisibleIndex = positionToIndex(firstVisiblePosition);
                // A batch is also due the first time the most recently filled index lies within
                // the visible index range; shownPositions makes this trigger fire only once per
                // index.
                if (shownPositions != null
                        && !shownPositions.contains(lastShowPosition)
                        && lastShowPosition >= firstVisibleIndex
                        && lastShowPosition < lastVisibleIndex) {
                    shownPositions.add(lastShowPosition);
                    return true;
                } else {
                    // Otherwise a load is due only when the slot lies strictly between the first
                    // and last visible positions: slot 2 with positions 0 to 5 is due, but slot 5
                    // is not.
                    return lastFilledPosition > firstVisiblePosition && lastFilledPosition < lastVisiblePosition;
                }
            }
        }
        return lastFilledPosition > firstVisiblePosition && lastFilledPosition < lastVisiblePosition;
    }

    /**
     * 当前应插入广告位置的下一位置
     * 填充广告后将记录 lastFilledIndex, 后续填充在次基础上递增
     */
    private int nextPosition() {
        int firstVisible = firstVisiblePosition();
        int lastVisible = lastVisiblePosition();
        int lastFilledPosition = lastFilledIndex == -1 ?
                NadConfig.getInstance().getGalleryStartLine(positionType)
                : (lastFilledIndex + loadInterval());
        int spanCount = spanCount();
        // 用户已经滑过上次加载位置, 顺移到下一位置
        if (lastFilledPosition < firstVisible) {
            // When the slot has scrolled off the top, the ad goes to the last visible position, or
            // to the one before it in a multi-column grid.
            lastFilledPosition = spanCount == 1 ? lastVisible : lastVisible - 1;
        }
        this.lastFilledIndex = lastFilledPosition;
        return positionToIndex(lastFilledPosition);
    }

    // 根据位置, 获取广告插入索引
    private int positionToIndex(int position) {
        // Positions at or below zero map to index 0.
        if (position <= 0) {
            return 0;
        }
        int spanCount = spanCount();
        int filledCount = filledCount();
        int index = position * spanCount;
        // Grids subtract earlier ads from the raw index: twice the filled count at span 3, and
        // once at any other span above 1. Examples: position 6, span 3 and one ad give 18 - 2 =
        // 16; position 4, span 2 and one ad give 7. Single-column lists use the raw index
        // unchanged. The count covers every filled ad, not only those before this position.
        if (spanCount != 1) {
            index = spanCount == 3 ? index - filledCount * 2 : index - filledCount;
        }
        int itemCount = itemCount();
        // The index is clamped to itemCount, so an ad is at most appended after the last item; a
        // negative result from int overflow also maps to itemCount.
        if (index > itemCount) {
            index = itemCount;
        }
        if (index < 0) {
            // 溢出
            index = itemCount;
        }
        return index;
    }

    private int firstVisiblePosition() {
        if (isActivityFinished()) {
            return 0;
        }
        if (container instanceof ListView) {
            return ((ListView) container).getFirstVisiblePosition();
        }
        if (container instanceof RecyclerView) {
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) container).getLayoutManager();
            if (layoutManager != null) {
                // GridLayoutManager extends LinearLayoutManager, so it has to be checked first.
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                    // Converts the first visible adapter item to a 1-based count, removes the ads
                    // placed before it, divides by span to get a row, then adds those ads back.
                    // Example: item 7, span 3 and one ad before give (8 - 1) / 3 + 1 = 3. With
                    // span 1 the result is simply item + 1.
                    int firstVisible = firstVisibleItem + 1;
                    int spanCount = spanCount();
                    if (spanCount == 1) {
                        return firstVisible / spanCount;
                    }
                    int filledCount = countFilledBefore(firstVisibleItem);
                    firstVisible -= filledCount;
                    // If removing the ads leaves zero or less, the count without that subtraction
                    // is used.
                    if (firstVisible <= 0) {
                        firstVisible = firstVisible + filledCount;
                    }
                    return firstVisible / spanCount + filledCount;
                } else if (layoutManager instanceof LinearLayoutManager) {
                    return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    // 暂不处理
                }
            }
        }
        // Staggered grids, other layout managers and a missing layout manager all report position
        // 0.
        return 0;
    }

    // 指定位置之前已经填充的数量
    private int countFilledBefore(int position) {
        if (filledPositions == null) {
            return 0;
        }
        int count = 0;
        for (Integer filledPosition : filledPositions) {
            // Counts strictly earlier indices only; an ad at the given index itself is not
            // counted.
            if (filledPosition < position) {
                count++;
            }
        }
        return count;
    }

    private int filledCount() {
        if (filledPositions == null) {
            return 0;
        }
        return filledPositions.size();
    }

    private int lastVisiblePosition() {
        if (isActivityFinished()) {
            return 0;
        }
        if (container instanceof ListView) {
            return ((ListView) container).getLastVisiblePosition();
        }
        if (container instanceof RecyclerView) {
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) container).getLayoutManager();
            if (layoutManager != null) {
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                    // Uses the same row conversion as firstVisiblePosition. Example: last item 14,
                    // span 3 and two ads before give (15 - 2) / 3 + 2 = 6.
                    int lastVisible = lastVisibleItem + 1;
                    int spanCount = spanCount();
                    if (spanCount == 1) {
                        return lastVisible / spanCount;
                    }
                    int filledCount = countFilledBefore(lastVisibleItem);
                    lastVisible = lastVisible - filledCount <= 0 ? lastVisible : (lastVisible - filledCount);
                    return lastVisible / spanCount + filledCount;
                } else if (layoutManager instanceof LinearLayoutManager) {
                    return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    // 暂不处理
                }
            }
        }
        return 0;
    }

    private int loadInterval() {
        // Returns the configured interval line plus one, so 2 gives 3; calcLoadCount divides rows
        // by it and nextPosition adds it to the last slot.
        return 1 + NadConfig.getInstance().getGalleryIntervalLine(positionType);
    }

    private int itemCount() {
        // Returns 0 when the container has no adapter or is neither a ListView nor a RecyclerView.
        int itemCount = 0;
        if (container instanceof ListView) {
            ListAdapter listAdapter = ((ListView) container).getAdapter();
            if (listAdapter != null) {
                itemCount = listAdapter.getCount();
            }
        }
        if (container instanceof RecyclerView) {
            RecyclerView.Adapter recyclerAdapter = ((RecyclerView) container).getAdapter();
            if (recyclerAdapter != null) {
                itemCount = recyclerAdapter.getItemCount();
            }
        }
        return itemCount;
    }

    private int spanCount() {
        if (isActivityFinished()) {
            // Returns 0 once the activity is finishing or the controller has been destroyed.
            // Otherwise it returns 1 for a ListView or linear layout, or the span count of a grid.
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
        return spanCount;
    }

    private List<NativeAdBean> fetchAds(int count) {
        if (isActivityFinished()) {
            // reportAdNumber and showAds treat a null result here as an empty batch.
            return null;
        }
        NadConfig.getInstance().getStrategy(positionType);

        List<NativeAdBean> result = new ArrayList<>();
        // 有缓存
        int cacheCount = AdCache.getCount(cacheKey);
        // An empty cache starts a prefill with an empty fallback id and leaves the whole count to
        // AdFactory.
        if (cacheCount == 0) {
            AdCache.prefill(cacheKey, "");
        } else {
            // Takes at most count ads from the cache and leaves the rest to AdFactory. Example:
            // count 3 with 1 cached makes one AdLoader request and asks AdFactory for 2; count 3
            // with 5 cached makes three requests and asks AdFactory for nothing.
            int maxCacheLoad = count <= cacheCount ? count : cacheCount;
            count -= maxCacheLoad;
            String fallbackAdId = AdConfigProvider.getInstance().getFallbackAdId(placementId);
            while (maxCacheLoad > 0) {
                // Each cached ad gets its own request and loader. Load failures are ignored, so
                // the result can hold fewer ads than requested.
                AdRequest adRequest = new AdRequest.Builder(placementId, cacheKey, fallbackAdId)
                        .setCount(40)
                        .build();
                AdLoader adLoader = new AdLoader(context.getApplicationContext(), adRequest);
                adLoader.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded(NativeAdData ad) {
                        NativeAdBean adBean = new NativeAdBean(positionType, ad);
                        addAd(adBean, result);
                    }

                    @Override
                    public void onAdFailed(AdError error) {
                    }
                });
                maxCacheLoad--;
            }
        }

        // 缓存数量不足
        if (count > 0) {
            List<NativeAdData> ads = AdFactory.getAds(positionType, placementId, count);
            if (ads != null && !ads.isEmpty()) {
                for (NativeAdData ad : ads) {
                    NativeAdBean adBean = new NativeAdBean(positionType, ad);
                    addAd(adBean, result);
                }
            }
        }
        return result;
    }

    private void addAd(NativeAdBean adBean, List<NativeAdBean> ads) {
        if (adBean == null) {
            return;
        }
        if (adList != null) {
            // adList collects every ad handed out, so destroy can return or release each one.
            adList.add(adBean);
        }
        ads.add(adBean);
        adBean.getNativeAd().setInteractionListener(new AdInteractionListener() {
            @Override
            public void onImpression() {
                // The daily show count read by isLoadable grows only once per controller, on its
                // first impression; every impression refreshes the daily record time.
                if (firstImpression) {
                    firstImpression = false;
                    AdRecordPrefs.incrementCount(context, positionType + AdRecordPrefs.keyShowCount);
                }
                AdRecordPrefs.saveCurrentTime(context, positionType + AdRecordPrefs.keyDailyRecord);
            }

            @Override
            public void onClick() {
                // Clicks rejected by ClickUtils are ignored entirely.
                if (!ClickUtils.isClickAllowed()) {
                    return;
                }
                if (listener != null) {
                    listener.onDataChanged();
                    // 错位替换
                    Pair<Integer, NativeAdData> pair = findPositionByAd(adBean.getNativeAd());
                    // The clicked ad is looked up by identity in pendingAds; if it is not there or
                    // the activity is finishing, no replacement is fetched.
                    if (pair == null || isActivityFinished()) {
                        return;
                    }
                    Integer position = pair.first;
                    // A single replacement is fetched and reported like a normal batch, then
                    // delivered through onAdReplaced at the clicked ad's index.
                    List<NativeAdBean> ads = fetchAds(1);
                    reportAdNumber(ads);
                    if (position != null && ads != null && !ads.isEmpty()) {
                        scheduleAdCallback(position, ads.get(0));
                    }
                }
            }

            @Override
            public void onClose() {
            }
        });
    }

    private Pair<Integer, NativeAdData> findPositionByAd(NativeAdData ad) {
        if (pendingAds == null) {
            return null;
        }
        for (Integer position : pendingAds.keySet()) {
            // Compares by reference and returns the first index whose bean holds this exact ad
            // object.
            if (pendingAds.get(position).getNativeAd() == ad) {
                return new Pair<>(position, ad);
            }
        }
        return null;
    }

    private boolean isLoadable() {
        // The checks run in order: a placement type of 0 or an empty id, ads disabled, a show
        // limit of 0, or today's count already at the limit each stop loading before the time gap
        // is checked.
        if (positionType == 0 || TextUtils.isEmpty(placementId)) {
            return false;
        }
        NadConfig config = NadConfig.getInstance();
        if (!config.isAdEnabled(positionType)) {
            return false;
        }
        int configMaxShowNum = config.getShowMaxNum(positionType);
        if (configMaxShowNum == 0) {
            return false;
        }
        int currentCount = AdRecordPrefs.getDailyCount(
                context,
                positionType + AdRecordPrefs.keyShowCount
        );
        if (currentCount >= configMaxShowNum) {
            return false;
        }
        // 判断请求间隔
        long requestInterval = NadConfig.getInstance().getRequestIntervalMs(positionType);
        long saveTime = AdRecordPrefs.readLong(
                context,
                positionType + AdRecordPrefs.keyRecordTime,
                0L
        );
        long currentTime = System.currentTimeMillis();
        // abs treats a clock set backwards as elapsed time. Example: with a 30000 ms interval and
        // the last load 10000 ms ago, this returns false.
        long gapTime = Math.abs(currentTime - saveTime);
        return gapTime >= requestInterval;
    }

    private boolean isAdUsable(NativeAdData ad) {
        // destroy returns only ads that are not expired, clicked or closed to the cache.
        return !ad.isExpired()
                && !ad.isClicked()
                && !ad.isClosed();
    }

    private void reportAdNumber(List<NativeAdBean> ads) {
        int showAdNumber = 0;
        if (ads != null && !ads.isEmpty()) {
            showAdNumber = ads.size();
        }
        // Incremented even for an empty or null batch, whose reported size is 0.
        adNumber++;
        StatisticsEvents.trackClickWide(
                "gallery_ad_number",
                pageName,
                null,
                adNumber + "",
                null,
                null,
                null,
                null,
                null,
                null,
                showAdNumber + ""
        );
    }

    private void reportAdReturn(int count) {
        StatisticsEvents.trackClickWide(
                "gallery_ad_return",
                pageName,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                count + ""
        );
    }

    private boolean isActivityFinished() {
        // Once destroy sets context to null this returns true, so the list helpers return their
        // early values.
        if (context == null || container == null) {
            return true;
        }
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        }
        if (container.getContext() instanceof Activity) {
            return ((Activity) container.getContext()).isFinishing();
        }
        return false;
    }

    private void resetState() {
        // firstImpression, adNumber and lastScrollTime are left as they are.
        scrollIdle = true;
        lastFilledIndex = -1;
        if (filledPositions != null) {
            filledPositions.clear();
        }
        if (shownPositions != null) {
            shownPositions.clear();
        }
        if (pendingAds != null) {
            pendingAds.clear();
        }
    }

    public void destroy() {
        // Runs before context is cleared, because isActivityFinished returns true once context is
        // null and the detach would then be skipped.
        detachScrollListener();
        if (adList != null) {
            int showAdCount = 0;
            for (NativeAdBean adBean : adList) {
                NativeAdData ad = adBean.getNativeAd();
                if (ad == null) {
                    continue;
                }
                // Usable ads are unhooked from this controller and saved back to AdCache, while
                // the rest are unhooked and destroyed. The reported count is the number of ads
                // handed back to the cache.
                if (isAdUsable(ad)) {
                    showAdCount++;
                    ad.setInteractionListener(null);
                    if (!ad.isExpired()) {
                        AdCache.saveAd(cacheKey, placementId, ad);
                    }
                } else {
                    ad.setInteractionListener(null);
                    ad.destroy();
                }
            }
            // 上报未使用的广告数
            reportAdReturn(showAdCount);
            adList.clear();
            adList = null;
        }
        if (filledPositions != null) {
            filledPositions.clear();
            filledPositions = null;
        }
        if (shownPositions != null) {
            shownPositions.clear();
            shownPositions = null;
        }
        if (pendingAds != null) {
            pendingAds.clear();
            pendingAds = null;
        }

        // With context null, isActivityFinished reports true from here on.
        listener = null;
        cacheKey = null;
        placementId = null;
        context = null;
    }

    private String getPageName(int position) {
        // Returns the same page name whatever position type is passed.
        return "albums";
    }
}
