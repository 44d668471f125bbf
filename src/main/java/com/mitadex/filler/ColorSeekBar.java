/*
 * A horizontal slider that shades one base color from light, through the base color, to dark. Its
 * position runs from 0 to 1 and is turned into an HSL lightness; the resulting selectedColor fills
 * the thumb and tints a floating indicator. setColor works out the two end colors and resets the
 * position to the middle. onDraw lays out the track and records barRect and thumbRect, which
 * onTouchEvent hit-tests. Dragging the thumb or tapping the bar goes through seekToX, which sets
 * the position and notifies the listener. While a thumb drag passes the touch slop, an indicator
 * window sits above the view and follows the finger; it is removed on up or cancel.
 */
package com.mitadex.filler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mitadex.book.halloween.R;

public class ColorSeekBar extends View {

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    Paint paint;
    /**
     * color is the base, darkColor and lightColor are the gradient ends, and selectedColor is the
     * color at the current position.
     */
    int color, darkColor, lightColor, selectedColor;
    /**
     * Kept in 0..1 by seekToX; setPosition itself does not clamp.
     */
    float position = 0.5f;
    /**
     * HSL lightness in 0..1: lightness belongs to the base color, minLightness is at most 0.1 and
     * maxLightness is at least 0.9.
     */
    float lightness, minLightness, maxLightness;
    /**
     * barRect and thumbRect stay empty until the first onDraw, so touches before that hit neither.
     */
    RectF barRect = new RectF(), thumbRect = new RectF();
    RectF trackRect = new RectF();
    boolean barPressed = false, thumbPressed = false;

    public void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // setColor runs before initIndicator, so its tintIndicator call finds indicatorView null
        // and does nothing; the indicator is tinted on the next setPosition.
        setColor(0xffff0000);
        initIndicator(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        // Nothing is drawn before layout, and barRect and thumbRect keep their last values.
        if (width == 0 || height == 0) return;

        trackRect = new RectF(0, 0, width, height);
        // The track is the middle half of the width and 10dp tall, centred vertically; e.g.
        // 400x100 px with 10dp = 30px gives left 100, right 300, top 35, bottom 65.
        trackRect.inset(width / 4, (trackRect.height() - FillerUtils.dpToPx(10, getContext())) / 2);

        // Light on the left, base in the middle and dark on the right, the same order setPosition
        // maps positions to.
        LinearGradient gradient = new LinearGradient(
                trackRect.left, 0,
                trackRect.right, 0,
                new int[]{lightColor, color, darkColor},
                new float[]{0f, .5f, 1f},
                Shader.TileMode.CLAMP
        );

        paint.setShader(gradient);

        float barRound = 20;
        canvas.drawRoundRect(trackRect, barRound * 2, barRound * 2, paint);

        paint.setShader(null);
        // touch area of the bar spans the full view height
        barRect.set(trackRect);
        // A negative inset grows the rect: (30 - 100) / 2 = -35 stretches top 35 and bottom 65 to
        // 0 and 100.
        barRect.inset(0, (barRect.height() - height) / 2f);

        paint.setColor(0xffffffff);
        float radius = FillerUtils.dpToPx(12, getContext());
        // A 12dp circle centred at track left + width * position; in the example, position 0.5
        // puts it at x 200.
        RectF thumbRect = new RectF(-radius * 1, -radius * 1, radius, radius);
        thumbRect.offset(trackRect.left, trackRect.centerY());
        thumbRect.offset(trackRect.width() * position, 0f);
        canvas.drawCircle(thumbRect.centerX(), thumbRect.centerY(), radius, paint);
        paint.setColor(selectedColor);
        // An inner disc 4dp smaller, in the selected color, leaves a white ring.
        canvas.drawCircle(thumbRect.centerX(), thumbRect.centerY(), radius - FillerUtils.dpToPx(4, getContext()), paint);
        // Copied into the field so that onTouchEvent hit-tests the thumb where it was last drawn.
        this.thumbRect.set(thumbRect);
        Log.d("ColorSeekBar", "onDraw: ");
    }

    public void setColor(int color) {
        this.color = color;
        selectedColor = color;
        float[] hsl = new float[3];
        // For the default red the lightness is 0.5, so darkColor gets lightness 0.1 and lightColor
        // gets 0.9, with the same hue and saturation.
        ColorUtils.colorToHSL(this.color, hsl);
        lightness = hsl[2];
        minLightness = Math.min(lightness, 0.1f);
        hsl[2] = minLightness;
        darkColor = ColorUtils.HSLToColor(hsl);
        maxLightness = Math.max(lightness, 0.9f);
        hsl[2] = maxLightness;
        lightColor = ColorUtils.HSLToColor(hsl);
        selectedColor = this.color;
        // Resetting to the middle makes selectedColor equal the base color again.
        setPosition(0.5f);
        invalidate();
    }

    public void setPosition(float position) {
        this.position = position;
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        // Piecewise linear: 0 maps to maxLightness, 0.5 to lightness and 1 to minLightness. With
        // lightness 0.5, position 0.25 gives 0.9 + (0.5 - 0.9) * 0.5 = 0.7, and 0.75 gives 0.5 +
        // (0.1 - 0.5) * 0.5 = 0.3.
        if (position <= 0.5f) {
            hsl[2] = maxLightness + (lightness - maxLightness) * (position / 0.5f);
        } else {
            hsl[2] = lightness + (minLightness - lightness) * ((position - 0.5f) / 0.5f);
        }
        selectedColor = ColorUtils.HSLToColor(hsl);
        tintIndicator(selectedColor);
        invalidate();
    }

    private float touchDownX, touchDownY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX(), y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                // The thumb is tested first because it overlaps the bar. Returning true claims the
                // gesture so later events reach this view; a down outside both falls through to
                // super.
                if (thumbRect.contains(x, y)) {
                    thumbPressed = true;
                    barPressed = false;
                    return true;
                } else if (barRect.contains(x, y)) {
                    barPressed = true;
                    thumbPressed = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the bar cancels a pending tap, so ACTION_UP won't seek.
                if (barPressed && !barRect.contains(x, y)) {
                    barPressed = false;
                }
                if (thumbPressed) {
                    seekToX(x, y);

                    // The indicator appears only once the finger has moved horizontally past the
                    // touch slop from the down point; it is placed with raw screen coordinates.
                    if (Math.abs(touchDownX - x) > ViewConfiguration.getTouchSlop()) {
                        if (!isIndicatorShowing()) showIndicator(event.getRawX(), event.getRawY());
                        else moveIndicator(event.getRawX());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                barPressed = false;
                hideIndicator();
                break;
            case MotionEvent.ACTION_UP:
                // A tap that stayed on the bar seeks to the release point; the case then runs on
                // into default.
                if (barPressed) onBarClick(x, y);
                hideIndicator();
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void seekToX(float x, float y) {
        // Clamps to the bar, then maps to 0..1; with the bar at 100..300, x 250 gives 0.75. The
        // listener runs after setPosition, so getSelectedColor already returns the new color.
        if (x < barRect.left) x = barRect.left;
        if (x > barRect.right) x = barRect.right;
        setPosition((x - barRect.left) / barRect.width());
        if (listener != null) listener.onPositionChanged(this);
    }

    private void onBarClick(float x, float y) {
        Log.d("ColorSeekBar", "onBarClick@" + new PointF(x, y).toString());
        seekToX(x, y);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Simple on position change listener.
     *
     */
    public interface OnPositionChangeListener {
        /**
         * On position changes.
         *
         * @param bar picker.
         */
        void onPositionChanged(ColorSeekBar bar);
    }

    /**
     * The change listener that listening position changes.
     */
    OnPositionChangeListener listener = null;

    /**
     * Sets on position change listener.
     *
     * @param listener The listener that notifies position changes.
     */
    public void setOnSeekBarChangeListener(OnPositionChangeListener listener) {
        this.listener = listener;
    }


    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View indicatorView;
    private float indicatorX;
    private int indicatorWidth;
    private int indicatorHeight;
    private ImageView indicatorImage;

    private void initIndicator(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Start|top gravity makes layoutParams.x and y offsets from the top-left corner.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable and not touch-modal, so the panel takes no input focus and touches outside
        // it pass through.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        indicatorView = inflate(getContext(), R.layout.seekbar_indicator_layout, null);
        indicatorImage = (ImageView) indicatorView.findViewById(R.id.indicator_inner_iv);
        // These sizes centre the indicator on the finger and lift it above the view.
        indicatorWidth = getResources().getDimensionPixelSize(R.dimen.seekbar_indicator_width);
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.seekbar_indicator_height);
    }

    private boolean isIndicatorShowing() {
        return indicatorView != null && indicatorView.getParent() != null;
    }

    private void showIndicator(float x, float y) {
        // Already attached: a second addView is skipped.
        if (indicatorView == null || indicatorView.getParent() != null) return;

        int top = 0, left = 0;
        final int[] xy = new int[2];
        getLocationOnScreen(xy);
        top += xy[1];
        // The indicator sits just above the view's top edge; a finger at rawX 500 with a 60px
        // indicator gives left 470.
        top -= indicatorHeight;
        indicatorX = x;
        left = (int) (indicatorX - indicatorWidth / 2);

        layoutParams.x = left;
        layoutParams.y = top;

        indicatorView.setAlpha(0f);
        indicatorView.setVisibility(View.VISIBLE);

        // The view is added in onAnimationStart, so it joins the window at alpha 0 and fades in
        // over 100ms.
        indicatorView.animate().alpha(1f).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                windowManager.addView(indicatorView, layoutParams);
            }
        }).start();
    }

    private void hideIndicator() {
        if (indicatorView == null) return;
        indicatorView.setVisibility(View.GONE);
        // Removal only while attached; a parent is the same test isIndicatorShowing uses.
        if (indicatorView.getParent() != null) windowManager.removeViewImmediate(indicatorView);
    }

    private void moveIndicator(float x) {
        // x is a screen x, so the track's ends are moved to the screen too.
        final int[] xy = new int[2];
        getLocationOnScreen(xy);
        indicatorX = x;
        if (indicatorX < xy[0] + trackRect.left) indicatorX = xy[0] + trackRect.left;
        if (indicatorX > xy[0] + trackRect.right) indicatorX = xy[0] + trackRect.right;
        // Only x is updated; y keeps the value showIndicator set.
        layoutParams.x = (int) (indicatorX - indicatorWidth / 2);
        windowManager.updateViewLayout(indicatorView, layoutParams);
    }

    private void tintIndicator(int color) {
        if (indicatorView != null) {
            // The tint is a color filter on the inner image, so it follows every setPosition once
            // the indicator exists.
            indicatorImage.setColorFilter(color);
        }
    }

}
