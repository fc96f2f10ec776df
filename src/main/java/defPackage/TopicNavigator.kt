/*
 * Opens StoreTopicActivity, packing the classify ids, class name, topic and source into one Bundle
 * attached as extras.
 */
package defPackage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import quanodor.CategoryGroup

object TopicNavigator {
    @JvmStatic
    fun openTopic(
        context: Context,
        classifyId1: Int?,
        classifyId2: Int?,
        twoClassName: String?,
        topic: CategoryGroup?,
        formSource: String?
    ) {
        val intent = Intent(context, StoreTopicActivity::class.java)
        val bundle = Bundle()
        // Each value is put only when it is non-null, so an absent argument means an absent key:
        // with classifyId1 null, the receiver finds no classifyId_1 entry.
        if (classifyId1 != null) {
            bundle.putInt("classifyId_1", classifyId1)
        }
        if (classifyId2 != null) {
            bundle.putInt("classifyId_2", classifyId2)
        }
        if (twoClassName != null) {
            bundle.putString("two_class_name", twoClassName)
        }
        // The topic travels as a Serializable under topic_detail.
        topic?.let {
            bundle.putSerializable("topic_detail", it)
        }
        if (formSource != null) {
            bundle.putString("form_source", formSource)
        }
        intent.putExtras(bundle)
        context.startActivity(intent)
    }
}
