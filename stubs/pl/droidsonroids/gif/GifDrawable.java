// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif.GifDrawable): the served
// library loads a native library built for Android devices, which can't load under Robolectric.
// This one shows the GIF's first frame, decoded with BitmapFactory, and keeps a playing flag for
// the help screen (HelpActivity).
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {
    // A new drawable plays at once, until stop() is called.
    private boolean playing = true;

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        super(null, decodeFirstFrame(assets, assetName));
    }

    private static Bitmap decodeFirstFrame(AssetManager assets, String assetName) throws IOException {
        InputStream input = assets.open(assetName);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + assetName);
            }
            return bitmap;
        } finally {
            input.close();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        playing = true;
        invalidateSelf();
    }

    public void stop() {
        playing = false;
        invalidateSelf();
    }
}
