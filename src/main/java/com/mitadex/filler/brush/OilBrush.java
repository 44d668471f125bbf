/*
 * Speckled round stamp: random points of the brush color scattered evenly over a disc of diameter
 * size on a transparent ARGB bitmap. getBitmap redraws before returning, so each call yields a new
 * random pattern.
 */
package com.mitadex.filler.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

public class OilBrush extends Brush {

    public OilBrush(int width, int color) {
        super(width, color);
        // Made once here, since allocate rebuilds only the bitmap and canvas.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setSoft(false);
        draw();
    }

    private void allocate() {
        release();
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    private void release() {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        bitmap = null;
    }

    @Override
    public void setSize(int size, int color) {
        if ( size == this.size && color == this.color) return;
        if ( size != this.size) release();
        this.size = size;
        this.color = color;
        draw();
    }

    public void draw() {
        if (bitmap == null) allocate();
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        // One point per 20 square pixels, so size 40 gives 80 points.
        int particles = size * size / 20;
        float[] points = new float[particles * 2];
        double diameter = size;
        double area = (diameter * Math.PI * diameter) / 4;
        for (int i = 0; i < points.length; i += 2) {
            // Taking the square root of a uniform share of the area spreads points evenly over the
            // disc rather than bunching them at the center.
            double radius = Math.sqrt((Math.random() * area) / Math.PI);
            double angle = Math.random() * Math.PI * 2;
            points[i] = (int) (radius * Math.cos(angle)) + size / 2;
            points[i + 1] = (int) (radius * Math.sin(angle)) + size / 2;
        }
        paint.setColor(color);
        canvas.drawPoints(points, paint);

    }

    @Override
    public Bitmap getBitmap(float density) {
        draw();
        return bitmap;
    }

    @Override
    public float getRatio() {
       // At least 1; size 35 gives 3.5.
       return Math.max(1.0f , (float)size/10.0f);
    }
}
