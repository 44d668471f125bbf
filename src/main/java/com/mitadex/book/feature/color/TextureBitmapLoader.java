/*
 * Decodes texture images from the app's assets and hands each bitmap to a BitmapCallback on the
 * calling thread. Construction immediately reloads the last texture id saved in PreferenceStore,
 * so the callback may fire before the constructor returns and must be ready to receive it.
 */
package com.mitadex.book.feature.color;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.mitadex.book.model.DownloadItem;
import com.mitadex.book.utils.PreferenceStore;
import com.mitadex.book.utils.TextureManager;

import java.io.InputStream;

public class TextureBitmapLoader {

    private static final String TAG = "TextureBitmapLoader";
    private Context context;

    private BitmapCallbacks.BitmapCallback callback;
    private io.reactivex.disposables.CompositeDisposable disposables;


    public TextureBitmapLoader(Context context, BitmapCallbacks.BitmapCallback callback) {
        this.context = context;
        this.callback = callback;
        disposables = new io.reactivex.disposables.CompositeDisposable();
        loadSavedTexture();
    }

    private void loadSavedTexture() {
        String textureId = PreferenceStore.getColorLastTextureId(context);
        // No saved id means the default texture, so nothing is loaded.
        if (TextUtils.isEmpty(textureId)) {
            return;
        }
        // If getTexture returns null for this id, loadTexture does nothing.
        DownloadItem item = TextureManager.getInstance().getTexture(textureId);
        loadTexture(item);
    }

    public void loadTexture(final DownloadItem item) {
        Log.d(TAG, "getTextureBitmap: start");
        if (item != null) {
            try {
                // The asset path is textures/ followed by the item id.
                InputStream is = context.getAssets().open("textures/" + item.getId());
                // decodeStream returns null for data it cannot decode, and that null is passed on
                // to the callback.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                callback.onBitmapReady(bitmap);
                Log.d(TAG, "getTextureBitmap: from local");
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                // a missing or unreadable texture asset is ignored
            }
        } else {
            Log.d(TAG, "getTextureBitmap: end");
        }
    }

    public void dispose() {
        if (disposables != null) {
            disposables.clear();
        }
    }

    public void prepare() {

    }
}
