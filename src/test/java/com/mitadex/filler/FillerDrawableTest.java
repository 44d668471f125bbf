/*
 * Checks FillerDrawable's fill, fast-fill slide, brush, undo, redo and colour picker on a tiny
 * page. Each action is queued on a fillHandler that is read with get(null), so it is static and
 * shared by every FillerDrawable. sync waits for that queue and then idles the main looper; each
 * assertion on pixels or tasks follows a sync. Pixels that were never painted read 0
 * (transparent), while a cleared area reads white.
 */
package com.mitadex.filler;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.mitadex.book.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filler's rules on a 20 x 10 page: area A is x 0-9, area B x 10-18, and column 19 belongs
 * to no area. The line art is a black dot at (2, 2).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FillerDrawableTest {
    /**
     * A and B are the area colours written into the map; RED and BLUE are the colours that are
     * filled.
     */
    private static final int A = 0xFFFFCC80, B = 0xFF90CAF9, RED = 0xFFF7412C, BLUE = 0xFF1293F6;
    private FillerDrawable filler;

    @Before
    public void setUp() throws Exception {
        Bitmap raw = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        raw.setPixel(2, 2, Color.BLACK);
        Bitmap map = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 10; y++) {
            // The inner loop stops at 18, so column 19 of the map stays 0 and matches no area.
            for (int x = 0; x < 19; x++) map.setPixel(x, y, x < 10 ? A : B);
        }
        filler = new FillerDrawable(RuntimeEnvironment.getApplication().getResources(), raw, map, null);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /** Lets the fill thread finish its queue, then the main looper. */
    private static void sync() throws Exception {
        // get(null) works only because fillHandler is static.
        Field field = FillerDrawable.class.getDeclaredField("fillHandler");
        field.setAccessible(true);
        final CountDownLatch done = new CountDownLatch(1);
        ((Handler) field.get(null)).post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Running what is pending on the main looper also finishes any work the fill thread handed
        // back there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FillTask task(int x, int type, int color) {
        // Every task starts on row 5, the row that pixel() reads; fields not set here keep their
        // defaults.
        FillTask task = new FillTask(x, 5);
        task.type = type;
        task.color = color;
        return task;
    }

    private int pixel(int x) {
        return filler.getDisplayBitmap().getPixel(x, 5);
    }

    @Test
    public void theSameColourAgainClearsSolidAndLinearFillsButNotRadialOnes() throws Exception {
        // For each type, two taps with the same red in area A (at x 3 and 6): for types 1 and 2
        // the second tap is recorded as type 100 and leaves pixel 5 white, while for type 3 it
        // stays type 3 and the pixel is not white. Area B, at x 15, stays 0 throughout.
        for (int type = 1; type <= 3; type++) {
            filler.fill(task(3, type, RED), true);
            filler.fill(task(6, type, RED), true);
            sync();
            assertEquals("type " + type, type == 3 ? 3 : 100, filler.getTasks().get(filler.getTasks().size() - 1).type);
            assertEquals("type " + type, type != 3, pixel(5) == Color.WHITE);
            assertEquals(0, pixel(15));
        }
        // Another colour, or the same colour with a texture, fills again.
        filler.fill(task(3, 1, RED), true);
        filler.fill(task(3, 1, BLUE), true);
        sync();
        assertEquals(BLUE, pixel(5));
        // (9, 9) is area A's far corner, so the fill reaches the area's last column and row, not
        // only the tapped row.
        assertEquals(BLUE, filler.getDisplayBitmap().getPixel(9, 9)); // the area's last column and row
        FillTask textured = task(3, 1, BLUE);
        textured.texture = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        filler.fill(textured, true);
        sync();
        // With a texture, the same blue again is recorded as type 1 and not turned into a clear.
        assertEquals(1, filler.getTasks().get(filler.getTasks().size() - 1).type);
        // A tap on no area does nothing.
        int tasks = filler.getTasks().size();
        filler.fill(task(19, 1, RED), true);
        sync();
        assertEquals(tasks, filler.getTasks().size());
        // Column 19 stays transparent and no task is added.
        assertEquals(0, pixel(19));
    }

    @Test
    public void aFastFillFillsEachAreaOnceAndIsUndoneAndRedoneAsOneStep() throws Exception {
        // The slide starts in A at x 2. Point 8 is still in A, point 12 adds area B and point 19
        // hits no area, which gives two fills and two tasks.
        filler.fastFillStart(task(2, 1, RED), true);
        filler.fastFillAddPoint(8, 5, true); // still area A: ignored
        filler.fastFillAddPoint(12, 5, true);
        filler.fastFillAddPoint(19, 5, true); // no area
        filler.fastFillEnd(); // ends the slide
        sync();
        assertEquals(RED, pixel(5));
        assertEquals(RED, pixel(15));
        assertEquals(2, filler.getTasks().size());
        // Both tasks of the slide carry the same mode value, and together they count as one undo
        // step.
        assertEquals(filler.getTasks().get(0).mode, filler.getTasks().get(1).mode);
        assertEquals(1, filler.getUndoCount());

        filler.undo();
        sync();
        // Undo returns both areas to transparent, not white, and removes both tasks; redo brings
        // both back.
        assertEquals(0, pixel(5));
        assertEquals(0, pixel(15));
        assertEquals(0, filler.getTasks().size());
        filler.redo();
        sync();
        assertEquals(RED, pixel(5));
        assertEquals(RED, pixel(15));
        assertEquals(2, filler.getTasks().size());

        // A cancelled slide over one area leaves the page as it was; over two it is kept.
        filler.fastFillStart(task(2, 1, BLUE), true);
        filler.fastFillCancel();
        sync();
        assertEquals(RED, pixel(5));
        assertEquals(2, filler.getTasks().size());
        // Once the slide has reached a second area, cancelling keeps blue in both A and B.
        filler.fastFillStart(task(2, 1, BLUE), true);
        filler.fastFillAddPoint(12, 5, true);
        filler.fastFillCancel();
        sync();
        assertEquals(BLUE, pixel(5));
        assertEquals(BLUE, pixel(15));
    }

    @Test
    public void theBrushPaintsOnlyTheAreaItStartsInAndAShortCancelledStrokeIsDropped() throws Exception {
        FillTask stroke = task(7, 4, RED);
        stroke.strokeWidth = 10;
        filler.drawStart(stroke, true);
        // The points run from x 7 in A through x 18 in B, yet no pixel at x 10 or beyond is
        // painted; the stroke stays inside the area where it started.
        for (int x = 7; x <= 18; x++) filler.drawAddPoint(x, 5, true);
        filler.drawEnd();
        sync();
        boolean inA = false;
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 10; y++) {
                int p = filler.getDisplayBitmap().getPixel(x, y);
                if (x >= 10) assertEquals(0, p);
                else inA |= p != 0;
            }
        }
        assertTrue(inA);
        assertEquals(1, filler.getTasks().size());

        // Started on no area, a stroke draws nothing and records nothing.
        filler.drawStart(task(19, 4, BLUE), true);
        filler.drawAddPoint(12, 5, true);
        filler.drawEnd();
        // A cancelled stroke of ten stamps or fewer is dropped.
        FillTask shortStroke = task(12, 4, BLUE);
        shortStroke.strokeWidth = 10;
        filler.drawStart(shortStroke, true);
        filler.drawAddPoint(14, 5, true);
        filler.drawCancel();
        sync();
        // Columns 10 to 19 of row 5 stay transparent, and the one task from the first stroke is
        // still the only one.
        for (int x = 10; x < 20; x++) assertEquals(0, pixel(x));
        assertEquals(1, filler.getTasks().size());
    }

    @Test
    public void thePickerSnapshotShowsThePageAsComposedAndGoesBackToThePool() throws Exception {
        assertEquals(0, filler.pickColor(5, 5)); // no snapshot yet
        filler.fill(task(3, 1, RED), true);
        sync();
        // The snapshot comes out of bitmapPool, so the pool size measures whether it has been
        // handed back.
        int pool = filler.bitmapPool.size();
        filler.takeSnapshot();
        filler.takeSnapshot(); // a second press gives the first snapshot back
        assertEquals(pool - 1, filler.bitmapPool.size());
        // The snapshot is the page as composed, so the picker sees the line art over the fill over
        // white paper, and a point outside the page reads 0.
        assertEquals(RED, filler.pickColor(5, 5));
        assertEquals(Color.BLACK, filler.pickColor(2, 2)); // line art over the fill
        assertEquals(Color.WHITE, filler.pickColor(15, 5)); // empty paper
        assertEquals(0, filler.pickColor(25, 5));
        filler.releaseSnapshot();
        // Releasing puts the snapshot back in the pool, and the picker reads 0 again until the
        // next snapshot.
        assertEquals(pool, filler.bitmapPool.size());
        assertEquals(0, filler.pickColor(5, 5));
    }
}
