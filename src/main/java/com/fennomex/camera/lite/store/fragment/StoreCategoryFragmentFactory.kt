/*
 * Builds a StoreCategoryFragment and puts the category, source label and optional deep-link
 * subcategory id into the argument bundle that the fragment parses in onCreate.
 */
package com.fennomex.camera.lite.store.fragment

import android.os.Bundle
import quanodor.SolidCategoryInfo

object StoreCategoryFragmentFactory {
    @JvmStatic
    fun newInstance(categoryInfo: SolidCategoryInfo, formSource: String?, deepLinkTwoId: Int?): StoreCategoryFragment {
        return StoreCategoryFragment().apply {
            arguments = Bundle().apply {
                putSerializable("categoryInfo", categoryInfo)
                putString("form_source", formSource)
                // A null id leaves the key out, so the fragment falls back to -1 and stays on the
                // first page.
                deepLinkTwoId?.let {
                    putInt("deep_link_two_id", it)
                }
            }
        }
    }
}
