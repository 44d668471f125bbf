package com.mitadex.book.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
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

    private void addSendHandler(String packageName) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Send");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void aMissingFileIsSharedAsPlainTextWithoutStream() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String path : new String[]{ShareHelper.getShareImagePath(activity, true), ""}) {
            Intent intent = ShareHelper.buildShareIntent(activity, path);
            assertEquals("text/plain", intent.getType());
            assertFalse(intent.hasExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void aPackageShareGoesOnlyToThatPackage() throws Exception {
        addSendHandler("com.example.other");
        addSendHandler("com.facebook.katana");
        ShareHelper.shareToFacebook(activity, "");
        assertEquals(new ComponentName("com.facebook.katana", "com.facebook.katana.Send"),
                shadowOf(activity).getNextStartedActivity().getComponent());

        // Instagram has no handler here: nothing is sent, and nothing goes to another app.
        ShareHelper.shareToInstagram(activity, "");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
