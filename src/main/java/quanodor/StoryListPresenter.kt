/*
 * Holds the stories shown on a list screen and drives that screen from them: loadStories fills the
 * list from StoryRepository on the IO dispatcher, and the selection, open and delete methods then
 * act on it by position. Selection lives on each Story's own selected flag, with allSelected kept
 * as a summary of those flags. Every view call goes through storyView, so nothing is pushed while
 * no StoryView is attached. cancel clears the list along with the base presenter's work.
 */
package quanodor

import com.ellevan.bean.Story
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StoryListPresenter : BasePresenter2(), StoryListContract {

    /**
     * Positions passed to toggleSelection and openStory index into this list, so they are valid
     * only after loadStories has filled it.
     */
    private val storyList = ArrayList<Story>()

    private var allSelected = false

    override fun cancel() {
        super<BasePresenter2>.cancel()
        storyList.clear()
    }

    fun loadStories() {
        launchMain {
            storyView()?.showLoading()
            try {
                val stories = withContext(Dispatchers.IO) {
                    StoryRepository.getAllStories()
                }
                // On a null or empty result the earlier contents of storyList are left as they
                // were.
                if (stories.isNullOrEmpty()) {
                    storyView()?.showEmpty()
                    return@launchMain
                }
                storyList.clear()
                storyList.addAll(stories)
                storyView()?.showContent()
                storyView()?.setStories(storyList)
            } catch (e: UploadException) {
                storyView()?.showError()
            }
        }
    }

    /** The attached screen as the story list view. */
    private fun storyView(): StoryView? = view as? StoryView

    fun hasStories(): Boolean = storyList.isNotEmpty()

    fun isAllSelected(): Boolean = allSelected

    /**
     * Resets only the flags; the view is not told to redraw here.
     */
    fun deselectAll() {
        allSelected = false
        storyList.forEach {
            it.selected = false
        }
    }

    fun toggleSelectAll() {
        allSelected = !allSelected
        storyList.forEach {
            it.selected = allSelected
        }
        storyView()?.setStories(storyList)
        updateSelectAllState()
    }

    fun toggleSelection(position: Int) {
        val story = storyList[position]
        story.selected = !story.selected
        // Becomes true only when every story is selected, e.g. toggling the third of three stories
        // with two already selected gives 3 == 3.
        allSelected = storyList.count { it.selected } == storyList.size
        storyView()?.updateStory(position, story)
        updateSelectAllState()
    }

    private fun updateSelectAllState() {
        // Passes true while at least one story is selected and false once none are.
        storyView()?.showRefreshing(storyList.any { it.selected })
    }

    fun openStory(position: Int) {
        val story = storyList[position]
        // Nothing happens unless the view supplies a host context and a callback is registered.
        storyView()?.getHostContext()?.let { context ->
            StoryCallbackHolder.getCallback()?.jumpToStoryEdit(
                context = context,
                fromEntry = "story_history_page",
                story = story
            )
        }
    }

    fun deleteSelectedStories() {
        launchMain {
            withContext(Dispatchers.IO) {
                val selectedStories = storyList.filter { it.selected }
                StoryRepository.deleteStories(selectedStories)

                val unselectedStories = storyList.filter { !it.selected }

                // The list is changed on the main thread, where the screen reads it.
                withContext(Dispatchers.Main) {
                    storyList.clear()
                    storyList.addAll(unselectedStories)
                }
            }

            // This runs back on the main dispatcher after the IO block, so storyList already holds
            // only the unselected stories.
            val view = storyView()
            if (view != null) {
                if (storyList.isEmpty()) {
                    view.showEmpty()
                } else {
                    view.setStories(storyList)
                }
                // refreshStories is called whether the list became empty or not.
                view.refreshStories()
            }
        }
    }
}
