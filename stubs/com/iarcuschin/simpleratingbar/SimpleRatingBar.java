// Stand-in for the SimpleRatingBar library's view (com.iarcuschin.simpleratingbar.SimpleRatingBar),
// which no registry here serves: five plain dots, as many filled as the rating has reached, and the
// AnimationBuilder that the rate dialog (RateUsFragment) calls to fill them up.
package com.iarcuschin.simpleratingbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

public class SimpleRatingBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationBuilder getAnimationBuilder() {
        return new AnimationBuilder();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / 5f;
        for (int i = 0; i < 5; i++) {
            paint.setColor(i < rating ? 0xFFFFC107 : 0xFFBDBDBD);
            canvas.drawCircle(step * i + step / 2, getHeight() / 2f, Math.min(step, getHeight()) * 0.4f, paint);
        }
    }

    /**
     * Fills the dots from none to all five over the duration, as often as the repeat count says.
     */
    public class AnimationBuilder {
        private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 5f);

        public AnimationBuilder setDuration(long duration) {
            animator.setDuration(duration);
            return this;
        }

        public AnimationBuilder setRepeatCount(int repeatCount) {
            animator.setRepeatCount(repeatCount);
            return this;
        }

        public AnimationBuilder setInterpolator(Interpolator interpolator) {
            animator.setInterpolator(interpolator);
            return this;
        }

        public void start() {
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
