/*
 * Drives the share screen with a page whose 200x100 green work bitmap is already in the loader's
 * cache. The system share, Facebook and Instagram buttons are checked for the image intents they
 * send, with a toast when the target app is missing. Saving to the album is checked for the file
 * it writes and the media-scan broadcast, and the preview for its size. setUp mounts external
 * storage, seeds the cache, and starts ShareActivity with the exact intent ShareActivity.start
 * builds.
 */
package com.mitadex.book.feature.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.mitadex.book.TestSupport;
import com.mitadex.book.activity.ShareActivity;
import com.mitadex.book.halloween.R;
import com.mitadex.book.utils.FileUtils;
import com.mitadex.book.utils.ShareHelper;
import com.mitadex.filler.FillerData;
import com.mitadex.filler.FillerDataLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShareActivity share;

    @Before
    public void setUp() throws Exception {
        // With storage mounted, the share image and album paths can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The coloring screen leaves the page's work bitmap in the loader's cache (200x100, green).
        FillerData data = new FillerData("pumpkin_02");
        // The 200x100 size is what makes the preview twice as wide as it is high, and the green
        // fill is what the saved album file is checked for.
        Bitmap work = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        work.eraseColor(Color.GREEN);
        data.setWork(work);
        FillerDataLoader.getInstance().save("pumpkin_02", data);

        // A plain host activity only captures the intent from ShareActivity.start. ShareActivity
        // is then built from that intent, so its extras arrive as they would in the app.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.start(from, "pumpkin_02", "go_to_share_page");
        share = Robolectric.buildActivity(ShareActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        TestSupport.settle();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Returns the next activity the share screen started after the click settles, or null if none
     * was.
     */
    private Intent click(int id) throws Exception {
        share.findViewById(id).performClick();
        TestSupport.settle();
        return shadowOf(share).getNextStartedActivity();
    }

    /**
     * A null packageName means the intent names no component, as with the plain share button. Each
     * intent must send the same file as the stream extra.
     */
    private static void assertSendsShareImage(Intent intent, String packageName) {
        assertNotNull("nothing was shared", intent);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("image/*", intent.getType());
        assertEquals(Uri.fromFile(new File(ShareHelper.getShareImagePath(RuntimeEnvironment.getApplication(), true))),
                intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(packageName, intent.getComponent() == null ? null : intent.getComponent().getPackageName());
    }

    @Test
    public void shareButtonsSendTheImageToTheirApps() throws Exception {
        // Registers apps that accept image sends so the Facebook and Instagram targets resolve.
        TestSupport.installSender("com.facebook.katana", "image/*");
        TestSupport.installSender("com.instagram.android", "image/*");
        // The share image was written when the page loaded, before the first click. A quick
        // double tap shows the one waiting dialog once and shares twice.
        share.findViewById(R.id.share).performClick();
        // 50 ms sits between the two taps of the double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertSendsShareImage(click(R.id.share), null);
        // The first tap's share intent is the one still queued after the second tap's intent was
        // taken.
        assertSendsShareImage(shadowOf(share).getNextStartedActivity(), null);
        assertSendsShareImage(click(R.id.fb_share), "com.facebook.katana");
        assertSendsShareImage(click(R.id.instagram_share), "com.instagram.android");
        assertNull(share.getSupportFragmentManager().findFragmentByTag(WaitingFragment.TAG));
    }

    @Test
    public void aMissingAppGetsAToastAndNoShare() throws Exception {
        // No sender is installed in this test, so no intent is started and a toast shows instead.
        assertNull(click(R.id.fb_share));
        assertEquals(share.getString(R.string.app_not_installed), ShadowToast.getTextOfLatestToast());
        // The toast record is cleared so the Instagram toast is checked on its own.
        ShadowToast.reset();
        assertNull(click(R.id.instagram_share));
        assertEquals(share.getString(R.string.app_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveToAlbumWritesThePageAndScansIt() throws Exception {
        share.findViewById(R.id.save_img).performClick();
        // A save that ends before the waiting dialog shows.
        Thread.sleep(500);
        TestSupport.settle();

        // The album folder under the app directory should hold exactly the one saved page.
        File[] album = new File(FileUtils.getAppDirPath(app) + "HalloweenBook/").listFiles();
        assertEquals(1, album.length);
        Bitmap saved;
        try (InputStream in = new FileInputStream(album[0])) {
            saved = BitmapFactory.decodeStream(in);
        }
        // (100, 50) is the centre of the 200x100 work bitmap, so the saved image carries the
        // page's pixels.
        assertEquals(Color.GREEN, saved.getPixel(100, 50));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The first broadcast asks the media scanner to scan the saved file's URI.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        assertEquals(Uri.fromFile(album[0]), broadcasts.get(0).getData());
        // The waiting dialog closed.
        assertNull(share.getSupportFragmentManager().findFragmentByTag(WaitingFragment.TAG));
    }

    @Test
    public void previewIs55PercentOfTheScreenHighWithThePageAspect() {
        ViewGroup.LayoutParams params = share.findViewById(R.id.share_view).getLayoutParams();
        // The height is 55% of the screen height, truncated to an int. The width is twice that,
        // matching the 200x100 page.
        assertEquals((int) (0.55 * share.getResources().getDisplayMetrics().heightPixels), params.height);
        assertEquals(params.height * 2, params.width);
    }
}
