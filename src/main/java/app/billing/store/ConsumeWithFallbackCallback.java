/*
 * Turns the results of a batch consume into calls to two Kotlin functions. Each response code
 * other than 0, Play Billing's OK code, invokes onError once with a BillingException naming the
 * products. onCleared runs only when no code failed. BillingStore.consumePending uses it for
 * bought consumables that still have a cached purchase.
 */
package app.billing.store;

import app.billing.BillingManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dradario.inapplibrary.BillingException;

import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;

/**
 * Reports failed consumes to an error callback and completion to a cleared callback.
 */
public final class ConsumeWithFallbackCallback implements BillingManager.PurchaseBatchListener {
    final Function1<? super Throwable, Unit> onError;
    final Function0<Unit> onCleared;

    ConsumeWithFallbackCallback(Function1<? super Throwable, Unit> onError, Function0<Unit> onCleared) {
        this.onError = onError;
        this.onCleared = onCleared;
    }

    @Override
    public void onBatchComplete(final List<? extends Purchase> purchases,
                                 final List<BillingResult> billingResults) {
        final List<Integer> resultCodes = billingResults
                .stream()
                .map(BillingResult::getResponseCode)
                .collect(Collectors.toList());

        // Codes are taken in result order, so a batch with codes [0, 7, 0] yields one failure with
        // code 7.
        final List<Integer> failedPurchases = resultCodes
                .stream()
                .filter(p -> p != 0)
                .collect(Collectors.toList());

        int index = 0;
        // The product names are joined with ", " and no limit, so a failure message reads like
        // "Sku a, b resultCode: 7".
        for (int response : failedPurchases) {
            final String skus = CollectionsKt.joinToString(purchases.get(index++).getProducts(), ", ", "", "", -1, "...", null);
            this.onError.invoke(new BillingException("Sku " + skus + " resultCode: " + response));
        }

        // onCleared and onError never both fire for one batch: any failure suppresses onCleared.
        if (failedPurchases.isEmpty()) {
            this.onCleared.invoke();
        }
    }
}
