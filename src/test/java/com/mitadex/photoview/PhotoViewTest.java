/*
 * Drives PhotoView with synthetic touch events and checks its scale and its image matrix. setUp
 * puts the view in an activity and settles layout; fit is the scale that layout gives, and every
 * expected scale is a multiple of it. send keeps moving time forward so each event follows the one
 * before it.
 */
package com.mitadex.photoview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mitadex.book.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * Zoom and pan rules on a 500 x 500 image filling a screen: it fits at the smallest scale, and with
 * a scale factor of 1.2 double taps go to 1.2 and 1.44 times that.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {
    private PhotoView view;
    private float fit;
    private long time;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PhotoView(activity);
        view.setScaleFactor(1.2f);
        view.setMode(PhotoView.ViewMode.MODE_NORMAL);
        view.setImageDrawable(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)));
        activity.setContentView(view);
        TestSupport.settle();
        // fit is the scale the view chose for the image at layout; the tests expect 1.2 and 1.44
        // times it.
        fit = view.getScale();
        time = SystemClock.uptimeMillis();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private void send(int action, float... xy) {
        // Each event is 10 ms after the previous one, and its down time equals its event time.
        time += 10;
        // xy holds x and y for each pointer in turn, and pointer ids run 0, 1 and so on in that
        // order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private RectF imageOnView() {
        RectF rect = new RectF(0, 0, 500, 500);
        // Maps the image's own bounds through the current matrix, which gives where the image lies
        // on the view.
        view.getImageMatrix().mapRect(rect);
        return rect;
    }

    @Test
    public void aPinchPastTheLargestScaleSpringsBackAndAPanCannotLeaveAGap() throws Exception {
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        send(MotionEvent.ACTION_DOWN, cx - 70, cy - 70);
        // The pointer index in the action bits marks finger 1 as the one going down.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        send(second, cx - 70, cy - 70, cx + 70, cy + 70);
        // The fingers spread from 70 to 150 pixels off the centre on each axis, about 2.1 times
        // the starting span, which takes the scale past 1.728 times fit while they are still down.
        for (int d = 75; d <= 150; d += 5) send(MotionEvent.ACTION_MOVE, cx - d, cy - d, cx + d, cy + d);
        assertTrue(view.getScale() > fit * 1.44f * 1.2f);
        send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 150, cy - 150, cx + 150, cy + 150);
        send(MotionEvent.ACTION_UP, cx - 150, cy - 150);
        TestSupport.settle();
        // After release and settling, the scale is back at 1.44 times fit, the largest.
        assertEquals(fit * 1.44f, view.getScale(), 0.01f);

        // Dragged far right, the zoomed image stops with its left edge on the view's.
        send(MotionEvent.ACTION_DOWN, 20, cy);
        // A 280-pixel drag to the right would open a gap on the left, so the left edge stops at
        // the view's left edge and the scale is unchanged.
        for (int x = 30; x <= 300; x += 10) send(MotionEvent.ACTION_MOVE, x, cy);
        send(MotionEvent.ACTION_UP, 300, cy);
        assertEquals(0f, imageOnView().left, 0.5f);
        assertEquals(fit * 1.44f, view.getScale(), 0.01f);
    }

    @Test
    public void doubleTapsZoomToTheMiddleThenTheLargestScaleAndBack() throws Exception {
        // In each round the two taps are 60 ms apart, counting the 50 ms gap and send's 10 ms
        // step. The rounds go 1.2 times fit, then 1.44, then back to the fit.
        for (float factor : new float[]{1.2f, 1.44f, 1f}) {
            send(MotionEvent.ACTION_DOWN, 100, 100);
            send(MotionEvent.ACTION_UP, 100, 100);
            time += 50;
            send(MotionEvent.ACTION_DOWN, 100, 100);
            send(MotionEvent.ACTION_UP, 100, 100);
            TestSupport.settle();
            assertEquals(fit * factor, view.getScale(), 0.01f);
        }
        // Back at the fit, the whole image is inside the view.
        RectF image = imageOnView();
        // The half-pixel tolerance allows for float rounding in the mapped edges.
        assertTrue(image.left >= -0.5f && image.top >= -0.5f);
        assertTrue(image.right <= view.getWidth() + 0.5f && image.bottom <= view.getHeight() + 0.5f);
    }
}
