/*
 * Keeps one process-wide StoryJumpCallback. Each set replaces the previous callback, and
 * getCallback returns null until the first set.
 */
package quanodor

internal object StoryCallbackHolder {
    private var callback: StoryJumpCallback? = null

    fun setCallback(callback: StoryJumpCallback) {
        this.callback = callback
    }

    fun getCallback(): StoryJumpCallback? = callback
}
