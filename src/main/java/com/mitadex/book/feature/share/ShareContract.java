package com.mitadex.book.feature.share;

import android.graphics.Bitmap;

/**
 * Results that SharePresenter sends to its view. onBitmapLoaded may receive null when no source
 * decodes.
 */
public interface ShareContract {
    interface ShareCallback
    {
        void onBitmapLoaded(Bitmap bitmap);

        void onError();

        void onSaveResult(boolean result);
    }
}
