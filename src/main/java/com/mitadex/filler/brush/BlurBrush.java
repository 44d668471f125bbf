/*
 * Soft round stamp: an alpha-only, size-by-size bitmap filled with a radial gradient that fades
 * from faint at the center to transparent at the edge. The bitmap is reallocated only when size
 * changes. Being ALPHA_8, it keeps no color, so a color change only triggers a redraw.
 */
package com.mitadex.filler.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.Log;

public class BlurBrush extends Brush {

    private static final String TAG = BlurBrush.class.getSimpleName();

    public BlurBrush(int width, int color) {
        super(width, color);
        setSoft(true);
        draw();
    }


    private void allocate() {
        release();
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8);
        canvas = new Canvas(bitmap);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void release() {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        bitmap = null;
    }

    @Override
    public void setSize(int size, int color) {

        Log.d(TAG , "set()@size= " + size);
        if ( size == this.size && color == this.color) return;
        if ( size != this.size) release();
        this.size = size;
        this.color = color;
        draw();
    }

    private void draw() {
        if (bitmap == null) allocate();
        // Center alpha 0x2F is 47 of 255, about 18% opacity.
        final int alpha = 0x2F000000;
        int keys[] = {alpha, 0x00000000};
        float stops[] = {0.0f, 1.0f};
        Log.d(TAG , "drawBrush()@color=" + color);
        RadialGradient shader = new RadialGradient(size / 2, size / 2, size / 2, keys, stops, Shader.TileMode.CLAMP);
        paint .setShader(shader);
        // Clears the previous stamp, since the bitmap is reused when only color changes.
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        canvas.drawRect(0, 0, size, size, paint);
    }

    @Override
    public Bitmap getBitmap(float ratio) {
        return bitmap;
    }

    @Override
    public float getRatio() {
        // Integer division happens before the float conversion, so size 25 gives 2.0 and sizes
        // under 10 give 0.
        return size/10;
    }
}
