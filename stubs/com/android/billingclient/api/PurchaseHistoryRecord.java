// Stand-in for Google Play Billing (com.android.billingclient): see BillingClient.
package com.android.billingclient.api;

import java.util.List;

/** The most recent purchase of a product, as the purchase history reports it. */
public final class PurchaseHistoryRecord {
    private final Purchase purchase;

    PurchaseHistoryRecord(Purchase purchase) {
        this.purchase = purchase;
    }

    public List<String> getProducts() {
        return purchase.getProducts();
    }
}
