package com.mitadex.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * Image view that keeps its own zoom and pan in suppMatrix. Touches go either to drawing callbacks
 * or to image movement, depending on mode and on whether a long press has been accepted.
 */
public class PhotoView extends AppCompatImageView implements TouchEventListener {

    public static final String LOG_TAG = PhotoView.class.getSimpleName();

    /**
     * Length in milliseconds of each animated zoom. ZoomAnimator reaches its target once this much
     * wall time has passed.
     */
    private static int DEFAULT_ZOOM_DURATION = 200;

    //长按后进入拖动状态
    private boolean longPressed;

    //是否响应触摸手势
    private boolean interactionEnabled = true;

    //触摸模式
    private ViewMode mode = ViewMode.MODE_DRAW;

    private Vibrator vibrator = null;

    //用户定义图片矩阵
    private final Matrix baseMatrix = new Matrix();

    //用户支持图片矩阵
    private final Matrix suppMatrix = new Matrix();

    //用于把触点反向映射到图片上的矩阵
    private final Matrix drawMatrix = new Matrix();

    //控件当前的缩放类型
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    //记录图片矩阵的9个值
    private final float[] matrixValues = new float[9];

    //记录图片缩放后的Rect
    private final RectF displayRect = new RectF();

    //缩放系数
    private float scaleFactor = 2f;

    //最小Scale
    private float minScale;

    //中间Scale
    private float midScale;

    //最大Scale
    private float maxScale;

    //用来绘制和尺寸缩放的手势
    private DrawGestureDetector drawDetector;

    //手势监听器
    private GestureDetector tapDetector;

    //用来滚动图片的手势
    private ScrollGestureDetector scrollDetector;

    private FlingAnimator flingAnimator;

    private int zoomDuration = DEFAULT_ZOOM_DURATION;

    private GestureListener gestureListener = null;

    private DragListener dragListener = null;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        try {
            // A failed lookup is swallowed and vibrator stays null, so long presses still work but
            // without feedback.
            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The parent must stay in MATRIX mode for setImageMatrix to take effect. The override of
        // setScaleType only records a value, so the parent's method is called directly.
        super.setScaleType(ScaleType.MATRIX);
        scrollDetector = new ScrollGestureDetector(getContext(), this);

        drawDetector = new DrawGestureDetector(getContext(), this);

        tapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null) {
                    float x = e.getX(), y = e.getY();
                    float[] xy = mapTouchToImage(x, y);

                    // Later moves go to the drag listener only when the listener accepts the long
                    // press. The flag is cleared again on the next ACTION_DOWN.
                    if (gestureListener.onLongPress(xy[0], xy[1], x, y)) {
                        longPressed = true;
                        try {
                            if (vibrator != null)
                                vibrator.vibrate(50);//震动50毫秒
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                }
            }

        });

        tapDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                try {
                    if (gestureListener != null) {
                        float x = e.getX(), y = e.getY();
                        float[] xy = mapTouchToImage(x, y);

                        gestureListener.onSingleTap(xy[0], xy[1], x, y);
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }

            /**
             * <br> 功能简述: 双击竖屏控件，根据当前的状态修改缩放尺寸
             */
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.d(LOG_TAG, "onDoubleTap......");

                try {
                    float scale = getScale();
                    // Scales are rounded to two decimals so a zoom animation that ends a hair
                    // below midScale or maxScale still counts as having reached it. For example,
                    // 0.99996 becomes 1.0 and the next double tap goes to max instead of mid
                    // again.
                    float currentScale = Math.round(scale * 100) / 100f;
                    float mid = Math.round(midScale * 100) / 100f;
                    float max = Math.round(maxScale * 100) / 100f;
                    Log.d(LOG_TAG, "currentScale: " + currentScale);
                    Log.d(LOG_TAG, "midScale: " + midScale);
                    Log.d(LOG_TAG, "maxScale: " + maxScale);

                    // The image matrix works inside the padding, like mapTouchToImage.
                    float x = e.getX() - getPaddingLeft(), y = e.getY() - getPaddingTop();

                    // Double tap cycles min to mid to max and back to min, and each target lies
                    // inside the range zoomTo accepts.
                    if (currentScale < mid) {
                        zoomTo(midScale, x, y, true);

                    } else if (currentScale < max) {
                        zoomTo(maxScale, x, y, true);

                    } else {
                        zoomTo(minScale, x, y, true);

                    }

                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }

    /**
     * <br> 功能简述: Draw 方法
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * <br> 功能简述: 设置图片资源 方法
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    public void setPhotoViewGestureListener(GestureListener l) {
        gestureListener = l;
    }

    public void setPhotoViewDragListener(DragListener l) {
        this.dragListener = l;
    }

    /**
     * 将屏幕上的像素映射到图像上。
     * @param x 屏幕上触摸的X轴。
     * @param y 屏幕上触摸的Y轴。
     * @return 包含用户绘制的像素X和Y。
     */
    public float[] mapTouchToImage(float x, float y) {
        // ImageView applies the image matrix inside the padding, so padding is removed before
        // inverting. Example: with suppMatrix scaling by 2 and translating by (10, 20), a touch at
        // (30, 40) inside the padding maps to image point (10, 10).
        x -= getPaddingLeft();
        y -= getPaddingTop();

        // If suppMatrix cannot be inverted, invert returns false and drawMatrix keeps the result
        // of the previous call.
        suppMatrix.invert(drawMatrix);

        float[] xy = new float[] { x, y };
        drawMatrix.mapPoints(xy);
        return xy;
    }

    /**
     * Sets the interaction state for this image view. If interaction is
     * disabled, no gestures will be recognized.
     * @param value
     *            The new interaction state.
     */
    public void setInteraction(boolean value) {
        interactionEnabled = value;
    }

    /**
     * <br> 功能简述: 设置图片资源 方法
     */
    @Override
    public void setImageResource(int resid) {
        super.setImageResource(resid);
        updateBaseMatrix();
    }

    /**
     * <br> 功能简述: 设置图片资源 方法
     */
    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBaseMatrix();
    }

    /**
     * <br> 功能简述: 控件尺寸变化时更新基础矩阵
     * @param left New left edge of self view.
     * @param top  New top edge of self view.
     * @param right  New right edge of self view.
     * @param bottom  New bottom edge of self view.
     */
    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Any size change refits the image and discards the user's zoom and pan, because
        // updateBaseMatrix resets suppMatrix.
        boolean changed = super.setFrame(left, top, right, bottom);
        if (changed) {
            updateBaseMatrix();
        }
        return changed;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding is compared first so that a setPadding call with unchanged values does not reset
        // the current zoom.
        boolean changed = (left != getPaddingLeft() || right != getPaddingRight() || top != getPaddingTop() || bottom != getPaddingBottom());
        if (changed) {
            super.setPadding(left, top, right, bottom);
            updateBaseMatrix();
        }
    }

    /**
     * 根据图片尺寸和控件可视区域更新基础矩阵
     */
    private void updateBaseMatrix() {
        Log.d(LOG_TAG, "Updating matrix...");
        Drawable d = getDrawable();
        // With no drawable the scale limits keep their previous values, and before the first image
        // they are all zero.
        if (d == null) {
            return;
        }

        // ImageView's constructor can call setImageDrawable or setScaleType before this class's
        // field initializers have run, so the final matrices may still be null here.
        if (baseMatrix == null) {
            return;
        }

        baseMatrix.reset();
        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();

        // Call setCropToPadding(false), as a default
        setCropToPadding(false);

        RectF panelRect = getViewportRect();
        RectF imgRect = new RectF(0, 0, drawableWidth, drawableHeight);
        Log.d(LOG_TAG, "updateMatrix: " + panelRect.toShortString());
        panelRect.offset(0 - panelRect.left, 0 - panelRect.top);
        Log.d(LOG_TAG, "updateMatrix: " + panelRect.toShortString());

        // CENTER fits the whole image inside the viewport and keeps its aspect ratio, so the
        // fitted scale becomes the minimum zoom.
        baseMatrix.setRectToRect(imgRect, panelRect, Matrix.ScaleToFit.CENTER);

        suppMatrix.set(baseMatrix);

        // Example with scaleFactor 2: a 1000x500 image in a 500x500 viewport gives minScale 0.5,
        // midScale 1 and maxScale 2.
        minScale = getMatrixValue(suppMatrix, Matrix.MSCALE_X);
        midScale = getScaleFactor() * minScale;
        maxScale = getScaleFactor() * midScale;
        // Any zoom or pan the user had is replaced by the fitted matrix.
        resetSuppMatrix();
    }

    /**
     * <br> 功能简述: 每次双击控件放大或缩小的系数
     */
    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * <br> 功能简述:    设置每次双击控件放大或缩小的系数
     */
    public void setScaleFactor(float scaleFactor) {
        // Takes effect only at the next updateBaseMatrix, when the scale limits are recomputed.
        this.scaleFactor = scaleFactor;
    }

    /**
     * <br> 功能简述: 重置矩阵
     */
    private void resetSuppMatrix() {
        suppMatrix.set(baseMatrix);
        updateImageMatrix();
    }

    /**
     * <br> 功能简述:  缩放控件后重新更新图片矩阵
     */
    private void updateImageMatrix() {
        // When the displayed width is zero, setImageMatrix is skipped and the view keeps the last
        // matrix it was given.
        if (checkMatrixBounds()) {
            setImageMatrix(suppMatrix);
        }
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Only getScaleType sees the stored value, since the parent stays in MATRIX mode and
        // fitting always uses CENTER. The call also resets the zoom.
        this.scaleType = scaleType;
        updateBaseMatrix();
    }

    /**
     * <br> 功能简述: 根据当前控件, 按照传入的缩放系数, 缩放至指定的焦点
     * @param scale
     * @param focalX
     * @param focalY
     * @param animate
     */
    public void zoomTo(float scale, float focalX, float focalY, boolean animate) {
        // Callers must pass a scale between minScale and maxScale. Before any image is set, both
        // limits are zero.
        if (scale < minScale || scale > maxScale) {
            throw new IllegalArgumentException("Scale must be within the range of minScale and maxScale");
        }

        if (animate) {
            // The animation starts from the current scale and runs on later frames, so this call
            // returns at once.
            post(new ZoomAnimator(getScale(), scale, focalX, focalY));
        } else {
            // setScale replaces the whole matrix with a pure scale about the focal point, dropping
            // any translation. checkMatrixBounds then pulls the image back into view.
            suppMatrix.setScale(scale, scale, focalX, focalY);
            updateImageMatrix();
        }
    }

    /**
     * 这个方法是捕获所有发送图片视图的触摸事件的触摸变量。
     * captures all of the touch variables of the touch events sent to the ImageView.
     * @param ev The MotionEvent object containing full information about the event.
     * @return boolean Indicating if the event was handled or not.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Returning false for ACTION_DOWN means no later events of that gesture reach this view.
        if (!interactionEnabled) {
            return false;
        }

        if (!hasDrawable()) {
            return false;
        }

        boolean isHandled = false;

        //检查 MotionEvent 以获得适当的操作及其关联的数据。
        switch (ev.getAction()) {
        // getAction is not masked here, so only the primary down, up and cancel match. Pointer
        // events carry an index in the high bits and skip this switch.
        case MotionEvent.ACTION_DOWN: {
            ViewParent parent = getParent();//获取触摸事件的父控件
            if (parent != null) {
                // Stops scrolling parents from taking over a pan or a drawing stroke once it has
                // started.
                parent.requestDisallowInterceptTouchEvent(true);//按下时，设置不允许父控件拦截自己的触摸事件
            }
            // A new touch stops any running fling so the finger holds the image still.
            cancelFling();
            longPressed = false;
        }

        break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {

            if (longPressed) {
                if (gestureListener != null) {
                    mapTouchToImage(ev.getX(), ev.getY());
                    // The listener gets view coordinates here, not image coordinates.
                    gestureListener.onLongPressRelease(ev.getX(), ev.getY());
                }
            }

            // Pinch zoom is not clamped while fingers are down. On release the scale animates back
            // into [minScale, maxScale] about the viewport centre.
            if (getScale() < minScale) {
                RectF rect = getViewportRect();

                if (null != rect) {
                    post(new ZoomAnimator(getScale(), minScale, rect.centerX(), rect.centerY()));
                    isHandled = true;
                }
            } else if (getScale() > maxScale) {
                RectF rect = getViewportRect();
                if (null != rect) {
                    post(new ZoomAnimator(getScale(), maxScale, rect.centerX(), rect.centerY()));
                    isHandled = true;
                }
            }

            break;
        }

        }
        // The detector result replaces the isHandled value set above, and the draw detector always
        // returns true.
        if (mode == ViewMode.MODE_NORMAL) {
            isHandled = scrollDetector.onTouch(ev);
        } else if (mode == ViewMode.MODE_DRAW) {
            isHandled = drawDetector.onTouch(ev);
        }


        // Every event goes to the tap detector in both modes so long press and double tap always
        // work. A consumed tap wins over the detector result.
        boolean tapHandled = tapDetector == null ? false : tapDetector.onTouchEvent(ev);
        return tapHandled ? tapHandled : isHandled;

    }

    /**
     * <br> 功能简述: 获取view当前的模式，是塗磨模式还是正常模式
     */
    public ViewMode getMode() {
        return mode;
    }

    /**
     * <br> 功能简述: 设置view当前的模式，是塗磨模式还是正常模式
     */
    public void setMode(ViewMode mode) {
        this.mode = mode;
    }

    /**
     * 判定图片是否已加载
     * @return  True if the ImageView has a drawable and False if no drawable is specified
     *          有图片时为true，否则为false
     */
    private boolean hasDrawable() {
        return getDrawable() != null;
    }

    /**
     * 获取当前图片放大倍数
     * @return 一个float值表示图像放大或缩小x倍。
     */
    public float getScale() {
        // Length of the first matrix column, so the value stays the zoom level even with rotation.
        // With no rotation it equals MSCALE_X.
        return (float) Math.sqrt((float) Math.pow(getMatrixValue(suppMatrix, Matrix.MSCALE_X), 2) + (float) Math.pow(getMatrixValue(suppMatrix, Matrix.MSKEW_Y), 2));
    }

    /**
     * Helper method that 'unpacks' a Matrix and returns the required value
     * @param matrix     Matrix object to 'unpack'
     * @param valueIndex Index of the value to retrieve
     * @see Matrix#MSCALE_X MSCALE_X
     * @see Matrix#MSCALE_Y MSCALE_Y
     * @see Matrix#MSKEW_X MSKEW_X
     * @see Matrix#MSKEW_Y MSKEW_Y
     * @see Matrix#MTRANS_X MTRANS_X
     * @see Matrix#MTRANS_Y MTRANS_Y
     * @see Matrix#MPERSP_0 MPERSP_0
     * @see Matrix#MPERSP_1 MPERSP_1
     * @see Matrix#MPERSP_2 MPERSP_2
     * @return float - value
     */
    private float getMatrixValue(Matrix matrix, int valueIndex) {
        // Reuses the shared matrixValues array, so each call overwrites the previous values.
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    /**
     * Gets the Display Rectangle of the currently displayed drawable.
     * The Rectangle is relative to this View and includes all scaling and translations.
     * @return Rectangle representing the displayed size/location of the Drawable,
     *         relative to this View.
     */
    private RectF getDisplayRect() {
        // Returns the shared displayRect, so a caller holding it sees it change on the next call.
        Drawable d = getDrawable();
        if (d == null) {
            displayRect.set(0, 0, 0, 0);
            return displayRect;
        }

        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Coordinates are relative to the padded content area, matching getViewportRect.
        suppMatrix.mapRect(displayRect);
        return displayRect;
    }

    public RectF getViewportRect() {
        // Origin is (0, 0) because the image matrix already works inside the padding. Before
        // layout the size may be zero or negative.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return new RectF(0, 0, width, height);
    }

    /**
     * 裁切，把超出可视区域边界的图片拉回可视区域内。
     * @return 图片显示宽度为0时为false，否则为true。
     */
    public boolean checkMatrixBounds() {
        RectF imgRect = getDisplayRect();
        if (imgRect.width() == 0) {
            return false;
        }

        float deltaX = 0, deltaY = 0;

        // Get the view rect
        RectF viewRect = getViewportRect();

        // Check if the image is narrower than the view and pull it inside if necessary
        if (imgRect.width() <= viewRect.width()) {
            // An image narrower than the view is kept fully inside it.
            if (imgRect.left < viewRect.left) {
                deltaX = viewRect.left - imgRect.left;
            } else if (imgRect.right > viewRect.right) {
                deltaX = viewRect.right - imgRect.right;
            }
        }

        // Check if the image is wider than the view and pull it inside if necessary
        if (imgRect.width() > viewRect.width()) {
            // An image wider than the view may not leave a gap at either edge. Example: 800 wide
            // in a 500 wide view with left at 50 gives deltaX -50.
            if (imgRect.left > viewRect.left) {
                deltaX = viewRect.left - imgRect.left;
            }
            if (imgRect.right < viewRect.right) {
                deltaX = viewRect.right - imgRect.right;
            }
        }

        // Check if the image is lower than the view and pull it inside if necessary
        if (imgRect.height() <= viewRect.height()) {
            if (imgRect.top < viewRect.top) {
                deltaY = viewRect.top - imgRect.top;
            }
            if (imgRect.bottom > viewRect.bottom) {
                deltaY = viewRect.bottom - imgRect.bottom;
            }
        }

        // Check if the image is higher than the view and pull it inside if necessary
        if (imgRect.height() > viewRect.height()) {
            if (imgRect.top > viewRect.top) {
                deltaY = viewRect.top - imgRect.top;
            }
            if (imgRect.bottom < viewRect.bottom) {
                deltaY = viewRect.bottom - imgRect.bottom;
            }
        }

        // Only translation is corrected and the scale is left as is.
        if ((deltaX != 0) || (deltaY != 0)) {
            suppMatrix.postTranslate(deltaX, deltaY);
        }

        return true;
    }

    //停止正在进行的惯性滚动
    private void cancelFling() {
        if (flingAnimator != null) {
            flingAnimator.cancel();
            flingAnimator = null;
        }
    }

    /**
     * <br> 功能简述: 惯性滚动效果，按帧平移图片矩阵
     */
    private class FlingAnimator implements Runnable {

        private final OverScroller scroller;

        private float lastX;

        private float lastY;

        public FlingAnimator(Context context) {
            scroller = new OverScroller(context);
        }

        /**
         * <br> 功能简述: 停止惯性滚动
         */
        public void cancel() {
            scroller.forceFinished(true);
        }

        /**
         * <br> 功能简述: 开始惯性滚动
         * @param velocityX 滑行里的水平速度(像素/s)。
         * @param velocityY 滑行中的垂直速度(像素/s)。
         *
         */
        public void fling(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            RectF viewRect = getViewportRect();

            if (rect.width() == 0) {
                return;
            }

            // Scroller positions are the image's top-left corner, and run applies the change
            // between frames.
            final int startX = Math.round(rect.left), // current positions
                      startY = Math.round(rect.top),
                      minX, maxX, minY, maxY;

            // An image larger than the view may fling freely on that axis because
            // checkMatrixBounds clamps every frame. A smaller one is locked at its start.
            if (rect.width() > viewRect.width()) { // viewport width
                minX = Integer.MIN_VALUE;
                maxX = Integer.MAX_VALUE;
            } else {
                minX = maxX = startX;
            }

            if (rect.height() > viewRect.height()) { // viewport height
                minY = Integer.MIN_VALUE;
                maxY = Integer.MAX_VALUE;
            } else {
                minY = maxY = startY;
            }

            // The detector reports velocity negated, so negating again moves the image with the
            // finger.
            velocityX *= -1;
            velocityY *= -1;

            lastX = startX;
            lastY = startY;

            // With both axes locked, maxX equals startX and maxY equals startY, so no fling starts
            // and run returns at its first check.
            if (startX != maxX || startY != maxY) { // whether there is any motion
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        /**
         * <br> 功能简述: 推进一帧滚动，未结束时在下一帧继续
         */
        @Override
        public void run() {
            // Posts left over after cancel or after the end arrive here and do nothing.
            if (scroller.isFinished()) {
                return; // remaining post that should not be handled
            }

            if (scroller.computeScrollOffset()) {
                final int newX = scroller.getCurrX(), newY = scroller.getCurrY();
                // Applies only the step since the last frame, so a pan made between frames is
                // kept.
                suppMatrix.postTranslate(newX - lastX, newY - lastY);
                updateImageMatrix();

                lastX = newX;
                lastY = newY;

                // Reposts itself each frame until the scroller stops.
                com.mitadex.photoview.Compat.postOnAnimation(PhotoView.this, this);
            }
        }

    }

    /**
     * <br> 功能简述: 自动缩放效果类，按动画进度缩放到目标比例
     */
    private class ZoomAnimator implements Runnable {

        private final long startTime;

        private final float focusX;

        private final float focusY;

        private final float startScale;

        private final float targetScale;

        private Interpolator interpolator = new AccelerateDecelerateInterpolator();

        public ZoomAnimator(float startScale, float targetScale, float x, float y) {
            focusX = x;
            focusY = y;
            startTime = System.currentTimeMillis();
            this.startScale = startScale;
            this.targetScale = targetScale;
        }

        /**
         * <br> 功能简述: 按当前进度缩放图片，未完成时在下一帧继续
         */
        @Override
        public void run() {
            float t = computeProgress();
            // Each frame rescales relative to the current scale. Example: from 1 to 2 at t 0.5 the
            // target is 1.5, so if the view is at 1.2 the frame scales by 1.25.
            float scale = startScale + (targetScale - startScale) * t;
            float deltaScale = scale / getScale();

            // Goes through onScaleAndPan so every frame is bounds-checked.
            onScaleAndPan(deltaScale, focusX, focusY, 0, 0);

            // The frame with t equal to 1 lands on targetScale and ends the animation.
            if (t < 1f) {
                com.mitadex.photoview.Compat.postOnAnimation(PhotoView.this, this);
            }
        }

        /**
         * <br> 功能简述: 计算每一阶段的缩放进度
         */
        private float computeProgress() {
            float deltaT = System.currentTimeMillis() - startTime;
            // Clamped to 1 so a late frame does not overshoot the target.
            float t = Math.min(1f, deltaT * 1f / zoomDuration);
            return interpolator.getInterpolation(t);
        }
    }

    /**
     * 定义是涂磨还是调整模式
     * <br> 功能简述: 维护view当前的触摸事件方式 , 默认为涂磨方式，可设置正常方式
     */
    public static enum ViewMode {

        //正常模式
        MODE_NORMAL,
        //涂磨模式
        MODE_DRAW;
    }

    /**
     * <br> 功能简述: 单指移动超过阈值，开始绘制
     * @param x
     * @param y
     */
    @Override
    public void onDrawStart(float x, float y) {
        // Sent once when a stroke starts, or starts a drag instead after an accepted long press.
        float[] xy = mapTouchToImage(x, y);
        if (longPressed && dragListener != null) {
            dragListener.onDragBegin(xy[0], xy[1], x, y);
        } else if (gestureListener != null) {
            gestureListener.onDrawStart(xy[0], xy[1], x, y);
        }
    }

    /**
     * <br> 功能简述: 处理手势滑动事件
     * @param distanceX
     * @param distanceY
     * @param x
     * @param y
     */
    @Override
    public void onDrawMove(float distanceX, float distanceY, float x, float y) {
        float[] xy = mapTouchToImage(x, y);
        if (longPressed && dragListener != null) {
            dragListener.onDragMove(distanceX, distanceY, xy[0], xy[1], x, y);
        } else if (gestureListener != null) {
            gestureListener.onDrawMove(distanceX, distanceY, xy[0], xy[1], x, y);
        }
    }

    /**
     * <br> 功能简述: 绘制中手指抬起
     * @param x
     * @param y
     */
    @Override
    public void onDrawEnd(float x, float y) {
        // Called when a stroke ends with the finger lifted, and ends the drag if one is running.
        float[] xy = mapTouchToImage(x, y);
        if (longPressed && dragListener != null) {
            dragListener.onDragEnd(xy[0], xy[1], x, y);
        } else if (gestureListener != null) {
            gestureListener.onDrawEnd(xy[0], xy[1], x, y);
        }
    }

    /**
     * <br> 功能简述: 绘制被缩放或多指手势取消
     */
    @Override
    public void onDrawCancel() {
        // Cancels a stroke whatever longPressed is, and the drag listener is not told.
        if (gestureListener != null) {
            gestureListener.onDrawCancel();
        }
    }

    /**
     * <br> 功能简述: 多指按下事件
     * @param x
     * @param y
     */
    @Override
    public void onDragHold(float x, float y) {
        if (longPressed && dragListener != null) {
            float[] xy = mapTouchToImage(x, y);
            dragListener.onDragBegin(xy[0], xy[1], x, y);
        }
    }

    /**
     * <br> 功能简述: 多指移动事件，平移图片
     * @param dx
     * @param dy
     * @param x
     * @param y
     */
    @Override
    public void onMove(float dx, float dy, float x, float y) {
        if (longPressed && dragListener != null) {
            float[] xy = mapTouchToImage(x, y);
            dragListener.onDragMove(dx, dy, xy[0], xy[1], x, y);
        } else {
            // Without a long press, multi-finger movement pans the image and is bounds-checked.
            suppMatrix.postTranslate(dx, dy);
            updateImageMatrix();
        }
    }

    /**
     * <br> 功能简述: 多指操作后手指抬起
     * @param x
     * @param y
     */
    @Override
    public void onDragStop(float x, float y) {
        if (longPressed && dragListener != null) {
            float[] xy = mapTouchToImage(x, y);
            dragListener.onDragEnd(xy[0], xy[1], x, y);
        }
    }

    /**
     * <br> 功能简述: 按抛掷速度开始惯性滚动
     * @param x
     * @param y
     * @param velocityX
     * @param velocityY
     */
    @Override
    public void onFling(float x, float y, float velocityX, float velocityY) {
        Log.d(LOG_TAG, "onFling..." + new PointF(velocityX, velocityY));
        // Each fling gets a new animator without cancelling the previous one. Velocity is
        // truncated to whole pixels per second.
        flingAnimator = new FlingAnimator(getContext());
        flingAnimator.fling((int) velocityX, (int) velocityY);
        post(flingAnimator);
    }

    /**
     * 将扫描因子应用到图像上。
     * <br> 功能简述: 图像缩放
     * @param dscale    比例因子
     * @param focusX    焦点的像素x。
     * @param focusY    焦点的像素y。
     * @param dx        要移动的X轴。
     * @param dy        要移动的Y轴。
     */
    @Override
    public void onScaleAndPan(float dscale, float focusX, float focusY, float dx, float dy) {
        // Scale is not clamped here; limits are restored only by the snap-back on release.
        suppMatrix.postScale(dscale, dscale, focusX, focusY);
        suppMatrix.postTranslate(dx, dy);
        updateImageMatrix();
    }
}
