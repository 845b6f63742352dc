/*
 * Billing-store exception that carries an integer error code and a raw message, with equality
 * based on both values.
 */
package com.dradario.inapplibrary;

import kotlin.jvm.internal.Intrinsics;

public final class BillingInitializeException extends BillingStoreException {

    private final int errorCode;
    private final String message;

    public BillingInitializeException(int errorCode, String message) {
        // The combined text goes to the superclass, but getMessage is overridden to return only
        // the raw message.
        super("errorCode = " + errorCode + ", message = " + message);
        Intrinsics.checkNotNullParameter(message, "message");

        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof BillingInitializeException) {
                BillingInitializeException other = (BillingInitializeException) o;
                // Two instances are equal when both code and message match, which keeps equals
                // consistent with hashCode.
                return this.errorCode == other.errorCode && Intrinsics.areEqual(this.getMessage(), other.getMessage());
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public int hashCode() {
        int code = this.errorCode;
        String currentMessage = this.getMessage();
        // Code 3 with a message hashing to h gives 93 + h; a null message would add 0.
        int result = code * 31;
        result += currentMessage != null ? currentMessage.hashCode() : 0;
        return result;
    }

    public String toString() {
        return "BillingInitializeException(errorCode=" + this.errorCode + ", message=" + this.getMessage() + ")";
    }
}
