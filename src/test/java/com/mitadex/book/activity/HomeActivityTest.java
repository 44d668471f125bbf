/*
 * Checks HomeActivity as SplashActivity opens it: the book tiles, where a tapped tile leads, the
 * drawer items and the back key. home() runs the splash and idles the main looper long enough for
 * its delayed start of Home, then builds Home from the captured Intent. Drawer tests open the
 * drawer with the toolbar's navigation button and then call slide, which idles and draws the
 * window, because DrawerLayout moves the drawer only while it is drawn. drawerItem asserts that an
 * item starts nothing until the drawer has closed, and then returns the started Intent.
 * TestSupport.reset runs after each test.
 */
package com.mitadex.book.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.mitadex.book.TestSupport;
import com.mitadex.book.halloween.R;
import com.mitadex.book.model.Book;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Home as Splash opens it. */
    private static HomeActivity home() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1200 ms of main looper time without real waiting, enough for the splash to start Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static View tile(HomeActivity home, int index) {
        // getChildAt counts laid-out children, not adapter positions, so the index matches the
        // tile only while every tile is on screen.
        return ((RecyclerView) home.findViewById(R.id.books_rl)).getChildAt(index);
    }

    private static View withText(View root, CharSequence text, int flags) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, flags);
        // Throws IndexOutOfBoundsException when no view matches.
        return found.get(0);
    }

    /** Runs the drawer's slide: DrawerLayout moves it only while it is drawn. */
    private static void slide(HomeActivity home) {
        // Runs the queued open or close request before the frame is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = home.getWindow().getDecorView();
        // Drawing into a throwaway bitmap the size of the window advances the drawer; the looper
        // is then idled so what the drawing posted also runs.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer with the toolbar's button. */
    private static DrawerLayout openDrawer(HomeActivity home) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The navigation button is found by its content description, since it has no id of its
        // own.
        withText(toolbar, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
        slide(home);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return drawer;
    }

    /** Taps the drawer item with the given title; returns what it starts. */
    private static Intent drawerItem(HomeActivity home, int title) {
        DrawerLayout drawer = openDrawer(home);
        ((View) withText(home.findViewById(R.id.nav_view), home.getString(title), View.FIND_VIEWS_WITH_TEXT).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Nothing is started while the drawer is still open; the item acts only once the drawer
        // has closed.
        assertNull(shadowOf(home).peekNextStartedActivity());
        slide(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void listsTheBooksAndMore() {
        HomeActivity home = home();
        RecyclerView books = home.findViewById(R.id.books_rl);
        // Two books and the extra tile that leads to the store.
        assertEquals(3, books.getChildCount());
        String[] titles = {"pumpkins", "ghosts", "more"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) tile(home, i).findViewById(R.id.category_name)).getText().toString());
        }
    }

    @Test
    public void aConfigurationChangeRecreatesHomeInTheSameProcess() {
        // Home built directly and recreated, with no splash before it, still shows all three
        // tiles.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get();
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.books_rl)).getChildCount());
    }

    @Test
    public void tappingABookOpensItsPages() {
        HomeActivity home = home();
        tile(home, 1).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ColorPagesActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped book travels whole in the category extra, with its pages in order.
        Book book = (Book) intent.getSerializableExtra("category");
        assertEquals("ghosts", book.getTitle());
        assertEquals("ghost_02", book.getPages().get(1).getRawId());
    }

    @Test
    public void tappingMoreOpensTheStorePage() {
        HomeActivity home = home();
        tile(home, 2).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.mitadex.color"), intent.getData());
        // Addressed to the Play Store app by package.
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void feedbackSendsTheMailWithTheDeviceDetails() {
        Intent intent = drawerItem(home(), R.string.feedback);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(Uri.parse("mailto:feedback@mail.example"), intent.getData());
        assertEquals("Feedback (version 1.0)", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("\n---\n Brand: " + Build.BRAND + "\n Screen Size: 960x1410(3.0)\n Android Version: "
                + Build.VERSION.RELEASE + "(35)\n---", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void helpOpensTheHelpScreen() {
        Intent intent = drawerItem(home(), R.string.help);
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void privacyPolicyOpensThePolicyPage() {
        Intent intent = drawerItem(home(), R.string.privacy_policy);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://www.app.example/halloween_policy.html"), intent.getData());
    }

    @Test
    public void backClosesAnOpenDrawerElseLeaves() {
        HomeActivity home = home();
        DrawerLayout drawer = openDrawer(home);
        // The first back closes the open drawer and keeps Home; the second finishes it.
        home.onBackPressed();
        slide(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }
}
