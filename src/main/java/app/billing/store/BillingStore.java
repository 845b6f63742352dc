/*
 * Connects to Google Play Billing through BillingManager and keeps product details and purchases
 * in a BillingProductCache. init records the products, builds the manager and starts its
 * connection. On success, connectThenQuery loads inapp and subs details plus owned purchases;
 * InitCompletionTracker then waits for both history queries before onConnected marks the store
 * done and the caller is told. The volatile flags gate the first phase, while succeeded and ready
 * record the outcome. billingManager is null until init runs, so purchase, consume,
 * consumePending, queryPurchases and dispose must come after it.
 */
package app.billing.store;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import app.billing.BillingManager;
import app.billing.BillingProductCache;
import app.billing.store.mapper.ProductTypeMapper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;
import com.dradario.inapplibrary.ActivityProvider;
import com.dradario.inapplibrary.BillingException;
import com.dradario.inapplibrary.BillingStoreException;
import com.dradario.inapplibrary.ClearCallback;
import com.dradario.inapplibrary.ContextMissingException;
import com.dradario.inapplibrary.DefaultActivityProvider;
import com.dradario.inapplibrary.InitCallback;
import com.dradario.inapplibrary.Product;
import com.dradario.inapplibrary.ProductStorage;
import com.dradario.inapplibrary.PurchaseCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Google Play storage implementation.
 */
public final class BillingStore extends BaseBillingStore implements ProductStorage {

    private final Application application;
    private final String key;
    private final boolean sandbox;
    /**
     * Cache of product details and purchases looked up by SKU. BillingManager receives it in init,
     * onPurchasesQueried adds details to it, and containsProduct, consume, consumePending and
     * findProduct read from it.
     */
    private final BillingProductCache localStore;
    /**
     * Assigned only in init, so any method that uses it before init throws a NullPointerException.
     */
    private BillingManager billingManager;
    private StorageListener listener;
    /**
     * True only after a full successful init; cleared again on any connection or query failure.
     */
    private boolean succeeded;
    /**
     * Set true on both success and failure, so it marks that init has finished, not that it
     * worked.
     */
    private boolean ready;
    /**
     * Volatile so that writes made in billing callbacks are visible wherever notifyIfReady later
     * reads all three flags.
     */
    private volatile boolean inappLoaded;
    private volatile boolean subsLoaded;
    private volatile boolean queryDone;

    public BillingStore(final Application application, final String key, final boolean sandbox) {
        // Builds a DefaultActivityProvider attached to the application, which getActivity later
        // uses when a purchase flow needs an activity.
        this(application, key, sandbox, defaultActivityProvider(application));
    }

    private static ActivityProvider defaultActivityProvider(final Application application) {
        final DefaultActivityProvider p = new DefaultActivityProvider();
        p.attach(application);
        return p;
    }

    public BillingStore(final Application application, final String key, final boolean sandbox,
                        final ActivityProvider activityProvider) {
        super(activityProvider);
        this.application = application;
        this.key = key;
        this.sandbox = sandbox;
        // Each store owns a fresh cache that starts empty; init passes it to BillingManager so
        // both share the same instance.
        this.localStore = new BillingProductCache();
    }

    /**
     * Handle activity result in Android.
     *
     * @return always false
     */
    @Override
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Always reports the result as unhandled. Purchase outcomes reach this store through the
        // callbacks given to BillingManager instead.
        return false;
    }

    /**
     * Sets listener.
     */
    @Override
    public void addListener(final StorageListener listener) {
        // Only one listener is kept, so a second call replaces the first.
        this.listener = listener;
    }

    /**
     * Dispose billing client.
     */
    @Override
    public void dispose() {
        // Ends the connection and empties the product list, but leaves localStore untouched, so
        // connect can refill products from its cached details.
        billingManager.endConnection();
        getProducts().clear();
    }

    /**
     * Check if a purchase for the sku is already in storage.
     *
     * @return true if a purchase for the sku is stored, false otherwise
     */
    @Override
    public boolean containsProduct(final Product product) {
        // Matches on SKU alone, so a cached purchase counts for any product with that SKU,
        // whatever its offer.
        return localStore.getPurchase(product.getSku()) != null;
    }

    @Override
    public boolean isDisconnected() {
        // Returns ready, which becomes true once init has either connected or failed.
        return ready;
    }

    @Override
    public void queryPurchases(final ClearCallback listener) {
        // Consumes every cached purchase as one batch. ConsumeResultCallback then reports one
        // error per failed code, or a single finish when all succeed.
        billingManager.consumePurchases(localStore.getPurchases(),
                new ConsumeResultCallback(listener));
    }

    /**
     * Initialization completed or not.
     *
     * @return true if initializing completed, false otherwise
     */
    @Override
    public boolean isInitialized() {
        return succeeded;
    }

    /**
     * Inventory initializing logic. Will query purchases and details.
     */
    @Override
    public void init(final List<Product> productList,
                     final PurchaseCallback purchaseNotificationListener,
                     final Function0<Unit> onInited,
                     final Function1<? super Throwable, Unit> onError) {
        // Rejected up front: with no products, both detail queries would be skipped and the load
        // flags would start out true.
        if (productList.isEmpty()) {
            throw new IllegalArgumentException("sku list is empty");
        }
        // Products are appended, not replaced, so a second init call adds to the earlier list.
        getProducts().addAll(productList);
        final BillingManager manager =
                new BillingManager(this.application,
                        this.key,
                        this.sandbox,
                        this.localStore,
                        new InitCallback() {
                            @Override
                            public void onInitSuccess() {
                                // A successful connection only starts the query phase. The
                                // caller's onInited waits until details, purchases and both
                                // histories are loaded.
                                connectThenQuery(onInited, onError);
                            }

                            @Override
                            public void onInitFailed(final Throwable error) {
                                // A connection failure goes to both the storage listener and the
                                // caller's onError.
                                onConnectionFailed(error);
                                onError.invoke(error);
                            }
                        },
                        this,
                        new PurchaseCallbackWrapper(purchaseNotificationListener));
        this.billingManager = manager;
        // The connection starts only after billingManager is assigned, because the success path
        // reaches the manager through connectThenQuery and queryProducts.
        manager.startConnections();
    }

    /**
     * Consumes bought consumable products that have a stored purchase.
     */
    @Override
    public void consumePending(final Function0<Unit> onCleared,
                               final Function1<? super Throwable, Unit> onError) {
        // Only bought consumables are candidates. For example, with three consumables of which one
        // is bought, one candidate remains, and it is consumed only if localStore holds its
        // purchase.
        final List<Product> pendingConsumes = getProducts()
                .stream()
                .filter(p -> Product.ProductType.CONSUMABLE == p.getProductType() && p.isBought())
                .collect(Collectors.toList());

        final List<Purchase> purchases = new ArrayList<>();
        for (final Product sku : pendingConsumes) {
            final Purchase purchase = localStore.getPurchase(sku.getSku());
            if (purchase != null) {
                purchases.add(purchase);
            }
        }

        // When nothing is left to consume, onCleared fires at once without calling the billing
        // client.
        if (purchases.isEmpty()) {
            onCleared.invoke();
        } else {
            this.billingManager.consumePurchases(purchases,
                    new ConsumeWithFallbackCallback(onError, onCleared));
        }
    }

    /**
     * Find product by sku and offer index.
     */
    @Override
    public Product findProduct(final String productId, final int offerIndex) {
        return localStore.findProductDetails(productId, offerIndex);
    }

    /**
     * Perform purchase request.
     */
    @Override
    public void purchase(final Product product,
                         final PurchaseCallback purchaseCallback,
                         final String activityLaunchTrigger,
                         final Map<String, String> metaData) {

        // A blank SKU throws IllegalArgumentException before any activity lookup or billing call.
        if (!(!kotlin.text.StringsKt.isBlank(product.getSku()))) throw new IllegalArgumentException("Failed requirement.".toString());

        final Activity context = getActivity();
        // With no current activity the purchase flow cannot launch, so the error goes to the
        // callback instead of being thrown.
        if (context == null) {
            purchaseCallback.onPurchaseError(product, new ContextMissingException());
            return;
        }

        // The library product type is mapped to the Play billing type. The callback is wrapped so
        // that legality is set before the caller hears the result.
        this.billingManager.launchPurchaseFlow(context, product,
                ProductTypeMapper.toBillingType(product.getProductType()),
                new PurchaseCallbackWrapper(purchaseCallback));
    }

    /**
     * Consume product purchase.
     */
    @Override
    public void consume(final Product product,
                        final Function1<? super Product, Unit> onComplete,
                        final Function2<? super Product, ? super Throwable, Unit> onError) {
        // If no purchase is cached for the SKU, nothing is sent and neither callback ever fires.
        final Purchase purchase = localStore.getPurchase(product.getSku());
        if (purchase != null) {
            this.billingManager.consumePurchase(purchase,
                    new ConsumeResponseListener() {
                        @Override
                        public final void onConsumeResponse(
                                final BillingResult billingResult,
                                final String purchaseToken) {
                            // The cached purchase is removed only on OK, so after a failed consume
                            // it stays available for another attempt. Either callback may be null
                            // and is then skipped.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                localStore.removePurchase(product.getSku());
                                if (onComplete != null) {
                                    onComplete.invoke(product);
                                }
                            } else if (onError != null) {
                                onError
                                        .invoke(product, new BillingException("Consume response code: "
                                                + billingResult
                                        ));
                            }
                        }
                    });
        }
    }

    private void notifyIfReady(final InitCallback callback) {
        // All three flags must be set, so whichever of the detail or purchase queries finishes
        // last triggers success.
        if (inappLoaded && subsLoaded && queryDone) {
            callback.onInitSuccess();
        }
    }

    private void onSkuDetailsError(final InitCallback callback, final BillingResult billingResult) {
        // The failure message carries the Play response code and debug message, for example
        // "response = 3, ...".
        callback.onInitFailed(new BillingStoreException(
                "can't get sku details, response = " + billingResult.getResponseCode() + ", "
                        + billingResult.getDebugMessage()));
    }

    private void onPurchasesQueried(final InitCallback callback, final List<ProductDetails> list, final String type) {
        // Details are cached first. The type string then picks which flag to set; any other type
        // caches details but sets no flag.
        localStore.addProductDetails(list);
        switch (type) {
            case "inapp":
                inappLoaded = true;
                break;
            case "subs":
                subsLoaded = true;
                break;
            default:
                break;
        }
        notifyIfReady(callback);
    }

    private void onConnectionFailed(final Throwable error) {
        // Clears succeeded so isInitialized reports false, yet sets ready so init counts as
        // finished; the listener, if set, receives the error.
        succeeded = false;
        ready = true;
        if (listener != null) {
            listener.onStorageError(this, error);
        }
    }

    private void onConnected() {
        // Both flags are set before the listener is told, so the listener sees isInitialized as
        // true.
        succeeded = true;
        ready = true;
        if (listener != null) {
            listener.onStorageReady();
        }
    }

    private void connectThenQuery(final Function0<Unit> onSuccess,
                                  final Function1<? super Throwable, Unit> onError) {
        queryProducts(new InitCallback() {
            @Override
            public void onInitFailed(final Throwable error) {
                onConnectionFailed(error);
                onError.invoke(error);
            }

            @Override
            public void onInitSuccess() {
                // A new tracker is made for each success, so its history flags always start false.
                new InitCompletionTracker(billingManager)
                        .waitForInit(new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                onConnected();
                                onSuccess.invoke();
                                return Unit.INSTANCE;
                            }
                        });
            }
        });
    }

    private void queryProducts(final InitCallback callback) {
        // Consumable and non-consumable products share the "inapp" query, and subscriptions go to
        // "subs"; products of any other type go to neither.
        final List<Product> unconsumedSkuList = getProducts()
                .stream()
                .filter(p -> (Product.ProductType.CONSUMABLE == p.getProductType()
                        || Product.ProductType.NON_CONSUMABLE == p.getProductType()))
                .collect(Collectors.toList());

        List<Product> subscriptionSkuList = getProducts()
                .stream()
                .filter(Product::isSubscription)
                .collect(Collectors.toList());


        final boolean hasConsumables = !unconsumedSkuList.isEmpty();
        final boolean hasSubscriptions = !subscriptionSkuList.isEmpty();

        // A type with no products counts as already loaded. For example, a list with only
        // subscriptions gives inappLoaded true and subsLoaded false until the subs callback runs.
        // queryDone is reset so that only this round's purchase query can complete it.
        inappLoaded = !hasConsumables;
        subsLoaded = !hasSubscriptions;
        queryDone = false;

        if (hasConsumables) {
            this.billingManager.queryProductDetails("inapp",
                    unconsumedSkuList.stream().map(Product::getSku).collect(Collectors.toList()),
                    new Function1<List<ProductDetails>, Unit>() {
                        public void onInappPurchases(final List<ProductDetails> it) {
                            onPurchasesQueried(callback, it, "inapp");
                        }

                        @Override
                        public Unit invoke(final List<ProductDetails> it) {
                            onInappPurchases(it);
                            return Unit.INSTANCE;
                        }
                    }, new Function1<BillingResult, Unit>() {
                        public void onInappError(final BillingResult it) {
                            onSkuDetailsError(callback, it);
                        }

                        @Override
                        public Unit invoke(final BillingResult it) {
                            onInappError(it);
                            return Unit.INSTANCE;
                        }
                    });
        }

        if (hasSubscriptions) {
            this.billingManager.queryProductDetails("subs",
                    subscriptionSkuList.stream().map(Product::getSku).collect(Collectors.toList()),
                    new Function1<List<ProductDetails>, Unit>() {
                        public void onSubsPurchases(final List<ProductDetails> it) {
                            onPurchasesQueried(callback, it, "subs");
                        }

                        @Override
                        public Unit invoke(final List<ProductDetails> it) {
                            onSubsPurchases(it);
                            return Unit.INSTANCE;
                        }
                    }, new Function1<BillingResult, Unit>() {
                        public void onSubsError(final BillingResult it) {
                            onSkuDetailsError(callback, it);
                        }

                        @Override
                        public Unit invoke(final BillingResult it) {
                            onSubsError(it);
                            return Unit.INSTANCE;
                        }
                    });
        }

        // When both flags are already true at this point, success is signalled at once without
        // checking queryDone. The purchase callback below also calls notifyIfReady.
        if (inappLoaded && subsLoaded) {
            callback.onInitSuccess();
        }

        // Purchases are queried every time, and their completion sets queryDone, the last of the
        // three flags notifyIfReady needs.
        this.billingManager
                .queryPurchases(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        queryDone = true;
                        notifyIfReady(callback);
                        return Unit.INSTANCE;
                    }
                });
    }

    @Override
    public void connect() {
        // Replaces the products with the cached details only when some exist; an empty cache
        // leaves the current list as it is.
        final Collection<Product> details = localStore.getProductDetails();
        if (!details.isEmpty()) {
            getProducts().clear();
            getProducts().addAll(details);
        }
    }

    /**
     * Wraps calls from billing manager straight to purchase callback.
     */
    private final class PurchaseCallbackWrapper implements PurchaseCallback {

        /**
         * The caller's callback; every event except a finished purchase is forwarded to it
         * unchanged.
         */
        private final PurchaseCallback delegate;

        public PurchaseCallbackWrapper(final PurchaseCallback purchaseCallback) {
            this.delegate = purchaseCallback;
        }

        @Override
        public void onPurchaseFinished(final Product product) {
            // Legality is computed from the order ID first. LEGAL then goes to onPurchaseFinished,
            // while FAKE, NOT_DETECTED and any other state are reported through onPurchaseSuccess.
            applyLegalStatus(product);
            final Product.LegalityState legalityState = product.getLegalityState();
            switch (legalityState) {
                case LEGAL:
                    delegate.onPurchaseFinished(product);
                    break;
                case NOT_DETECTED:
                case FAKE:
                default:
                    delegate.onPurchaseSuccess(product);
                    break;
            }
        }

        @Override
        public void onPurchaseError(final Product product, final Throwable error) {
            delegate.onPurchaseError(product, error);
        }

        @Override
        public void onPurchaseSuccess(final Product product) {
            delegate.onPurchaseSuccess(product);
        }

        @Override
        public void onPurchaseCancelled(final Product product) {
            delegate.onPurchaseCancelled(product);
        }

        @Override
        public void onPurchaseRestored(final Product product) {
            delegate.onPurchaseRestored(product);
        }

        @Override
        public void onPurchaseStarted(final Product product) {
            delegate.onPurchaseStarted(product);
        }
    }
}
