/*
 * Checks how IntentHelper starts viewer activities on a device where only registered activities
 * can be started. Each test builds an activity and passes it through device, which turns on
 * activity checking. It then reads back the started intent through the activity's shadow. With
 * that checking on, an intent that resolves to no registered activity is not recorded as started.
 */
package com.mitadex.book.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.mitadex.book.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntentHelperTest {

    /** An activity on a device where only the activities that are registered can be started. */
    private static ShadowActivity device(Activity activity) {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for a start that
        // no registered activity can handle, instead of recording every intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        return shadowOf(activity);
    }

    @Test
    public void storePageFallsBackToAnyViewerWithoutTheStoreApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = device(activity);
        // Registers a browser whose filter takes VIEW https intents with the default category,
        // which startActivity adds to implicit intents; without that category the intent would not
        // resolve to it.
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);

        // No store app is registered, so the intent can only reach the browser: it must carry the
        // https page, pin no package, and have FLAG_ACTIVITY_NEW_TASK as its only flag, since the
        // whole flag word is compared.
        IntentHelper.openStorePage(activity, "com.mitadex.color");
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.mitadex.color"), intent.getData());
        assertNull(intent.getPackage());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void nothingToHandleAnIntentIsIgnored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = device(activity);
        // With nothing registered, each of the three helpers must absorb its failed start; the
        // test expects no exception and no started intent.
        IntentHelper.openStorePage(activity, "com.mitadex.color");
        IntentHelper.openPolicyPage(activity);
        IntentHelper.sendFeedbackEmail(activity);
        assertNull(shadow.getNextStartedActivity());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }
}
