/*
 * Declares the callback that receives a decoded bitmap once it is ready.
 */
package com.mitadex.book.feature.color;

import android.graphics.Bitmap;

public interface BitmapCallbacks {

    interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }
}
