/*
 * Supplies the ModelLoader that AppGlideEx registers for Page models. The loader turns each Page
 * into a load whose fetching is done by a LocalStreamFetcher. Each load is keyed by an ObjectKey
 * of the page itself, so Glide's caches treat two pages as one entry whenever Page's equals and
 * hashCode match.
 */
package com.mitadex.book.utils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.mitadex.book.model.Page;

import java.io.InputStream;

public class LocalStreamLoaderFactory implements ModelLoaderFactory<Page, InputStream> {
    @Override
    public ModelLoader<Page, InputStream> build(MultiModelLoaderFactory multiFactory) {
        return new ModelLoader<Page, InputStream>() {
            @Override
            public ModelLoader.LoadData<InputStream> buildLoadData(Page page, int width, int height, Options options) {
                // Width, height and options play no part in the key.
                ObjectKey key = new ObjectKey(page);
                return new ModelLoader.LoadData<>(key, new LocalStreamFetcher(page));
            }

            @Override
            public boolean handles(Page page) {
                // Accepts every Page.
                return true;
            }
        };
    }

    @Override
    public void teardown() {

    }
}
