/*
 * Starts MaterialUploadActivity with classify ids, topic and source as intent extras.
 */
package defPackage

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Navigation into the classify (分类) screen.
 */
object ClassifyNavigator {

    /**
     * JvmOverloads gives Java callers overloads for the trailing defaults. An unset topic name is
     * sent as a null extra.
     */
    @JvmStatic
    @JvmOverloads
    fun openClassify(
        context: Context,
        formSource: String,
        classifyOne: Long = 800000,
        classifyTwo: Long = -1,
        topicId: Long = -1,
        topicName: String? = null,
    ) {
        val intent = Intent(context, MaterialUploadActivity::class.java).apply {
            // A non-Activity context needs a new task to start an activity
            if (context !is Activity) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Every extra is always put, so defaults such as -1 reach the screen as real values.
            putExtra("classify_one", classifyOne)
            putExtra("classify_two", classifyTwo)
            putExtra("topic_id", topicId)
            putExtra("topic_name", topicName)
            putExtra("form_source", formSource)
        }
        context.startActivity(intent)
    }
}
