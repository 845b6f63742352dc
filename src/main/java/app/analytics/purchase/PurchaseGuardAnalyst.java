package app.analytics.purchase;

import android.content.Context;

import app.analytics.Analyst;

import kotlin.w.c.q;

/**
 * Throws on attempts to send a purchase event manually that will not work.
 * Purchase events must be sent via [IPurchaseAnalyst.logPurchase], only.
 */
public final class PurchaseGuardAnalyst implements SingletonAnalyst {
    private final Analyst wrapped;

    public PurchaseGuardAnalyst(Context context, Analyst wrapped) {
        q.e(context, "context");
        q.e(wrapped, "wrapped");
        this.wrapped = wrapped;
    }

    /**
     * Runs before forwarding, so a rejected event never reaches the wrapped analyst.
     */
    private final void rejectManualPurchase(String event) {
        if (!!q.a("purchase_completed", event)) {
            throw new IllegalStateException("You are logging purchase_completed events manually. Use IPurchaseAnalyst.logPurchase() instead"
                    .toString());
        }
    }

    /**
     * Passed straight through without any check.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.wrapped.setEnabled(enabled);
    }

    @Override
    public void logEvent(String event) {
        q.e(event, "event");
        rejectManualPurchase(event);
        this.wrapped.logEvent(event);
    }
}
