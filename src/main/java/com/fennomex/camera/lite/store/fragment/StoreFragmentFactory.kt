/*
 * Builds a SolidStoreFragment whose arguments carry the source tag and the optional route URI that
 * it reads in onCreate.
 */
package com.fennomex.camera.lite.store.fragment

import android.os.Bundle

object StoreFragmentFactory {
    @JvmStatic
    fun newInstance(fromSource: String, url: String?): SolidStoreFragment {
        val fragment = SolidStoreFragment()
        val bundle = Bundle()
        bundle.putString("form_source", fromSource)
        bundle.putString("extra_uri", url)
        fragment.arguments = bundle
        return fragment
    }
}
