/*
 * A Glide BitmapTransformation that converts the dp radius to pixels once and rounds corners
 * through TransformationUtils. Glide's caches tell instances apart by that pixel radius.
 */
package quanodor

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Rounds a picture's corners by a radius given in dp.
 */
class RoundedCornersTransform(context: Context, radiusDp: Int) : BitmapTransformation() {
    /**
     * Density scales dp to pixels, truncated, with a minimum of 1: 8 dp at density 2.75 gives 22
     * px, and 0 dp gives 1.
     */
    private val radius = (radiusDp * context.resources.displayMetrics.density).toInt().coerceAtLeast(1)

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, toTransform, radius)

    /**
     * The pixel radius goes into the disk cache key and also drives equals and hashCode, so
     * different radii don't share a cached result.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("RoundedCornersTransform$radius".toByteArray())
    }

    override fun equals(other: Any?): Boolean = other is RoundedCornersTransform && other.radius == radius

    override fun hashCode(): Int = radius
}
