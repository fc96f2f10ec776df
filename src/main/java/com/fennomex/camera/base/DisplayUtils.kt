/*
 * Converts dp and sp values to pixels with the current display metrics, and reads an image file's
 * pixel size without decoding its pixels. For 2 dp on a screen with density 3, dipToPx gives 6.0.
 * The aliases below all forward to the same two conversions.
 */
package com.fennomex.camera.base

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Size
import android.util.TypedValue
import java.io.File

object DisplayUtils {
    /**
     * dp换算成px
     */
    @JvmStatic
    fun dipToPx(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics
        )
    }

    // The other names callers use for the same conversions.
    @JvmStatic
    fun dpToPx(context: Context, dp: Float) = dipToPx(context, dp)

    @JvmStatic
    fun dp2px(context: Context, dp: Float) = dipToPx(context, dp)

    @JvmStatic
    fun dip2px(context: Context, dp: Float) = dipToPx(context, dp)

    @JvmStatic
    fun toPx(context: Context, dp: Float) = dipToPx(context, dp)

    @JvmStatic
    fun sp2px(context: Context, sp: Float) = spToPx(context, sp)

    /**
     * sp换算成px
     */
    @JvmStatic
    fun spToPx(context: Context, sp: Float): Float {
        // sp also scales with the user's font size setting, so for the same number it can give
        // more pixels than the dp conversion.
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics
        )
    }

    @JvmStatic
    fun getImageSize(context: Context, path: String?): Size? {
        // A null, empty or whitespace-only path returns null without touching the file system.
        if (path.isNullOrBlank()) {
            return null
        }
        try {
            if (File(path).exists()) {
                val options = BitmapFactory.Options()
                // Only the bounds are decoded, so outWidth and outHeight are filled without
                // allocating a bitmap.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)
                // When decodeFile cannot read the bounds the sizes are not positive, so the same
                // file is tried again as a stream from the content resolver, using the same
                // options.
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    BitmapFactory.decodeStream(
                            context.contentResolver.openInputStream(Uri.fromFile(File(path))),
                            null, options)
                }
                if (options.outWidth > 0 && options.outHeight > 0) {
                    return Size(options.outWidth, options.outHeight)
                }
            }
        } catch (ignored: Exception) {
        }
        // A missing file, an unreadable image and any exception all end here as null.
        return null
    }
}
