/*
 * A RequestManager that hands out AppRequestBuilder objects and stores its default options as
 * AppRequestOptions. The as override and the four load overrides forward to named methods. asType
 * builds a new AppRequestBuilder directly, and the load methods cast what RequestManager returns.
 * setRequestOptions copies any plain RequestOptions into a new AppRequestOptions before storing
 * it.
 */
package com.mitadex.book.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that hands out AppRequestBuilder instances and keeps its options as AppRequestOptions.
 */
public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // wrap plain options so the stored options are always AppRequestOptions
        if (options instanceof AppRequestOptions){
            super.setRequestOptions(options);
            return;
        }

        // applyOptions copies the plain options onto fresh defaults. For example, a plain
        // RequestOptions with centerCrop is stored as a new AppRequestOptions that also has
        // centerCrop.
        super.setRequestOptions(new AppRequestOptions().applyOptions(options));
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Glide's own asBitmap, asDrawable and load paths in RequestManager call as, so through
        // this override they also get builders made by asType.
        return asType(resourceClass);
    }

    @Override
    public AppRequestBuilder<Drawable> load(String string) {
        return loadString(string);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Bitmap bitmap) {
        return loadBitmap(bitmap);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Object object) {
        return loadObject(object);
    }

    public <ResourceType> AppRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        // glide and context are protected fields inherited from RequestManager.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    public AppRequestBuilder<Bitmap> asBitmap() {
        // Unchecked cast. It holds only if super.asBitmap() returns an AppRequestBuilder.
        return (AppRequestBuilder<Bitmap>)super.asBitmap();
    }

    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>)super.asDrawable();
    }

    public AppRequestBuilder<Drawable> loadBitmap(Bitmap bitmap) {
        return (AppRequestBuilder)super.load(bitmap);
    }

    public AppRequestBuilder<Drawable> loadString(String string) {
        // RequestManager's load goes through asDrawable and then the overridden as, so the builder
        // it returns is an AppRequestBuilder.
        return (AppRequestBuilder)super.load(string);
    }

    public AppRequestBuilder<Drawable> loadResourceId(Integer resourceId) {
        return (AppRequestBuilder)super.load(resourceId);
    }

    public AppRequestBuilder<Drawable> loadObject(Object object) {
        return (AppRequestBuilder)super.load(object);
    }
}
