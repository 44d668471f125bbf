/*
 * Tests when the rate-us dialog comes up, by writing its stored launch count, times and agree flag
 * through PreferenceStore, then asking RateUsManager directly or building a HomeActivity. The
 * rules exercised are at least three launches, more than an hour since the install time, more than
 * a day since the remind time, and the agree flag still on. home builds the screen through its
 * full lifecycle, and showsDialog looks the dialog fragment up by its tag once pending main-looper
 * work has run.
 */
package com.mitadex.book.utils;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mitadex.book.TestSupport;
import com.mitadex.book.activity.HomeActivity;
import com.mitadex.book.fragment.RateUsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateUsManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
    }

    private static boolean showsDialog(HomeActivity home) {
        // Idling the main looper runs posted work such as a fragment commit, so the tag lookup
        // sees a dialog added during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag(RateUsFragment.fragmentTag) != null;
    }

    /** Stores a time the given minutes back under the given key. */
    private void ago(String key, int minutes) {
        // The minutes are multiplied as a long to avoid int overflow; for example 61 minutes
        // stores now minus 3660000 ms.
        PreferenceStore.putLong(app, key, System.currentTimeMillis() - minutes * 60000L);
    }

    @Test
    public void homeShowsTheDialogFromTheThirdLaunchAnHourAfterTheFirst() {
        assertFalse(showsDialog(home()));
        // The install time is moved 61 minutes back after the first launch, so the second launch
        // meets the hour rule but still shows nothing; the third launch shows the dialog.
        ago("rate_install_date", 61);
        assertFalse(showsDialog(home()));
        assertTrue(showsDialog(home()));
    }

    @Test
    public void eachRuleHoldsTheDialogBack() {
        RateUsManager manager = RateUsManager.getInstance(app);
        PreferenceStore.setRateLaunchTimes(app, 3);
        // Each rule is stepped just below and just above its threshold: 59 against 61 minutes
        // after install, 2 against 3 launches, and 1439 against 1441 minutes for the one-day
        // remind interval.
        ago("rate_install_date", 59);
        assertFalse(manager.shouldShow());
        ago("rate_install_date", 61);
        assertTrue(manager.shouldShow());
        PreferenceStore.setRateLaunchTimes(app, 2);
        assertFalse(manager.shouldShow());
        PreferenceStore.setRateLaunchTimes(app, 3);
        ago("rate_remind_interval", 1439);
        assertFalse(manager.shouldShow());
        ago("rate_remind_interval", 1441);
        assertTrue(manager.shouldShow());
        // Turning the agree flag off holds the dialog back even with every other rule met.
        PreferenceStore.setAgreeShowRateDialog(app, false);
        assertFalse(manager.shouldShow());
    }

    @Test
    public void noDialogOnAFinishingActivity() {
        HomeActivity home = home();
        // finish only marks the screen as finishing; showDialog must then add no fragment, which
        // showsDialog checks after idling.
        home.finish();
        RateUsManager.getInstance(home).showDialog(home);
        assertFalse(showsDialog(home));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }
}
