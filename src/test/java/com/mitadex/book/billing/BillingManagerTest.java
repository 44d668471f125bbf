package com.mitadex.book.billing;

import android.app.Application;

import com.mitadex.book.TestSupport;
import com.mitadex.book.base.BaseBillingActivity;
import com.mitadex.book.utils.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private static final String GOOD_USER = "{\"a\":\"vip\",\"b\":\"vip_halloween_vip\",\"c\":\"good\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final int[] refreshed = new int[1];

    private BaseBillingActivity listener() {
        return new BaseBillingActivity() {
            @Override
            public void refreshPurchaseState() {
                refreshed[0]++;
            }
        };
    }

    @Test
    public void onlyAPurchaseTheStoreReportsCountsAndOnlyRegisteredActivitiesHearOfIt() {
        BillingManager manager = BillingManager.getInstance();
        BaseBillingActivity registered = listener(), gone = listener();
        manager.register(registered);
        manager.register(gone);
        manager.unregister(gone);
        manager.purchase();
        assertFalse(manager.isPurchased());
        assertEquals(0, refreshed[0]);

        BillingStore.recordPurchase("halloween_vip", System.currentTimeMillis() - 1000);
        manager.purchase();
        assertTrue(manager.isPurchased());
        assertTrue(manager.hasAdRemoved());
        assertEquals(1, refreshed[0]);
    }

    @Test
    public void aStartTakesThePurchaseFromTheStoreAndNotFromTheSavedUser() throws Exception {
        PreferenceStore.setUser(app, GOOD_USER);
        PreferenceStore.getEditor(app).putBoolean("is_vip", true).commit();
        assertFalse(BillingManager.getInstance().isPurchased());
        BillingManager.getInstance().init();
        assertFalse(BillingManager.getInstance().isPurchased());

        TestSupport.reset();
        BillingStore.recordPurchase("halloween_vip", System.currentTimeMillis() - 1000);
        BillingManager.getInstance().init();
        assertTrue(BillingManager.getInstance().isPurchased());

        // A new process, and the store no longer reports the purchase that the saved user holds.
        TestSupport.reset();
        BillingManager.getInstance().init();
        assertFalse(BillingManager.getInstance().isPurchased());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }
}
