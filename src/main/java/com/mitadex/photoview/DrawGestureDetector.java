/*
 * Turns raw touch events into drawing, multi-finger pan, fling and pinch-scale callbacks on a
 * TouchEventListener. onTouch passes each event first to a ScaleGestureDetector, whose listener
 * reports zoom plus focus movement and cancels a stroke in progress, then to processEvent. A
 * single finger stays in PREPARE until it moves touchSlop away, then reports draw start, moves and
 * end. An extra finger sets isMultiTouch and cancels drawing, so later moves become onMove pans,
 * with a fling check on the final up. Pointer tracking, last position, the scaling flag and a
 * VelocityTracker persist between events; ACTION_DOWN resets them.
 */
package com.mitadex.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Detector for drawing, panning and scaling gestures on the image.
 * Event callbacks are passed to the given TouchEventListener.
 *
 *为图像上的绘制、平移和缩放手势的感应器。事件回调传递给给定的触摸事件侦听器。
 */
public class DrawGestureDetector {

    public static final String TAG = "DrawGestureDetector";

    /**
     * Once CANCELED, no draw callbacks fire until the next ACTION_DOWN resets the state to
     * PREPARE; CANCELED is only entered from DRAWING.
     */
    enum DrawState {
        PREPARE, // not registered any move yet, should transit to DRAWING or CANCELED
        DRAWING, // in drawing state, should transit to CANCELED
        CANCELED,// canceled
    }

    /** Callback for registering the touch events **/
    /**注册触摸事件的回调**/
    private TouchEventListener callback;
    private Context context;
    private DrawState state;
    private ScaleGestureDetector scaleDetector;

    /** Last touched point **/
    /**最后接触点**/
    private float lastX, lastY;
    /**
     * Density-scaled distance, in pixels, that one finger must travel from its down point before
     * the gesture counts as drawing.
     */
    private final float touchSlop;
    /**
     * Pixels per second, compared with the larger velocity component on the final up of a
     * multi-finger gesture.
     */
    private final float minFlingVelocity;
    private int pointerId;
    /**
     * -1 means the index of pointerId must be looked up again in the next event before reading
     * coordinates.
     */
    private int pointerIndex;
    private VelocityTracker velocityTracker;
    /**
     * True between onScaleBegin and onScaleEnd; while set, onDrawMove and onMove are suppressed so
     * a pinch does not also draw or pan twice.
     */
    private boolean isScaling = false;
    private boolean isMultiTouch = false;

    public DrawGestureDetector(Context context, TouchEventListener callback) {
        this.context = context;
        this.callback = callback;

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();

        /**
         * <br> 功能简述: 缩放事件
         */
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {

            // Focus from the previous scale step, so dx and dy are per-step focus movement, e.g.
            // focus x 100 then 110 gives dx 10 and the image pans with the fingers.
            float lastFocusX;
            float lastFocusY;

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                float dx = focusX - lastFocusX;
                float dy = focusY - lastFocusY;

                // Returning false without updating lastFocus makes the detector keep accumulating
                // until a usable factor arrives.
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
                //提出缩放监听事件
                isScaling = true;
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();

                // A pinch that starts mid-stroke ends the stroke through onDrawCancel.
                if (DrawState.DRAWING == state) {
                    callback.onDrawCancel();//转向onDrawCancel方法
                    state = DrawState.CANCELED;//监听当前模式为取消状态
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                isScaling = false;//取消缩放监听事件
            }

        });

    }

    /**
     * <br> 功能简述: 响应用户触屏事件
     * @param event
     * @return
     */
    public boolean onTouch(MotionEvent event) {

        try {
            // The scale detector runs first so isScaling and a cancelled state already apply when
            // processEvent handles the same event.
            scaleDetector.onTouchEvent(event);
            return processEvent(event);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    /**
     * <br> 功能简述: 处理事件分派结果
     * @param event
     * @return
     */
    private boolean processEvent(MotionEvent event) {
        // Masking drops the pointer-index bits so pointer down and up match whichever finger
        // caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: // receive action down
            pointerIndex = 0;
            pointerId = event.getPointerId(pointerIndex);
            velocityTracker = VelocityTracker.obtain();
            if (velocityTracker != null) {
                velocityTracker.addMovement(event);
            }
            lastX = event.getX();
            lastY = event.getY();
            state = DrawState.PREPARE;
            isMultiTouch = false;
            isScaling = false;
            break;

        case MotionEvent.ACTION_UP:
            if (DrawState.DRAWING == state) {
                lastX = getPointerX(event);
                lastY = getPointerY(event);
                callback.onDrawEnd(lastX, lastY);
            }

            // Fling is reported with negated velocities; e.g. vX -1200, vY 300 with a minimum of
            // 1000 gives max 1200, so onFling gets 1200 and -300.
            if (isMultiTouch) {
                lastX = event.getX();
                lastY = event.getY();
                callback.onDragStop(lastX, lastY);
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // 1000 makes velocities pixels per second, matching minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();
                    if ((Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity)) {
                        callback.onFling(lastX, lastY, -vX, -vY);
                    }
                }
            }
            recycleVelocityTracker();
            break;

        case MotionEvent.ACTION_MOVE: {
            final float nX = getPointerX(event);
            final float nY = getPointerY(event);
            final float dX = (nX - lastX);
            final float dY = (nY - lastY);

            // lastX and lastY are not updated in PREPARE, so distance is measured from the down
            // point: with slop 16, a move of (10,12) is 15.6 and waits, while (12,12) is 16.97 and
            // starts drawing. That same event then reaches onDrawMove with the full delta.
            if (!isMultiTouch && DrawState.PREPARE == state) {
                // check move distance and validate drawing_status
                double distance = Math.sqrt(dX * dX + dY * dY);

                if (distance >= touchSlop) {
                    state = DrawState.DRAWING;
                }
                if (DrawState.DRAWING == state) {
                    callback.onDrawStart(nX, nY);
                }
            }
            if (DrawState.DRAWING == state) {
                // report the drawing movement
                if (!isScaling) {
                    callback.onDrawMove(dX, dY, nX, nY);
                }
                // Position advances even while scaling, so moves after the pinch ends do not jump.
                lastX = nX;
                lastY = nY;
                if (velocityTracker != null)
                    velocityTracker.addMovement(event);
            }

            // Exclusive with the draw branch, since a second pointer cancels any DRAWING state.
            if (isMultiTouch) {
                // Only do move operations when scaling gesture not detected
                if (!isScaling) {
                    callback.onMove(dX, dY, nX, nY);
                }
                lastX = nX;
                lastY = nY;
                if (velocityTracker != null)
                    velocityTracker.addMovement(event);
            }
            break;
        }

        case MotionEvent.ACTION_CANCEL:
            recycleVelocityTracker();
            break;

        //多指按下，取消绘制
        case MotionEvent.ACTION_POINTER_DOWN:
            // A new pointer can shift indices, so the tracked pointer's index is looked up again.
            pointerIndex = -1;
            lastX = getPointerX(event);
            lastY = getPointerY(event);
            isMultiTouch = true;
            if (DrawState.DRAWING == state) {
                callback.onDrawCancel();//转向onDrawCancel方法
                state = DrawState.CANCELED;//监听当前模式为取消状态
            }
            callback.onDragHold(lastX, lastY);
            break;

        case MotionEvent.ACTION_POINTER_UP: {
            pointerIndex = -1;
            final int actionIndex = getActionIndex(event.getAction());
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

    static int getActionIndex(int action) {
        // Bits 8 to 15 of the action hold the pointer index, e.g. 0x0106 yields index 1.
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    //移除滑动检测速率的跟踪器
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    //更新指针索引
    private void updatePointerIndex(MotionEvent event) {
        // If the id is absent, pointerIndex keeps its old value, and the coordinate getters fall
        // back to the first pointer if that index is invalid.
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (event.getPointerId(i) == pointerId) {
                pointerIndex = i;
                break;
            }
        }
    }

    //获取指针所在的X轴坐标位置
    private float getPointerX(MotionEvent event) {
        if (-1 == pointerIndex) {
            updatePointerIndex(event);
        }
        try {
            // An invalid index throws, and the fallback reads the first pointer's coordinates.
            return event.getX(pointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    //获取指针所在的Y轴坐标位置
    private float getPointerY(MotionEvent event) {
        if (-1 == pointerIndex) {
            updatePointerIndex(event);
        }
        try {
            // Same lookup and fallback as getPointerX, for the Y coordinate.
            return event.getY(pointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }
}
