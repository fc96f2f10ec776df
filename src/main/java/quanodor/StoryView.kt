/*
 * Story list screen contract: data updates, a refresh indicator, and content, empty or error
 * states.
 */
package quanodor

import com.ellevan.bean.Story

interface StoryView : BaseView {
    fun setStories( stories: List<Story>)
    fun showRefreshing(isRefreshing: Boolean)
    fun updateStory( index: Int,story: Story)
    fun refreshStories()
    fun showContent()
    fun showEmpty()
    fun showError()
}
