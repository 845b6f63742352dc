/*
 * Turns purchase_completed events into AppsFlyer purchase events by delegating to an
 * AppsFlyerAnalyst, which both sends them and writes the debug log.
 */
package app.analytics.purchase.appsflyer;

import java.util.Map;

import app.analytics.appsflyer.AppsFlyerAnalyst;
import app.analytics.purchase.PurchaseAnalyst;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppsFlyerPurchaseAnalyst extends PurchaseAnalyst {
    private static final Marker parser2 = new Marker(null);
    private final AppsFlyerAnalyst analyst;

    public AppsFlyerPurchaseAnalyst(AppsFlyerAnalyst analyst) {
        super();
        Intrinsics.checkNotNullParameter(analyst, "analyst");
        this.analyst = analyst;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Keeps both flags in step, so the base class console line and the AppsFlyer debug line
        // switch on and off together.
        super.setEnabled(enabled);
        this.analyst.setEnabled(enabled);
    }

    public void sendPurchase(String event, Map<String, String> params) {
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(params, "params");
        // Trial is checked before lifetime: {"trial":"1","lifetime":"1"} maps to g_sub_trial, and
        // a map with neither flag gives g_sub_wo_trial.
        String af_event = parser.isTrial(params) ? "g_sub_trial" : parser.isLifetime(params) ? "g_lifetime" : "g_sub_wo_trial";
        // Only the product and order ids are forwarded, as af_content_id and order_id; missing
        // ones are sent as empty strings.
        this.analyst.logEventWithParams(af_event, MapsKt.mapOf(TuplesKt.to("af_content_id", PurchaseAnalyst.parser.getProductId(params)), TuplesKt.to("order_id", PurchaseAnalyst.parser.getOrderId(params))));
    }

    private static final class Marker {
        private Marker() {
        }

        public /* synthetic */ Marker(DefaultConstructorMarker marker) {
            this();
        }
    }
}
