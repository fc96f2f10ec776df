/*
 * Builds a SolidStoreTopicFragment with an arguments bundle whose keys are the ones its initView
 * reads back.
 */
package com.fennomex.camera.lite.store.fragment

import android.os.Bundle
import java.io.Serializable

object TopicFragmentFactory {
    const val TOPIC_FG_INDEX = "topic_fg_index"

    @JvmStatic
    fun newInstance(
        classifyId1: Int?, classifyId2: Int?, twoClassName: String?, formSource: String?, topicFgIndex: Int
    ): SolidStoreTopicFragment {
        val fragment = SolidStoreTopicFragment()
        val args = Bundle()
        // Arguments are written only when both ids are non-null. Otherwise the bundle stays empty
        // and the fragment reads default values.
        classifyId1?.let {
            classifyId2?.let {
                args.putInt("classifyId_1", classifyId1)
                args.putSerializable("classifyId_2", classifyId2 as Serializable)
                args.putString("form_source", formSource)
                args.putString("two_class_name", twoClassName)
                args.putInt(TOPIC_FG_INDEX, topicFgIndex)
            }
        }
        // The bundle is attached even when empty, so arguments is never null for fragments built
        // here.
        fragment.arguments = args
        return fragment
    }
}
