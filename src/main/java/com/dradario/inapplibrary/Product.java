/*
 * Mutable record of one purchasable item. Its sku and offer index identify it, price, trial and
 * legality details describe it, and bought, order id and token track its purchase state. The full
 * constructor rejects null for every non-nullable field, and the mask constructor substitutes
 * defaults chosen by bit. The two-argument constructor uses that mask to build a bare product of a
 * given type. Helpers classify the item by ProductType and tell whether a trial applies.
 */
package com.dradario.inapplibrary;

import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Product {

    /**
     * Immutable key that storages use, together with offerIndex, to find the product.
     */
    private final String sku;

    /**
     * Rewritten by InAppPurchaser on each init finish, from whether any storage contains the
     * product.
     */
    private boolean bought;

    private ProductType productType;

    private String orderId;

    private String purchaseToken;

    /**
     * Nullable; null or all-zero counts as no trial. InAppPurchaser saves an expiry from its days
     * part after a subscription purchase finishes.
     */
    private Period trialPeriod;

    private float priceAmount;
    private String price;
    private String name;
    private String description;
    private String currency;
    private long durationMillis;
    /**
     * The introductory price fields are nullable and default to null, while most other strings
     * default to empty.
     */
    private Float introductoryPriceAmount;
    private Period introductoryPricePeriod;
    private String introductoryPrice;
    private LegalityState legalityState;
    private String subscriptionPeriod;
    /**
     * Defaults to 0, the offer that is looked up when no index is given.
     */
    private int offerIndex;
    private List<String> offerTags;

    public final boolean isBought() {
        return this.bought;
    }

    public final void setBought(boolean bought) {
        this.bought = bought;
    }

    public final ProductType getProductType() {
        return this.productType;
    }

    public final String getOrderId() {
        return this.orderId;
    }

    public final void setPurchaseToken(String purchaseToken) {
        // Setters reject null, matching the non-null checks in the full constructor.
        Intrinsics.checkNotNullParameter(purchaseToken, "<set-?>");
        this.purchaseToken = purchaseToken;
    }

    public final Period getTrialPeriod() {
        return this.trialPeriod;
    }

    public final String getPrice() {
        return this.price;
    }


    public final LegalityState getLegalityState() {
        return this.legalityState;
    }

    public final void setLegalityState(LegalityState legalityState) {
        Intrinsics.checkNotNullParameter(legalityState, "<set-?>");
        this.legalityState = legalityState;
    }

    public final void setOrderId(String orderId) {
        Intrinsics.checkNotNullParameter(orderId, "<set-?>");
        this.orderId = orderId;
    }

    public final boolean hasTrialPeriod() {
        // False for a null trial and for a trial of 0 years, 0 months and 0 days.
        return !PeriodKt.isEmpty(this.trialPeriod);
    }

    /**
     * Both helpers classify purely by productType; NON_CONSUMABLE matches neither.
     */
    public final boolean isConsumable() {
        return this.productType == Product.ProductType.CONSUMABLE;
    }

    public final boolean isSubscription() {
        return this.productType == Product.ProductType.SUBSCRIPTION;
    }

    public final String getSku() {
        return this.sku;
    }

    public final int getOfferIndex() {
        return this.offerIndex;
    }

    @Override
    public String toString() {
        return "IaProduct(sku='" + this.sku + "', isBought=" + this.bought + ", productType=" + this.productType + ", orderId='" + this.orderId + "', purchaseToken='" + this.purchaseToken + "', priceAmount=" + this.priceAmount + ", price='" + this.price + "', name='" + this.name + "', description='" + this.description + "', currency='" + this.currency + "', trialPeriod=" + this.trialPeriod + ", freeTrialPeriod=" + this.trialPeriod + ", introductoryPricePeriod=" + this.introductoryPricePeriod + ", introductoryPrice=" + this.introductoryPrice + ", introductoryPriceAmount=" + this.introductoryPriceAmount + ", legalityState=" + this.legalityState + ", subscriptionPeriod='" + this.subscriptionPeriod + "', offerIndex=" + this.offerIndex + ", offerTags=" + this.offerTags + ")";
    }

    public Product(String sku, boolean bought, Product.ProductType productType, String orderId, String purchaseToken, float priceAmount, String price, String name, String description, String currency, long durationMillis, Period trialPeriod, Period introductoryPricePeriod, String introductoryPrice, Float introductoryPriceAmount, LegalityState legalityState, String subscriptionPeriod, int offerIndex, List<String> offerTags) {
        // Each check fails fast with the parameter's name; trialPeriod, introductoryPricePeriod,
        // introductoryPrice and introductoryPriceAmount may be null.
        Intrinsics.checkNotNullParameter(sku, "sku");
        Intrinsics.checkNotNullParameter(productType, "productType");
        Intrinsics.checkNotNullParameter(orderId, "orderId");
        Intrinsics.checkNotNullParameter(purchaseToken, "purchaseToken");
        Intrinsics.checkNotNullParameter(price, "price");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(currency, "currency");
        Intrinsics.checkNotNullParameter(legalityState, "legalityState");
        Intrinsics.checkNotNullParameter(subscriptionPeriod, "subscriptionPeriod");
        Intrinsics.checkNotNullParameter(offerTags, "offerTags");
        this.sku = sku;
        this.bought = bought;
        this.productType = productType;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.priceAmount = priceAmount;
        this.price = price;
        this.name = name;
        this.description = description;
        this.currency = currency;
        this.durationMillis = durationMillis;
        this.trialPeriod = trialPeriod;
        this.introductoryPricePeriod = introductoryPricePeriod;
        this.introductoryPrice = introductoryPrice;
        this.introductoryPriceAmount = introductoryPriceAmount;
        this.legalityState = legalityState;
        this.subscriptionPeriod = subscriptionPeriod;
        this.offerIndex = offerIndex;
        this.offerTags = offerTags;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public Product(String sku, boolean bought, ProductType productType, String orderId, String purchaseToken, float priceAmount, String price, String name, String description, String currency, long durationMillis, Period trialPeriod, Period introductoryPricePeriod, String introductoryPrice, Float introductoryPriceAmount, LegalityState legalityState, String subscriptionPeriod, int offerIndex, List offerTags, int mask, DefaultConstructorMarker marker) {
        // sku has no bit and is always passed. Bit 2 gives unbought, 4 SUBSCRIPTION, 8, 16, 64
        // through 512 and 65536 empty strings, 32 a zero price amount, 1024 zero duration, 2048
        // through 16384 null, 32768 NOT_DETECTED, 131072 offer 0 and 262144 empty tags.
        this(sku,
                (mask & 2) != 0 ? false : bought,
                (mask & 4) != 0 ? ProductType.SUBSCRIPTION : productType,
                (mask & 8) != 0 ? "" : orderId,
                (mask & 16) != 0 ? "" : purchaseToken,
                (mask & 32) != 0 ? 0.0F : priceAmount,
                (mask & 64) != 0 ? "" : price,
                (mask & 128) != 0 ? "" : name,
                (mask & 256) != 0 ? "" : description,
                (mask & 512) != 0 ? "" : currency,
                (mask & 1024) != 0 ? 0L : durationMillis,
                (mask & 2048) != 0 ? null : trialPeriod,
                (mask & 4096) != 0 ? null : introductoryPricePeriod,
                (mask & 8192) != 0 ? null : introductoryPrice,
                (mask & 16384) != 0 ? null : introductoryPriceAmount,
                (mask & 0x8000) != 0 ? Product.LegalityState.NOT_DETECTED : legalityState,
                (mask & 65536) != 0 ? "" : subscriptionPeriod,
                (mask & 131072) != 0 ? 0 : offerIndex,
                (mask & 262144) != 0 ? kotlin.collections.CollectionsKt.emptyList() : offerTags);
    }

    public Product(String sku, ProductType type) {
        // 524282 sets bit 2 and every bit from 8 to 262144 but not 4, so every field after the
        // type takes its default while the given type is kept. A null type still fails the
        // productType check in the full constructor.
        this(sku, false, type, (String) null, (String) null, 0.0F, (String) null, (String) null, (String) null, (String) null, 0L, (Period) null, (Period) null, (String) null, (Float) null, (LegalityState) null, (String) null, 0, (List) null, 524282, (DefaultConstructorMarker) null);
        Intrinsics.checkNotNullParameter(sku, "sku");
        Intrinsics.checkNotNullParameter(type, "type");
    }

    /**
     * NOT_DETECTED is the default for products built through the mask constructor.
     */
    public static enum LegalityState {
        NOT_DETECTED,
        FAKE,
        LEGAL;
    }

    public static enum ProductType {
        /**
         * Each constant carries a lowercase type name that getType returns.
         */
        NON_CONSUMABLE("nonConsumable"),
        CONSUMABLE("consumable"),
        SUBSCRIPTION("subscription");

        public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
        private final String type;

        public final String getType() {
            return this.type;
        }

        private ProductType(String type) {
            this.type = type;
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }
    }
}
