package com.cynorix.clean.files.ui.utils.glide4;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * No annotation processor runs in this build, so Glide finds this module through the manifest's
 * meta-data (value "GlideModule"), which needs the GlideModule interface.
 */
public class ScanEngineAppGlideModule extends AppGlideModule implements GlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Routes ThumbnailModel loads to ThumbnailLoader. append keeps the loaders already
        // registered for other models.
        registry.append(ThumbnailModel.class, InputStream.class, new ThumbnailLoader.Factory());
    }
}
