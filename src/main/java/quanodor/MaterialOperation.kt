package quanodor

import android.content.Context
import com.belsaren.quanodor.materialugc.bean.MaterialBean

/**
 * 素材相关操作接口
 */
interface MaterialOperation: MaterialBase {
    /**
     * useMaterial, deleteMaterial, reportMaterial and shareMaterial default to doing nothing;
     * likeMaterial must be implemented.
     */
    fun useMaterial(context: Context, materialBean: MaterialBean) {

    }

    fun deleteMaterial(materialBean: MaterialBean) {

    }

    fun likeMaterial(materialBean: MaterialBean, isLike: Boolean)

    fun reportMaterial(context: Context, materialBean: MaterialBean) {

    }

    fun shareMaterial(context: Context, materialBean: MaterialBean) {

    }
}
