package com.mitadex.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Detector for the normal (non-drawing) mode: the fingers pan the image by their mean point, a
 * pinch scales it, and a quick release flings it. Event callbacks are passed to the given
 * TouchEventListener.
 */
public class ScrollGestureDetector {

    private TouchEventListener callback;
    private ScaleGestureDetector scaleDetector;

    /** Last point the pan followed: the fingers' mean point, or the pinch's focus **/
    private float lastX, lastY;
    private final float minFlingVelocity;
    private VelocityTracker velocityTracker;

    public ScrollGestureDetector(Context context, TouchEventListener callback) {
        this.callback = callback;
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                lastX = detector.getFocusX();
                lastY = detector.getFocusY();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The focus's movement since the last frame becomes the pan.
                float focusX = detector.getFocusX(), focusY = detector.getFocusY();
                callback.onScaleAndPan(detector.getScaleFactor(), focusX, focusY, focusX - lastX, focusY - lastY);
                lastX = focusX;
                lastY = focusY;
                return true;
            }
        });
    }

    /**
     * Always returns true, so the view keeps receiving the rest of the gesture.
     */
    public boolean onTouch(MotionEvent event) {
        // Fed first, so a pinch that starts with this event already counts as in progress.
        scaleDetector.onTouchEvent(event);
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);

        // The mean point of the fingers that stay down.
        int up = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == up) continue;
            x += event.getX(i);
            y += event.getY(i);
        }
        int count = event.getPointerCount() - (up < 0 ? 0 : 1);
        x /= count;
        y /= count;

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            callback.onDragHold(x, y);
            break;

        case MotionEvent.ACTION_MOVE:
            if (!scaleDetector.isInProgress()) {
                callback.onMove(x - lastX, y - lastY, x, y);
            }
            break;

        case MotionEvent.ACTION_UP:
            callback.onDragStop(x, y);
            velocityTracker.computeCurrentVelocity(1000);
            float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();
            if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                // Velocity is passed negated, and PhotoView negates it back.
                callback.onFling(x, y, -vX, -vY);
            }
            // falls through: the gesture is over
        case MotionEvent.ACTION_CANCEL:
            velocityTracker.recycle();
            velocityTracker = null;
            break;
        }
        if (!scaleDetector.isInProgress()) {
            lastX = x;
            lastY = y;
        }
        return true;
    }
}
