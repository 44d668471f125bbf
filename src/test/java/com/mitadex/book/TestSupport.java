package com.mitadex.book;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mitadex.book.billing.BillingManager;
import com.mitadex.book.billing.BillingStore;
import com.mitadex.book.manager.PageManager;
import com.mitadex.book.model.ColorGroupRepository;
import com.mitadex.book.service.ColorService;
import com.mitadex.book.utils.RateUsManager;
import com.mitadex.book.utils.TextureManager;
import com.mitadex.book.utils.UnzippedWorkCache;
import com.mitadex.filler.FillerDataLoader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the app's singletons put back as a new process has them, the main looper run
 * while background loads finish, and a screen drawn into a PNG.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Call after each test: the next test's application starts like a new process. */
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{PageManager.class, BillingManager.class, ColorService.class,
                ColorGroupRepository.class, TextureManager.class, RateUsManager.class,
                UnzippedWorkCache.class, FillerDataLoader.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        BillingStore.clearPurchases();
    }

    /** Installs an app whose activity takes ACTION_SEND of the given type. */
    public static void installSender(String packageName, String type) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Send");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** Lets the main looper run its delayed messages while background loads (Glide) finish. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    /** Draws the activity's window into a PNG under target/screens/ and returns the bitmap. */
    public static Bitmap screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
        return bitmap;
    }
}
