// Stand-in for Google Play Billing (com.android.billingclient): see BillingClient.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** A subscription of the store's catalogue: one offer of pricing phases. */
public final class ProductDetails {
    private final String productId;
    private final String name;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    /** One phase per price and ISO-8601 period, in order (a free trial first). */
    ProductDetails(String productId, String name, long[] priceMicros, String[] periods) {
        this.productId = productId;
        this.name = name;
        List<PricingPhase> phases = new ArrayList<>();
        for (int i = 0; i < priceMicros.length; i++) phases.add(new PricingPhase(priceMicros[i], periods[i]));
        subscriptionOffers = Collections.singletonList(
                new SubscriptionOfferDetails(productId + ":offer0", new PricingPhases(phases)));
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return BillingClient.SkuType.SUBS;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        // Gives the name again, while the library gives the product's own description from the
        // store listing.
        return name;
    }

    /** None: the catalogue sells no one-time products. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    public abstract static class OneTimePurchaseOfferDetails {
        public abstract long getPriceAmountMicros();

        public abstract String getFormattedPrice();

        public abstract String getPriceCurrencyCode();
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public List<String> getOfferTags() {
            return Collections.emptyList();
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return phases;
        }
    }

    public static final class PricingPhase {
        private final long priceMicros;
        private final String billingPeriod;

        PricingPhase(long priceMicros, String billingPeriod) {
            this.priceMicros = priceMicros;
            this.billingPeriod = billingPeriod;
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }

        public String getFormattedPrice() {
            // Always US dollars here, while the library formats the price in the user's store
            // currency and locale.
            return priceMicros == 0 ? "Free" : String.format(Locale.US, "$%.2f", priceMicros / 1_000_000.0);
        }

        public String getPriceCurrencyCode() {
            // Fixed here; the library gives the ISO 4217 code of the user's store currency.
            return "USD";
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }
    }
}
