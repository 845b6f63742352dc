package com.dradario.inapplibrary;

import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A billing system that both holds products and buys them. InAppPurchaser starts it once, from its
 * own constructor, through initWithProducts.
 */
public interface BillingStore extends ProductStorage, Buyer {

    /**
     * Initialize store with given iaProducts list and purchase callback
     * to process billing transactions
     *
     * @param iaProducts         products to init store
     * @param purchaseCallback   callback to escalate any purchase results
     * @param onInited           called if store successfully inited
     * @param onError            callback to handle init errors
     */
    void initWithProducts(
            List<Product> iaProducts,
            PurchaseCallback purchaseCallback,
            Function0<Unit> onInited,
            Function1<? super Throwable, Unit> onError);
}
