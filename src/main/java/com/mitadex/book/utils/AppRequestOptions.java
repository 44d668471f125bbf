/*
 * A final RequestOptions subclass whose setters return AppRequestOptions, so chains built on it
 * keep this type. Each method calls the RequestOptions version and casts the result. Some
 * overrides reach that version through a named method, such as override through overrideSize or
 * clone through cloneOptions. AppRequestManager turns incoming plain options into this class
 * through applyOptions.
 */
package com.mitadex.book.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls return AppRequestOptions.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Each override of a RequestOptions method calls the superclass version, directly or through
     * a named final method, and casts the result, so chained calls keep the AppRequestOptions
     * type. The named methods that share a RequestOptions method's name are themselves its
     * overrides.
     */
    @Override
    public AppRequestOptions useAnimationPool(boolean useAnimationPool) {
        return (AppRequestOptions)super.useAnimationPool(useAnimationPool);
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        // The named methods call super rather than the overridden name, because calling the
        // override again would loop back here.
        return overrideSize(width, height);
    }

    @Override
    public AppRequestOptions signature(Key signature) {
        return setSignature(signature);
    }

    @Override
    public <T> AppRequestOptions set(Option<T> option, T value) {
        return setOption(option, value);
    }

    @Override
    public AppRequestOptions decode(Class<?> resourceClass) {
        return decodeType(resourceClass);
    }

    @Override
    public AppRequestOptions optionalFitCenter() {
        // Optional transformations skip resource types they cannot transform, whereas the required
        // forms such as fitCenter fail the load for those types.
        return (AppRequestOptions)super.optionalFitCenter();
    }

    @Override
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions)super.optionalCenterInside();
    }

    @Override
    public AppRequestOptions apply(RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public AppRequestOptions lock() {
        // After lock, RequestOptions rejects further changes to this object unless autoClone is
        // on. The cast holds because lock returns this same object.
        return (AppRequestOptions)super.lock();
    }

    @Override
    public AppRequestOptions autoClone() {
        // With autoClone on, each later setter works on a copy made by clone. Because that copy
        // keeps the AppRequestOptions runtime type, the casts in every setter still hold.
        return (AppRequestOptions)super.autoClone();
    }

    @Override
    public AppRequestOptions clone() {
        // cloneOptions calls super.clone, and RequestOptions copies through Object.clone, so the
        // copy is an AppRequestOptions.
        return cloneOptions();
    }

    public final AppRequestOptions sizeMultiplier(float multiplier) {
        return (AppRequestOptions)super.sizeMultiplier(multiplier);
    }

    public final AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions)super.skipMemoryCache(skip);
    }

    public final AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions)super.diskCacheStrategy(strategy);
    }

    public final AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions)super.priority(priority);
    }

    public final AppRequestOptions placeholder(int resourceId) {
        return (AppRequestOptions)super.placeholder(resourceId);
    }

    public final AppRequestOptions error(int resourceId) {
        return (AppRequestOptions)super.error(resourceId);
    }

    public final AppRequestOptions onlyRetrieveFromCache(boolean onlyFromCache) {
        return (AppRequestOptions)super.onlyRetrieveFromCache(onlyFromCache);
    }

    public final AppRequestOptions overrideSize(int width, int height) {
        // Calls super.override rather than override, because the override forwards here and would
        // recurse without end.
        return (AppRequestOptions)super.override(width, height);
    }

    public final AppRequestOptions setSignature(Key signature) {
        return (AppRequestOptions)super.signature(signature);
    }

    public final AppRequestOptions cloneOptions() {
        // Calls super.clone directly, because calling clone would come back here through the
        // override.
        return (AppRequestOptions)super.clone();
    }

    public final <T> AppRequestOptions setOption(Option<T> option, T value) {
        // The type parameter ties the value to the option's type, so for example an
        // Option<Boolean> accepts only a Boolean.
        return (AppRequestOptions)super.set(option, value);
    }

    public final AppRequestOptions decodeType(Class<?> resourceClass) {
        return (AppRequestOptions)super.decode(resourceClass);
    }

    public final AppRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions)super.downsample(strategy);
    }

    public final AppRequestOptions dontAnimate() {
        return (AppRequestOptions)super.dontAnimate();
    }

    public final AppRequestOptions dontTransform() {
        return (AppRequestOptions)super.dontTransform();
    }

    public final AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions)super.optionalCenterCrop();
    }

    public final AppRequestOptions centerCrop() {
        return (AppRequestOptions)super.centerCrop();
    }

    public final AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions)super.transform(transformation);
    }

    public final AppRequestOptions applyOptions(RequestOptions options) {
        // AppRequestManager calls this on a fresh AppRequestOptions to copy a plain
        // RequestOptions' settings into it.
        return (AppRequestOptions)super.apply(options);
    }

    public final AppRequestOptions fitCenter() {
        return (AppRequestOptions)super.fitCenter();
    }

    public final AppRequestOptions centerInside() {
        return (AppRequestOptions)super.centerInside();
    }
}
