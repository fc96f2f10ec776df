package com.belsaren.quanodor.gallery.utils

import android.content.Intent
import com.belsaren.quanodor.gallery.model.Picture

/**
 * Hands a picture list to the preview screen without putting it in the Intent, and wraps picked
 * pictures in the result Intent ("extra_default_bundle").
 */
object PictureHolder {
    var pictures: List<Picture>? = null

    @JvmStatic
    fun fromPictures(pictures: List<Picture>): Intent {
        return Intent().putParcelableArrayListExtra("extra_default_bundle", ArrayList(pictures))
    }
}
