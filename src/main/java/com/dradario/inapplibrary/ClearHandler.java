/*
 * Receives the outcomes of clearing cancelled purchases for an InAppPurchaser. Successes wipe the
 * purchaser's cancel storage, and failures go to its init listener as storage errors against the
 * composite storage.
 */
package com.dradario.inapplibrary;

import kotlin.jvm.internal.Intrinsics;

public final class ClearHandler implements ClearCallback {
    final InAppPurchaser purchaser;

    ClearHandler(InAppPurchaser inAppPurchaser) {
        this.purchaser = inAppPurchaser;
    }

    public void onClearError(Product product, Throwable throwable) {
        Intrinsics.checkNotNullParameter(product, "product");
        Intrinsics.checkNotNullParameter(throwable, "error");

        // The cancel storage is left untouched on failure, so the pending cancel stays recorded.
        purchaser.notifyError(purchaser.compositeStorage, throwable);
    }

    public void onCleared(Product product) {
        Intrinsics.checkNotNullParameter(product, "product");
        clearCancelStorage();
    }

    public void onClearFailed(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "error");

        purchaser.notifyError(purchaser.compositeStorage, throwable);
    }

    public void onClearFinished() {
        clearCancelStorage();
    }

    public final void clearCancelStorage() {
        purchaser.getCancelStorage().clear();
    }

}
