package com.mitadex.book.view.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour field: the hue runs from left to right, and each hue goes from pale at the top through
 * the pure hue in the middle to black at the bottom. Touching or dragging picks the colour under
 * the finger.
 */
public class ColorPickerView extends View {
    /**
     * Share of white at the top edge. It stays below 1, so the field never gives opaque white,
     * which ColorView takes as unset.
     */
    private static final float MAX_WHITE = 0.9f;
    private static final int[] HUES = new int[]{0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff,
            0xff0000ff, 0xffff00ff, 0xffff0000};

    private Paint paint;
    /**
     * The picked colour; the default is pure red.
     */
    private int color = 0xffff0000;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width == 0 || height == 0) return;

        paint.setShader(new LinearGradient(0, 0, width, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        int white = Color.argb((int) (255 * MAX_WHITE), 255, 255, 255);
        paint.setShader(new LinearGradient(0, 0, 0, height / 2f, white, 0x00ffffff, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height / 2f, paint);
        paint.setShader(new LinearGradient(0, height / 2f, 0, height, 0x00000000, 0xff000000, Shader.TileMode.CLAMP));
        canvas.drawRect(0, height / 2f, width, height, paint);
        paint.setShader(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getWidth() == 0 || getHeight() == 0) return true;
                color = colorAt(Math.max(0f, Math.min(1f, event.getX() / getWidth())),
                        Math.max(0f, Math.min(1f, event.getY() / getHeight())));
                if (listener != null) {
                    listener.onColorChanged(color);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The colour drawn at the given fractions of the width and height.
     */
    private int colorAt(float x, float y) {
        int hue = Color.HSVToColor(new float[]{x * 360f, 1f, 1f});
        if (y < 0.5f) {
            return ColorUtils.blendARGB(hue, Color.WHITE, MAX_WHITE * (1f - y / 0.5f));
        }
        return ColorUtils.blendARGB(hue, Color.BLACK, (y - 0.5f) / 0.5f);
    }

    public int getColor() {
        return color;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
