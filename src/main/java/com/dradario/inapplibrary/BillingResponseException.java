/*
 * Folds the code and the text into one message, e.g. code 1 and "x" give "responseCode = 1,
 * message = x".
 */
package com.dradario.inapplibrary;

import kotlin.jvm.internal.Intrinsics;

/**
 * A billing call answered with an error response code.
 */
public final class BillingResponseException extends BillingException {
    public BillingResponseException(int responseCode, String message) {
        super("responseCode = " + responseCode + ", message = " + message);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
