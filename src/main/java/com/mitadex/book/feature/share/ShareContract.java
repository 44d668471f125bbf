package com.mitadex.book.feature.share;

import android.graphics.Bitmap;

/**
 * Results that SharePresenter sends to its view. When no source decodes, RxJava refuses the null
 * bitmap and onError is called instead of onBitmapLoaded.
 */
public interface ShareContract {
    interface ShareCallback
    {
        void onBitmapLoaded(Bitmap bitmap);

        void onError();

        void onSaveResult(boolean result);
    }
}
