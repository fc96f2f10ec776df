/*
 * Loads a story thumbnail into an ImageView with Glide, removing any query string from the URL
 * and, for URLs starting with http, adding resize and webp parameters; a null URL loads nothing.
 */
package quanodor

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ellevan.edit.R

// 加载带有缩略图的图片
fun ImageView.loadImageWithThumb(width: Int, height: Int, url: String?) {
    url?.let {
        var imageUrl = it
        if (imageUrl.contains("?")) {
            imageUrl = imageUrl.substringBefore("?")
        }
        if (it.startsWith("http") || it.startsWith("https")) {
            // Requests 70% of the given size, truncated by toInt, so 300 by 400 becomes
            // w=210&h=280.
            val widthScale = width * 0.7
            val heightScale = height * 0.7
            imageUrl = "$imageUrl?mode=0&w=${widthScale.toInt()}&h=${heightScale.toInt()}&format=webp"
        }
        Glide.with(context)
            .load(imageUrl)
            .placeholder(R.drawable.default_story_place_holder)
            .error(R.drawable.default_story_place_holder)
            .centerCrop()
            .into(this)
    }
}
