/*
 * Base for backends that only handle finished purchases: every entry point leads into
 * trackPurchase, which drops any event not named purchase_completed and hands the rest to the
 * subclass's sendPurchase. logEvent passes an empty map through logEventWithoutParams, so a bare
 * purchase_completed still reaches sendPurchase, with no params. The shared static parser reads
 * the purchase fields out of the params map.
 */
package app.analytics.purchase;

import java.util.Collections;
import java.util.Map;

import app.analytics.Analyst;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class PurchaseAnalyst implements Analyst {
    protected static final PurchaseParser parser = new PurchaseParser(null);
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void logEvent(String event) {
        Intrinsics.checkNotNullParameter(event, "event");
        logEventWithoutParams(event, false);
    }

    protected final boolean isEnabled() {
        return this.enabled;
    }

    public final void logEventWithParams(String event, Map<String, String> params) {
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(params, "params");
        trackPurchase(event, params, false);
    }

    public final void trackPurchase(String event, Map<String, String> params, boolean removeNullParams) {
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(params, "params");
        // Every other event is dropped without notice here, so a subclass sees only purchases.
        if (!Intrinsics.areEqual(event, "purchase_completed")) {
            return;
        }
        sendPurchase(event, params);
        // The flag affects only this console line; sendPurchase runs first either way.
        if (this.enabled) {
            System.out.println("log purchase event: with name " + event + ", and params " + params);
        }
    }

    public final void logEventWithoutParams(String event, boolean dispatchImmediately) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Collections.emptyMap is immutable, so sendPurchase implementations must not write into
        // the map they receive.
        Map<String, String> params = Collections.emptyMap();
        Intrinsics.checkNotNullExpressionValue(params, "emptyMap()");
        logEventWithParams(event, params);
    }

    public abstract void sendPurchase(String str, Map<String, String> map);

    public static final class PurchaseParser {
        private PurchaseParser() {
        }

        public /* synthetic */ PurchaseParser(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Lookups cope with missing keys: {"trial":"1"} gives isTrial true and isLifetime false,
         * and getOrderId on a map without order_id returns an empty string.
         */
        public final boolean isLifetime(Map<String, String> map) {
            Intrinsics.checkNotNullParameter(map, "<this>");
            return BooleanFlagKt.parseFlag(map.get("lifetime"));
        }

        public final boolean isTrial(Map<String, String> map) {
            Intrinsics.checkNotNullParameter(map, "<this>");
            return BooleanFlagKt.parseFlag(map.get("trial"));
        }

        public final String getOrderId(Map<String, String> map) {
            Intrinsics.checkNotNullParameter(map, "<this>");
            String str = map.get("order_id");
            return str == null ? "" : str;
        }

        public final String getProductId(Map<String, String> map) {
            Intrinsics.checkNotNullParameter(map, "<this>");
            String str = map.get("current_product_id");
            return str == null ? "" : str;
        }
    }
}
