/*
 * Top-level helpers that record resource ids as locked and check that state; writes run in a
 * background task, while the lookup blocks the calling thread.
 */
package com.belsaren.quanodor.free.resource.database

import android.text.TextUtils
import bolts.Task
import com.fennomex.camera.lite.store.BaseStoreApp

fun lockResource(resourceId: String) {
    // Fire-and-forget: this returns before the row is written, so an immediate isResourceLocked
    // may still return false.
    Task.callInBackground({
        BaseStoreApp.getGlobalContext().let {
            ResourceDataBase.getDatabase(it).resourceDao().insert(ResourceLockInfo(resourceId))
        }
    })
}

fun isResourceLocked(resourceId: String): Boolean {

    // Empty ids are reported as unlocked without touching the database.
    if (TextUtils.isEmpty(resourceId)) return false

    BaseStoreApp.getGlobalContext().let {
        // Locked means a row exists for this id.
        return ResourceDataBase.getDatabase(it).resourceDao().findByResourceId(resourceId) != null
    }
}

fun lockResources(resourceIdList: List<String>) {
    Task.callInBackground({
        BaseStoreApp.getGlobalContext().let {
            ResourceDataBase.getDatabase(it).resourceDao().run {
                // All inserts run in sequence inside the one background task.
                for (resourceId in resourceIdList) {
                    insert(ResourceLockInfo(resourceId))
                }
            }
        }
    })
}
