// Stand-in for the app store's billing service, which is not rebuilt here. It answers every
// query and every purchase unpaid. Only a test's own call to recordPurchase can make it report a
// product as bought; nothing in the app calls that method.
package com.mitadex.book.billing;

import java.util.HashMap;
import java.util.Map;

public class BillingStore {
    private static final Map<String, Long> purchases = new HashMap<>();

    /**
     * For tests only: records productId as bought at purchaseTime (milliseconds).
     */
    public static void recordPurchase(String productId, long purchaseTime) {
        purchases.put(productId, purchaseTime);
    }

    /**
     * For tests only: forgets every recorded purchase.
     */
    public static void clearPurchases() {
        purchases.clear();
    }

    /**
     * The purchase time of an owned product, or null when it is not bought.
     */
    public Long queryPurchase(String productId) {
        return purchases.get(productId);
    }

    /**
     * The purchase flow. There is no store screen to show, so it answers at once: the recorded
     * purchase time, or null for unpaid.
     */
    public Long purchase(String productId) {
        return purchases.get(productId);
    }
}
