/*
 * Loads a URL into an ImageView with Glide, center-cropped and without animation, and can report
 * through a callback whether the image is shown. loadImage drops the request unless the view's
 * context resolves to a live Activity; otherwise DrawableTarget updates the view and the callback.
 */
package quanodor

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

object ImageLoader {

    private class DrawableTarget(private val onLoaded: ((Boolean) -> Unit)?, private val view: ImageView) :
        CustomTarget<Drawable>() {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            showResource(resource, transition)
        }

        /**
         * Start and failure both report false, so a caller sees false before any later true.
         */
        override fun onLoadStarted(placeholder: Drawable?) {
            onLoaded?.invoke(false)
            view.setImageDrawable(placeholder)
        }

        fun showResource(resource: Drawable, transition: Transition<in Drawable>?) {
            onLoaded?.invoke(true)
            view.setImageDrawable(resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            onLoaded?.invoke(false)
        }

        /**
         * Clearing leaves the current drawable on the view.
         */
        override fun onLoadCleared(placeholder: Drawable?) {}
    }


    fun loadImage(url: String, view: ImageView?, onLoaded: ((Boolean) -> Unit)? = null) {
        if (view == null) {
            return
        }
        val context = view.context ?: return
        // only load while the hosting activity is alive
        val contextCheck =
            if (context is Activity) context else if (context is ContextWrapper) context.baseContext as? Activity else null
        // Only the context itself or one wrapper's baseContext is checked; anything else counts as
        // no Activity, and neither loading nor a callback happens.
        if (contextCheck == null || contextCheck.isFinishing || contextCheck.isDestroyed) {
            return
        }
        Glide.with(context).load(url)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .centerCrop()
            .dontAnimate()
            .into(DrawableTarget(onLoaded, view))
    }
}
