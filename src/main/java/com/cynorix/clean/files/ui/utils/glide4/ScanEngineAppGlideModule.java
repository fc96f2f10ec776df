/*
 * Registers the app's Glide module so that ThumbnailModel requests are loaded as InputStreams
 * through ThumbnailLoader.Factory, appended after Glide's built-in loaders.
 */
package com.cynorix.clean.files.ui.utils.glide4;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

@GlideModule
public class ScanEngineAppGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(ThumbnailModel.class, InputStream.class, new ThumbnailLoader.Factory());
    }
}
