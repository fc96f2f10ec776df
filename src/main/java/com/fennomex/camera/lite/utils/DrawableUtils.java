package com.fennomex.camera.lite.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtils {
    /**
     * A copy of the drawable tinted with the colour; null when the resource is missing.
     */
    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        Drawable drawable = resId == 0 || resId == -1 ? null : ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
