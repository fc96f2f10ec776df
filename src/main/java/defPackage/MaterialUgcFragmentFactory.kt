/*
 * Builds a MaterialUgcFragment whose arguments carry the preload flag and supaNo that initView
 * reads back, and sets its presenter directly instead of through the bundle.
 */
package defPackage

import android.os.Bundle
import quanodor.MaterialUploadHandler

object MaterialUgcFragmentFactory {
    @JvmStatic
    fun newInstance(present: MaterialUploadHandler, preload: Boolean, supaNo: String?): MaterialUgcFragment {
        val fragment = MaterialUgcFragment()
        val bundle = Bundle()
        bundle.putBoolean("preload", preload)
        bundle.putString("supaNo", supaNo)
        fragment.arguments = bundle
        fragment.presenter = present
        return fragment
    }
}
