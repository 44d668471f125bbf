/*
 * A Glide app module that turns on verbose Glide logging and lets Glide load Page models as
 * InputStreams through the loaders from LocalStreamLoaderFactory.
 */
package com.mitadex.book.utils;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;
import com.mitadex.book.model.Page;

import java.io.InputStream;

public class AppGlideEx extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setLogLevel(Log.VERBOSE);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        // append places this loader after any already registered for the Page to InputStream pair.
        registry.append(Page.class, InputStream.class, new LocalStreamLoaderFactory());
    }
}
