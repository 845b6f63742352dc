/*
 * Turns the results of a batch consume into ClearCallback calls. Each response code other than 0,
 * Play Billing's OK code, becomes one onClearFailed call with a BillingException. Only a batch
 * with no failures produces onClearFinished. BillingStore.queryPurchases passes this object to
 * BillingManager.consumePurchases.
 */
package app.billing.store;

import app.billing.BillingManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dradario.inapplibrary.BillingException;
import com.dradario.inapplibrary.ClearCallback;

import java.util.List;
import java.util.stream.Collectors;

import kotlin.collections.CollectionsKt;

/**
 * Reports the outcome of a batch consume to a {@link ClearCallback}.
 */
public final class ConsumeResultCallback implements BillingManager.PurchaseBatchListener {
    final ClearCallback listener;

    ConsumeResultCallback(ClearCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onBatchComplete(final List<? extends Purchase> purchases,
                                 final List<BillingResult> billingResults) {
        final List<Integer> resultCodes = billingResults
                .stream()
                .map(BillingResult::getResponseCode)
                .collect(Collectors.toList());
        final List<Integer> failedPurchases = resultCodes
                .stream()
                .filter(p -> p != 0)
                .collect(Collectors.toList());

        int index = 0;
        // Product names are joined with ", " with no length limit, giving messages such as "Sku a,
        // b resultCode: 7".
        for (int response : failedPurchases) {
            final String skus = CollectionsKt.joinToString(purchases.get(index++).getProducts(), ", ", "", "", -1, "...", null);
            this.listener.onClearFailed(new BillingException("Sku " + skus + " resultCode: " + response));
        }

        // Finished is reported only when every code was 0, so one failure among many suppresses
        // onClearFinished. An empty batch still counts as finished.
        if (failedPurchases.isEmpty()) {
            this.listener.onClearFinished();
        }
    }
}
