/*
 * Completes the purchase query begun by InappQueryListener. On response code 0 it adds the
 * subscription purchases to the shared set, and in every case it hands that set to the original
 * onComplete, so each query ends with one onComplete call.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

final class SubsQueryListener implements PurchasesResponseListener {

    final InappQueryListener inappListener;

    SubsQueryListener(InappQueryListener inappQueryListener) {
        inappListener = inappQueryListener;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult subsResult, List<Purchase> subsPurchases) {
        Intrinsics.checkNotNullParameter(subsResult, "subsResult");
        Intrinsics.checkNotNullParameter(subsPurchases, "subsPurchases");

        // A failed subscription response still completes, with the in-app results alone.
        if (subsResult.getResponseCode() == 0) {
            inappListener.purchases.addAll(subsPurchases);
        }

        BillingManager.getLogger(inappListener.manager).debug("BillingManager", "getCurrentPurchases SUBS results: " + subsPurchases.size());
        InappQueryListener inappQueryListener = this.inappListener;

        inappQueryListener.onComplete.invoke(inappQueryListener.purchases);
    }
}
