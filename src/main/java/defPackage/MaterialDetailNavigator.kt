/*
 * Launches MaterialDetailActivity with either a full MaterialBean or only a material id, each with
 * source and position strings. Also exposes a fixed tag and a debug switch to Java as statics.
 */
package defPackage

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.belsaren.quanodor.materialugc.bean.MaterialBean

object MaterialDetailNavigator {

    private const val TAG = "MaterialDetailActivity"
    private const val DEBUG = false

    /**
     * DEBUG is a compile-time false, so isDebug always returns false.
     */
    @JvmStatic
    val isDebug: Boolean
        get() = DEBUG

    @JvmStatic
    fun getTag(): String {
        return TAG
}

    @JvmStatic
    fun openMaterial(
        context: Context,
        materialBean: MaterialBean,
        formSource: String?,
        fromPosition: String?
    ) {
        val params = Intent(context, MaterialDetailActivity::class.java)
        // Non-Activity contexts need FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (context !is Activity)
            params.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        params.putExtra("extra_material_bean", materialBean)
        params.putExtra("form_source", formSource)
        params.putExtra("from_position", fromPosition)
        context.startActivity(params)
}

    @JvmStatic
    fun openMaterialById(
        context: Context,
        materialId: String,
        formSource: String?,
        fromPosition: String?
    ) {
        val params = Intent(context, MaterialDetailActivity::class.java)
        if (context !is Activity)
            params.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The id variant sends extra_material_id instead of extra_material_bean, so the receiver
        // gets no bean.
        params.putExtra("extra_material_id", materialId)
        params.putExtra("form_source", formSource)
        params.putExtra("from_position", fromPosition)
        context.startActivity(params)
    }
}
