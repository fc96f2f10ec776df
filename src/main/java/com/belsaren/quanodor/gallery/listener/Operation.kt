package com.belsaren.quanodor.gallery.listener

import android.os.Parcelable
import androidx.fragment.app.FragmentActivity

/**
 * A condition that must be met before a previewed picture may be saved, and the step that meets
 * it. It travels in the preview Intent.
 */
interface Operation : Parcelable {
    fun isCompleted(): Boolean
    fun perform(activity: FragmentActivity, fromSource: String?, position: String?, event: String?)
}
