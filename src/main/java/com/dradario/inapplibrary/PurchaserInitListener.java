/*
 * Learns of storage errors and of purchaser init failing or finishing.
 */
package com.dradario.inapplibrary;

public interface PurchaserInitListener {
    void onStorageError(ProductStorage storage, Throwable error);

    void onInitError(Throwable error);

    void onInitFinished();
}
