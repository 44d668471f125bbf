package com.mitadex.book.billing;

import android.util.Log;

import com.mitadex.book.base.BaseBillingActivity;
import com.mitadex.book.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the purchase state of the one product, which unlocks the premium pages. The state is a
 * UserInfo, and only what the store reports changes it: the saved user is re-checked against the
 * store when billing starts, so a stored value alone never counts as bought.
 */
public class BillingManager {
    private static final String TAG = "BillingManager";
    private static final String PRODUCT_ID = "halloween_vip";
    private static BillingManager instance = null;
    private BillingStore store;
    /**
     * Null until init() has asked the store, so isPurchased() is false before that.
     */
    private UserInfo user;
    private List<BaseBillingActivity> activities = new ArrayList<>();

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        if (instance == null)
            instance = new BillingManager();
        return instance;
    }

    /**
     * Connects to the store and takes the state it reports, then tells the registered activities
     * that billing is ready.
     */
    public void init() {
        store = new BillingStore();
        Long purchaseTime = store.queryPurchase(PRODUCT_ID);
        Log.d(TAG, "init: purchaseTime " + purchaseTime);
        UserInfo loaded = UserInfo.loadUser();
        // An empty product id turns a saved purchase that the store no longer reports into
        // status "none".
        loaded.updateFromPurchase(purchaseTime != null ? PRODUCT_ID : "", purchaseTime != null ? purchaseTime : 0);
        user = loaded;
        for (BaseBillingActivity activity : new ArrayList<>(activities)) {
            activity.onBillingReady();
        }
    }

    /**
     * Registers an activity for onBillingReady and refreshPurchaseState; it is told at once when
     * billing is already ready.
     */
    public void register(BaseBillingActivity activity) {
        activities.add(activity);
        if (user != null) {
            activity.onBillingReady();
        }
    }

    public void unregister(BaseBillingActivity activity) {
        activities.remove(activity);
    }

    /**
     * Asks the store to buy the product. Only a purchase that the store reports is saved, and the
     * registered activities then refresh.
     */
    public void purchase() {
        if (store == null) {
            init();
        }
        Long purchaseTime = store.purchase(PRODUCT_ID);
        Log.d(TAG, "purchase: purchaseTime " + purchaseTime);
        if (purchaseTime == null) {
            return;
        }
        user.updateFromPurchase(PRODUCT_ID, purchaseTime);
        for (BaseBillingActivity activity : new ArrayList<>(activities)) {
            activity.refreshPurchaseState();
        }
    }

    public boolean isPurchased() {
        return user != null && user.hasStatus();
    }

    /**
     * The same product removes the ads.
     */
    public boolean hasAdRemoved() {
        return isPurchased();
    }
}
