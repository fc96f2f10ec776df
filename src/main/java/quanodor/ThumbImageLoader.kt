/*
 * Loads a thumbnail into an ImageView with Glide, caching all variants on disk, and does nothing
 * when the URL is null.
 */
package quanodor

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ptu.photoeditor.R

fun loadThumb(
    view: ImageView, width: Int, height: Int, thumb: String?, coefficient: Float = 1.5f,
    placeHolder: Int = R.drawable.default_story_place_holder,
    errorDrawable: Int = R.drawable.default_story_place_holder
) {
    if (thumb != null) {
        // Any existing query string is dropped, so the resize parameters below are the only ones
        // sent.
        val thumbParam = if (thumb.contains("?")) {
            thumb.substringBefore("?")
        } else {
            thumb
        }
        // URLs starting with http get a request size of the view size times coefficient: for
        // example, 200x300 with 1.5 requests w=300&h=450 in webp format. Other paths load
        // unchanged after the query is stripped.
        val thumbSize = if (thumb.startsWith("http") || thumb.startsWith("https")) {
            (width * coefficient).toInt() to (height * coefficient).toInt()
        } else {
            null
        }
        val loadFinalUrl = if (thumbSize == null) {
            thumbParam
        } else {
            "$thumbParam?mode=0&w=${thumbSize.first}&h=${thumbSize.second}&format=webp"
        }
        Glide.with(view.context)
            .load(loadFinalUrl)
            .placeholder(placeHolder)
            .error(errorDrawable)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(view)
    }
}
