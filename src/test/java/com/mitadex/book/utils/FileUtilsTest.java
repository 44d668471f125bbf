/*
 * Checks that FileUtils.saveBitmapAndScan reports failure and sends no media-scan broadcast for a
 * null bitmap or for a target folder that does not exist. In the null case, no file is left at the
 * album path.
 */
package com.mitadex.book.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.mitadex.book.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void aFailedSaveIsNotScanned() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // A real album path, so the null bitmap is the only cause of failure.
        String inAlbum = FilePaths.createScreenshotPath(app);
        assertFalse(FileUtils.saveBitmapAndScan(app, null, inAlbum));
        assertFalse(new File(inAlbum).exists());

        // The "missing" folder is never created, so writing a valid 4x4 bitmap there fails.
        String noFolder = FileUtils.getAppDirPath(app) + "missing/page.png";
        assertFalse(FileUtils.saveBitmapAndScan(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), noFolder));
        // Neither failed save produced a scan broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
