/*
 * Stand-in for Google Play Billing's client (com.android.billingclient), which needs the Play
 * Store. It connects at once and answers on the main thread: product details come from the
 * catalogue below (the products the app sells, with prices), a purchase flow always ends as
 * cancelled by the user, and queries return no purchases. It answers unpaid: only a test's own
 * call to addPurchase puts a purchase (its original JSON and signature) into the queries.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    private static final Map<String, ProductDetails> CATALOGUE = new LinkedHashMap<>();
    private static final Map<Purchase, String> PURCHASES = new LinkedHashMap<>();

    static {
        catalogue(new ProductDetails("anyface_subscription_year", "Year, free trial first",
                new long[] {0, 29_990_000}, new String[] {"P3D", "P1Y"}));
        catalogue(new ProductDetails("anyface_subscription_year_no_trial", "Year",
                new long[] {39_990_000}, new String[] {"P1Y"}));
        catalogue(new ProductDetails("anyface_subscription_quarter", "Quarter",
                new long[] {14_990_000}, new String[] {"P3M"}));
    }

    private static void catalogue(ProductDetails details) {
        CATALOGUE.put(details.getProductId(), details);
    }

    /** For tests only: a purchase of the given product type that later queries return. */
    public static synchronized void addPurchase(String productType, Purchase purchase) {
        PURCHASES.put(purchase, productType);
    }

    private static synchronized List<Purchase> purchases(String productType) {
        List<Purchase> result = new ArrayList<>();
        for (Map.Entry<Purchase, String> entry : PURCHASES.entrySet()) {
            if (entry.getValue().equals(productType)) result.add(entry.getKey());
        }
        return result;
    }

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * Ignores the context, which Play Billing's builder keeps in order to reach the Play Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "User canceled");
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        // Ready at once with no service bound; the real client turns ready only after its setup
        // succeeds.
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Reports every feature as supported; Play Billing answers per feature and device.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = CATALOGUE.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) found.add(details);
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = purchases(params.productType);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : purchases(params.productType)) records.add(new PurchaseHistoryRecord(purchase));
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records));
    }

    /** Unpaid: the flow starts and the user cancels it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(() -> purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        synchronized (BillingClient.class) {
            PURCHASES.keySet().removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        }
        mainHandler.post(() -> listener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // Leaves the stored purchase as it was; Play Billing records the acknowledgement on the
        // purchase.
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Ignored here; in Play Billing this call enables pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
