package com.fennomex.camera.lite

import android.app.Activity
import android.content.ContextWrapper
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget

// 不追加 WebP 参数的地址前缀
private val whitelistedHosts = arrayListOf<String>("https://platform-lookaside.fbsbx.com/")

/**
 * 加载图片到 ImageView
 *
 * @param imageView 目标 ImageView
 * @param url 图片 URL
 * @param placeholder 占位图 drawable 资源 ID
 * @param error 错误图 drawable 资源 ID
 * @param diskCacheStrategy 磁盘缓存策略
 * @param useWebp 是否转换为 WebP 格式（默认 true）
 * @param preserveScaleType 是否保留 ImageView 的 scaleType（默认 false，不保留）
 * @param centerCrop false leaves the picture uncropped, placed by the view's own scale type
 * @param circleCrop true cuts the picture to a circle
 */
fun loadImage(
    imageView: ImageView,
    url: String?,
    placeholder: Int = 0,
    error: Int = 0,
    diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC,
    useWebp: Boolean = true,
    preserveScaleType: Boolean = false,
    centerCrop: Boolean = true,
    circleCrop: Boolean = false
) {
    // Only an Activity, or a ContextWrapper whose direct base context is an Activity, is accepted.
    // Any other context returns without touching the view.
    val context = imageView.context ?: return
    val activity = when (context) {
        is Activity -> context
        is ContextWrapper -> context.baseContext as? Activity
        else -> null
    } ?: return

    // Glide rejects loads for a finishing or destroyed activity, so the call ends here instead.
    if (activity.isFinishing || activity.isDestroyed) return

    // 处理 WebP URL
    val finalUrl = if (useWebp) toWebpUrl(url) else url

    // Binding to the activity ties the request to that activity's lifecycle.
    var request = Glide.with(activity)
        .load(finalUrl)
        .placeholder(placeholder)
        .error(error)
        .diskCacheStrategy(diskCacheStrategy)
        .centerCrop()
        .dontAnimate()
    if (!centerCrop) {
        request = request.dontTransform()
    }
    if (circleCrop) {
        request = request.circleCrop()
    }

    if (preserveScaleType) {
        // 使用 CustomTarget 来保留 scaleType
        val originalScaleType = imageView.scaleType
        // The view's scaleType is set to FIT_CENTER for the placeholder, the error image and a
        // cleared load. The saved scaleType comes back only once the image is ready.
        request.into(object : CustomTarget<android.graphics.drawable.Drawable>() {
            override fun onResourceReady(
                resource: android.graphics.drawable.Drawable,
                transition: com.bumptech.glide.request.transition.Transition<in android.graphics.drawable.Drawable>?
            ) {
                imageView.scaleType = originalScaleType
                imageView.setImageDrawable(resource)
            }

            override fun onLoadStarted(placeholder: android.graphics.drawable.Drawable?) {
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                imageView.setImageDrawable(placeholder)
            }

            override fun onLoadFailed(errorDrawable: android.graphics.drawable.Drawable?) {
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                imageView.setImageDrawable(errorDrawable)
            }

            override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) {
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                imageView.setImageDrawable(placeholder)
            }
        })
    } else {
        // 直接使用 Glide 的 into(imageView)
        request.into(imageView)
    }
}

/**
 * 将 URL 转换为 WebP 格式
 */
fun toWebpUrl(url: String?): String {
    return if (url?.endsWith("webp") == true
        || url?.startsWith("http") == false
        || isWhitelisted(url))
        url ?: ""
    else (
                url + (if (url?.contains("?") == true) "&" else "?") + "format=webp"
            )
}


/**
 * Matches the prefix anywhere in the URL, not only at its start.
 */
private fun isWhitelisted(url: String?): Boolean {
    if (url == null) return false
    whitelistedHosts.forEach {
        if (url.contains(it)) return true;
    }
    return false
}

/**
 * 加载图片或 drawable 资源
 * 如果 url 为空或 null，则加载 drawable 资源
 *
 * @param url 图片 URL，如果为空则加载 drawable
 * @param placeholder 占位图 drawable 资源 ID
 * @param error 错误图/drawable 资源 ID
 * @param diskCacheStrategy 磁盘缓存策略
 * @param useWebp 是否转换为 WebP 格式（默认 true）
 * @param preserveScaleType 是否保留 ImageView 的 scaleType（默认 false，不保留）
 */
fun ImageView.loadImageOrResource(
    url: String?,
    placeholder: Int = 0,
    error: Int = 0,
    diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC,
    useWebp: Boolean = true,
    preserveScaleType: Boolean = false
) {
    // A blank URL shows the error resource directly. No Glide request runs and the placeholder is
    // not used.
    if (url.isNullOrBlank()) {
        // URL 为空，直接加载 drawable 资源
        setImageResource(error)
    } else {
        // URL 不为空，加载图片
        loadImage(this, url, placeholder, error, diskCacheStrategy, useWebp, preserveScaleType)
    }
}

/** The same loads under the name most callers use, GlideImageLoader.x (static for Java). */
object GlideImageLoader {
    @JvmStatic
    @JvmOverloads
    fun loadImage(
        imageView: ImageView, url: String?, placeholder: Int = 0, error: Int = 0,
        diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC, useWebp: Boolean = true,
        preserveScaleType: Boolean = false, centerCrop: Boolean = true, circleCrop: Boolean = false
    ) = com.fennomex.camera.lite.loadImage(imageView, url, placeholder, error, diskCacheStrategy, useWebp, preserveScaleType, centerCrop, circleCrop)

    @JvmStatic
    @JvmOverloads
    fun loadImageOrResource(
        imageView: ImageView, url: String?, placeholder: Int = 0, error: Int = 0,
        diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC, useWebp: Boolean = true,
        preserveScaleType: Boolean = false
    ) = imageView.loadImageOrResource(url, placeholder, error, diskCacheStrategy, useWebp, preserveScaleType)

    @JvmStatic
    fun toWebpUrl(url: String?) = com.fennomex.camera.lite.toWebpUrl(url)
}
