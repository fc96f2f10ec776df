/*
 * Glide model loader that turns each ThumbnailModel into a ThumbnailFetcher. Factory builds it
 * with a URL loader and a shared ModelCache, both handed to BaseGlideUrlLoader.
 */
package com.cynorix.clean.files.ui.utils.glide4;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;

public class ThumbnailLoader extends BaseGlideUrlLoader<ThumbnailModel> {
    public ThumbnailLoader(ModelLoader<GlideUrl, InputStream> urlLoader, ModelCache<ThumbnailModel, GlideUrl> urlLoadingCache) {
        super(urlLoader, urlLoadingCache);
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(ThumbnailModel model, int width, int height, Options options) {
        return new ModelLoader.LoadData<>(model, new ThumbnailFetcher(model));
    }

    @Override
    public String getUrl(ThumbnailModel model, int width, int height, Options options) {
        return model.getPath();
    }

    @Override
    public boolean handles(ThumbnailModel model) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<ThumbnailModel, InputStream> {
        /**
         * Holds up to 500 model-to-URL entries and is shared by every loader this factory builds.
         */
        public final ModelCache<ThumbnailModel, GlideUrl> urlCache = new ModelCache<>(500);

        @Override
        public void teardown() {
        }

        @Override
        public ModelLoader<ThumbnailModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new ThumbnailLoader(multiFactory.build(GlideUrl.class, InputStream.class), this.urlCache);
        }
    }
}
