/*
 * Callback that receives a selected MaterialBean together with a Context.
 */
package quanodor

import android.content.Context
import com.belsaren.quanodor.materialugc.bean.MaterialBean

interface MaterialUploadHandler : TagMarker {
    fun onMaterialSelected(context: Context, materialBean: MaterialBean)
}
