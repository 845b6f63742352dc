/*
 * Handles the in-app step of queryCurrentPurchases. It adds the returned in-app purchases to the
 * shared set when the response code is 0, then either starts the subscription query, whose
 * SubsQueryListener completes the set, or, when subscriptions are unsupported, passes the set
 * straight to onComplete.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.HashSet;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class InappQueryListener implements PurchasesResponseListener {

    final BillingManager manager;
    /**
     * Created by queryCurrentPurchases and shared with SubsQueryListener; both add to it, and
     * onComplete receives this same instance.
     */
    final HashSet purchases;
    final Function1 onComplete;

    InappQueryListener(BillingManager manager, HashSet purchases, Function1 onComplete) {
        this.manager = manager;
        this.purchases = purchases;
        this.onComplete = onComplete;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult inappsResult, List<Purchase> inappPurchases) {
        Intrinsics.checkNotNullParameter(inappsResult, "inappsResult");
        Intrinsics.checkNotNullParameter(inappPurchases, "inappPurchases");
        BillingManager.getLogger(this.manager).debug("BillingManager", "getCurrentPurchases INAPP results: " + inappPurchases.size());

        // A failed in-app response adds nothing, but the subscription step still runs.
        if (inappsResult.getResponseCode() == 0) {
            this.purchases.addAll(inappPurchases);
        }

        if (BillingManager.isSubscriptionSupported(this.manager)) {
            BillingManager.getBillingClient(this.manager).queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new SubsQueryListener(this));
        } else {
            this.onComplete.invoke(this.purchases);
        }
    }
}
