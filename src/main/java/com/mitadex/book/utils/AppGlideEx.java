package com.mitadex.book.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;
import com.mitadex.book.model.Page;

import java.io.InputStream;

/**
 * Glide module for the app. The registry step pairs Page models with InputStream data through
 * LocalStreamLoaderFactory.
 */
public class AppGlideEx extends AppGlideModule {
    @Override
    public void a(Context context, GlideBuilder builder) {
        builder.a(2);
    }

    @Override
    public void a(Context context, Glide glide, Registry registry) {
        // The superclass step runs before the Page entry is added.
        super.a(context, glide, registry);
        registry.a(Page.class, InputStream.class, new LocalStreamLoaderFactory());
    }
}
