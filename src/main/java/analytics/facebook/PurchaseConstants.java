/*
 * Fixed values for logging trial purchases: a zero amount and the US dollar currency, each created
 * once and shared.
 */
package analytics.facebook;

import java.math.BigDecimal;
import java.util.Currency;

public final class PurchaseConstants {
    private static final BigDecimal zeroAmount = BigDecimal.ZERO;
    private static final Currency currency = Currency.getInstance("USD");

    public static final Currency getCurrency() {
        return currency;
    }

    public static final BigDecimal getZeroAmount() {
        return zeroAmount;
    }

}
