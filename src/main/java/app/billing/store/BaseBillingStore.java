/*
 * Sets a legality state on products by checking their order ID, as a base that store
 * implementations build on over BaseStore. isGpaPurchase feeds applyLegalStatus. BillingStore's
 * purchase wrapper calls applyLegalStatus before it decides which callback a finished purchase
 * goes to.
 */
package app.billing.store;

import com.dradario.inapplibrary.ActivityProvider;
import com.dradario.inapplibrary.BaseStore;
import com.dradario.inapplibrary.Product;

/**
 * Base billing path store.
 *
 */
public abstract class BaseBillingStore extends BaseStore {

    public static final Companion Companion = new Companion();

    public BaseBillingStore(final ActivityProvider activityProvider) {
        super(activityProvider);
    }

    /**
     * Checks if this is a GPA purchase.
     *
     * @param product The product to check
     * @return true if this is a GPA purchase
     */
    public boolean isGpaPurchase(final Product product) {
        // The match ignores case and looks anywhere in the order ID, so "gpa.12" and "xGPAx" both
        // count as GPA purchases.
        return kotlin.text.StringsKt.contains(product.getOrderId(), "GPA", true);
    }

    /**
     * Apply legal status to the product.
     *
     * @param product The product to apply legal status to
     */
    public void applyLegalStatus(final Product product) {
        // The order ID check wins over the bought flag. A matching ID gives LEGAL even when
        // isBought is false; otherwise a bought product is FAKE and an unbought one is
        // NOT_DETECTED.
        product.setLegalityState(isGpaPurchase(product)
                ? Product.LegalityState.LEGAL
                : product.isBought()
                ? Product.LegalityState.FAKE
                : Product.LegalityState.NOT_DETECTED);
    }

    /**
     * Billing path companion object.
     *
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
