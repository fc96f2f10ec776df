/*
 * Registers this object as the story jump callback. Jump requests then open StoryEditActivity with
 * every argument passed unchanged, so register must run before any jump.
 */
package quanodor

import android.content.Context
import com.ellevan.activity.StoryEditActivity
import com.ellevan.bean.Story

object StoryEntry : StoryJumpCallback {
    
    fun register() {
        StoryCallbackHolder.setCallback(this)
    }
    
    override fun jumpToStoryEdit(
        context: Context,
        fromSource: String,
        story: Story,
        templateId: Long,
        isVideo: Boolean
    ) {
        StoryEditActivity.start(context, fromSource, story, templateId, isVideo)
    }
}
