package com.mitadex.book.utils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.mitadex.book.model.Page;

import java.io.InputStream;

/**
 * Hands a Page's raw stream to Glide, opening it synchronously inside the load call.
 */
public class LocalStreamFetcher implements DataFetcher<InputStream> {
    private final Page source;

    public LocalStreamFetcher(Page source) {
        this.source = source;
    }

    @Override
    public void a(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        // The stream is passed to the callback exactly as openRawStream returns it.
        InputStream is = source.openRawStream();
        callback.a(is);
    }

    @Override
    public void b() {

    }

    @Override
    public DataSource d() {
        // Marks the data as coming from local storage.
        return DataSource.LOCAL;
    }

    @Override
    public void c() {

    }

    @Override
    public Class<InputStream> a() {
        return InputStream.class;
    }
}
