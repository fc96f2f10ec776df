package com.fennomex.camera.lite.store

import android.content.Context
import quanodor.MaterialInfo

/**
 * Called with the page a material is applied from.
 */
interface MaterialApplyListener {
    fun doApplyMaterial(context: Context, materialInfo: MaterialInfo, currentPosition: Int, source: String)
}
