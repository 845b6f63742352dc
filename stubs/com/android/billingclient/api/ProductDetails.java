// Stand-in for Google Play Billing (com.android.billingclient): see BillingClient.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** A product of the store's catalogue: a one-time price, or one subscription offer of phases. */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    /** Subscriptions take one phase per price and ISO-8601 period, in order (a free trial first). */
    ProductDetails(String productId, String productType, String name, long[] priceMicros, String[] periods) {
        this.productId = productId;
        this.productType = productType;
        this.name = name;
        if (BillingClient.SkuType.INAPP.equals(productType)) {
            oneTimeOffer = new OneTimePurchaseOfferDetails(priceMicros[0]);
            subscriptionOffers = null;
        } else {
            List<PricingPhase> phases = new ArrayList<>();
            for (int i = 0; i < priceMicros.length; i++) phases.add(new PricingPhase(priceMicros[i], periods[i]));
            oneTimeOffer = null;
            subscriptionOffers = Collections.singletonList(
                    new SubscriptionOfferDetails(productId + ":offer0", new PricingPhases(phases)));
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return name;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    static String format(long micros) {
        return String.format(Locale.US, "$%.2f", micros / 1_000_000.0);
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceMicros;

        OneTimePurchaseOfferDetails(long priceMicros) {
            this.priceMicros = priceMicros;
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }

        public String getFormattedPrice() {
            return format(priceMicros);
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }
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
            return priceMicros == 0 ? "Free" : format(priceMicros);
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }
    }
}
