/*
 * Receives each stage of a purchase for a product: start, success, cancellation, restore, error
 * and finish.
 */
package com.dradario.inapplibrary;

public interface PurchaseCallback {
    void onPurchaseError(Product product, Throwable error);

    void onPurchaseSuccess(Product product);

    void onPurchaseCancelled(Product product);

    void onPurchaseRestored(Product product);

    void onPurchaseFinished(Product product);

    void onPurchaseStarted(Product product);
}
