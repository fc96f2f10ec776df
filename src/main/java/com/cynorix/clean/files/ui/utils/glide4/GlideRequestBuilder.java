/*
 * Extends Glide's RequestBuilder so that option and load calls hand back GlideRequestBuilder
 * instead of the base type, and callers can keep chaining this class's own methods. The inherited
 * option methods are overridden in a first group, and each forwards to a typed counterpart further
 * down. Each counterpart calls the superclass method through super and casts the result back to
 * this class. The casts depend on the superclass returning an object of this builder's runtime
 * class. asFile is the only method that builds a new builder: it switches the transcode type to
 * File and applies the download-only options.
 */
package com.cynorix.clean.files.ui.utils.glide4;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * TranscodeType is the resource type the finished request delivers, such as Drawable or File.
 * clone is overridden at the end so that copies also come back typed.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Takes the same arguments as the library's primary constructor; transcodeClass fixes which
     * resource type this builder produces.
     */
    public GlideRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Builds a builder for transcodeClass that starts from other's settings. asFile uses it to
     * turn this builder into one that produces a File.
     */
    public GlideRequestBuilder(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    // Library overrides; each one delegates to the typed method below.

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Adds a listener alongside any already set, as opposed to listener, which goes through
        // withListener and replaces them.
        return appendListener(requestListener);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> centerCrop() {
        // These overrides keep the inherited RequestBuilder return type. Callers that need the
        // narrower type call the with-prefixed method, here withCenterCrop, directly.
        return withCenterCrop();
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> centerInside() {
        return withCenterInside();
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> circleCrop() {
        return withCircleCrop();
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        // decode is routed to withDecode, which narrows the resource class the request decodes to.
        return withDecode(resourceClass);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> disallowHardwareConfig() {
        return withDisallowHardwareConfig();
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return withDiskCacheStrategy(strategy);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> dontAnimate() {
        return withDontAnimate();
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> dontTransform() {
        return withDontTransform();
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return withDownsample(strategy);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return withEncodeFormat(format);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> encodeQuality(int value) {
        return withEncodeQuality(value);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> errorBuilder) {
        // This is the builder form of error. The resource-id form and the Drawable form further
        // down go through withErrorRes and withError.
        return withErrorBuilder(errorBuilder);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> fallback(int resourceId) {
        // This is the resource-id form of fallback; the Drawable form below goes through
        // withFallback.
        return withFallbackRes(resourceId);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> fitCenter() {
        return withFitCenter();
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> format(@NonNull DecodeFormat format) {
        return withFormat(format);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> frame(long frameTimeMicros) {
        return withFrame(frameTimeMicros);
    }

    @NonNull
    @Override
    public RequestBuilder<File> getDownloadOnlyRequest() {
        // Answers with asFile, so a download-only request is also a GlideRequestBuilder and starts
        // from this builder's settings.
        return asFile();
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Replaces the listeners, unlike addListener above, which appends through appendListener.
        return withListener(requestListener);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return withOnlyRetrieveFromCache(flag);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> optionalCenterCrop() {
        return withOptionalCenterCrop();
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> optionalCenterInside() {
        return withOptionalCenterInside();
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> optionalCircleCrop() {
        return withOptionalCircleCrop();
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> optionalFitCenter() {
        return withOptionalFitCenter();
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return withOptionalTransform(transformation);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> override(int size) {
        // The single-size form goes to withOverrideSize, and the width and height form below goes
        // to withOverride, so the two overloads stay apart under distinct names.
        return withOverrideSize(size);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> placeholder(int resourceId) {
        return withPlaceholderRes(resourceId);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return withPriority(priority);
    }

    @NonNull
    @Override
    public <Y> RequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y y) {
        // set is routed to withOption. Y ties the option to its value, so an Option<Boolean>
        // accepts only a Boolean.
        return withOption(option, y);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> signature(@NonNull Key signature) {
        return withSignature(signature);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return withSizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return withSkipMemoryCache(skipMemoryCache);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> theme(@Nullable Resources.Theme theme) {
        return withTheme(theme);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        // The float form of thumbnail goes to withThumbnailMultiplier. The single-builder and
        // varargs forms go to withThumbnail and withThumbnails.
        return withThumbnailMultiplier(sizeMultiplier);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> timeout(int timeout) {
        return withTimeout(timeout);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return withTransform(transformation);
    }

    @NonNull
    @Override
    @Deprecated
    public RequestBuilder<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
        // The deprecated transforms keeps forwarding so that existing callers still get the typed
        // path through withTransforms.
        return withTransforms(transformations);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return withTransition(transitionOptions);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        return withUseAnimationPool(flag);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return withUseUnlimitedSourceGeneratorsPool(flag);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> error(int resId) {
        return withErrorRes(resId);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> fallback(@Nullable Drawable drawable) {
        return withFallback(drawable);
    }

    @NonNull
    @Override
    public <Y> RequestBuilder<TranscodeType> optionalTransform(@NonNull Class<Y> resourceClass,
                                                             @NonNull Transformation<Y> transformation) {
        // This is the per-resource-class form of optionalTransform, distinct from the Bitmap-only
        // form above that goes through withOptionalTransform.
        return withOptionalTransformFor(resourceClass, transformation);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> override(int width, int height) {
        return withOverride(width, height);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> placeholder(@Nullable Drawable placeholder) {
        return withPlaceholder(placeholder);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        return withThumbnail(thumbnailRequest);
    }

    @NonNull
    @Override
    public <Y> RequestBuilder<TranscodeType> transform(@NonNull Class<Y> resourceClass,
                                                     @NonNull Transformation<Y> transformation) {
        return withTransformFor(resourceClass, transformation);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> error(@Nullable Drawable errorPlaceholder) {
        return withError(errorPlaceholder);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... thumbnails) {
        // The varargs thumbnail goes to withThumbnails, which is final so that it can carry
        // @SafeVarargs.
        return withThumbnails(thumbnails);
    }

    @NonNull
    @Override
    public RequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformations) {
        // The varargs transform goes to withTransformArray, which shares the underlying
        // super.transform with withTransform but takes the array overload.
        return withTransformArray(transformations);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<File> asFile() {
        // Wraps this builder's settings in a new builder whose transcode type is File, then layers
        // the library's DOWNLOAD_ONLY_OPTIONS on top. The cast inside apply is sound because apply
        // runs on the new GlideRequestBuilder.
        return new GlideRequestBuilder<>(File.class, this).apply(RequestBuilder.DOWNLOAD_ONLY_OPTIONS);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withSizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Every with-prefixed method must call through super. Calling the unprefixed method
        // instead would dispatch to this class's override, which calls back here and recurses
        // until the stack overflows. The 0 to 1 range annotation is checked only by lint.
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withFrame(long frameTimeMicros) {
        // frameTimeMicros is the position of the frame to take, in microseconds, as the parameter
        // name says.
        return (GlideRequestBuilder<TranscodeType>) super.frame(frameTimeMicros);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withTheme(@Nullable Resources.Theme theme) {
        return (GlideRequestBuilder<TranscodeType>) super.theme(theme);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withEncodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequestBuilder<TranscodeType>) super.encodeFormat(format);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withPriority(@NonNull Priority priority) {
        // The casts in this group hold only while the superclass returns an object of this runtime
        // class. Any change that returns a plain RequestBuilder here would fail with a
        // ClassCastException at run time.
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withTransition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withFormat(@NonNull DecodeFormat format) {
        return (GlideRequestBuilder<TranscodeType>) super.format(format);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withSignature(@NonNull Key signature) {
        return (GlideRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @NonNull
    @CheckResult
    public <Y> GlideRequestBuilder<TranscodeType> withOption(@NonNull Option<Y> option, @NonNull Y y) {
        // This is the typed twin of set; the override above routes set here.
        return (GlideRequestBuilder<TranscodeType>) super.set(option, y);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withDownsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withListener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Replaces the request's listeners, whereas appendListener adds to them.
        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withDecode(@NonNull Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withUseUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withDisallowHardwareConfig() {
        return (GlideRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> appendListener(@Nullable RequestListener<TranscodeType> requestListener) {
        // This method is named appendListener rather than following the with-prefix pattern, but
        // it is the typed twin of addListener and is reached only through that override.
        return (GlideRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withUseAnimationPool(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }

    @NonNull
    @Deprecated
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withTransforms(@NonNull Transformation<Bitmap>... transformations) {
        // Kept for the deprecated transforms override. New code can use withTransformArray, which
        // reaches the non-deprecated transform overload.
        return (GlideRequestBuilder<TranscodeType>) super.transforms(transformations);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withOptionalCenterCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withOnlyRetrieveFromCache(boolean flag) {
        // When flag is true, the request is limited to cached results, as the method name says.
        return (GlideRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withCenterCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withSkipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withOptionalFitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withEncodeQuality(@IntRange(from = 0L, to = 100L) int value) {
        // The quality value is meant to lie between 0 and 100, per the IntRange annotation. That
        // range is enforced only by lint, not by this method.
        return (GlideRequestBuilder<TranscodeType>) super.encodeQuality(value);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withFitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withTimeout(int timeout) {
        return (GlideRequestBuilder<TranscodeType>) super.timeout(timeout);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withOptionalCenterInside() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withCenterInside() {
        return (GlideRequestBuilder<TranscodeType>) super.centerInside();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withOptionalCircleCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withCircleCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withDontTransform() {
        return (GlideRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withDontAnimate() {
        return (GlideRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
        // The load overloads are true overrides with a narrower return type, so unlike the option
        // methods they need no with-prefixed twin. model, like each load argument here, may be
        // null.
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (GlideRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable File file) {
        return (GlideRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@DrawableRes @RawRes @Nullable Integer resourceId) {
        // The Integer is a drawable or raw resource id, as the annotations mark it.
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    @Deprecated
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable URL url) {
        // The URL overload stays deprecated, matching the method it overrides.
        return (GlideRequestBuilder<TranscodeType>) super.load(url);
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable byte[] model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @NonNull
    @CheckResult
    public <Y> GlideRequestBuilder<TranscodeType> withOptionalTransformFor(@NonNull Class<Y> resourceClass,
                                                                @NonNull Transformation<Y> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.optionalTransform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    public <Y> GlideRequestBuilder<TranscodeType> withTransformFor(@NonNull Class<Y> resourceClass,
                                                        @NonNull Transformation<Y> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withOverride(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
        // Merges the given options into this builder. asFile relies on this override to keep its
        // result typed after DOWNLOAD_ONLY_OPTIONS are applied.
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withPlaceholder(@Nullable Drawable placeholder) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(placeholder);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withFallback(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.fallback(drawable);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withOptionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.optionalTransform(transformation);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withError(@Nullable Drawable errorPlaceholder) {
        return (GlideRequestBuilder<TranscodeType>) super.error(errorPlaceholder);
    }

    @NonNull
    @SafeVarargs
    @CheckResult
    public final GlideRequestBuilder<TranscodeType> withThumbnails(
            @Nullable RequestBuilder<TranscodeType>... thumbnails) {
        // The method is final because @SafeVarargs may not be placed on an overridable instance
        // method; the thumbnail override that forwards here stays overridable.
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbnails);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withTransformArray(@NonNull Transformation<Bitmap>... transformation) {
        // This method carries no @SafeVarargs, so callers passing generic Transformation arrays
        // may see unchecked warnings.
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withErrorRes(int resId) {
        return (GlideRequestBuilder<TranscodeType>) super.error(resId);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withErrorBuilder(@Nullable RequestBuilder<TranscodeType> errorBuilder) {
        return (GlideRequestBuilder<TranscodeType>) super.error(errorBuilder);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withThumbnailMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        // The multiplier scales the main request's size for a thumbnail; for example, 0.25 asks
        // for a quarter-size thumbnail. The 0 to 1 bound is a lint hint only.
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withPlaceholderRes(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withFallbackRes(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.fallback(resourceId);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withThumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> withOverrideSize(int size) {
        // Passes one size that the library uses for both width and height; for example, 200 asks
        // for 200 by 200.
        return (GlideRequestBuilder<TranscodeType>) super.override(size);
    }

    @Override
    @CheckResult
    @SuppressWarnings("CheckResult")
    public GlideRequestBuilder<TranscodeType> clone() {
        // The cast holds because Object.clone keeps the runtime class, so the copy is a
        // GlideRequestBuilder too.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

}
