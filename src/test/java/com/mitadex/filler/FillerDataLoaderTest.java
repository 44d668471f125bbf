/*
 * Round-trips pages through the FillerDataLoader singleton: a page is saved, the test waits for
 * the save thread to write it, and the page is read back and compared bitmap by bitmap and task by
 * task. A second save is checked against files an earlier save left, and the asynchronous load is
 * checked for the order of its callbacks. Every test uses the same page name, so tearDown's
 * TestSupport.reset runs between tests.
 */
package com.mitadex.filler;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Handler;

import com.mitadex.book.TestSupport;
import com.mitadex.book.utils.FilePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FillerDataLoaderTest {
    private FillerDataLoader loader;

    @Before
    public void setUp() {
        // Storage is reported as mounted before the loader is taken, so any storage check the
        // loader makes sees it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loader = FillerDataLoader.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /** Waits until the save thread has written everything saved so far. */
    private void awaitSaves() throws Exception {
        // The loader's saveHandler is reached by reflection because the test needs that exact
        // Handler to queue behind.
        Field field = FillerDataLoader.class.getDeclaredField("saveHandler");
        field.setAccessible(true);
        // A Handler runs its posted messages in order, so once this no-op has run, every save
        // posted before it has finished; the test fails if that takes more than ten seconds.
        final CountDownLatch done = new CountDownLatch(1);
        ((Handler) field.get(loader)).post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * The single green pixel at (5, 7) makes sameAs compare a picture with detail, not only a flat
     * colour; work is a mutable copy, so output and work are separate bitmaps.
     */
    private static FillerData page(int colour, FillTask... tasks) {
        FillerData data = new FillerData("pumpkin_01");
        Bitmap output = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        output.eraseColor(colour);
        output.setPixel(5, 7, 0xFF00FF00);
        data.setOutput(output);
        data.setWork(output.copy(Bitmap.Config.ARGB_8888, true));
        // Tasks are wrapped in an ArrayList so the page holds a list that can still grow.
        data.setTasks(new ArrayList<>(Arrays.asList(tasks)));
        return data;
    }

    private static FillTask task(int type, int color) {
        // Every field gets a value other than its default so a field that is dropped on the way
        // through the files shows up; spacing and materialName keep their defaults and are still
        // compared.
        FillTask task = new FillTask(120, 30);
        task.areaIndex = 0xFF90CAF9;
        task.type = type;
        task.color = color;
        task.mode = 77;
        task.strokeWidth = 60;
        task.points = new ArrayList<>(Arrays.asList(new PointF(1, 2), new PointF(3.5f, 4)));
        return task;
    }

    @Test
    public void aPageSavedAndLoadedBackIsEqual() throws Exception {
        FillerData data = page(0xFF112233, task(4, 0xFFF7412C), task(1, 0xFF48B14B));
        loader.save("pumpkin_01", data);
        // The cache holds the page as soon as save returns, before anything is written, so
        // awaitSaves must come before loadData or the files could be missing.
        assertSame(data, loader.getCached("pumpkin_01"));
        awaitSaves();

        FillerData back = loader.loadData("pumpkin_01");
        assertTrue(data.getOutput().sameAs(back.getOutput()));
        // The work bitmap is read straight from the page's work directory rather than through the
        // loaded page.
        assertTrue(data.getWork().sameAs(FillerDataLoader.loadBitmap(
                FilePaths.getWorkDir(RuntimeEnvironment.getApplication(), "pumpkin_01"), 1, false, false)));
        assertEquals(2, back.getTasks().size());
        for (int i = 0; i < 2; i++) {
            FillTask saved = data.getTasks().get(i), loaded = back.getTasks().get(i);
            // The fields are packed into two lists so one assertion checks all nine and a failure
            // prints both sides.
            assertEquals(Arrays.asList(saved.startX, saved.startY, saved.areaIndex, saved.type, saved.color, saved.mode, saved.strokeWidth, saved.spacing, saved.materialName),
                    Arrays.asList(loaded.startX, loaded.startY, loaded.areaIndex, loaded.type, loaded.color, loaded.mode, loaded.strokeWidth, loaded.spacing, loaded.materialName));
            // PointF compares by its coordinates, so the points must come back with the same
            // values and in the same order.
            assertEquals(saved.points, loaded.points);
        }
        // Raw at full size, the map read at half size: both 200 x 200.
        assertEquals(200, back.getRaw().getWidth());
        assertEquals(200, back.getMap().getWidth());
    }

    @Test
    public void aLaterSaveWithoutOutputWorkOrTasksKeepsTheEarlierFiles() throws Exception {
        FillerData first = page(0xFF112233, task(1, 0xFF48B14B));
        loader.save("pumpkin_01", first);
        // The second page has no output or work and an empty, not null, task list.
        FillerData second = new FillerData("pumpkin_01");
        second.setTasks(new ArrayList<FillTask>());
        loader.save("pumpkin_01", second);
        awaitSaves();
        // The cache keeps the newer page, while the files still hold the first page's output and
        // its one task, so even the empty list wrote nothing over them.
        assertSame(second, loader.getCached("pumpkin_01"));
        FillerData back = loader.loadData("pumpkin_01");
        assertTrue(first.getOutput().sameAs(back.getOutput()));
        assertEquals(1, back.getTasks().size());
    }

    /**
     * Records each callback in the order it arrives and keeps what the last onLoaded or onError
     * passed in, so a test can tell which path ran and in what order.
     */
    static class Recorder implements FillerDataLoader.LoadCallback {
        final List<String> events = new ArrayList<>();
        FillerData data;
        Exception error;

        @Override
        public void onReady() {
            events.add("ready");
        }

        @Override
        public void onLoaded(FillerData data) {
            events.add("loaded");
            this.data = data;
        }

        @Override
        public void onError(Exception e) {
            events.add("error");
            error = e;
        }
    }

    @Test
    public void aMissingPageIsReportedThroughOnErrorAndAPresentOneThroughOnLoaded() throws Exception {
        Recorder missing = new Recorder(), present = new Recorder();
        // Both loads start before anything is awaited, and TestSupport.settle runs before any
        // assertion so that both callbacks have arrived.
        loader.load("no_such_page", missing);
        loader.load("pumpkin_02", present);
        TestSupport.settle();

        // onReady comes first on both paths, then exactly one of onError or onLoaded.
        assertEquals(Arrays.asList("ready", "error"), missing.events);
        assertNotNull(missing.error);
        // A failed load leaves no entry in the cache.
        assertNull(loader.getCached("no_such_page"));

        assertEquals(Arrays.asList("ready", "loaded"), present.events);
        // A successful load caches the very object it hands to onLoaded.
        assertSame(present.data, loader.getCached("pumpkin_02"));
        assertEquals(200, present.data.getRaw().getWidth());
        assertNull(present.data.getOutput()); // never saved: no output and no tasks
        assertNull(present.data.getTasks());
    }
}
