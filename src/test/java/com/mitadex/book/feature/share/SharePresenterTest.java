/*
 * Checks SharePresenter's bitmap loading and its share-image write. It tries the loader cache
 * first, then a work file saved in an earlier session, and reports an error when neither exists. A
 * done listener is set before or after the write. The callback records loaded bitmaps and counts
 * errors, and the done list records which listeners ran and in what order.
 */
package com.mitadex.book.feature.share;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.mitadex.book.TestSupport;
import com.mitadex.book.utils.FilePaths;
import com.mitadex.book.utils.ShareHelper;
import com.mitadex.filler.FillerData;
import com.mitadex.filler.FillerDataLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePresenterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bitmaps delivered to onBitmapLoaded, in arrival order.
     */
    private final List<Bitmap> loaded = new ArrayList<>();
    /**
     * Names of done listeners that ran, in order.
     */
    private final List<String> done = new ArrayList<>();
    private int errors;
    private final ShareContract.ShareCallback callback = new ShareContract.ShareCallback() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            loaded.add(bitmap);
        }

        @Override
        public void onError() {
            errors++;
        }

        @Override
        public void onSaveResult(boolean result) {
        }
    };

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * A 20x20 page filled with one colour, so any pixel identifies its source.
     */
    private static Bitmap page(int color) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void bitmapComesFromTheCacheThenTheSavedWorkElseIsAnError() throws Exception {
        // ghost_01 was saved in an earlier session: only its work file is left.
        new File(FilePaths.getUnzipDir(app, "ghost_01")).mkdirs();
        FillerDataLoader.saveBitmap(FilePaths.getWorkDir(app, "ghost_01"), page(Color.RED));
        FillerData data = new FillerData("pumpkin_01");
        data.setWork(page(Color.GREEN));
        FillerDataLoader.getInstance().save("pumpkin_01", data);

        // The loop order gives the three cases in turn: cached, saved work file only, and no
        // source. Settling after each keeps loaded in the same order.
        for (String id : new String[]{"pumpkin_01", "ghost_01", "ghost_02"}) {
            new SharePresenter(app, callback).loadBitmap(id);
            TestSupport.settle();
        }
        // No source decodes for ghost_02: RxJava refuses the null, so the error path runs.
        // (Robolectric's BitmapFactory.decodeFile needs --add-opens java.base/java.io on Java 17.)
        assertEquals(1, errors);
        // The cached pumpkin_01 bitmap is green; ghost_01's saved work file is red.
        assertEquals(Color.GREEN, loaded.get(0).getPixel(5, 5));
        assertEquals(Color.RED, loaded.get(1).getPixel(5, 5));
    }

    @Test
    public void onlyTheLatestListenerHearsTheWriteAndLaterOnesRunAtOnce() throws Exception {
        FillerData data = new FillerData("pumpkin_01");
        data.setWork(page(Color.GREEN));
        FillerDataLoader.getInstance().save("pumpkin_01", data);
        SharePresenter presenter = new SharePresenter(app, callback);
        presenter.setDoneListener(() -> done.add("first"));
        // A second listener set before the write replaces the first.
        presenter.setDoneListener(() -> done.add("second"));
        File shareImage = new File(ShareHelper.getShareImagePath(app, true));
        // The share image does not exist until a bitmap has loaded.
        assertFalse(shareImage.exists());

        presenter.loadBitmap("pumpkin_01");
        TestSupport.settle();
        assertEquals(1, loaded.size());
        assertTrue(shareImage.exists());
        // Only "second" ran, so the listener replaced before the write is never called.
        assertEquals(Collections.singletonList("second"), done);

        // Once the image is written, a new listener runs at once as it is set.
        presenter.setDoneListener(() -> done.add("third"));
        assertEquals(Arrays.asList("second", "third"), done);
    }
}
