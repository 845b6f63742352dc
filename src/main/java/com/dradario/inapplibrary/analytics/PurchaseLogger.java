/*
 * Declares the analytics callbacks for each step of a purchase; PurchaseManager implements them
 * and forwards every step to its trackers.
 */
package com.dradario.inapplibrary.analytics;

import com.dradario.inapplibrary.Product;

import java.util.Map;

/**
 * Hears each step of a purchase, with the source it started from and its extras (may be null).
 */
public interface PurchaseLogger {
    void logBuyStart(Product product, String source, Map<String, String> extras);

    /**
     * Same arguments as the other steps, plus the error message.
     */
    void logError(Product product, String source, String message, Map<String, String> extras);

    void logPurchase(Product product, String source, Map<String, String> extras);

    void logCancel(Product product, String source, Map<String, String> extras);

    void logRestore(Product product, String source, Map<String, String> extras);

    void logFinish(Product product, String source, Map<String, String> extras);

    /**
     * The only step reported without a product, source or extras.
     */
    void logSubscriptionExpired();
}
