/*
 * Refresh and load-more callbacks typed for Story lists, with no added members.
 */
package quanodor

import com.ellevan.bean.Story

interface StoryListener : RefreshLoadListener<Story>
