/*
 * A round color swatch. Depending on fillType it draws its color as a plain disc, a vertical
 * linear gradient or a radial gradient, with a white centre dot when selected; while unset it
 * draws a bitmap instead of the disc. The swatch redraws after a change to color, selection or
 * fill type. Used as a click listener, it toggles its own selection.
 */
package com.mitadex.filler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.View;

import com.mitadex.book.halloween.R;

public class ColorView extends View implements View.OnClickListener {
    private static final String TAG = "ColorView";

    /**
     * Public, so callers can change it without setColor and without a redraw.
     */
    public int color;
    private Paint paint;
    private boolean selected;
    private int dotColor;
    private Bitmap unsetBitmap;
    private int unsetBitmapWidth, unsetBitmapHeight;
    private boolean unset;
    /**
     * Shows as a thin ring around the gradient fill types only.
     */
    private int borderColor = Color.parseColor("#FFCCCCCC");
    /**
     * 2 selects the vertical linear gradient, 3 the radial one, and any other value a plain fill.
     */
    private int fillType;

    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotColor = 0xffffffff;
        // The cast requires the drawable to be a BitmapDrawable; its size is cached as the source
        // rect for onDraw.
        unsetBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_color_unset)).getBitmap();
        unsetBitmapWidth = unsetBitmap.getWidth();
        unsetBitmapHeight = unsetBitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width == 0 || height == 0) return;

        int padding = 4;

        // Integer maths: a 48x40 view gives radius 20 - 4 = 16, centred at (24, 20); for an odd
        // width, width / 2 drops the half pixel.
        int radius = Math.min(width, height) / 2 - padding;
        RectF rectF = new RectF(-radius, -radius, radius, radius);
        float centerX = width / 2;
        float centerY = height / 2;
        rectF.offset(centerX, centerY);

        int innerColor;
        float[] hsl = new float[3];

        // fill type 3: radial gradient, 2: vertical linear gradient, otherwise plain color
        if (fillType == 3) {
            // The border circle is 2px larger, so the fill drawn over it leaves a thin gray ring.
            // The last draw's gradient is cleared first.
            paint.setShader(null);
            paint.setColor(borderColor);
            canvas.drawCircle(centerX, centerY, radius + 2, paint);
            ColorUtils.colorToHSL(color, hsl);
            // Moves lightness 95% of the way to 1, e.g. 0.5 becomes 0.975: a near-white inner
            // color.
            hsl[2] += .95f * (1 - hsl[2]);
            innerColor = ColorUtils.HSLToColor(hsl);
            // Near-white at the centre reaches the base color at 80% of the radius and is clamped
            // beyond that.
            RadialGradient gradient = new RadialGradient(
                    rectF.centerX(),
                    rectF.centerY(),
                    rectF.height() / 2,
                    new int[]{innerColor, color},
                    new float[]{0f, .8f},
                    Shader.TileMode.CLAMP
            );
            paint.setShader(gradient);
        } else if (fillType == 2) {
            paint.setShader(null);
            paint.setColor(borderColor);
            canvas.drawCircle(centerX, centerY, radius + 2, paint);
            ColorUtils.colorToHSL(color, hsl);
            hsl[2] += .95f * (1 - hsl[2]);
            innerColor = ColorUtils.HSLToColor(hsl);

            // Near-white at the top reaches the base color at mid-height and is clamped below it.
            LinearGradient gradient = new LinearGradient(
                    rectF.left,
                    rectF.top,
                    rectF.left,
                    rectF.bottom,
                    new int[]{innerColor, color},
                    new float[]{0f, .5f},
                    Shader.TileMode.CLAMP
            );
            paint.setShader(gradient);
        } else {
            paint.setShader(null);
            paint.setColor(color);
        }

        // Gradient types still draw the gray border ring when unset; only the disc is replaced by
        // the bitmap scaled into rectF.
        if (!unset) {
            canvas.drawCircle(centerX, centerY, radius, paint);
            if (selected) {
                paint.setShader(null);
                paint.setColor(dotColor);
                // The dot radius uses integer arithmetic: 16 * 2 / 5 = 6.
                canvas.drawCircle(centerX, centerY, radius * 2 / 5, paint);
            }
        } else {
            Rect rect = new Rect(0, 0, unsetBitmapWidth, unsetBitmapHeight);
            Paint bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            canvas.drawBitmap(unsetBitmap, rect, rectF, bitmapPaint);
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        // -1 only marks the swatch unset and keeps the previous color; any other value clears
        // unset.
        if (color == -1) {
            unset = true;
        } else {
            this.color = color;
            unset = false;
            invalidate();
        }
        invalidate();
    }

    public boolean isUnset() {
        return unset;
    }

    /**
     * Backed by this view's own field; setSelected does not call super, so View's own selected
     * state is not changed.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        selected = !selected;
        invalidate();
    }

    public void setFillType(int fillType) {
        this.fillType = fillType;
        invalidate();
    }
}
