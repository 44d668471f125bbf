/*
 * A RequestBuilder whose load, transition, apply and clone overrides return AppRequestBuilder, so
 * a chain of calls keeps this type. Each override forwards to a public named method, which calls
 * the RequestBuilder version and casts its result. AppRequestManager creates instances through the
 * package-private constructor.
 */
package com.mitadex.book.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request builder whose chained calls return AppRequestBuilder.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only code in this package, such as AppRequestManager.asType, can build
     * one.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> clazz, Context context) {
        super(glide, requestManager, clazz, context);
    }

    /**
     * The overrides of RequestBuilder's methods forward to named methods, so chained calls keep
     * the AppRequestBuilder type.
     */
    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return loadObject(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return loadBitmap(bitmap);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(String string) {
        return loadString(string);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> options) {
        return transitionOptions(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> apply(RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return cloneBuilder();
    }

    public AppRequestBuilder<TranscodeType> applyOptions(RequestOptions options) {
        // The cast relies on RequestBuilder's apply returning this same builder.
        return (AppRequestBuilder)super.apply(options);
    }

    public AppRequestBuilder<TranscodeType> transitionOptions(TransitionOptions<?, ? super TranscodeType> options) {
        return (AppRequestBuilder<TranscodeType>)super.transition(options);
    }

    public AppRequestBuilder<TranscodeType> loadObject(Object model) {
        // A raw cast, so assigning it to AppRequestBuilder<TranscodeType> is unchecked. The
        // loadBitmap, loadString and loadResourceId methods below work the same way.
        return (AppRequestBuilder)super.load(model);
    }

    public AppRequestBuilder<TranscodeType> loadBitmap(Bitmap bitmap) {
        return (AppRequestBuilder)super.load(bitmap);
    }

    public AppRequestBuilder<TranscodeType> loadString(String string) {
        return (AppRequestBuilder)super.load(string);
    }

    public AppRequestBuilder<TranscodeType> loadResourceId(Integer resourceId) {
        return (AppRequestBuilder)super.load(resourceId);
    }

    public AppRequestBuilder<TranscodeType> cloneBuilder() {
        // RequestBuilder's clone copies through Object.clone, so the copy keeps this class's
        // runtime type and the cast holds.
        return (AppRequestBuilder<TranscodeType>)super.clone();
    }
}
