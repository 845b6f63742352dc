/*
 * Front end for in-app billing that wraps one BillingStore, starts its initialization from the
 * constructor and drives the steps that follow. The store's onInited leads to onStoreInited, which
 * clears purchases and then runs finishPurchaserInit to connect all storages and replay any
 * pending cancel. Readiness from the store and from the optional extra storage flows through a
 * CompositeStorage into storeListener. That listener marks products bought, tells the outside
 * listener and drops an expired saved subscription. Purchases go straight to the store, with their
 * callbacks wrapped so each outcome is logged and trial subscriptions have their expiry saved.
 */
package com.dradario.inapplibrary;

import com.dradario.inapplibrary.analytics.PurchaseLogger;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public class InAppPurchaser<T extends BillingStore> implements Buyer {

    /**
     * Outside listener; errors from store init, from clearing and from cancel replay all arrive at
     * its onStorageError.
     */
    private final PurchaserInitListener purchaserInitListener;
    /**
     * Package-visible so ClearHandler can report errors against it.
     */
    final CompositeStorage compositeStorage;
    /**
     * Same list that is passed to the store; each product's bought flag is rewritten every time
     * storeListener.onInitFinished runs.
     */
    private final List<Product> products;
    private final PurchaseLogger logger;

    private final T storeResolver;
    /**
     * Bridges CompositeStorage events to purchaserInitListener and adds extra work when init
     * finishes.
     */
    private final PurchaserInitListener storeListener;
    /**
     * Read after the store's purchases are cleared, to decide whether a cancel must be replayed;
     * ClearHandler empties it once the replay succeeds.
     */
    private CancelStorage cancelStorage;
    /**
     * Holds the sku and expiry of a subscription that was saved after a trial purchase.
     */
    private final SubscriptionStorage activeSubscriptionStorage;

    public InAppPurchaser(
            CancelStorage cancelStorage,
            T storeResolver,
            List<Product> products,
            PurchaserInitListener purchaserInitListener,
            PurchaseLogger logger,
            SubscriptionStorage activeSubscriptionStorage,
            PurchaseCallback purchaseNotificationCallback,
            ProductStorage amazonProductsStorage
    ) {
        Intrinsics.checkNotNullParameter(cancelStorage, "cancelStorage");
        Intrinsics.checkNotNullParameter(storeResolver, "storeResolver");
        Intrinsics.checkNotNullParameter(products, "products");
        Intrinsics.checkNotNullParameter(purchaserInitListener, "purchaserInitListener");
        Intrinsics.checkNotNullParameter(logger, "logger");
        Intrinsics.checkNotNullParameter(activeSubscriptionStorage, "activeSubscriptionStorage");
        Intrinsics.checkNotNullParameter(purchaseNotificationCallback, "purchaseNotificationCallback");

        this.cancelStorage = cancelStorage;
        this.storeResolver = storeResolver;
        this.products = products;
        this.purchaserInitListener = purchaserInitListener;
        this.logger = logger;
        this.activeSubscriptionStorage = activeSubscriptionStorage;
        this.storeListener = new PurchaserInitListener() {
            @Override
            public void onStorageError(ProductStorage storage, Throwable error) {
                Intrinsics.checkNotNullParameter(storage, "storage");
                Intrinsics.checkNotNullParameter(error, "error");

                getPurchaserInitListener().onStorageError(storage, error);
            }

            @Override
            public void onInitError(Throwable error) {
                Intrinsics.checkNotNullParameter(error, "error");

                getPurchaserInitListener().onInitError(error);
            }

            @Override
            public void onInitFinished() {
                for (Product product : InAppPurchaser.this.products) {
                    // Bought means some storage in the composite contains the product, so a
                    // product that no storage holds is reset to false.
                    product.setBought(compositeStorage.containsProduct(product));
                }

                // The outside listener hears of completion before any expired subscription is
                // cleared.
                getPurchaserInitListener().onInitFinished();
                restoreActiveSubscription();
            }
        };
        // Built after storeListener exists, because the composite registers itself on the store at
        // once; the extra storage is optional.
        this.compositeStorage = new CompositeStorage(storeResolver, storeListener);
        if (amazonProductsStorage != null) {
            compositeStorage.addStorage(amazonProductsStorage);
        }

        final class OnStoreInitedReference extends FunctionReferenceImpl implements Function0 {
            OnStoreInitedReference(InAppPurchaser<?> purchaser) {
                super(0, purchaser, InAppPurchaser.class, "onStoreInited", "onStoreInited()V", 0);
            }

            @Override
            public Object invoke() {
                ((InAppPurchaser<?>) receiver).onStoreInited();
                return Unit.INSTANCE;
            }
        }

        // Called last so that compositeStorage is already set before any init callback can reach
        // finishPurchaserInit or storeListener.
        storeResolver.initWithProducts(
                products,
                new PurchaseCallbackWrapper(purchaseNotificationCallback, "purchases_update", null),
                new OnStoreInitedReference(this),
                new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable t) {
                        onError(t);
                        return Unit.INSTANCE;
                    }

                    public final void onError(Throwable it) {
                        Intrinsics.checkNotNullParameter(it, "it");

                        // An init failure is reported as a storage error of the store, not through
                        // onInitError.
                        notifyError(getStore(), it);
                    }
                }
        );
    }

    public final T getStore() {
        return storeResolver;
    }

    public final PurchaserInitListener getPurchaserInitListener() {
        return purchaserInitListener;
    }

    public final PurchaseLogger getLogger() {
        return logger;
    }

    public final CancelStorage getCancelStorage() {
        return cancelStorage;
    }

    /**
     * Purchases are cleared first, and only a successful clear continues to finishPurchaserInit; a
     * failed clear goes to notifyError.
     */
    private final void onStoreInited() {
        final class FinishPurchaserInitReference extends FunctionReferenceImpl implements Function0 {
            FinishPurchaserInitReference(InAppPurchaser<?> purchaser) {
                super(0, purchaser, InAppPurchaser.class, "finishPurchaserInit", "finishPurchaserInit()V", 0);
            }

            @Override
            public Object invoke() {
                ((InAppPurchaser<?>) receiver).finishPurchaserInit();
                return Unit.INSTANCE;
            }
        }

        clearPurchases(
                new FinishPurchaserInitReference(this),
                new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable t) {
                        onError(t);
                        return Unit.INSTANCE;
                    }

                    public final void onError(Throwable it) {
                        Intrinsics.checkNotNullParameter(it, "it");

                        notifyError(getStore(), it);
                    }
                }
        );
    }

    /**
     * Shared error route for init, clearing and cancel replay, forwarded as onStorageError.
     */
    final void notifyError(ProductStorage productStorage, Throwable error) {
        purchaserInitListener.onStorageError(productStorage, error);
    }

    private final void finishPurchaserInit() {
        // Connects every storage before any pending cancel is replayed.
        compositeStorage.connect();

        if (cancelStorage.hasPendingCancel()) {
            final ClearHandler clearHandler = new ClearHandler(this);
            // Cancel-all clears every cancelled purchase in the store, and ClearHandler then wipes
            // the cancel storage on finish.
            if (cancelStorage.isCancelAll()) {
                storeResolver.clearCancelled(clearHandler);
            } else if (cancelStorage.hasPendingCancel()) {
                // Mask 2 selects offer index 0, so the pending sku is looked up at its first offer
                // across all storages.
                final Product product = ProductStorage.ProductStorageDefaults.findProduct(
                        compositeStorage, cancelStorage.getPendingSku(), 0, 2, null);
                // An unknown sku skips the restore and leaves the pending cancel in cancel
                // storage.
                if (product != null) {
                    storeResolver.restoreProduct(
                            product,
                            new OnClearedAdapter(clearHandler),
                            new OnClearErrorAdapter(clearHandler)
                    );
                }
            }
        }
    }

    /**
     * Runs at the end of each init finish.
     */
    private final void restoreActiveSubscription() {
        String sku = activeSubscriptionStorage.getSku();
        if (sku != null) {
            // A saved sku that no storage knows is left stored and untouched.
            Product product = ProductStorage.ProductStorageDefaults.findProduct(compositeStorage, sku, 0, 2, null);
            if (product != null) {
                long expired = activeSubscriptionStorage.getExpiry();
                long currentTime = System.currentTimeMillis();
                // Expiry is inclusive: an expiry saved as T + 604800000 is cleared by a check made
                // at exactly that time.
                if (currentTime >= expired) {
                    // Only a product known to the store itself, not just to the extra storage,
                    // logs the expiry; the saved record is cleared either way.
                    if (storeResolver.containsProduct(product)) {
                        logger.logSubscriptionExpired();
                    }
                    activeSubscriptionStorage.clear();
                }
            }
        }
    }

    @Override
    public void clearPurchases(Function0<Unit> onCleared,
                               Function1<? super Throwable, Unit> onError) {
        Intrinsics.checkNotNullParameter(onCleared, "onCleared");
        Intrinsics.checkNotNullParameter(onError, "onError");

        storeResolver.clearPurchases(onCleared, onError);
    }

    @Override
    public void buyProduct(Product product,
                           PurchaseCallback purchaseCallback,
                           String source,
                           Map<String, String> extras) {
        Intrinsics.checkNotNullParameter(product, "product");
        Intrinsics.checkNotNullParameter(purchaseCallback, "purchaseCallback");
        Intrinsics.checkNotNullParameter(source, "source");

        // The start is logged before the store is asked, so it is recorded even if the store call
        // then throws.
        logger.logBuyStart(product, source, extras);
        // Mask 8 makes the store receive null extras; the extras stay with the wrapper and are
        // used only for logging.
        Buyer.BuyerDefaults.buyProduct(
                storeResolver,
                product,
                new PurchaseCallbackWrapper(purchaseCallback, source, extras),
                source,
                null,
                8,
                null
        );
    }

    @Override
    public void restoreProduct(Product product,
                               Function1<? super Product, Unit> onCleared,
                               Function2<? super Product, ? super Throwable, Unit> onError) {
        storeResolver.restoreProduct(product, onCleared, onError);
    }

    @Override
    public void clearCancelled(ClearCallback callback) {
        storeResolver.clearCancelled(callback);
    }

    /**
     * Decorates a PurchaseCallback so each outcome is logged with the purchase's source and extras
     * before the caller hears of it; started events pass through without logging.
     */
    private final class PurchaseCallbackWrapper implements PurchaseCallback {

        private final PurchaseCallback callback;
        private final String source;
        private final Map<String, String> extras;

        PurchaseCallbackWrapper(PurchaseCallback purchaseCallback,
                                String source,
                                Map<String, String> extras) {
            Intrinsics.checkNotNullParameter(purchaseCallback, "purchaseCallback");
            Intrinsics.checkNotNullParameter(source, "source");

            this.callback = purchaseCallback;
            this.source = source;
            this.extras = extras;
        }

        @Override
        public void onPurchaseError(Product product,
                                    Throwable error) {
            Intrinsics.checkNotNullParameter(product, "product");
            Intrinsics.checkNotNullParameter(error, "error");

            // A null error message is logged as an empty string.
            logger.logError(product, source, error.getMessage() == null ? "" : error.getMessage(), extras);
            callback.onPurchaseError(product, error);
        }

        @Override
        public void onPurchaseSuccess(Product product) {
            Intrinsics.checkNotNullParameter(product, "product");

            // Success and finish both call connect on every storage before logging.
            compositeStorage.connect();
            logger.logPurchase(product, source, extras);
            callback.onPurchaseSuccess(product);
        }

        @Override
        public void onPurchaseCancelled(Product product) {
            Intrinsics.checkNotNullParameter(product, "product");

            logger.logCancel(product, source, extras);
            callback.onPurchaseCancelled(product);
        }

        @Override
        public void onPurchaseRestored(Product product) {
            Intrinsics.checkNotNullParameter(product, "product");

            logger.logRestore(product, source, extras);
            callback.onPurchaseRestored(product);
        }

        @Override
        public void onPurchaseStarted(Product product) {
            Intrinsics.checkNotNullParameter(product, "product");

            callback.onPurchaseStarted(product);
        }

        @Override
        public void onPurchaseFinished(Product product) {
            Intrinsics.checkNotNullParameter(product, "product");

            compositeStorage.connect();
            logger.logFinish(product, source, extras);

            // A subscription with a trial is saved with its expiry, now plus daysInMillis of its
            // trial period, so a 7-day trial ends 604800000 ms from now. A subscription without
            // a trial saves nothing and is logged as expired.
            if (product.isSubscription()) {
                if (product.hasTrialPeriod()) {
                    activeSubscriptionStorage.save(product.getSku(), System.currentTimeMillis() + PeriodKt.daysInMillis(product.getTrialPeriod()));
                } else {
                    logger.logSubscriptionExpired();
                }
            }
            callback.onPurchaseFinished(product);
        }
    }

}
