/*
 * Wires the billing library to the app: the constructor registers the three subscription products
 * and hands this object in for the library's callbacks. Initialisation fills the price prefs and
 * the subscribed flag, while purchase callbacks and log steps go to prefs, the observer and the
 * analytics trackers. The hosting activity must pass each onActivityResult through, and
 * releasePurchaser disposes the store when the screen ends.
 */
package com.wellalor.Pereface.activities.premium;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dradario.inapplibrary.CancelStorage;
import com.dradario.inapplibrary.InAppPurchaser;
import com.dradario.inapplibrary.Product;
import com.dradario.inapplibrary.ProductStorage;
import com.dradario.inapplibrary.PurchaseCallback;
import com.dradario.inapplibrary.PurchaserInitListener;
import com.dradario.inapplibrary.SubscriptionStorage;
import com.dradario.inapplibrary.analytics.PurchaseLogger;
import com.wellalor.Pereface.R;
import com.wellalor.Pereface.activities.AnyfaceApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.firebase.FirebaseTracker;
import app.analytics.purchase.SingletonAnalyst;
import app.billing.store.BillingStore;
import app.constants.AppConstants;
import app.util.AppPrefs;
import app.util.PrefKeys;

/**
 * Sells the subscriptions through the Play store for one screen: loads their prices into the
 * prefs and broadcasts keyPriceReceived, restores owned purchases at start, buys, and marks the
 * user subscribed once a purchase has passed the store's checks, then tells the observer.
 */
public class PurchaseManager implements PurchaseCallback, PurchaserInitListener, PurchaseLogger {
    /**
     * Store ids of the three subscriptions; the same three are offered, priced and checked for
     * ownership.
     */
    static final String yearSku = "anyface_subscription_year";
    static final String yearNoTrialSku = "anyface_subscription_year_no_trial";
    static final String quarterSku = "anyface_subscription_quarter";

    private final Application application;
    private final PurchaseObserver observer;
    private final InAppPurchaser<BillingStore> purchaser;

    public PurchaseManager(Application application, PurchaseObserver observer) {
        this.application = application;
        this.observer = observer;
        List<Product> products = new ArrayList<>();
        for (String sku : new String[]{yearSku, yearNoTrialSku, quarterSku}) {
            products.add(new Product(sku, Product.ProductType.SUBSCRIPTION));
        }
        BillingStore store = new BillingStore(application, application.getString(R.string.billing_public_key), false);
        purchaser = new InAppPurchaser<>(new NoCancelStorage(), store, products, this, this,
                new SubscriptionStorage(application), this, null);
    }

    public void startPurchase(String sku) {
        // The loaded product carries the store's data; if findProduct returns null, a bare
        // subscription product with only the sku is bought instead.
        Product product = purchaser.getStore().findProduct(sku, 0);
        if (product == null) {
            product = new Product(sku, Product.ProductType.SUBSCRIPTION);
        }
        // The observer's simple class name goes in as the purchase source, which the logger
        // methods receive.
        purchaser.buyProduct(product, this, observer.getClass().getSimpleName(), null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The hosting activity must forward its results here; the store handles them.
        purchaser.getStore().handleActivityResult(requestCode, resultCode, data);
    }

    public void releasePurchaser() {
        // Call once the screen ends; only the store is disposed.
        purchaser.getStore().dispose();
    }

    // PurchaserInitListener

    @Override
    public void onInitFinished() {
        AppPrefs prefs = AppPrefs.getInstance(application);
        BillingStore store = purchaser.getStore();
        Product year = store.findProduct(yearSku, 0);
        Product yearNoTrial = store.findProduct(yearNoTrialSku, 0);
        Product quarter = store.findProduct(quarterSku, 0);
        // Prices are saved only for products the store found, so a missing product keeps its
        // earlier pref value.
        if (year != null) prefs.setPriceYearPurchase(year.getPrice());
        if (yearNoTrial != null) prefs.setPriceYearNoTrialPurchase(yearNoTrial.getPrice());
        if (quarter != null) {
            prefs.setQuarterPrice(quarter.getPrice());
            prefs.setQuarterNoTrialPrice(quarter.getPrice());
        }
        // Sent even when no price was found, so listeners always hear that loading ended.
        LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent(PrefKeys.keyPriceReceived));

        boolean owned = false;
        // owned ends true if the store holds any of the three, for example only the quarter plan;
        // with none held the flag is set false, clearing an earlier subscription.
        for (Product product : new Product[]{year, yearNoTrial, quarter}) {
            owned |= product != null && store.containsProduct(product);
        }
        prefs.setSubscribed(owned);
    }

    @Override
    public void onInitError(Throwable error) {
        Log.w("PurchaseManager", "billing unavailable", error);
    }

    @Override
    public void onStorageError(ProductStorage storage, Throwable error) {
        Log.w("PurchaseManager", "billing storage error", error);
    }

    // PurchaseCallback

    /**
     * A purchase that passed the signature check and carries a store order id.
     */
    @Override
    public void onPurchaseFinished(Product product) {
        // In this class the only place a purchase sets the subscribed flag, and it is set before
        // the screen is told.
        AppPrefs.getInstance(application).setSubscribed(true);
        observer.onPurchased();
    }

    @Override
    public void onPurchaseSuccess(Product product) {
        // The subscribed flag is left unchanged here; only a warning is logged.
        Log.w("PurchaseManager", "purchase not from the store, not subscribed: " + product.getSku());
    }

    @Override
    public void onPurchaseError(Product product, Throwable error) {
        Log.w("PurchaseManager", "purchase failed: " + product.getSku(), error);
    }

    @Override
    public void onPurchaseCancelled(Product product) {
        Log.i("PurchaseManager", "purchase cancelled: " + product.getSku());
    }

    @Override
    public void onPurchaseRestored(Product product) {
    }

    @Override
    public void onPurchaseStarted(Product product) {
    }

    // PurchaseLogger: each step to Firebase; a finished purchase also to the analysts

    private void log(String step, Product product) {
        // Each step becomes an event under AppConstants.purchaseEvents carrying the step name and
        // the sku.
        FirebaseTracker.getInstance(application).logEventWithParam(AppConstants.purchaseEvents, step, product.getSku());
    }

    @Override
    public void logBuyStart(Product product, String source, Map<String, String> extras) {
        log("buy_start", product);
    }

    @Override
    public void logError(Product product, String source, String message, Map<String, String> extras) {
        log("error", product);
    }

    @Override
    public void logPurchase(Product product, String source, Map<String, String> extras) {
        log("purchase", product);
    }

    @Override
    public void logCancel(Product product, String source, Map<String, String> extras) {
        log("cancel", product);
    }

    @Override
    public void logRestore(Product product, String source, Map<String, String> extras) {
        log("restore", product);
    }

    @Override
    public void logFinish(Product product, String source, Map<String, String> extras) {
        log("finish", product);
        // A finished purchase also goes to the subscription log and, when the application has one,
        // to its analyst.
        FirebaseTracker.getInstance(application).logSubscription(product.getSku());
        // The cast requires the Application given to the constructor to be an AnyfaceApplication.
        SingletonAnalyst analyst = ((AnyfaceApplication) application).getAnalyst();
        if (analyst != null) {
            Map<String, String> params = new HashMap<>();
            // Example: a trial subscription sends trial "1", its order id and its sku.
            params.put("trial", product.hasTrialPeriod() ? "1" : "0");
            params.put("order_id", product.getOrderId());
            params.put("current_product_id", product.getSku());
            analyst.logPurchase(params);
        }
    }

    @Override
    public void logSubscriptionExpired() {
        // The event name is the purchase event name with "_expired" appended.
        FirebaseTracker.getInstance(application).logEvent(AppConstants.purchaseEvents + "_expired");
    }

    /**
     * The app never asks to cancel a purchase, so there is never a cancel pending.
     */
    private static final class NoCancelStorage implements CancelStorage {
        @Override
        public boolean hasPendingCancel() {
            return false;
        }

        @Override
        public void setPendingCancel(boolean pendingCancel) {
        }

        @Override
        public String getPendingSku() {
            // No pending cancel, so no sku either.
            return null;
        }

        @Override
        public void clear() {
        }

        @Override
        public boolean isCancelAll() {
            return false;
        }
    }
}
