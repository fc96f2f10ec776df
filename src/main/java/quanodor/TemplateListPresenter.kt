/*
 * Loads template categories page by page for a list view, keeps them in templateList, and pushes
 * the whole list to the view after each change. reload, refresh and loadMore all call
 * loadTemplates with null, false or true. It fetches off the main thread, removes duplicate
 * categories, sizes their cards and reports the outcome to the view. The presenter registers with
 * EventBus in its constructor and unregisters in cancel, and two event codes update the unlock
 * state of listed templates before a redraw.
 */
package quanodor

import defPackage.TemplateListCallback as TemplateListView
import defPackage.TemplateNavigator
import android.view.View
import com.belsaren.quanodor.free.resource.database.isResourceLocked
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.home.template.model.TemplateBean
import com.fennomex.camera.lite.home.template.model.TemplateCacheManager
import com.fennomex.camera.lite.home.template.model.TemplateCategory
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.EventBusUtils
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TemplateListPresenter : BasePresenter2(), EventBusUtils.Registrable, TemplateListCallback {
    private val templateList = ArrayList<TemplateBean>()
    /**
     * Paging cursor, overwritten with result.total after each non-empty load and read only when
     * appending.
     */
    private var nextCursor = 0L

    init {
        EventBusUtils.register(this)
    }

    override fun reload() {
        loadTemplates(null)
    }

    override fun refresh() {
        loadTemplates(false)
    }

    override fun loadMore() {
        // Passes true, which fetches from nextCursor, appends, and reports through
        // onLoadMoreComplete.
        loadTemplates(true)
    }

    override fun refreshIfNeeded() {
        // Acts only on a stale cache with data already shown, and only if the view asks.
        val isFresh = TemplateCacheManager.isCategoryCacheFresh
        if (!isFresh && templateList.isNotEmpty()) {
            val v = view2 as? TemplateListView ?: return
            if (v.beginRefresh()) {
                refresh()
            }
        }
    }

    override fun cancel() {
        super<BasePresenter2>.cancel()
        // Unregistering pairs with the register call in init, so after cancel EventBus events no
        // longer reach onEventMainThread.
        templateList.clear()
        EventBusUtils.unregister(this)
    }

    override fun onTemplateClick(position: Int, childPosition: Int, view: View?) {
        if (!ClickUtils.isClickAllowed()) {
            return
        }

        // A leading header item shifts the category positions by one
        val fixedPos = if (templateList.firstOrNull()?.type == 4) {
            // For example, view position 2 reads templateList[3] when the first entry has type 4.
            position + 1
        } else {
            position
        }

        val templateBean = templateList[fixedPos]
        val data = templateBean.data
        // Only type-6 entries holding a TemplateCategory react; any other entry ignores the click
        // after the throttle check.
        if (templateBean.type == 6 && data is TemplateCategory) {
            (data.templates as? ArrayList<StickerInfo>)?.let {
                val template = it[childPosition]
                StatisticsEvents.trackContentView(
                    position_id = "template_card",
                    category = "home_page",
                    content = template.id,
                    content_type = "cutout_template",
                    method = "picture",
                    position = childPosition.toString(),
                    server_result = template.extra,
                    rec_id = template.recId,
                    strategy = template.strategy,
                    normal_tag = data.categoryId.toString()
                )
                // Navigation needs the host context, so without one the view event is still
                // recorded but no detail opens.
                view2?.getHostContext()?.let {
                    TemplateNavigator.openTemplateDetail(it, data, childPosition, view)
                }
            }
        }
    }

    /**
     * append: null = first load, true = continue from nextCursor and append, false = reload
     * from the start.
     */
    private fun loadTemplates(append: Boolean?) {
        launchMain {
            if (append == null) {
                view2?.showLoading()
            }

            var cursor = 0L
            // A first load and a refresh both start from cursor 0.
            if (append == true) {
                cursor = nextCursor
            }

            try {
                val result = withContext(kotlinx.coroutines.Dispatchers.IO) {
                    // A first load prefers cached categories and falls back to fetchCategories()
                    // with no cursor; refresh and loadMore always fetch with the computed cursor.
                    if (append == null) {
                        TemplateCacheManager.loadCategoriesFromCache() ?: TemplateCacheManager.fetchCategories()
                    } else {
                        TemplateCacheManager.fetchCategories(cursor)
                    }
                }
                // If the view is gone or of another type when the fetch returns, the result is
                // dropped and templateList stays untouched.
                val v = view2 as? TemplateListView ?: return@launchMain
                if (append == null) {
                    v.hideLoading()
                }
                // An empty result leaves templateList and nextCursor unchanged.
                if (!result.hasItems()) {
                    when (append) {
                        null -> {
                            StatisticsEvents.trackContentLog("get_template_error", cost_time = "noData")
                            v.showEmpty()
                        }
                        true -> {
                            v.onLoadMoreComplete(false)
                        }
                        false -> {
                            v.onRefreshComplete(false)
                        }
                    }
                    return@launchMain
                }
                nextCursor = result.total
                if (append == null || append == false) {
                    templateList.clear()
                }
                templateList.addAll(result.items)

                // Remove duplicate category
                val idSet = HashSet<Long?>()
                // Keeps the first entry per categoryId. Entries without a TemplateCategory are
                // all kept.
                val needAdd = templateList.filter {
                    val category = it.data as? TemplateCategory
                    // With categoryIds 5, 7, 5 the list keeps the first 5 and the 7, because
                    // HashSet.add returns false for the repeat.
                    category == null || idSet.add(category.categoryId)
                }
                templateList.clear()
                templateList.addAll(needAdd)

                // Adaptive bounds, set categoryItem width & height
                v.getHostContext()?.let {
                    // Card width fits 2.7 cards into the screen width minus 32dp; a 1080px screen
                    // at 3x density gives (1080 - 96) / 2.7 ≈ 364.4.
                    val width =
                        (ScreenUtils.getScreenWidth(it) - DisplayUtils.dpToPx(it, 32f)) / 2.7
                    templateList.forEach { templateBean ->
                        if (templateBean.type == 6) {
                            val category = templateBean.data as TemplateCategory
                            val template = category.templates?.firstOrNull()
                            if (template != null) {
                                // Height keeps the first template's aspect ratio: a width of 364.4
                                // with a 600x800 template gives 485.9, stored as 364 by 485.
                                val adaptiveHeight = (width * template.height / template.width)
                                category.itemFitWidth = width.toInt()
                                category.itemFitHeight = adaptiveHeight.toInt()
                            }
                        }
                    }
                }

                // For a first load hideLoading already ran above, so it runs again here; a refresh
                // reports success here instead.
                if (append == null) {
                    v.hideLoading()
                } else if (append == false) {
                    v.onRefreshComplete(true)
                }

                // Each successful load tells the view whether more pages remain, first loads and
                // refreshes included.
                v.onLoadMoreComplete(!result.finished)
                v.onTemplatesLoaded(templateList)

                if (append == null) {
                    // After a first load, a live cache may trigger a further fetch through
                    // refresh.
                    refreshIfNeeded()
                }

            } catch (e: UploadException) {
                val v = view2 as? TemplateListView ?: return@launchMain
                when (append) {
                    null -> {
                        v.getHostContext()?.let {
                            val stat = if (ScreenUtils.isNetworkAvailable(it)) "otherError" else "noNet"
                            StatisticsEvents.trackContentLog("get_template_error", cost_time = stat)
                        }
                        // A failed first load shows the full error screen only when nothing is
                        // listed; otherwise the existing items stay and the failure comes back as
                        // a refresh message.
                        if (templateList.isEmpty()) {
                            v.showError()
                        } else {
                            v.onRefreshComplete(message = e.messageText)
                        }
                    }
                    true -> {
                        v.onLoadMoreComplete(message = e.messageText)
                    }
                    false -> {
                        v.onRefreshComplete(message = e.messageText)
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventBusUtils.EventMessage<*>?) {
        // Code 15: if FollowInsManager reports followed, every INS-unlock template in type-6
        // categories is marked checked and the list is redrawn; if not followed, nothing changes.
        if (event != null && event.code == 15) {
            val followed = FollowInsManager.isFollowed()
            if (!followed) {
                return
            }
            templateList.forEach { templateBean ->
                if (templateBean.type == 6) {
                    val category = templateBean.data as? TemplateCategory
                    category?.templates?.forEach {
                        if (it.payType == UnlockType.INS) {
                            it.checked = followed
                        }
                    }
                }
            }
            (view2 as? TemplateListView)?.onTemplatesLoaded(templateList)
        } else if (event != null && event.code == 16) {
            // Code 16 carries a Long category id; only that category's paid templates that are not
            // unlocked get checked set from isResourceLocked, then the whole list is redrawn.
            if (event.data !is Long) {
                return
            }
            templateList.forEach { templateBean ->
                if (templateBean.type == 6 && templateBean.data is TemplateCategory) {
                    val category = templateBean.data as? TemplateCategory
                    // A category whose categoryId is null matches an event id of 0.
                    if (event.data == (category?.categoryId ?: 0L)) {
                        category?.templates?.forEach {
                            if (it.price > 0 && !it.isUnlocked) {
                                it.checked = isResourceLocked(it.id)
                            }
                        }
                    }
                }
            }
            (view2 as? TemplateListView)?.onTemplatesLoaded(templateList)
        }
    }
}
