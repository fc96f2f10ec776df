/*
 * Loads a user avatar into an ImageView with Glide, using the profile placeholder while loading,
 * on failure and for missing URLs.
 */
package quanodor

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.fennomex.camera.lite.GlideImageLoader
import com.fennomex.camera.lite.square.R

internal fun ImageView.loadUserAvatar(url: String?) {
    // Null or blank URLs never reach Glide, so the placeholder is set directly.
    if (url == null || url.isBlank()) {
        setImageResource(R.drawable.profile_photo_place_holder)
        return
    }

    Glide.with(context)
        .load(GlideImageLoader.toWebpUrl(url))
        .dontAnimate()
        .placeholder(R.drawable.profile_photo_place_holder)
        .error(R.drawable.profile_photo_place_holder)
        .into(this)
}
