/*
 * Called by PurchaseManager once a finished purchase has marked the user subscribed.
 */
package com.wellalor.Pereface.activities.premium;

/**
 * A screen that moves on once the user has subscribed.
 */
public interface PurchaseObserver {
    void onPurchased();
}
