/*
 * Loads story templates for one category through StoryRepository on the IO dispatcher and hands
 * them to a view that implements StoryListener, keeping the merged result in storyList.
 * setCategoryId starts the first load, refresh starts over from timestamp 0, and loadMore
 * continues from the stored cursor. A click logs a content-view event and passes the chosen story
 * to the callback held by StoryCallbackHolder.
 */
package quanodor

import com.ellevan.bean.Story
import com.fennomex.camera.lite.statistics.StatisticsEvents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StoryCategoryPresenter : BasePresenter2(), StoryPickContract {

    /**
     * Holds result.total from the last non-empty response; it is sent back as the timestamp only
     * when loading more.
     */
    private var cursor: Long = 0
    private var categoryId: Long = 0

    private val storyList = ArrayList<Story>()

    fun setCategoryId(categoryId: Long) {
        this.categoryId = categoryId
        loadStories(null)
    }

    fun loadMore() {
        loadStories(false)
    }

    fun refresh() {
        loadStories(true)
    }

    fun onStoryClick(templateId: Long, position: Int, isFromDeepLink: Boolean) {

        val story = storyList[position]

        StatisticsEvents.trackContentView(
            "story_card",
            "story_category_page",
            story.id.toString(),
            templateId.toString(),
            position.toString(),
            "deeplink".takeIf { isFromDeepLink }
        )
        view?.getHostContext()?.let {
            StoryCallbackHolder.getCallback()?.jumpToStoryEdit(
                it,
                "story_category_page",
                story,
                templateId,
                isFromDeepLink
            )
        }

    }

    /**
     * Clearing the list lets the next setCategoryId load again.
     */
    override fun cancel() {
        super<BasePresenter2>.cancel()
        storyList.clear()
    }

    // next: null for the first load, true to continue from the cursor, false to start over
    private fun loadStories(next: Boolean?) {

        launchMain {
            // A first load is skipped while stories are held, so calling setCategoryId again does
            // nothing until cancel clears the list.
            if (next == null && storyList.isNotEmpty()) {
                return@launchMain
            }

            if (next == null) {
                view?.showLoading()
            }

            // For example, after a response with total 40, loadMore requests timestamp 40, while
            // refresh and the first load request 0.
            val timestamp = if (true == next) cursor else 0

            try {

                val result = withContext(Dispatchers.IO) {
                    StoryRepository.requestStoryTemplates(categoryId, timestamp)
                }

                // If the view is gone or is not a StoryListener, the result is dropped before
                // storyList is touched.
                val view = view as? StoryListener ?: return@launchMain

                if (result.hasItems()) {
                    cursor = result.total

                    // Only loadMore keeps the existing stories and appends to them.
                    if (next == null || next == false) {
                        storyList.clear()
                    }

                    storyList.addAll(result.items)

                    // distinctBy keeps the first story for each id, so a repeated id from a later
                    // page is dropped and the earlier order stays.
                    storyList.distinctBy {
                        it.id
                    }.let {
                        storyList.clear()
                        storyList.addAll(it)
                    }

                    when (next) {
                        null -> {
                            view.showContent()
                        }
                        false -> {
                            view.onRefreshComplete(true)
                        }
                        else -> {}
                    }

                    // Called in every non-empty case to tell the view whether more pages remain.
                    view.onLoadMoreComplete(!result.finished)
                    view.onDataLoaded(storyList)

                } else {
                    when (next) {
                        null -> {
                            view.showEmpty()
                        }
                        true -> {
                            view.onLoadMoreComplete(false)
                        }
                        false -> {
                            view.onRefreshComplete(false)
                        }
                    }
                }
            } catch (e: UploadException) {
                // Only UploadException is handled; its text goes to the load-more or refresh
                // callback, while a first load shows the no-network state.
                val view = view as? StoryListener ?: return@launchMain
                when (next) {
                    null -> {
                        view.showNoNetwork()
                    }
                    true -> {
                        view.onLoadMoreComplete(null, e.messageText)
                    }
                    else -> {
                        view.onRefreshComplete(null, e.messageText)
                    }
                }
            }
        }
    }
}
