/*
 * Checks ShareActivity in two ways. One test starts the coloring service that the application
 * asked for, opens ColorActivity, fills the pumpkin with a tap at a page point mapped into view
 * coordinates, presses publish and builds ShareActivity from the Intent it started. The preview's
 * center pixel must be opaque and not white, and must match the center of the image written to the
 * share path. The other test checks which start targets and work ids show a ShareFragment, that
 * home finishes, and that recreating keeps one fragment.
 */
package com.mitadex.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mitadex.book.TestSupport;
import com.mitadex.book.feature.share.ShareFragment;
import com.mitadex.book.halloween.R;
import com.mitadex.book.service.ColorService;
import com.mitadex.book.utils.ShareHelper;
import com.mitadex.filler.ColorActivity;
import com.mitadex.photoview.PhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    /**
     * A plain activity the static start methods are called on, so the Intent they start can be
     * read from its shadow.
     */
    private Activity from;

    @Before
    public void setUp() {
        // Mounted storage, where the share image and saved works are written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void publishOpensTheColouredPageAndWritesShareImage() throws Exception {
        // The application asked for the coloring service at start; the host creates it.
        Robolectric.buildService(ColorService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        ColorActivity.start(from, "pumpkin_01", "from_normal_list");
        // Built from the Intent that ColorActivity.start sent, with the page id and source as
        // extras.
        ActivityController<ColorActivity> color = Robolectric.buildActivity(ColorActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        TestSupport.settle();

        // Tap inside the pumpkin (image point 40,100 of the 200x200 page) to fill it.
        PhotoView photo = color.get().findViewById(R.id.photoview);
        float[] xy = {40, 100};
        // mapPoints takes the page point through the image matrix into the view's content area;
        // the padding is added after, since the matrix starts inside it.
        photo.getImageMatrix().mapPoints(xy);
        float x = xy[0] + photo.getPaddingLeft(), y = xy[1] + photo.getPaddingTop();
        // Both events share one down time and come 50 ms apart, so the view takes them as a single
        // tap.
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.settle();

        color.get().findViewById(R.id.action_publish).performClick();
        Intent intent = shadowOf(color.get()).getNextStartedActivity();
        // The coloring screen is paused, as it would be once the share screen comes in front of
        // it.
        color.pause();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        TestSupport.settle();

        Bitmap preview = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.share_view)).getDrawable()).getBitmap();
        Bitmap written;
        try (InputStream in = new FileInputStream(ShareHelper.getShareImagePath(share, true))) {
            written = BitmapFactory.decodeStream(in);
        }
        // An opaque, non-white center pixel shows that the fill reached the share preview.
        int pixel = preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2);
        assertEquals(255, Color.alpha(pixel));
        assertNotEquals(Color.WHITE, pixel);
        // The written file has the same center pixel as the preview.
        assertEquals(pixel, written.getPixel(written.getWidth() / 2, written.getHeight() / 2));
        // Opaque at the right edge too.
        assertEquals(255, Color.alpha(written.getPixel(written.getWidth() - 1, written.getHeight() / 2)));
    }

    @Test
    public void onlyAWorkIdWithTheSharePageTargetShowsTheFragment() {
        // The select-page target hides the toolbar and adds no ShareFragment.
        ShareActivity.start(from, "pumpkin_01", "go_to_work_select_page");
        ShareActivity select = Robolectric.buildActivity(ShareActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, select.findViewById(R.id.toolbar).getVisibility());
        assertFalse(select.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ShareFragment);

        // Without a work id, even the share-page target leaves the container empty.
        ShareActivity.start(from, null, "go_to_share_page");
        ShareActivity noId = Robolectric.buildActivity(ShareActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals(null, noId.getSupportFragmentManager().findFragmentById(R.id.fragment_container));

        // The home menu item finishes the activity.
        shadowOf(noId).clickMenuItem(android.R.id.home);
        assertTrue(noId.isFinishing());

        // Recreated, the activity keeps the restored fragment and adds no second one.
        ShareActivity.start(from, "pumpkin_01", "go_to_share_page");
        // Recreating restores the fragment from saved state; the count below shows no second one
        // is added.
        ShareActivity shown = Robolectric.buildActivity(ShareActivity.class, shadowOf(from).getNextStartedActivity()).setup().recreate().get();
        int shareFragments = 0;
        for (Fragment fragment : shown.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShareFragment) shareFragments++;
        }
        assertEquals(1, shareFragments);
    }
}
