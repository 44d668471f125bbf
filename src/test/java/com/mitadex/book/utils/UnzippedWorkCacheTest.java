/*
 * Tests how UnzippedWorkCache finds saved works under the app's unzipfiles directory on mounted
 * external storage. file creates an empty file below that directory with a chosen modification
 * time. The scan is expected to key each file named work by its parent folder's name, at any
 * depth, and to take its timestamp from that time. A file created after getInstance is found only
 * once addOrUpdateWork adds its id.
 */
package com.mitadex.book.utils;

import android.app.Application;
import android.os.Environment;

import com.mitadex.book.TestSupport;
import com.mitadex.book.model.SavedArtwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UnzippedWorkCacheTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String dir;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The trailing slash lets file append relative paths directly to dir.
        dir = FileUtils.getAppDirPath(app) + "unzipfiles/";
    }

    private File file(String path, long modified) throws Exception {
        File file = new File(dir + path);
        // mkdirs makes nested folders such as old/ghost_02; createNewFile returns false if the
        // file already exists, so the assertion fails on a leftover file.
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        // The scan is expected to report this time as the work's timestamp, as the 2000000L check
        // shows.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void theScanKeysEachWorkFileByItsFolderAtAnyDepth() throws Exception {
        // Pins the layout the test relies on: unzipfiles sits directly in a folder named after the
        // package.
        assertTrue(dir.endsWith("/" + app.getPackageName() + "/unzipfiles/"));
        file("ghost_01/work", 1000000L);
        File nested = file("old/ghost_02/work", 2000000L);
        file("pumpkin_01/info", 3000000L);
        UnzippedWorkCache cache = UnzippedWorkCache.getInstance(app);
        SavedArtwork work = cache.findWork("ghost_02");
        assertEquals(nested.getAbsolutePath(), work.getOutputPath());
        assertEquals(2000000L, work.getTimestamp());
        assertEquals("ghost_01", cache.findWork("ghost_01").getRawId());
        // pumpkin_01 holds only an info file, and old holds a work folder but no work file of its
        // own, so neither gives a key.
        assertNull(cache.findWork("pumpkin_01"));
        assertNull(cache.findWork("old"));
    }

    @Test
    public void aWorkSavedAfterTheScanIsFoundOnceAddedAtItsPagesWorkPath() throws Exception {
        UnzippedWorkCache cache = UnzippedWorkCache.getInstance(app);
        file("pumpkin_02/work", 1000000L);
        assertNull(cache.findWork("pumpkin_02"));
        // Only the raw id is passed; the work is expected at unzipfiles/pumpkin_02/work, compared
        // as File objects so path spelling differences don't matter.
        cache.addOrUpdateWork("pumpkin_02");
        assertEquals(new File(dir + "pumpkin_02/work"), new File(cache.findWork("pumpkin_02").getOutputPath()));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }
}
