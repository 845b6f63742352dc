package com.dradario.inapplibrary;

/**
 * Signals that the billing client exceeded its retry count.
 */
public final class RetryLimitException extends BillingStoreException {
    /**
     * Always carries the same fixed message and has no fields.
     */
    public RetryLimitException() {
        super("Too many retry counts for billing client");
    }
}
