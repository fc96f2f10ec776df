package quanodor

import android.content.Context
import android.content.Intent
import com.ellevan.bean.Story

object StoryEntry : StoryJumpCallback {
    
    /**
     * Registers this singleton. Every argument is passed unchanged to StoryEditActivity.
     */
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
        // StoryEditActivity (part 08) is not in the build yet: started by class name with the
        // extras of its start().
        context.startActivity(Intent().setClassName(context, "com.ellevan.activity.StoryEditActivity")
            .putExtra("extra_data", story).putExtra("form_source", fromSource)
            .putExtra("extra_arg1", templateId).putExtra("extra_arg2", isVideo))
    }
}
