package com.fennomex.camera.lite.store

import android.content.Context
import quanodor.MaterialInfo

/**
 * Called with the on-disk path once a material is ready to apply.
 */
interface MaterialApplyListener {
    fun doApplyMaterial(context: Context, materialInfo: MaterialInfo, currentPosition: Int, path: String)
}
