/*
 * Unchecked base exception for billing failures that rejects a null message at construction.
 */
package com.dradario.inapplibrary;

import kotlin.jvm.internal.Intrinsics;

public class BillingException extends RuntimeException {
    public BillingException(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
