package com.mitadex.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Detector for the normal (non-drawing) mode: one or more fingers pan the image, a pinch scales
 * it, and a quick release flings it. Event callbacks are passed to the given TouchEventListener.
 */
public class ScrollGestureDetector {

    private TouchEventListener callback;
    private ScaleGestureDetector scaleDetector;

    /** Last touched point **/
    private float lastX, lastY;
    private final float minFlingVelocity;
    private int pointerId;
    private int pointerIndex;
    private VelocityTracker velocityTracker;
    private boolean isScaling = false;

    public ScrollGestureDetector(Context context, TouchEventListener callback) {
        this.callback = callback;

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {

            float lastFocusX;
            float lastFocusY;

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                // Focus movement between frames becomes the pan, as in DrawGestureDetector.
                float dx = focusX - lastFocusX;
                float dy = focusY - lastFocusY;

                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }

                callback.onScaleAndPan(scaleFactor, focusX, focusY, dx, dy);
                lastFocusX = focusX;
                lastFocusY = focusY;
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                isScaling = true;
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                isScaling = false;
            }

        });

    }

    /**
     * Always returns true, so the view keeps receiving the rest of the gesture.
     */
    public boolean onTouch(MotionEvent event) {

        try {
            // Fed first so that isScaling is already set when processEvent sees the same move.
            scaleDetector.onTouchEvent(event);
            return processEvent(event);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    private boolean processEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            pointerIndex = 0;
            pointerId = event.getPointerId(pointerIndex);
            velocityTracker = VelocityTracker.obtain();
            if (velocityTracker != null) {
                velocityTracker.addMovement(event);
            }
            lastX = event.getX();
            lastY = event.getY();
            isScaling = false;
            callback.onDragHold(lastX, lastY);
            break;

        case MotionEvent.ACTION_UP:
            lastX = event.getX();
            lastY = event.getY();
            callback.onDragStop(lastX, lastY);
            if (velocityTracker != null) {
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();
                if ((Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity)) {
                    // Velocity is passed negated, and PhotoView negates it back.
                    callback.onFling(lastX, lastY, -vX, -vY);
                }
            }
            recycleVelocityTracker();
            break;

        case MotionEvent.ACTION_MOVE: {
            final float nX = getPointerX(event);
            final float nY = getPointerY(event);
            final float dX = (nX - lastX);
            final float dY = (nY - lastY);

            // Only do move operations when scaling gesture not detected
            if (!isScaling) {
                callback.onMove(dX, dY, nX, nY);
            }
            lastX = nX;
            lastY = nY;
            if (velocityTracker != null)
                velocityTracker.addMovement(event);
            break;
        }

        case MotionEvent.ACTION_CANCEL:
            recycleVelocityTracker();
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            // -1 makes the next coordinate read look the tracked pointer up by id.
            pointerIndex = -1;
            lastX = getPointerX(event);
            lastY = getPointerY(event);
            callback.onDragHold(lastX, lastY);
            break;

        case MotionEvent.ACTION_POINTER_UP: {
            pointerIndex = -1;
            final int actionIndex = DrawGestureDetector.getActionIndex(event.getAction());
            if (event.getPointerId(actionIndex) == pointerId) {
                // This was our active pointer going up. Choose
                // a new active pointer and adjust accordingly.
                final int newIndex = actionIndex == 0 ? 1 : 0;
                pointerId = event.getPointerId(newIndex);
                lastX = event.getX(newIndex);
                lastY = event.getY(newIndex);
            }
            break;
        }

        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void updatePointerIndex(MotionEvent event) {
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (event.getPointerId(i) == pointerId) {
                pointerIndex = i;
                break;
            }
        }
    }

    private float getPointerX(MotionEvent event) {
        if (-1 == pointerIndex) {
            updatePointerIndex(event);
        }
        try {
            return event.getX(pointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    private float getPointerY(MotionEvent event) {
        if (-1 == pointerIndex) {
            updatePointerIndex(event);
        }
        try {
            return event.getY(pointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }
}
