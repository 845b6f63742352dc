package com.dradario.inapplibrary;

import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Purchase operations shared by a billing store and the purchaser that wraps it.
 */
public interface Buyer {

    void clearPurchases(
            Function0<Unit> onCleared,
            Function1<? super Throwable, Unit> onError);

    /**
     * Start buying flow for given product. Result will be reported to given callback.
     *
     * @param source String descriptor to indicate from where purchase started.
     */
    void buyProduct(
            Product product,
            PurchaseCallback purchaseCallback,
            String source,
            Map<String, String> extras);

    /**
     * onCleared receives the restored product; onError receives the product together with the
     * failure.
     */
    void restoreProduct(
            Product product,
            Function1<? super Product, Unit> onCleared,
            Function2<? super Product, ? super Throwable, Unit> onError);

    void clearCancelled(ClearCallback callback);

    final class BuyerDefaults {
        // Bit 8 of mask selects the default extras (null).
        public static void buyProduct(
                Buyer buyer,
                Product product,
                PurchaseCallback purchaseCallback,
                String source,
                Map<String, String> extras,
                int mask,
                Object superCall) {
            // A non-null superCall always throws. With mask bit 8 set, the passed extras are
            // replaced by null whatever they held.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: buy");
            }
            buyer.buyProduct(product, purchaseCallback, source, (mask & 8) != 0 ? null : extras);
        }
    }
}
