/*
 * Checks the intents ShareHelper builds and where it sends them. A path with no file behind it, or
 * an empty path, must give a text/plain share with no EXTRA_STREAM. A share aimed at a named
 * package must start only that package's activity. Senders are installed through TestSupport, and
 * tearDown resets it after each test.
 */
package com.mitadex.book.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.mitadex.book.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void aMissingFileIsSharedAsPlainTextWithoutStream() {
        // Storage is marked mounted so the share image path can be resolved; the loop tries that
        // path, which the test never writes, and an empty path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String path : new String[]{ShareHelper.getShareImagePath(activity, true), ""}) {
            Intent intent = ShareHelper.buildShareIntent(activity, path);
            assertEquals("text/plain", intent.getType());
            assertFalse(intent.hasExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void aPackageShareGoesOnlyToThatPackage() throws Exception {
        // The other sender accepts the same type, so the exact component check shows the share is
        // pinned to the Facebook package rather than resolved among all matches.
        TestSupport.installSender("com.example.other", "text/plain");
        TestSupport.installSender("com.facebook.katana", "text/plain");
        ShareHelper.shareToFacebook(activity, "");
        assertEquals(new ComponentName("com.facebook.katana", "com.facebook.katana.Send"),
                shadowOf(activity).getNextStartedActivity().getComponent());

        // Instagram has no handler here: nothing is sent, and nothing goes to another app.
        ShareHelper.shareToInstagram(activity, "");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
