/*
 * Draws a horizontal bar of fixed height, vertically centred in its bounds. It adds evenly spaced
 * filled circles, one per segment, in a single colour. The outermost circles touch the left and
 * right edges. SeekBarStyler uses two of these as a seek bar's background and progress layers.
 */
package com.mitadex.book.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class SegmentedTrackDrawable extends Drawable {
    private Paint paint = new Paint();
    private float barHeight;
    private float radius;
    private int segmentCount;
    public SegmentedTrackDrawable(int color, float height, float radius) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        barHeight = height;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        // Centres the bar: with bounds 40 high and barHeight 10, vOffset is 15, so the bar spans y
        // 15 to 25.
        int vOffset = (int)((bounds.height() - barHeight) / 2f);

        canvas.drawRect(bounds.left, bounds.top + vOffset, bounds.right, bounds.bottom - vOffset, paint);

        if(segmentCount > 0) {
            // draw segmented circles

            float circleCenterY = bounds.top + bounds.height() / 2;

            float x = bounds.left + radius;

            float w = bounds.width() - 2*radius;

            // The first centre is at left + radius and the last at right - radius. With width 220,
            // radius 10 and 5 segments, w is 200 and the spacing is 50. A count of 1 divides by
            // zero into float infinity, but only one circle is drawn before x is advanced.
            float segmentDistance = w / (segmentCount - 1);

            // draw one circle per segment along the track
            for (int i = 0; i < segmentCount; i++) {
                canvas.drawCircle(x, circleCenterY, radius, paint);
                // increase x along the line formed by center of the track
                x += segmentDistance;
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
    public void setSegmentCount(int count) {
        // The drawable redraws only when the count actually changes.
        if(segmentCount != count) {
            segmentCount = count;
            invalidateSelf();
        }
    }
}
