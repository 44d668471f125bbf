/*
 * Runs under Robolectric, which starts the application, and checks what process start sets up: the
 * singleton, the package hash, the colour service and the page catalogue. It then checks how
 * ColorService.start behaves while the service runs and after it is destroyed.
 */
package com.mitadex.book;

import android.app.Application;
import android.content.Intent;

import com.mitadex.book.manager.PageManager;
import com.mitadex.book.model.Book;
import com.mitadex.book.model.Page;
import com.mitadex.book.service.ColorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppExTest {

    @Test
    public void processStartSetsHashStartsServiceAndLoadsPages() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, AppEx.getInstance());
        // "com.mitadex.book.halloween" without its first ten characters, plus "_jc"
        assertEquals(String.valueOf("x.book.halloween_jc".hashCode()), AppEx.getInstance().getPackageHash());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ColorService.class.getName(), service.getComponent().getClassName());

        List<String> books = new ArrayList<>();
        for (Book book : PageManager.getInstance().getCategories()) {
            StringBuilder pages = new StringBuilder(book.getTitle());
            for (Page page : book.getPages()) {
                pages.append(' ').append(page.getRawId()).append(page.isPremium() ? "*" : "");
            }
            books.add(pages.toString());
        }
        // Each book is flattened to its title and page ids, with a star after premium ones, so one
        // string compares order, membership and premium flags.
        assertEquals("[pumpkins pumpkin_01 pumpkin_02 pumpkin_03*, ghosts ghost_01 ghost_02*]", books.toString());
        assertEquals("books/ghosts/ghost_02/raw", PageManager.getInstance().getEntry("ghost_02").getRawPath());
        // An id outside the catalogue gives null rather than throwing.
        assertNull(PageManager.getInstance().getEntry("ghost_03"));
    }

    @Test
    public void colorServiceIsAskedOnlyWhileNoneRuns() {
        Application app = RuntimeEnvironment.getApplication();
        Intent first = shadowOf(app).getNextStartedService();
        // Running create and then startCommand brings the service up, so getInstance should be
        // non-null and a further start request should send no intent.
        ServiceController<ColorService> service = Robolectric.buildService(ColorService.class, first).create().startCommand(0, 1);
        assertTrue(ColorService.getInstance() != null);
        ColorService.start(app);
        assertNull(shadowOf(app).getNextStartedService());
        // Once destroyed, it is asked for again.
        service.destroy();
        ColorService.start(app);
        assertEquals(ColorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Each test assumes a freshly started application, so shared state is reset after every test.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }
}
