package com.belsaren.quanodor.free.community.activity

import android.app.Activity
import android.os.Parcelable

/**
 * What the picker hands to the video trimmer, to be told of a trimmed file it should drop.
 */
interface TrimOperation : Parcelable {
    fun discard(activity: Activity, path: String?)
}
