/*
 * Builds a StoreTabFragment whose arguments hold the category id, name and type under the keys its
 * onCreate reads.
 */
package quanodor

import android.os.Bundle

fun newInstance(classifyId: Int, classifyName: String, classifyType: Int): StoreTabFragment{
    val bundle = Bundle()
    bundle.putInt("classify_id", classifyId)
    bundle.putString("classify_name", classifyName)
    bundle.putInt("classify_type", classifyType)
    val storeTabFragment = StoreTabFragment()
    storeTabFragment.arguments = bundle
    return storeTabFragment
}
