/*
 * Returns Glide's request manager for a context, cast to the generated GlideRequests type.
 */
package com.cynorix.clean.files.ui.utils.glide4;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideUtils {
    public static GlideRequests getGlideRequests(Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
