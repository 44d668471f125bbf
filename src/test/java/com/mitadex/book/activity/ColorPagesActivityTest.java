/*
 * Opens a book's page list through the same Intents the app sends: SplashActivity is set up, the
 * Intent it starts opens HomeActivity, and a click on a book tile gives the Intent for
 * ColorPagesActivity, whose controller is kept so a test can cycle its lifecycle. Helpers read a
 * row's lock icon and thumbnail, tap a row and return what it started, hand back a permission
 * result, and press a button on the latest purchase dialog. The tests cover lock visibility, the
 * storage permission request, unlocking only after a reported purchase, saved work in thumbnails,
 * and the stored vip flag. TestSupport.reset after each test clears the singletons and recorded
 * purchases.
 */
package com.mitadex.book.activity;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mitadex.book.TestSupport;
import com.mitadex.book.billing.BillingStore;
import com.mitadex.book.halloween.R;
import com.mitadex.book.manager.PageManager;
import com.mitadex.book.utils.FileUtils;
import com.mitadex.book.utils.PreferenceStore;
import com.mitadex.filler.ColorActivity;
import com.mitadex.filler.FillerData;
import com.mitadex.filler.FillerDataLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pages of a book, as the app opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h1000dp-xxhdpi")
public class ColorPagesActivityTest {
    /**
     * The permission that the request Intents carry and that the tests grant through the
     * application's shadow.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openBook; aPageWithSavedWorkShowsItInItsRow pauses, stops and restarts the screen
     * through it.
     */
    private ActivityController<ColorPagesActivity> controller;

    @Before
    public void setUp() {
        // A device with its storage mounted, where the app keeps its saved works.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Splash (which starts billing), then Home, then a tap on the book: the app's own Intents. */
    private ColorPagesActivity openBook(int index) throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets the splash's delayed messages run so that it has started Home before its next
        // started Intent is read.
        TestSupport.settle();
        Activity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ((RecyclerView) home.findViewById(R.id.books_rl)).findViewHolderForAdapterPosition(index).itemView.performClick();
        // Built from the Intent that Home started on the click, so the screen gets the same
        // extras, such as the book, that the app passes.
        controller = Robolectric.buildActivity(ColorPagesActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Gives the row thumbnails time to load before a test reads them.
        TestSupport.settle();
        return controller.get();
    }

    private static View row(Activity activity, int position) {
        // Throws a NullPointerException if the position has no bound view holder, so a test can
        // only read rows that have been laid out.
        return ((RecyclerView) activity.findViewById(R.id.pages_rv)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int lock(Activity activity, int position) {
        // View.GONE on an open page, View.VISIBLE on a locked one.
        return row(activity, position).findViewById(R.id.ic_block).getVisibility();
    }

    /** True when the row's thumbnail shows the same picture as expected, both scaled to 20x20. */
    private static boolean shows(Activity activity, int position, Bitmap expected) {
        Drawable drawable = ((ImageView) row(activity, position).findViewById(R.id.card_thumbnail)).getDrawable();
        // While a thumbnail fades in, the view holds a TransitionDrawable, and layer 1 is the
        // incoming picture.
        if (drawable instanceof TransitionDrawable)
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        // Scaling both pictures to 20x20 with filtering compares their overall look rather than
        // exact pixels.
        Bitmap shown = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), 20, 20, true);
        expected = Bitmap.createScaledBitmap(expected, 20, 20, true);
        int differing = 0;
        for (int x = 0; x < 20; x++)
            for (int y = 0; y < 20; y++) {
                int a = shown.getPixel(x, y), b = expected.getPixel(x, y);
                // A pixel counts as differing when its four channel differences add up to more
                // than 60; red off by 40 and blue by 30 gives 70, so it counts.
                if (Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                        + Math.abs(Color.blue(a) - Color.blue(b)) + Math.abs(Color.alpha(a) - Color.alpha(b)) > 60)
                    differing++;
            }
        // Up to 4 of the 400 sampled pixels may differ and the pictures still match.
        return differing <= 4;
    }

    private static Bitmap raw(String rawId) {
        // Decodes a page's line art from its PageManager entry, so PageManager must already hold
        // the book, as it does once openBook has run.
        return BitmapFactory.decodeStream(PageManager.getInstance().getEntry(rawId).openRawStream());
    }

    /** Taps the row and returns what it started: the coloring screen, the permission request, or null. */
    private static Intent tap(ColorPagesActivity activity, int position) {
        row(activity, position).performClick();
        // getNextStartedActivity removes the Intent it returns, so each started Intent is seen
        // once, and null means the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The permission screen's answer, as Android hands it back to the activity. */
    private static void answer(ColorPagesActivity activity, Intent request, int result) {
        // The request Intent must be the one tap returned, since the shadow uses it to find the
        // request code to answer.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    private static void purchaseDialog(int button) {
        // The latest dialog must be showing; reset then clears it, so the next call fails unless a
        // new dialog has been shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        ShadowDialog.reset();
    }

    @Test
    public void rowsShowEachPagesLineArtAndALockOnLockedPagesOnly() throws Exception {
        ColorPagesActivity activity = openBook(0);
        assertEquals("PUMPKINS", activity.getSupportActionBar().getTitle());
        // Pumpkins has three pages; the first two are free and the third is locked.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.pages_rv)).getAdapter().getItemCount());
        assertEquals(View.GONE, lock(activity, 0));
        assertEquals(View.GONE, lock(activity, 1));
        assertEquals(View.VISIBLE, lock(activity, 2));
        assertTrue(shows(activity, 0, raw("pumpkin_01")));
        assertTrue(shows(activity, 2, raw("pumpkin_03")));
        // The negative check shows that the comparison tells different pages apart.
        assertFalse(shows(activity, 0, raw("pumpkin_03")));
    }

    @Test
    public void aFreePageAsksForStorageOnceAndOpensOnlyWhenItIsGranted() throws Exception {
        ColorPagesActivity activity = openBook(0);
        // Storage is not yet granted, so the tap asks for it instead of opening the page.
        Intent request = tap(activity, 0);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertArrayEquals(new String[]{STORAGE}, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // A second tap while the request is open is answered at once with empty (cancelled) results.
        assertNull(tap(activity, 0));
        // A denial shows a toast, starts nothing and leaves the list open.
        answer(activity, request, PackageManager.PERMISSION_DENIED);
        assertEquals("permission granted fail", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // After the denial, the next page asks again.
        request = tap(activity, 1);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        // The shadow's granted state is set as well as the granted answer, so the later tap of row
        // 0 finds the permission held and opens at once.
        shadowOf(app).grantPermissions(STORAGE);
        answer(activity, request, PackageManager.PERMISSION_GRANTED);
        Intent color = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColorActivity.class.getName(), color.getComponent().getClassName());
        assertEquals("pumpkin_02", color.getStringExtra("img_raw_id"));
        // The coloring screen gets the page's raw id and the list it was opened from.
        assertEquals("from_normal_list", color.getStringExtra("color_from"));
        // Granted once, a page opens at once.
        assertEquals("pumpkin_01", tap(activity, 0).getStringExtra("img_raw_id"));
    }

    @Test
    public void aLockedPageOpensOnlyAfterThePurchaseTheStoreReports() throws Exception {
        // Granted up front, so taps reach the lock check and not the permission request.
        shadowOf(app).grantPermissions(STORAGE);
        ColorPagesActivity activity = openBook(0);
        // A locked row starts nothing and shows the purchase dialog; with no purchase recorded,
        // the positive button leaves the page locked.
        assertNull(tap(activity, 2));
        purchaseDialog(DialogInterface.BUTTON_POSITIVE);
        TestSupport.settle();
        assertEquals(View.VISIBLE, lock(activity, 2));
        assertNull(tap(activity, 2));

        // The purchase is recorded a second in the past; the negative button still leaves the
        // lock, and only the positive button after it unlocks the page.
        BillingStore.recordPurchase("halloween_vip", System.currentTimeMillis() - 1000);
        purchaseDialog(DialogInterface.BUTTON_NEGATIVE);
        TestSupport.settle();
        assertEquals(View.VISIBLE, lock(activity, 2));
        assertNull(tap(activity, 2));
        purchaseDialog(DialogInterface.BUTTON_POSITIVE);
        TestSupport.settle();
        assertEquals(View.GONE, lock(activity, 2));
        assertEquals("pumpkin_03", tap(activity, 2).getStringExtra("img_raw_id"));

        // A new process, and the store no longer reports the purchase that the saved user holds.
        TestSupport.reset();
        // TestSupport.reset cleared the recorded purchases, so the reopened book shows the third
        // page locked again.
        assertEquals(View.VISIBLE, lock(openBook(0), 2));
    }

    @Test
    public void aPageWithSavedWorkShowsItInItsRow() throws Exception {
        // A 200x200 picture, left half orange and right half blue, looks nothing like any page's
        // line art under shows.
        Bitmap work = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        work.eraseColor(0xFFFFCC80);
        for (int x = 100; x < 200; x++)
            for (int y = 0; y < 200; y++)
                work.setPixel(x, y, 0xFF90CAF9);
        // Written where the app keeps the saved work for pumpkin_02, which is row 1 of the
        // pumpkins book.
        File file = new File(FileUtils.getAppDirPath(app) + "unzipfiles/pumpkin_02/work");
        file.getParentFile().mkdirs();
        assertTrue(FileUtils.saveBitmapToFile(work, file.getPath()));

        shadowOf(app).grantPermissions(STORAGE);
        ColorPagesActivity activity = openBook(0);
        // A second settle gives the saved work's thumbnail time to replace the line art.
        TestSupport.settle();
        assertTrue(shows(activity, 1, work));
        assertTrue(shows(activity, 0, raw("pumpkin_01")));

        // The coloring screen saves pumpkin_01's work; back on the list, that row shows it.
        assertEquals("pumpkin_01", tap(activity, 0).getStringExtra("img_raw_id"));
        // The list is stopped while the work is saved, then brought back to the front, so the row
        // shows pumpkin_01's new work after resume.
        controller.pause().stop();
        FillerData colored = new FillerData("pumpkin_01");
        colored.setWork(work);
        FillerDataLoader.getInstance().save("pumpkin_01", colored);
        controller.restart().start().resume();
        TestSupport.settle();
        assertTrue(shows(activity, 0, work));
    }

    @Test
    public void theStoredVipFlagDoesNotUnlockALockedPage() throws Exception {
        // Only the preference is set; no purchase is recorded in BillingStore.
        PreferenceStore.getEditor(app).putBoolean("is_vip", true).commit();
        shadowOf(app).grantPermissions(STORAGE);
        // Ghosts is book index 1, and its second page is locked.
        ColorPagesActivity activity = openBook(1);
        assertEquals("GHOSTS", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, lock(activity, 1));
        assertNull(tap(activity, 1));
        // The tap shows the purchase dialog instead of opening the page.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }
}
