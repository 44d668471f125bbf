/*
 * Opens the home screen under conditions that show the rate dialog, then checks each of its three
 * buttons. Like opens the store page, toasts and closes with a delay; dislike sends a feedback
 * mail; close only dismisses the dialog. The looper is idled in steps so the timing of the like
 * path can be checked. After every button, RateUsManager reports the prompt should no longer show.
 */
package com.mitadex.book.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.mitadex.book.TestSupport;
import com.mitadex.book.activity.HomeActivity;
import com.mitadex.book.halloween.R;
import com.mitadex.book.utils.PreferenceStore;
import com.mitadex.book.utils.RateUsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateUsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    /** Home on its third launch, an hour after the first: it shows the dialog. */
    private Dialog dialog() {
        // Two earlier launches recorded make this launch the third.
        PreferenceStore.setRateLaunchTimes(app, 2);
        // The install date is set 61 minutes back, just over the hour.
        PreferenceStore.putLong(app, "rate_install_date", System.currentTimeMillis() - 61 * 60000L);
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // Idling lets the rate fragment be added and its dialog shown.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((RateUsFragment) home.getSupportFragmentManager().findFragmentByTag(RateUsFragment.fragmentTag)).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void likeOpensTheStorePageAndEndsThePrompts() {
        Dialog dialog = dialog();
        dialog.findViewById(R.id.like_it).performClick();
        // 100 ms after the first tap the store intent has been started but the dialog is still up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        dialog.findViewById(R.id.like_it).performClick(); // a second tap: its task never runs
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.mitadex.book.halloween"), intent.getData());
        assertEquals("com.android.vending", intent.getPackage());
        assertTrue(dialog.isShowing());
        // At 500 ms in total the toast has shown and the dialog is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("Swipe up to rate us", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // Another 500 ms still gives a single toast, so the second tap scheduled nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(RateUsManager.getInstance(app).shouldShow());
    }

    @Test
    public void dislikeSendsTheFeedbackMailAndEndsThePrompts() {
        Dialog dialog = dialog();
        dialog.findViewById(R.id.dislike).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        // The mail goes to a mailto URI on the feedback address.
        assertEquals(Uri.parse("mailto:feedback@mail.example"), intent.getData());
        assertFalse(dialog.isShowing());
        assertFalse(RateUsManager.getInstance(app).shouldShow());
    }

    @Test
    public void closePutsThePromptOffForADay() {
        Dialog dialog = dialog();
        dialog.findViewById(R.id.close_dialog).performClick();
        // Closing starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(dialog.isShowing());
        assertFalse(RateUsManager.getInstance(app).shouldShow());
        // The prompt is off, while the stored agree flag still reads true.
        assertTrue(PreferenceStore.getAgreeShowRateDialog(app));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }
}
