package com.dradario.inapplibrary;

import kotlin.jvm.internal.Intrinsics;

/**
 * Marker exception for errors that occur in {@link BillingStore}.
 */
public class BillingStoreException extends BillingException {
    /**
     * Rejects a null message, as its superclass BillingException does.
     */
    public BillingStoreException(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
