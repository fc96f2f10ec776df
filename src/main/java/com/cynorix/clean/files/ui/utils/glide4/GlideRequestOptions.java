/*
 * Subclasses Glide's RequestOptions only to narrow return types, so option chains built from
 * GlideRequestOptions stay typed. Each method calls the matching superclass method and casts the
 * result back. The class holds no state of its own; all settings live in the superclass. The casts
 * hold as long as the superclass returns an object of this runtime class, including after
 * autoClone or lock.
 */
package com.cynorix.clean.files.ui.utils.glide4;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Because it is a BaseRequestOptions, an instance can be passed to GlideRequestBuilder.apply to
 * merge its settings into a request.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

  @NonNull
  @Override
  public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> toApply) {
    // Merges toApply's settings into these options and returns them typed.
    return (GlideRequestOptions) super.apply(toApply);
  }

  @NonNull
  @Override
  public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
    return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @NonNull
  @Override
  public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @NonNull
  @Override
  public GlideRequestOptions useAnimationPool(boolean flag) {
    return (GlideRequestOptions) super.useAnimationPool(flag);
  }

  @NonNull
  @Override
  public GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
    return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
  }

  @NonNull
  @Override
  public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return (GlideRequestOptions) super.diskCacheStrategy(strategy);
  }

  @NonNull
  @Override
  public GlideRequestOptions priority(@NonNull Priority priority) {
    return (GlideRequestOptions) super.priority(priority);
  }

  @NonNull
  @Override
  public GlideRequestOptions placeholder(@Nullable Drawable drawable) {
    return (GlideRequestOptions) super.placeholder(drawable);
  }

  @NonNull
  @Override
  public GlideRequestOptions placeholder(@DrawableRes int resourceId) {
    // This is the resource-id form; the Drawable form above takes an object and may be null.
    return (GlideRequestOptions) super.placeholder(resourceId);
  }

  @NonNull
  @Override
  public GlideRequestOptions fallback(@Nullable Drawable drawable) {
    return (GlideRequestOptions) super.fallback(drawable);
  }

  @NonNull
  @Override
  public GlideRequestOptions fallback(@DrawableRes int resourceId) {
    return (GlideRequestOptions) super.fallback(resourceId);
  }

  @NonNull
  @Override
  public GlideRequestOptions error(@Nullable Drawable drawable) {
    return (GlideRequestOptions) super.error(drawable);
  }

  @NonNull
  @Override
  public GlideRequestOptions error(@DrawableRes int resourceId) {
    return (GlideRequestOptions) super.error(resourceId);
  }

  @NonNull
  @Override
  public GlideRequestOptions theme(@Nullable Resources.Theme theme) {
    return (GlideRequestOptions) super.theme(theme);
  }

  @NonNull
  @Override
  public GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
    return (GlideRequestOptions) super.skipMemoryCache(skipMemoryCache);
  }

  @NonNull
  @Override
  public GlideRequestOptions override(int width, int height) {
    return (GlideRequestOptions) super.override(width, height);
  }

  @NonNull
  @Override
  public GlideRequestOptions override(int size) {
    // A single size is used for both width and height; for example, override(64) asks for 64 by
    // 64.
    return (GlideRequestOptions) super.override(size);
  }

  @NonNull
  @Override
  public GlideRequestOptions signature(@NonNull Key signature) {
    return (GlideRequestOptions) super.signature(signature);
  }

  @NonNull
  @Override
  public GlideRequestOptions timeout(int timeout) {
    return (GlideRequestOptions) super.timeout(timeout);
  }

  @NonNull
  @Override
  public GlideRequestOptions optionalCenterCrop() {
    return (GlideRequestOptions) super.optionalCenterCrop();
  }

  @NonNull
  @Override
  public GlideRequestOptions centerCrop() {
    return (GlideRequestOptions) super.centerCrop();
  }

  @NonNull
  @Override
  public GlideRequestOptions optionalFitCenter() {
    return (GlideRequestOptions) super.optionalFitCenter();
  }

  @NonNull
  @Override
  public GlideRequestOptions fitCenter() {
    return (GlideRequestOptions) super.fitCenter();
  }

  @NonNull
  @Override
  public GlideRequestOptions optionalCenterInside() {
    return (GlideRequestOptions) super.optionalCenterInside();
  }

  @NonNull
  @Override
  public GlideRequestOptions centerInside() {
    return (GlideRequestOptions) super.centerInside();
  }

  @NonNull
  @Override
  public GlideRequestOptions optionalCircleCrop() {
    return (GlideRequestOptions) super.optionalCircleCrop();
  }

  @NonNull
  @Override
  public GlideRequestOptions circleCrop() {
    return (GlideRequestOptions) super.circleCrop();
  }

  @NonNull
  @Override
  public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
    return (GlideRequestOptions) super.transform(transformation);
  }

  @NonNull
  @Override
  @SafeVarargs
  public final GlideRequestOptions transform(@NonNull Transformation<Bitmap>... transformations) {
    // The method is final because @SafeVarargs is not allowed on an overridable instance method.
    return (GlideRequestOptions) super.transform(transformations);
  }

  @NonNull
  @Override
  @Deprecated
  @SafeVarargs
  public final GlideRequestOptions transforms(
      @NonNull Transformation<Bitmap>... transformations) {
    // This deprecated form is kept final for the same @SafeVarargs reason; the non-deprecated
    // transform above takes the same arguments.
    return (GlideRequestOptions) super.transforms(transformations);
  }

  @NonNull
  @Override
  public GlideRequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
    return (GlideRequestOptions) super.optionalTransform(transformation);
  }

  @NonNull
  @Override
  public <Y> GlideRequestOptions optionalTransform(
      @NonNull Class<Y> resourceClass,
      @NonNull Transformation<Y> transformation) {
    return (GlideRequestOptions) super.optionalTransform(resourceClass,
        transformation);
  }

  @NonNull
  @Override
  public <Y> GlideRequestOptions transform(@NonNull Class<Y> resourceClass,
      @NonNull Transformation<Y> transformation) {
    return (GlideRequestOptions) super.transform(resourceClass, transformation);
  }

  @NonNull
  @Override
  public GlideRequestOptions dontTransform() {
    return (GlideRequestOptions) super.dontTransform();
  }

  @NonNull
  @Override
  public GlideRequestOptions dontAnimate() {
    return (GlideRequestOptions) super.dontAnimate();
  }

  @NonNull
  @Override
  public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
    // Y binds the option to its value type, so an Option<Integer> only accepts an Integer.
    return (GlideRequestOptions) super.set(option, value);
  }

  @NonNull
  @Override
  public GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
    return (GlideRequestOptions) super.decode(resourceClass);
  }

  @NonNull
  @Override
  public GlideRequestOptions disallowHardwareConfig() {
    return (GlideRequestOptions) super.disallowHardwareConfig();
  }

  @NonNull
  @Override
  public GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideRequestOptions) super.downsample(strategy);
  }

  @NonNull
  @Override
  public GlideRequestOptions encodeQuality(@IntRange(from = 0, to = 100) int value) {
    // The 0 to 100 range on value is a lint check only and is not enforced here.
    return (GlideRequestOptions) super.encodeQuality(value);
  }

  @NonNull
  @Override
  public GlideRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
    return (GlideRequestOptions) super.encodeFormat(format);
  }

  @NonNull
  @Override
  public GlideRequestOptions frame(@IntRange(from = 0) long value) {
    // value must be zero or more. It is the frame time that GlideRequestBuilder.withFrame names in
    // microseconds.
    return (GlideRequestOptions) super.frame(value);
  }

  @NonNull
  @Override
  public GlideRequestOptions format(@NonNull DecodeFormat format) {
    return (GlideRequestOptions) super.format(format);
  }

  @NonNull
  @Override
  public GlideRequestOptions autoClone() {
    // Once auto-cloning is on, the library runs later option calls on a copy. The cast on each
    // later call therefore depends on that copy keeping this class.
    return (GlideRequestOptions) super.autoClone();
  }

  @NonNull
  @Override
  public GlideRequestOptions lock() {
    // After lock, the library rejects further changes unless autoClone was enabled, so call it
    // only after all options are set.
    return (GlideRequestOptions) super.lock();
  }

  @NonNull
  @Override
  public GlideRequestOptions clone() {
    // Object.clone keeps the runtime class, so the copy casts back to GlideRequestOptions.
    return (GlideRequestOptions) super.clone();
  }
}
