package com.mitadex.book.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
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
     * Each one-letter override forwards to a named final method. That method calls the superclass
     * version and casts the result, so chained calls keep the AppRequestOptions type. A new
     * override needs a matching named method.
     */
    @Override
    public RequestOptions a() {
        return cloneOptions();
    }

    @Override
    public RequestOptions a(float multiplier) {
        return sizeMultiplier(multiplier);
    }

    @Override
    public RequestOptions a(Priority priority) {
        return priority(priority);
    }

    @Override
    public RequestOptions a(boolean b) {
        return skipMemoryCache(b);
    }

    @Override
    public RequestOptions b(DiskCacheStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    public RequestOptions a(int i) {
        return placeholder(i);
    }

    @Override
    public RequestOptions b(int i) {
        return error(i);
    }

    @Override
    public RequestOptions b(boolean b) {
        return onlyRetrieveFromCache(b);
    }

    @Override
    public RequestOptions a(int width, int height) {
        return overrideSize(width, height);
    }

    @Override
    public RequestOptions b(com.bumptech.glide.load.f format) {
        return encodeFormat(format);
    }

    @Override
    public <T> RequestOptions a(Option<T> option, T value) {
        return setOption(option, value);
    }

    @Override
    public RequestOptions b(Class<?> cl) {
        return decodeType(cl);
    }

    @Override
    public RequestOptions a(DownsampleStrategy strategy) {
        return downsample(strategy);
    }

    @Override
    public RequestOptions d() {
        return dontAnimate();
    }

    @Override
    public RequestOptions e() {
        return dontTransform();
    }

    @Override
    public RequestOptions f() {
        return optionalCenterCrop();
    }

    @Override
    public RequestOptions g() {
        return centerCrop();
    }

    @Override
    public RequestOptions a(Transformation<Bitmap> transformation) {
        return transform(transformation);
    }

    @Override
    public RequestOptions a(RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public RequestOptions h() {
        return fitCenter();
    }

    @Override
    public RequestOptions i() {
        return centerInside();
    }

    /**
     * clone goes through cloneOptions, so a copy is also an AppRequestOptions, under the same cast
     * rule.
     */
    @Override
    public Object clone() {
        return cloneOptions();
    }

    /**
     * The named methods must call super, never the unqualified method. That method is overridden
     * to come back here, and the calls would recurse until the stack overflows.
     */
    public final AppRequestOptions sizeMultiplier(float multiplier) {
        // The cast holds only while the superclass returns this object or a copy of this class.
        // Any other RequestOptions throws ClassCastException.
        return (AppRequestOptions)super.a(multiplier);
    }

    public final AppRequestOptions skipMemoryCache(boolean b) {
        return (AppRequestOptions)super.a(b);
    }

    public final AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions)super.b(strategy);
    }

    public final AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions)super.a(priority);
    }

    public final AppRequestOptions placeholder(int i) {
        return (AppRequestOptions)super.a(i);
    }

    public final AppRequestOptions error(int i) {
        return (AppRequestOptions)super.b(i);
    }

    public final AppRequestOptions onlyRetrieveFromCache(boolean b) {
        return (AppRequestOptions)super.b(b);
    }

    public final AppRequestOptions overrideSize(int width, int height) {
        return (AppRequestOptions)super.a(width, height);
    }

    public final AppRequestOptions encodeFormat(com.bumptech.glide.load.f format) {
        return (AppRequestOptions)super.b(format);
    }

    public final AppRequestOptions cloneOptions() {
        return (AppRequestOptions)super.a();
    }

    public final <T> AppRequestOptions setOption(Option<T> option, T object) {
        return (AppRequestOptions)super.a(option, object);
    }

    public final AppRequestOptions decodeType(Class<?> cl) {
        return (AppRequestOptions)super.b(cl);
    }

    public final AppRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions)super.a(strategy);
    }

    public final AppRequestOptions dontAnimate() {
        return (AppRequestOptions)super.d();
    }

    public final AppRequestOptions dontTransform() {
        return (AppRequestOptions)super.e();
    }

    public final AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions)super.f();
    }

    public final AppRequestOptions centerCrop() {
        return (AppRequestOptions)super.g();
    }

    public final AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions)super.a(transformation);
    }

    /**
     * The argument may be a plain RequestOptions; only the returned object is cast to
     * AppRequestOptions.
     */
    public final AppRequestOptions applyOptions(RequestOptions options) {
        return (AppRequestOptions)super.a(options);
    }

    public final AppRequestOptions fitCenter() {
        return (AppRequestOptions)super.h();
    }

    public final AppRequestOptions centerInside() {
        return (AppRequestOptions)super.i();
    }
}
