/*
 * A two-way choice: any type but SUBSCRIPTION, null included, maps to the one-time type.
 */
package app.billing.store.mapper;

import com.dradario.inapplibrary.Product;

/**
 * Maps a product type onto the billing library's product type.
 */
public final class ProductTypeMapper {
    /**
     * "subs" for subscriptions, "inapp" for one-time products.
     */
    public static String toBillingType(Product.ProductType type) {
        return type == Product.ProductType.SUBSCRIPTION ? "subs" : "inapp";
    }
}
