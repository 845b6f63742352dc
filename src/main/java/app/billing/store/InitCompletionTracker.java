/*
 * Runs the inapp and subscription purchase-history queries through BillingManager, and calls a
 * completion function once both have answered. Each query's callback sets its own flag and then
 * checks both, so whichever answers last triggers completion. BillingStore creates a fresh tracker
 * for each successful query round, so the flags always start false.
 */
package app.billing.store;

import app.billing.BillingManager;

import com.android.billingclient.api.BillingClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Tracks completion of inapp and subscription join queries.
 *
 */
public final class InitCompletionTracker {

    private final BillingManager billingManager;
    private boolean inappDone;
    private boolean subsDone;

    public InitCompletionTracker(final BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    public void waitForInit(final Function0<Unit> onFinished) {
        // Both queries start one after the other without waiting, so the order in which their
        // callbacks arrive does not matter.
        this.billingManager.queryPurchaseHistory(BillingClient.SkuType.INAPP, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                InitCompletionTracker.this.setInappDone(true);
                InitCompletionTracker.this.runIfDone(onFinished);
                return Unit.INSTANCE;
            }
        });
        this.billingManager.queryPurchaseHistory(BillingClient.SkuType.SUBS, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                InitCompletionTracker.this.setSubsDone(true);
                InitCompletionTracker.this.runIfDone(onFinished);
                return Unit.INSTANCE;
            }
        });
    }

    private void setInappDone(final boolean done) {
        this.inappDone = done;
    }

    private void setSubsDone(final boolean done) {
        this.subsDone = done;
    }

    private void runIfDone(final Function0<Unit> onFinished) {
        // Runs only when both flags are set; if either history query never calls back, onFinished
        // is never invoked.
        if (this.inappDone && this.subsDone) {
            onFinished.invoke();
        }
    }
}
