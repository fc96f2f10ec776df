/*
 * Logs a material_display statistics event with the ids, source, identity index and trigger;
 * nothing is logged when ids is empty.
 */
package com.fennomex.camera.lite.store.fragment

import com.fennomex.camera.lite.store.StoreManager

/**
 * 上报素材展示统计
 */
fun reportMaterialDisplay(ids: String, fromSource: String,identity:Int,trigger: String) {
    if (ids.isEmpty()) {
        return
    }
    StoreManager.getStatistics().logWithIndex("material_display", fromSource, ids, identity,trigger)
}
