/*
 * Checks the splash screen's timed hand-off: launched through the app's launcher intent, it starts
 * the home screen and finishes only once its delay has run on the main looper. If it is destroyed
 * first, nothing is started.
 */
package com.mitadex.book.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mitadex.book.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The launcher intent comes from the package manager, so the launch also depends on the
     * manifest's launcher entry. setup() takes the activity through create, start and resume.
     */
    private static ActivityController<SplashActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    }

    @Test
    public void opensHomeAfterItsDelayAndFinishes() {
        SplashActivity splash = launch().get();
        // At 1100 ms nothing has started yet, which puts the delay above 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
        // At 1200 ms in total the home screen has started, so the delay lies between 1100 and 1200
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The second poll is null, so exactly one activity was started.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void destroyedBeforeTheDelayOpensNothing() {
        ActivityController<SplashActivity> controller = launch();
        // The activity is torn down well inside the delay, and five idle seconds then run any
        // posted work far past it.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }
}
