/*
 * Persists whether a cancel is pending, for one sku or for all.
 */
package com.dradario.inapplibrary;

public interface CancelStorage {
    boolean hasPendingCancel();

    void setPendingCancel(boolean pendingCancel);

    String getPendingSku();

    void clear();

    boolean isCancelAll();

}
