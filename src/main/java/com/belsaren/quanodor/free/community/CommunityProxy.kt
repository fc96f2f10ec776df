/*
 * Contract for navigation, remake, picker and prompt-count actions, stored through
 * CommunityManager.setProxy; every context or activity parameter is nullable, so implementations
 * must accept null.
 */
package com.belsaren.quanodor.free.community

import android.app.Activity
import android.content.Context
import com.belsaren.quanodor.free.community.bean.CommunityContent

interface CommunityProxy {
    fun togglePromptCount()

    fun toMainActivity(context: Context?, fromCommunityPublish: Boolean = false)

    fun openRemake(context: Context?, content: CommunityContent?, formSource: String?)

    fun openPicker(activity: Activity?, selectedCount: Int, maxCount: Int, hasNext: Boolean);
}
