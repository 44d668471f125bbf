/*
 * Hard round stamp: an anti-aliased circle filling a transparent, size-by-size ARGB bitmap,
 * redrawn on construction and whenever size or color changes.
 */
package com.mitadex.filler.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

public class HardBrush extends Brush {

    public HardBrush(int width, int color) {
        super(width, color);

        setSoft(false);
        draw();
    }

    private void allocate() {
        release();
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void release() {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        bitmap = null;
    }

    @Override
    public void setSize(int size, int color) {
        if ( size == this.size && color == this.color) return;
        // Only a size change recreates the bitmap; a color change clears and redraws the same one.
        if ( size != this.size) release();
        this.size = size;
        this.color = color;
        draw();
    }

    private void draw() {
        if (bitmap == null) allocate();
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        // Keeps the low 28 bits and clears the top alpha nibble: 0xFF3366CC becomes 0x0F3366CC,
        // drawn at alpha 15 of 255.
        int maskedColor = color & 0x0FFFFFFF;
        paint.setColor(maskedColor);
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
    }

    @Override
    public Bitmap getBitmap(float ratio) {
        return bitmap;
    }

    @Override
    public float getRatio() {
        return 2.0f;
    }
}
