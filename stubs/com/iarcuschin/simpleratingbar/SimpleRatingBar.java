// Stand-in for the SimpleRatingBar library's view (com.iarcuschin.simpleratingbar.SimpleRatingBar),
// which no registry here serves: a row of five plain stars, and the AnimationBuilder that the rate
// dialog (RateUsFragment) calls to fill them up.
package com.iarcuschin.simpleratingbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

public class SimpleRatingBar extends View {
    private static final int NUMBER_OF_STARS = 5;
    private static final int STAR_SIZE_DP = 32;
    private static final int STAR_GAP_DP = 4;

    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    // How many stars are filled, from 0 to NUMBER_OF_STARS; the fractional part fills part of a star.
    private float rating;

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(Color.rgb(0xBD, 0xBD, 0xBD));
        emptyPaint.setStyle(Paint.Style.FILL);
        filledPaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        filledPaint.setStyle(Paint.Style.FILL);
    }

    public AnimationBuilder getAnimationBuilder() {
        return new AnimationBuilder();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int star = (int) (STAR_SIZE_DP * density);
        int gap = (int) (STAR_GAP_DP * density);
        int width = NUMBER_OF_STARS * star + (NUMBER_OF_STARS - 1) * gap + getPaddingLeft() + getPaddingRight();
        int height = star + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float gap = STAR_GAP_DP * density;
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Stars are square, as large as the view allows, and the row is centred.
        float size = Math.min(availableHeight, (availableWidth - (NUMBER_OF_STARS - 1) * gap) / NUMBER_OF_STARS);
        if (size <= 0) {
            return;
        }
        float rowWidth = NUMBER_OF_STARS * size + (NUMBER_OF_STARS - 1) * gap;
        float left = getPaddingLeft() + (availableWidth - rowWidth) / 2;
        float top = getPaddingTop() + (availableHeight - size) / 2;
        for (int i = 0; i < NUMBER_OF_STARS; i++) {
            float x = left + i * (size + gap);
            setStarPath(x, top, size);
            canvas.drawPath(starPath, emptyPaint);
            float fill = Math.max(0f, Math.min(1f, rating - i));
            if (fill > 0f) {
                canvas.save();
                canvas.clipRect(x, top, x + size * fill, top + size);
                canvas.drawPath(starPath, filledPaint);
                canvas.restore();
            }
        }
    }

    // A five-pointed star inside the square at (left, top) with the given side.
    private void setStarPath(float left, float top, float size) {
        float centerX = left + size / 2;
        float centerY = top + size / 2;
        float outer = size / 2;
        float inner = outer * 0.4f;
        starPath.reset();
        for (int point = 0; point < 10; point++) {
            double angle = Math.PI / 5 * point - Math.PI / 2;
            float radius = point % 2 == 0 ? outer : inner;
            float x = centerX + (float) (radius * Math.cos(angle));
            float y = centerY + (float) (radius * Math.sin(angle));
            if (point == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    /**
     * Fills the stars from none to all of them over the duration, as often as the repeat count says.
     */
    public class AnimationBuilder {
        private long duration = 1000L;
        private int repeatCount = 0;
        private Interpolator interpolator;

        public AnimationBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationBuilder setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        public AnimationBuilder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public void start() {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, NUMBER_OF_STARS);
            animator.setDuration(duration);
            animator.setRepeatCount(repeatCount);
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rating = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
    }
}
