/*
 * Builds a ResourceTabFragment with its classify id, name and type stored in the argument Bundle,
 * under the same keys that onCreate reads back.
 */
package com.fennomex.camera.lite.store.fragment

import android.os.Bundle

object TabFragmentFactory {
    @JvmStatic
    fun newInstance(classifyId: Int, classifyName: String, classifyType: Int): ResourceTabFragment {
        val args = Bundle()
        args.putInt("classify_id", classifyId)
        args.putString("classify_name", classifyName)
        args.putInt("classify_type", classifyType)
        val fragment = ResourceTabFragment()
        fragment.setArguments(args)
        return fragment
    }
}
