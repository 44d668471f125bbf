/*
 * Checks how PageManager parses pages.json into books and a lookup of page entries by rawId. Each
 * test builds an asset zip, points AppEx at a context serving it, and clears the PageManager
 * singleton so getInstance parses afresh. The cases cover a missing file, a book that fails
 * mid-parse, and a rawId in two books. Reflection writes both static instance fields, and tearDown
 * resets shared state.
 */
package com.mitadex.book.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.mitadex.book.AppEx;
import com.mitadex.book.TestSupport;
import com.mitadex.book.model.Book;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PageManagerTest {

    /** A new PageManager that reads pages.json (none when json is null) from its own assets. */
    private static PageManager parse(String json) throws Exception {
        File zip = File.createTempFile("pages", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // With null json the zip holds some other file, so pages.json is absent.
            out.putNextEntry(new ZipEntry(json == null ? "assets/other.json" : "assets/pages.json"));
            out.write(json == null ? new byte[]{'{', '}'} : json.getBytes("UTF-8"));
            out.closeEntry();
        }
        // AssetManager is built and given the zip through reflection, which yields a manager that
        // sees only the zip's assets.
        final AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getAbsolutePath());
        final Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // The replaced AppEx instance hands PageManager the wrapped context, so it reads these
        // assets and not the app's own.
        setStatic(AppEx.class, "instance", new AppEx() {
            @Override
            public Context getApplicationContext() {
                return context;
            }
        });
        // Clearing the cached instance forces getInstance to build and parse a new PageManager.
        setStatic(PageManager.class, "instance", null);
        return PageManager.getInstance();
    }

    /**
     * Writes a private static field by name.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Joins each book's title with its page count in list order: books "a" with 1 page and "b"
     * with 1 page give "a1b1".
     */
    private static String titles(PageManager manager) {
        StringBuilder titles = new StringBuilder();
        for (Book book : manager.getCategories()) {
            titles.append(book.getTitle()).append(book.getPages().size());
        }
        return titles.toString();
    }

    @Test
    public void missingPagesFileLeavesNoBooks() throws Exception {
        PageManager manager = parse(null);
        assertTrue(manager.getCategories().isEmpty());
        assertNull(manager.getEntry("pumpkin_01"));
    }

    @Test
    public void badBookStopsParsingButKeepsEarlierBooksAndPages() throws Exception {
        // Book b's second page has no lock field, so parsing stops there. Only a is listed, b1 is
        // already in the lookup, and c is never read.
        PageManager manager = parse("{\"a\": [{\"rawId\": \"a1\", \"lock\": false}],"
                + " \"b\": [{\"rawId\": \"b1\", \"lock\": true}, {\"rawId\": \"b2\"}],"
                + " \"c\": [{\"rawId\": \"c1\", \"lock\": false}]}");
        assertEquals("a1", titles(manager));
        // Raw paths follow the pattern books/<book>/<rawId>/raw.
        assertEquals("books/b/b1/raw", manager.getEntry("b1").getRawPath());
        assertNull(manager.getEntry("b2"));
        assertNull(manager.getEntry("c1"));
    }

    @Test
    public void rawIdInTwoBooksIsLookedUpInTheLast() throws Exception {
        // Both books are listed, but the lookup for x gives book b's entry, the locked and premium
        // one.
        PageManager manager = parse("{\"a\": [{\"rawId\": \"x\", \"lock\": false}], \"b\": [{\"rawId\": \"x\", \"lock\": true}]}");
        assertEquals("a1b1", titles(manager));
        assertEquals("books/b/x/raw", manager.getEntry("x").getRawPath());
        assertTrue(manager.getEntry("x").isPremium());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }
}
