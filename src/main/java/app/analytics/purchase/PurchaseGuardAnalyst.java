/*
 * Wraps another analyst so that purchase_completed can reach it only through logPurchase. Both
 * logging methods check the name before forwarding and throw IllegalStateException on a match,
 * while enabling and every other event pass straight through.
 */
package app.analytics.purchase;

import android.content.Context;

import app.analytics.Analyst;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Throws on attempts to send a purchase event manually that will not work.
 * Purchase events must be sent via [logPurchase], only.
 */
public final class PurchaseGuardAnalyst implements SingletonAnalyst {
    private final Analyst wrapped;

    public PurchaseGuardAnalyst(Context context, Analyst wrapped) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(wrapped, "wrapped");
        this.wrapped = wrapped;
    }

    private final void rejectManualPurchase(String event) {
        // The double negation reduces to a plain equality check: it throws exactly when the name
        // is purchase_completed, before anything is forwarded.
        if (!!Intrinsics.areEqual("purchase_completed", event)) {
            throw new IllegalStateException("You are logging purchase_completed events manually. Use IPurchaseAnalyst.logPurchase() instead"
                    .toString());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.wrapped.setEnabled(enabled);
    }

    @Override
    public void logEvent(String event) {
        Intrinsics.checkNotNullParameter(event, "event");
        rejectManualPurchase(event);
        this.wrapped.logEvent(event);
    }

    @Override
    public void logEventWithParams(String event, Map<String, String> params) {
        Intrinsics.checkNotNullParameter(event, "event");
        rejectManualPurchase(event);
        this.wrapped.logEventWithParams(event, params);
    }

    @Override
    public void logPurchase(Map<String, String> params) {
        Intrinsics.checkNotNullParameter(params, "params");
        // Calls the wrapped analyst directly and so skips the check that would otherwise reject
        // this name.
        this.wrapped.logEventWithParams("purchase_completed", params);
    }
}
