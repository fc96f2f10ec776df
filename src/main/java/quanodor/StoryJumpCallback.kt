package quanodor

import android.content.Context
import com.ellevan.bean.Story

/**
 * timeStamp and hasPrepare default to 0 and false, so callers may leave them out.
 */
internal interface StoryJumpCallback {
    /**
     * 触发跳转到模板编辑页
     * @param context 上下文
     * @param fromEntry 来源页面标识
     * @param story 选中的模板
     */
    fun jumpToStoryEdit(
            context: Context,
            fromEntry: String,
            story: Story,
            timeStamp: Long = 0L,
            hasPrepare: Boolean = false)
}
