/*
 * A Glide DataFetcher that passes a Page's raw stream to Glide, opening it synchronously on the
 * calling thread. It reports the data source as LOCAL. cleanup and cancel do nothing.
 */
package com.mitadex.book.utils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.mitadex.book.model.Page;

import java.io.InputStream;

public class LocalStreamFetcher implements DataFetcher<InputStream> {
    private final Page source;

    public LocalStreamFetcher(Page source) {
        this.source = source;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        // Whatever openRawStream returns, including null, goes straight to onDataReady.
        // onLoadFailed is never called here.
        InputStream is = source.openRawStream();
        callback.onDataReady(is);
    }

    @Override
    public void cleanup() {

    }

    @Override
    public DataSource getDataSource() {
        // LOCAL tells Glide the data comes from the device, which Glide uses in its disk-cache
        // decisions.
        return DataSource.LOCAL;
    }

    @Override
    public void cancel() {

    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }
}
