/*
 * Reports trial purchases through the wrapped analyst as a purchase of zero US dollars, followed
 * by an add-to-cart event and a StartTrial event, each carrying the same params. Non-trial
 * purchases are never sent; a warning is logged only while this analyst is enabled.
 */
package analytics.facebook;

import android.util.Log;

import app.analytics.facebook.FacebookAnalyst;
import app.analytics.facebook.FacebookParams;
import app.analytics.purchase.PurchaseAnalyst;

import java.util.Map;

public final class FacebookPurchaseAnalyst extends PurchaseAnalyst {

    private final FacebookAnalyst analyst;

    public FacebookPurchaseAnalyst(FacebookAnalyst analyst) {
        this.analyst = analyst;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Switches this analyst and the wrapped one together, so both are on or both are off.
        super.setEnabled(enabled);
        this.analyst.setEnabled(enabled);
    }

    @Override
    public void sendPurchase(String event, Map<String, String> params) {
        if (PurchaseAnalyst.parser.isTrial(params)) {

            this.analyst.getLogger().logPurchase(PurchaseConstants.getZeroAmount(), PurchaseConstants.getCurrency(), FacebookParams.fromMap(params));

            this.analyst.logEventWithParams("fb_mobile_add_to_cart", params);
            this.analyst.logEventWithParams("StartTrial", params);

        } else if (isEnabled()) {
            Log.w("FacebookPurchaseAnalyst", "Trying to log non trial purchase " + params + ", skipping it");
        }
    }
}
