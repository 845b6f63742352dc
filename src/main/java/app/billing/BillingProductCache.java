/*
 * Keeps an in-memory cache of Play Billing purchases and product listings, turning each
 * ProductDetails into one or more Product values. Purchases go into a map keyed by each purchase's
 * first product id. Listings go into a set: one Product per one-time item and one per subscription
 * offer, with a separate map of offer counts per product id. The public add methods merge into
 * what is cached and never clear it. Lookups scan the set by sku and offer index, and the list
 * getters return copies. Concurrent collections let readers and writers on different threads share
 * this state.
 */
package app.billing;

import app.billing.store.BillingPeriod;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.dradario.inapplibrary.Product;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class BillingProductCache {
   /**
    * Holds every converted listing, where a subscription adds one entry per offer; iteration walks
    * a snapshot, so a scan sees no changes made while it runs.
    */
   private final CopyOnWriteArraySet<Product> productDetails = new CopyOnWriteArraySet();
   /**
    * Number of subscription offers last seen per product id; each new listing for that id
    * overwrites the count.
    */
   private final ConcurrentHashMap<String, Integer> offerCounts = new ConcurrentHashMap();
   /**
    * Purchases keyed by their first product id, so a later purchase with the same first id
    * replaces the earlier one.
    */
   private final ConcurrentHashMap<String, Purchase> purchaseMap = new ConcurrentHashMap();

   /**
    * Merges purchases into purchaseMap, emptying it first when replace is true; a null list
    * changes nothing, even with replace set.
    */
   private final void updatePurchases(List<? extends Purchase> purchases, boolean replace) {
      if (purchases != null) {
         if (replace) {
            this.purchaseMap.clear();
         }

         Iterator iterator = purchases.iterator();

         while(iterator.hasNext()) {
            Purchase purchase = (Purchase)iterator.next();
            ConcurrentHashMap map = this.purchaseMap;
            List products = purchase.getProducts();
            Intrinsics.checkNotNullExpressionValue(products, "it.products");
            // first() throws if a purchase lists no products, while addPurchase skips such a
            // purchase instead.
            Object sku = CollectionsKt.first(products);
            Intrinsics.checkNotNullExpressionValue(sku, "it.products.first()");
            map.put(sku, purchase);
         }
      }

   }

   /**
    * Converts and stores listings, clearing the set first when replace is true; a null list is
    * ignored. Type "inapp" yields at most one Product, and every other type goes down the
    * subscription path with one Product per offer.
    */
   private final void updateProductDetails(List<ProductDetails> detailsList, boolean replace) {
      if (detailsList != null) {
         if (replace) {
            this.productDetails.clear();
         }

         Iterator iterator = detailsList.iterator();

         while(iterator.hasNext()) {
            ProductDetails details = (ProductDetails)iterator.next();
            Product product;
            if (Intrinsics.areEqual(details.getProductType(), "inapp")) {
               product = this.toOneTimeDetails(details);
               // A one-time listing without one-time offer details converts to null and is not
               // added.
               if (product != null) {
                  this.productDetails.add(product);
               }
            } else {
               CopyOnWriteArraySet set = this.productDetails;
               List products = this.toSubscriptionDetails(details);
               set.addAll((Collection)products);
            }
         }
      }

   }

   /**
    * Builds a Product from the one-time offer's price, formatted price and currency plus the
    * listing's id, name and description; returns null when the listing has no one-time offer.
    */
   private final Product toOneTimeDetails(ProductDetails details) {
      ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
      if (offer != null) {
         Intrinsics.checkNotNullExpressionValue(offer, "details.oneTimePurchaseOfferDetails ?: return null");
         String productId = details.getProductId();
         Intrinsics.checkNotNullExpressionValue(productId, "details.productId");
         float price = this.convertMicros((float)offer.getPriceAmountMicros());
         String formattedPrice = offer.getFormattedPrice();
         Intrinsics.checkNotNullExpressionValue(formattedPrice, "oneTimePurchaseOfferDetails.formattedPrice");
         String name = details.getName();
         Intrinsics.checkNotNullExpressionValue(name, "details.name");
         String description = details.getDescription();
         Intrinsics.checkNotNullExpressionValue(description, "details.description");
         String currencyCode = offer.getPriceCurrencyCode();
         Intrinsics.checkNotNullExpressionValue(currencyCode, "oneTimePurchaseOfferDetails.priceCurrencyCode");
         return new Product(productId, false, null, null, null, price, formattedPrice, name, description, currencyCode, 0L, null, null, null, null, null, null, 0, null, 523294, null);
      } else {
         return null;
      }
   }

   /**
    * Turns each subscription offer into a Product whose offer index is the offer's position in the
    * list, recording the offer count first; with no offer list it returns an empty list and leaves
    * offerCounts untouched.
    */
   private final List<Product> toSubscriptionDetails(ProductDetails details) {
      List offers = details.getSubscriptionOfferDetails();
      List result;
      if (offers != null) {
         Intrinsics.checkNotNullExpressionValue(offers, "details.subscriptionOffe\u2026ils ?: return emptyList()");
         ConcurrentHashMap counts = this.offerCounts;
         String productId = details.getProductId();
         Intrinsics.checkNotNullExpressionValue(productId, "details.productId");
         counts.put(productId, offers.size());
         ArrayList products = new ArrayList(CollectionsKt.collectionSizeOrDefault(offers, 10));
         Iterator offerIterator = offers.iterator();

         int index;
         for(index = 0; offerIterator.hasNext(); ++index) {
            Object next = offerIterator.next();
            // Stops the running index from silently wrapping past Integer.MAX_VALUE.
            if (index < 0) {
               CollectionsKt.throwIndexOverflow();
            }

            ProductDetails.SubscriptionOfferDetails offerDetails = (ProductDetails.SubscriptionOfferDetails)next;
            Intrinsics.checkNotNullExpressionValue(offerDetails, "offerDetails");
            ProductDetails.PricingPhases pricingPhases = offerDetails.getPricingPhases();
            Intrinsics.checkNotNullExpressionValue(pricingPhases, "offerDetails.pricingPhases");
            List phases = pricingPhases.getPricingPhaseList();
            Intrinsics.checkNotNullExpressionValue(phases, "offerDetails.pricingPhases.pricingPhaseList");
            // The last pricing phase is taken as the recurring price; last() throws if an offer
            // has no phases.
            ProductDetails.PricingPhase mainPhase = (ProductDetails.PricingPhase)CollectionsKt.last(phases);
            Iterator phaseIterator = phases.iterator();

            // trial phase: the first one that costs nothing
            Object trialCandidate;
            while(true) {
               if (!phaseIterator.hasNext()) {
                  trialCandidate = null;
                  break;
               }

               trialCandidate = phaseIterator.next();
               ProductDetails.PricingPhase phase = (ProductDetails.PricingPhase)trialCandidate;
               Intrinsics.checkNotNullExpressionValue(phase, "it");
               // A free phase is picked even when it is the last one, so a free main phase is
               // reported as both main and trial.
               if (phase.getPriceAmountMicros() == 0L) {
                  break;
               }
            }

            ProductDetails.PricingPhase trialPhase = (ProductDetails.PricingPhase)trialCandidate;
            phaseIterator = phases.iterator();

            // introductory phase: the first paid one cheaper than the main phase
            Object introCandidate;
            while(true) {
               if (!phaseIterator.hasNext()) {
                  introCandidate = null;
                  break;
               }

               introCandidate = phaseIterator.next();
               ProductDetails.PricingPhase phase = (ProductDetails.PricingPhase)introCandidate;
               Intrinsics.checkNotNullExpressionValue(phase, "it");
               // Example: phases of 0, 990000 and 4990000 micros give trial the first, intro the
               // second and main the third. A single paid phase is compared with itself, so no
               // intro is found.
               if (phase.getPriceAmountMicros() > 0L) {
                  long phasePrice = phase.getPriceAmountMicros();
                  Intrinsics.checkNotNullExpressionValue(mainPhase, "pricingPhaseMain");
                  if (phasePrice < mainPhase.getPriceAmountMicros()) {
                     break;
                  }
               }
            }

            ProductDetails.PricingPhase introPhase = (ProductDetails.PricingPhase)introCandidate;
            productId = details.getProductId();
            Intrinsics.checkNotNullExpressionValue(productId, "details.productId");
            Intrinsics.checkNotNullExpressionValue(mainPhase, "pricingPhaseMain");
            float price = this.convertMicros((float)mainPhase.getPriceAmountMicros());
            String formattedPrice = mainPhase.getFormattedPrice();
            Intrinsics.checkNotNullExpressionValue(formattedPrice, "pricingPhaseMain.formattedPrice");
            String name = details.getName();
            Intrinsics.checkNotNullExpressionValue(name, "details.name");
            String description = details.getDescription();
            Intrinsics.checkNotNullExpressionValue(description, "details.description");
            String currencyCode = mainPhase.getPriceCurrencyCode();
            Intrinsics.checkNotNullExpressionValue(currencyCode, "pricingPhaseMain.priceCurrencyCode");
            Product.ProductType type = Product.ProductType.SUBSCRIPTION;
            String trialPeriodText;
            String introPeriodText;
            BillingPeriod trialPeriod;
            // The period text goes through BillingPeriodParser; a missing phase or null period
            // leaves the field null.
            if (trialPhase != null && (trialPeriodText = trialPhase.getBillingPeriod()) != null) {
               trialPeriod = BillingPeriod.BillingPeriodParser.parse(trialPeriodText);
            } else {
               trialPeriod = null;
            }

            BillingPeriod introPeriod;
            if (introPhase != null && (introPeriodText = introPhase.getBillingPeriod()) != null) {
               introPeriod = BillingPeriod.BillingPeriodParser.parse(introPeriodText);
            } else {
               introPeriod = null;
            }

            String introFormattedPrice;
            if (introPhase != null) {
               introFormattedPrice = introPhase.getFormattedPrice();
            } else {
               introFormattedPrice = null;
            }

            Float introPrice;
            if (introPhase != null) {
               introPrice = this.convertMicros((float)introPhase.getPriceAmountMicros());
            } else {
               introPrice = null;
            }

            // The main phase's billing period is stored as its raw string, unlike the trial and
            // intro periods, which are parsed.
            String billingPeriod = mainPhase.getBillingPeriod();
            Intrinsics.checkNotNullExpressionValue(billingPeriod, "pricingPhaseMain.billingPeriod");
            List offerTags = offerDetails.getOfferTags();
            Intrinsics.checkNotNullExpressionValue(offerTags, "offerDetails.offerTags");
            // index is passed so findProductDetails can tell offers of the same product apart.
            products.add(new Product(productId, false, type, null, null, price, formattedPrice, name, description, currencyCode, 0L, trialPeriod, introPeriod, introFormattedPrice, introPrice, null, billingPeriod, index, offerTags, 33818, null));
         }

         result = (List)products;
      } else {
         result = CollectionsKt.emptyList();
      }

      return result;
   }

   /**
    * Merges without clearing purchases already cached.
    */
   public final void addPurchases(List<? extends Purchase> purchases) {
      this.updatePurchases(purchases, false);
   }

   /**
    * Merges without clearing, so listings from earlier calls stay and a re-added listing depends
    * on Product equality to avoid a second copy.
    */
   public final void addProductDetails(List<ProductDetails> detailsList) {
      this.updateProductDetails(detailsList, false);
   }

   /**
    * Linear scan returning the first Product with both the given sku and offer index, or null when
    * none matches; among several matches, insertion order decides.
    */
   public final Product findProductDetails(String sku, int offerIndex) {
      Intrinsics.checkNotNullParameter(sku, "sku");
      Iterator iterator = this.productDetails.iterator();

      Object found;
      while(true) {
         if (!iterator.hasNext()) {
            found = null;
            break;
         }

         found = iterator.next();
         Product product = (Product)found;
         boolean matches;
         if (Intrinsics.areEqual(product.getSku(), sku) && product.getOfferIndex() == offerIndex) {
            matches = true;
         } else {
            matches = false;
         }

         if (matches) {
            break;
         }
      }

      return (Product)found;
   }

   public final List<Product> getProductDetails() {
      Collection products = (Collection)this.productDetails;
      // toList builds a new list, so later cache changes do not show in the result.
      return CollectionsKt.toList(products);
   }

   public final List<Purchase> getPurchases() {
      Collection purchases = this.purchaseMap.values();
      Intrinsics.checkNotNullExpressionValue(purchases, "purchaseMap.values");
      // The copy follows the map's iteration order, not the order purchases were added.
      return CollectionsKt.toList(purchases);
   }

   public final Purchase getPurchase(String sku) {
      Intrinsics.checkNotNullParameter(sku, "sku");
      // Returns null when no purchase is stored under that sku.
      return (Purchase)this.purchaseMap.get(sku);
   }

   public final Purchase removePurchase(String sku) {
      Intrinsics.checkNotNullParameter(sku, "sku");
      // Returns the removed purchase, or null if none was stored.
      return (Purchase)this.purchaseMap.remove(sku);
   }

   public final void addPurchase(Purchase purchase) {
      Intrinsics.checkNotNullParameter(purchase, "purchase");
      List products = purchase.getProducts();
      Intrinsics.checkNotNullExpressionValue(products, "purchase.products");
      // A purchase with no product ids is dropped rather than throwing.
      String sku = (String)CollectionsKt.firstOrNull(products);
      if (sku != null) {
         this.purchaseMap.put(sku, purchase);
      }

   }

   /**
    * Converts micro-units to whole units: 1990000 micros becomes 1.99.
    */
   private final float convertMicros(float micros) {
      return micros / (float)1000000L;
   }
}
