/*
 * Wraps the Play Billing client: it connects to the billing service, queries product details,
 * launches purchase flows, and turns completed purchases into Product updates delivered through
 * PurchaseCallback. startConnections must run first, because every method that touches
 * billingClient throws until initBillingClient has created it. Setup and disconnect results go to
 * the InitCallback, and reconnects are capped through reconnectAttempts. Purchases arrive either
 * through onPurchasesUpdated or through queryPurchases, which chains InappQueryListener and
 * SubsQueryListener and posts the merged set to the main thread; both paths hand them to
 * processPurchases, which signature-checks completed purchases, records them in the inventory and
 * consumes or acknowledges them. pendingProduct and purchaseCallback, set by launchPurchaseFlow,
 * tie those asynchronous results back to the flow that started them, and the public static
 * accessors let the listener classes reach private state.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dradario.inapplibrary.BillingException;
import com.dradario.inapplibrary.BillingInitializeException;
import com.dradario.inapplibrary.BillingResponseException;
import com.dradario.inapplibrary.InitCallback;
import com.dradario.inapplibrary.Product;
import com.dradario.inapplibrary.ProductStorage;
import com.dradario.inapplibrary.PurchaseCallback;
import com.dradario.inapplibrary.RetryLimitException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/*
* A helper class that handles Google Play billing service connection
* */
public final class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {

    public static final Companion Companion = new Companion(null);
    /**
     * Used only to build the BillingClient in initBillingClient.
     */
    private final Context appContext;
    /**
     * Passed to PurchaseVerifier together with each purchase's original JSON and signature;
     * purchases failing that check never reach the inventory or processPurchases' consume and
     * acknowledge step.
     */
    private final String billingKey;
    private final Logger logger;
    /**
     * Holds the most recent queryPurchases submission so that the next call can cancel it before
     * submitting another.
     */
    private Future<?> queryFuture;
    /**
     * Cache of owned purchases, filled with verified purchases by queryPurchases, by
     * onPurchasesUpdated and by each successful consume or acknowledge; onPurchasesUpdated also
     * reads it to find the pending product's purchase.
     */
    private final BillingProductCache inventory;
    /**
     * Null until startConnections calls initBillingClient; every access checks it and throws an
     * uninitialized-property exception while it is still null.
     */
    private BillingClient billingClient;
    /**
     * Single worker thread, so queryPurchases submissions run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService executor;
    /**
     * Moves purchase-query results onto the main looper, so inventory updates, processPurchases
     * and the caller's callback all run on the main thread.
     */
    private final Handler mainHandler;
    /**
     * Receives setup success, setup failure for response code 3, and the retry-limit failure from
     * onBillingServiceDisconnected; other setup codes are only logged.
     */
    private final InitCallback storeInitListener;
    /**
     * Maps each product id to the last PurchaseHistoryRecord seen for it by queryPurchaseHistory;
     * insertion order is kept, and a later record for the same id replaces the earlier one.
     */
    private Map<String, PurchaseHistoryRecord> purchaseHistory;

    /*
    * An instance of Product class that was selected for purchase, but wasn't successfully purchased yet.
    * */
    private Product pendingProduct;
    /**
     * Fallback receiver for purchase events whenever purchaseCallback is null, for example
     * purchases found by queryPurchases before any flow was launched.
     */
    private final PurchaseCallback purchaseNotificationCallback;
    /**
     * Set by launchPurchaseFlow and not cleared anywhere in this class, so once a flow has been
     * launched every later purchase event, including events from purchase queries, goes to the
     * latest flow's callback instead of the fallback.
     */
    private PurchaseCallback purchaseCallback;
    private final ProductStorage productStorage;
    /**
     * Counts calls to onBillingServiceDisconnected; it is only ever incremented, so the limit of
     * 20 reconnects covers the whole lifetime of this manager.
     */
    private AtomicInteger reconnectAttempts;

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

    /**
     * Only stores the dependencies and picks the logger: LogcatLogger when isDebug is true,
     * otherwise NoOpLogger. No connection is made until startConnections is called.
     */
    public BillingManager(Context appContext, String key, boolean isDebug, BillingProductCache inventory, InitCallback storeInitListener, ProductStorage productStorage, PurchaseCallback purchaseNotificationCallback) {

        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(inventory, "inventory");
        Intrinsics.checkNotNullParameter(storeInitListener, "storeInitListener");
        Intrinsics.checkNotNullParameter(productStorage, "productStorage");
        Intrinsics.checkNotNullParameter(purchaseNotificationCallback, "purchaseNotificationCallback");

        this.appContext = appContext;
        this.inventory = inventory;
        this.billingKey = key;
        this.storeInitListener = storeInitListener;
        this.productStorage = productStorage;
        this.purchaseNotificationCallback = purchaseNotificationCallback;
        this.purchaseHistory = new LinkedHashMap<>();
        this.logger = isDebug ? new LogcatLogger() : new NoOpLogger();
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.reconnectAttempts = new AtomicInteger(0);
    }

    /**
     * Builds a client with pending purchases enabled and this manager as purchase listener, stores
     * it, then starts the connection; the setup result comes back through onBillingSetupFinished.
     * Each call replaces the stored client with a new one.
     */
    private final void initBillingClient() {
        BillingClient newBillingClient = BillingClient.newBuilder(this.appContext)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        Intrinsics.checkNotNullExpressionValue(newBillingClient, "BillingClient\n          \u2026his)\n            .build()");
        this.billingClient = newBillingClient;
        connectToPlayBillingService();
    }

    /**
     * Checks the purchase's signature over its original JSON against billingKey and returns
     * PurchaseVerifier's answer unchanged.
     */
    private final boolean isPurchaseValid(Purchase purchase) {
        PurchaseVerifier purchaseVerifier = PurchaseVerifier.INSTANCE;
        String key = this.billingKey;
        String originalJson = purchase.getOriginalJson();
        Intrinsics.checkNotNullExpressionValue(originalJson, "purchase.originalJson");
        String signature = purchase.getSignature();
        Intrinsics.checkNotNullExpressionValue(signature, "purchase.signature");
        return purchaseVerifier.verify(key, originalJson, signature, this.logger);
    }

    /**
     * Returns a new list of the purchases that pass isPurchaseValid, in input order; an empty
     * input gives an empty list.
     */
    private final List<Purchase> verifiedPurchases(Collection<? extends Purchase> purchases) {
        ArrayList<Purchase> verified = new ArrayList<>(purchases.size());
        for (Purchase purchase : purchases) {
            if (isPurchaseValid(purchase)) {
                verified.add(purchase);
            }
        }
        return verified;
    }

    /**
     * Returns true only when the feature check answers response code 0. Code -1 starts a reconnect
     * and returns false, and any other code is logged as an error and also returns false, so
     * callers treat every failure as unsupported.
     */
    private final boolean checkSubscriptionSupport() {
        BillingClient client = this.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
        }

        BillingResult result = client.isFeatureSupported("subscriptions");

        boolean subscriptionSupport = false;
        int responseCode = result.getResponseCode();
        if (responseCode != -1) {
            if (responseCode != 0) {
                Logger.LoggerDefaults.error(this.logger, "BillingManager", "isSubscriptionSupported() error: " + result.getDebugMessage(), null, 4, null);
            } else {
                subscriptionSupport = true;
            }
        } else {
            connectToPlayBillingService();
        }
        return subscriptionSupport;
    }

    /**
     * All four dispatch methods follow one rule: an event goes to purchaseCallback if one has been
     * set, otherwise to purchaseNotificationCallback, so exactly one receiver gets each event.
     */
    private final void dispatchPurchase(Product product) {
        PurchaseCallback purchaseCallback2 = this.purchaseCallback;
        if (purchaseCallback2 != null) {
            purchaseCallback2.onPurchaseStarted(product);
        } else {
            this.purchaseNotificationCallback.onPurchaseStarted(product);
        }
    }

    private final void dispatchPurchaseCancelled(Product product) {
        PurchaseCallback purchaseCallback2 = this.purchaseCallback;
        if (purchaseCallback2 != null) {
            purchaseCallback2.onPurchaseCancelled(product);
        } else {
            this.purchaseNotificationCallback.onPurchaseCancelled(product);
        }
    }

    private final void dispatchPurchaseError(Product product, Throwable error) {
        PurchaseCallback purchaseCallback2 = this.purchaseCallback;
        if (purchaseCallback2 != null) {
            purchaseCallback2.onPurchaseError(product, error);
        } else {
            this.purchaseNotificationCallback.onPurchaseError(product, error);
        }
    }

    private final void dispatchPurchaseFinished(Product product) {
        PurchaseCallback purchaseCallback2 = this.purchaseCallback;
        if (purchaseCallback2 != null) {
            purchaseCallback2.onPurchaseFinished(product);
        } else {
            this.purchaseNotificationCallback.onPurchaseFinished(product);
        }
    }

    /**
     * Keeps purchases in state 1 whose signature verifies, logs those in state 2, and ignores the
     * rest. Each kept purchase is consumed if its stored Product is consumable, or acknowledged if
     * it is not yet acknowledged; already acknowledged non-consumables need no call. The pending
     * counter tracks outstanding async calls, so the pending product is cleared only after every
     * call has answered.
     */
    private final void processPurchases(Set<? extends Purchase> purchases) {
        this.logger.debug("BillingManager", "processPurchases called");
        HashSet<Purchase> hashSet = new HashSet<>(purchases.size());

        this.logger.debug("BillingManager", "processPurchases newBatch content " + purchases);
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == 1) {
                if (isPurchaseValid(purchase)) {
                    hashSet.add(purchase);
                }
            } else if (purchase.getPurchaseState() == 2) {
                this.logger.debug("BillingManager", "Received a pending purchase of SKU: " + purchase.getProducts());
            }
        }
        this.logger.debug("BillingManager", "processPurchases valid purchases: " + hashSet);
        // Example: one consumable and one unacknowledged non-consumable raise pending to 2. The
        // first answer brings it to 1 and leaves pendingProduct set; the second brings it to 0 and
        // clears it. When no call is started the counter stays 0 and nothing is cleared here.
        Ref.IntRef pending = new Ref.IntRef();
        pending.element = 0;

        final class ClearPendingIfIdle extends Lambda implements Function0 {
            /**
             * Clears pendingProduct only once the counter is back to 0, so answers still in flight
             * can read it through getCurrentProduct.
             */
            public final void clearIfIdle() {
                if (pending.element == 0) {
                    BillingManager.clearPendingProduct(BillingManager.this);
                }
            }

            @Override
            public Object invoke() {
                clearIfIdle();
                return Unit.INSTANCE;
            }

            ClearPendingIfIdle() {
                super(0);
            }
        }
        ClearPendingIfIdle clearPendingIfIdle = new ClearPendingIfIdle();

        final class PurchaseSuccessHandler extends Lambda implements Function1 {

            /**
             * Runs after a consume or acknowledge succeeds. It records the purchase in the
             * inventory, calls connect on the product storage, reports the finished product, then
             * decrements the counter. During an active flow the pending Product itself gets this
             * purchase's order id and token; otherwise a Product is rebuilt from the purchase with
             * bought set.
             */
            public final void onSuccess(Purchase purchase) {
                Intrinsics.checkNotNullParameter(purchase, "purchase");
                BillingManager.getInventory(BillingManager.this).addPurchase(purchase);
                BillingManager.getProductStorage(BillingManager.this).connect();
                // The pending product is not matched against the purchase's SKU, so during a flow
                // every successful purchase in the batch updates the same pending Product.
                Product product = BillingManager.this.getCurrentProduct();
                if (product != null) {
                    product.setBought(true);
                    String orderId = purchase.getOrderId();
                    Intrinsics.checkNotNullExpressionValue(orderId, "purchase.orderId");
                    product.setOrderId(orderId);
                    String purchaseToken = purchase.getPurchaseToken();
                    Intrinsics.checkNotNullExpressionValue(purchaseToken, "purchase.purchaseToken");
                    product.setPurchaseToken(purchaseToken);
                } else {
                    product = BillingManager.getProductForPurchase(BillingManager.this, purchase, true);
                }
                BillingManager.notifyPurchaseFinished(BillingManager.this, product);
                pending.element--;
                clearPendingIfIdle.clearIfIdle();
            }

            @Override
            public Object invoke(Object obj) {
                onSuccess((Purchase) obj);
                return Unit.INSTANCE;
            }

            PurchaseSuccessHandler() {
                super(1);
            }
        }
        PurchaseSuccessHandler purchaseSuccessHandler = new PurchaseSuccessHandler();

        final class PurchaseFailureHandler extends Lambda implements Function4 {

            /**
             * Reports a BillingException built from the operation name, response code and debug
             * message, such as "acknowledgePurchaseAsync failed. Response code: 6. Message: ...",
             * against a Product rebuilt with bought false. It then decrements the counter just as
             * a success does.
             */
            public final void onFailure(Purchase purchase, String operationName, int responseCode, String debugMessage) {
                Intrinsics.checkNotNullParameter(purchase, "purchase");
                Intrinsics.checkNotNullParameter(operationName, "operationName");
                Intrinsics.checkNotNullParameter(debugMessage, "debugMessage");
                BillingManager billingManager = BillingManager.this;
                BillingManager.notifyPurchaseError(billingManager, BillingManager.getProductForPurchase(billingManager, purchase, false),
                        new BillingException(operationName + " failed. Response code: " + responseCode + ". Message: " + debugMessage));
                pending.element--;
                clearPendingIfIdle.clearIfIdle();
            }

            @Override
            public Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
                onFailure((Purchase) obj, (String) obj2, ((Number) obj3).intValue(), (String) obj4);
                return Unit.INSTANCE;
            }

            PurchaseFailureHandler() {
                super(4);
            }
        }
        PurchaseFailureHandler purchaseFailureHandler = new PurchaseFailureHandler();
        // buildProductFromPurchase is used here only to read isConsumable. The counter is raised
        // before each async call is started.
        for (Purchase purchase : hashSet) {
            Product product = buildProductFromPurchase(purchase, false);
            // Consumable products are consumed whatever their acknowledgement state, and this path
            // sends no started event, unlike acknowledgePurchase.
            if (product.isConsumable()) {
                pending.element++;
                consumePurchaseAsync(purchase, purchaseSuccessHandler, purchaseFailureHandler);
            } else if (!purchase.isAcknowledged()) {
                pending.element++;
                acknowledgePurchase(purchase, purchaseSuccessHandler, purchaseFailureHandler);
            }
        }
    }

    /**
     * onPurchasesUpdated calls this with a null callback and mask 1, so the query runs with
     * NoOpAction; the marker argument is never read.
     */
    public static void queryPurchasesDefault(BillingManager manager, Function0 onSuccess, int mask, Object marker) {
        // Bit 0 of the mask means the callback was omitted and the no-op default is used
        if ((mask & 1) != 0) {
            onSuccess = NoOpAction.INSTANCE;
        }
        manager.queryPurchases(onSuccess);
    }

    /**
     * These static accessors let the local handler classes and the listener classes in this
     * package reach private members; each one returns, or forwards to, the matching private field
     * or method.
     */
    public static final void clearPendingProduct(BillingManager manager) {
        manager.resetPendingProduct();
    }

    public static final void fetchCurrentPurchases(BillingManager manager, Function1 onResult) {
        manager.queryCurrentPurchases(onResult);
    }

    public static final Map<String, PurchaseHistoryRecord> getPurchaseHistory(BillingManager manager) {
        return manager.purchaseHistory;
    }

    public static final BillingProductCache getInventory(BillingManager manager) {
        return manager.inventory;
    }

    public static final Logger getLogger(BillingManager manager) {
        return manager.logger;
    }

    public static final Handler getMainHandler(BillingManager manager) {
        return manager.mainHandler;
    }

    /**
     * Throws the same uninitialized-property exception as the other client uses when
     * startConnections has not run; InappQueryListener uses it to start the subscription query.
     */
    public static final BillingClient getBillingClient(BillingManager manager) {
        BillingClient client = manager.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
        }
        return client;
    }

    public static final Product getProductForPurchase(BillingManager manager, Purchase purchase, boolean bought) {
        return manager.buildProductFromPurchase(purchase, bought);
    }

    public static final ProductStorage getProductStorage(BillingManager manager) {
        return manager.productStorage;
    }

    public static final boolean isSubscriptionSupported(BillingManager manager) {
        return manager.checkSubscriptionSupport();
    }

    public static final void notifyPurchaseError(BillingManager manager, Product product, Throwable error) {
        manager.dispatchPurchaseError(product, error);
    }

    public static final void notifyPurchaseFinished(BillingManager manager, Product product) {
        manager.dispatchPurchaseFinished(product);
    }

    public static final void handlePurchases(BillingManager manager, Set purchases) {
        manager.processPurchases(purchases);
    }

    /**
     * Reports the purchase as started to the current receiver, then asks the client to acknowledge
     * its token. Response code 0 calls onSuccess with the purchase; any other code logs the debug
     * message and calls onFailure with "acknowledgePurchaseAsync", the code and the message.
     */
    private final void acknowledgePurchase(Purchase purchase, Function1<? super Purchase, Unit> onSuccess, Function4<? super Purchase, ? super String, ? super Integer, ? super String, Unit> onFailure) {
        this.logger.debug("BillingManager", "acknowledgePurchaseAsync called for: " + purchase);
        dispatchPurchase(buildProductFromPurchase(purchase, false));
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        Intrinsics.checkNotNullExpressionValue(acknowledgePurchaseParams, "AcknowledgePurchaseParam\u2026ken)\n            .build()");
        BillingClient client = this.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
        }
        client.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Intrinsics.checkNotNullParameter(billingResult, "billingResult");
                if (billingResult.getResponseCode() != 0) {
                    BillingManager.getLogger(BillingManager.this).debug("BillingManager", "acknowledgePurchaseAsync" + " response is " + billingResult.getDebugMessage());
                    Function4 failureCallback = onFailure;
                    String str = "acknowledgePurchaseAsync";
                    Integer valueOf = Integer.valueOf(billingResult.getResponseCode());
                    String debugMessage = billingResult.getDebugMessage();
                    Intrinsics.checkNotNullExpressionValue(debugMessage, "billingResult.debugMessage");
                    failureCallback.invoke(purchase, str, valueOf, debugMessage);
                    return;
                }
                BillingManager.getLogger(BillingManager.this).debug("BillingManager", "acknowledgePurchaseAsync" + " success: " + purchase);
                onSuccess.invoke(purchase);
            }
        });
    }

    /**
     * Only pendingProduct is cleared; purchaseCallback keeps its value.
     */
    private final void resetPendingProduct() {
        this.pendingProduct = null;
    }

    /*
     * Create connection to the Play billing service
     * */
    private final boolean connectToPlayBillingService() {
        // Returns false and does nothing when the client is already ready; otherwise it starts a
        // connection with this manager as state listener and returns true. No caller here reads
        // the result.
        this.logger.debug("BillingManager", "connectToPlayBillingService");
        BillingClient client = this.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
        }
        if (client.isReady()) {
            return false;
        }
        BillingClient client2 = this.billingClient;
        if (client2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
        }
        client2.startConnection(this);
        return true;
    }

    /*
     * Queries the current purchased product SKU's from Google Play.
     *
     * @param onResult -> Invoked with the new set of purchases.
     * */
    private final synchronized void queryCurrentPurchases(Function1<? super Set<? extends Purchase>, Unit> onResult) {
        // Starts the in-app query. The set created here is shared with InappQueryListener and then
        // SubsQueryListener, which add their results and pass the combined set to onResult once.
        // The synchronized modifier covers only starting the request, because the answers arrive
        // later through the listeners.
        this.logger.debug("BillingManager", "getCurrentPurchases called");
        HashSet<Purchase> hashSet = new HashSet<>();
        BillingClient client = this.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
        }
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new InappQueryListener(this, hashSet, onResult));
    }

    /*
    * Extracts {@link Product} from given {@link Purchase}. Given SKU should be in app inventory.
    *
    * @param purchase -> Purchase of the product.
    * @param bought -> Indicates if Product is already bought.
    * @return {@link Product} extracted from given {@link Purchase}.
    */
    private final Product buildProductFromPurchase(Purchase purchase, boolean bought) {
        // Each product id of the purchase is looked up in productStorage, but only the first
        // result is used; if it is null, a new Product is made from the first id string. The
        // purchase must list at least one id, because first() throws on an empty list. The chosen
        // Product then gets the bought flag, order id and token of this purchase.
        List<String> products = purchase.getProducts();
        Intrinsics.checkNotNullExpressionValue(products, "purchase.products");

        ArrayList<Product> productList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(products, 10));
        for (String item : products) {
            productList.add(ProductStorage.ProductStorageDefaults.findProduct(productStorage, item, 0, 2, null));
        }

        // This is null both when the purchase has no ids and when the first lookup returned null.
        Product product = CollectionsKt.firstOrNull(productList);
        if (product == null) {
            List<String> products2 = purchase.getProducts();
            Intrinsics.checkNotNullExpressionValue(products2, "purchase.products");
            Object firstProductInProducts = CollectionsKt.first(products2);
            Intrinsics.checkNotNullExpressionValue(firstProductInProducts, "purchase.products.first()");
            String sku = (String) firstProductInProducts;
            product = new Product(sku, false, null, null, null, 0.0f, null, null, null, null, 0L, null, null, null, null, null, null, 0, null, 524286, null);
        }

        product.setBought(bought);

        String orderId = purchase.getOrderId();
        Intrinsics.checkNotNullExpressionValue(orderId, "purchase.orderId");
        product.setOrderId(orderId);

        String purchaseToken = purchase.getPurchaseToken();
        Intrinsics.checkNotNullExpressionValue(purchaseToken, "purchase.purchaseToken");
        product.setPurchaseToken(purchaseToken);
        return product;
    }

    /**
     * Consumes the purchase token and routes the result as acknowledgePurchase does, with
     * operation name "handleConsumablePurchaseAsync". The token the client hands back is ignored,
     * and no started event is sent.
     */
    private final void consumePurchaseAsync(Purchase purchase, Function1<? super Purchase, Unit> onSuccess, Function4<? super Purchase, ? super String, ? super Integer, ? super String, Unit> onFailure) {
        this.logger.debug("BillingManager", "handleConsumablePurchaseAsync called for: " + purchase);

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        Intrinsics.checkNotNullExpressionValue(consumeParams, "ConsumeParams.newBuilder\u2026ken)\n            .build()");
        BillingClient client = this.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
        }
        client.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public final void onConsumeResponse(BillingResult billingResult, String str) {
                Intrinsics.checkNotNullParameter(billingResult, "billingResult");
                Intrinsics.checkNotNullParameter(str, "<anonymous parameter 1>");
                if (billingResult.getResponseCode() != 0) {
                    BillingManager.getLogger(BillingManager.this).debug("BillingManager", "handleConsumablePurchaseAsync" + " response is " + billingResult.getDebugMessage());
                    Function4 failureCallback = onFailure;
                    String str2 = "handleConsumablePurchaseAsync";
                    Integer valueOf = Integer.valueOf(billingResult.getResponseCode());
                    String debugMessage = billingResult.getDebugMessage();
                    Intrinsics.checkNotNullExpressionValue(debugMessage, "billingResult.debugMessage");
                    failureCallback.invoke(purchase, str2, valueOf, debugMessage);
                    return;
                }
                BillingManager.getLogger(BillingManager.this).debug("BillingManager", "handleConsumablePurchaseAsync" + " success: " + purchase);
                onSuccess.invoke(purchase);
            }
        });
    }

    /**
     * Records the product and callback first, because the outcome arrives later through
     * onPurchasesUpdated, which reads pendingProduct, and through the dispatch methods, which
     * prefer purchaseCallback. It then fetches details for this single SKU with billingType and
     * launches the flow from them. A failed details query or a missing match is reported as a
     * purchase error.
     */
    public final void launchPurchaseFlow(Activity activity, Product product, String billingType, PurchaseCallback purchaseCallback) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(product, "product");
        Intrinsics.checkNotNullParameter(billingType, "billingType");
        Intrinsics.checkNotNullParameter(purchaseCallback, "purchaseCallback");
        this.pendingProduct = product;
        this.purchaseCallback = purchaseCallback;

        final class FlowLauncher extends Lambda implements Function1 {

            /**
             * Picks the first details entry whose product id equals the SKU exactly. For
             * subscription details, the offer at product.getOfferIndex() supplies the offer token,
             * so that index must lie within the offer list or get throws. When there are no offer
             * details, the token falls back to "".
             */
            public final void launch(List<ProductDetails> list) {
                Intrinsics.checkNotNullParameter(list, "productsDetails");
                Iterator<ProductDetails> it = list.iterator();

                ProductDetails skuDetails = null;
                while (it.hasNext()) {
                    ProductDetails candidate = it.next();
                    if (Intrinsics.areEqual(candidate.getProductId(), product.getSku())) {
                        skuDetails = candidate;
                        break;
                    }
                }
                if (skuDetails != null) {
                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = skuDetails.getSubscriptionOfferDetails();
                    ProductDetails.SubscriptionOfferDetails detail = subscriptionOfferDetails != null ? subscriptionOfferDetails.get(product.getOfferIndex()) : null;
                    String offerToken = detail != null ? detail.getOfferToken() : null;
                    if (offerToken == null) {
                        offerToken = "";
                    }
                    List productDetailsParamsList = CollectionsKt.listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).setOfferToken(offerToken).build());

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                    BillingClient client = BillingManager.this.billingClient;
                    if (client == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
                    }
                    client.launchBillingFlow(activity, billingFlowParams);
                    return;
                }
                // When no details match, the error goes to the receiver, but pendingProduct stays
                // set until a later update or processPurchases clears it.
                BillingException exc = new BillingException("Couldn't find SkuDetails for " + product.getSku());
                BillingManager.notifyPurchaseError(BillingManager.this, product, exc);
            }

            @Override
            public Object invoke(Object obj) {
                launch((List) obj);
                return Unit.INSTANCE;
            }

            FlowLauncher() {
                super(1);
            }
        }

        final class FlowErrorHandler extends Lambda implements Function1 {

            /**
             * Turns a failed details query into a BillingException carrying the response code and
             * debug message, reported against the product being bought.
             */
            public final void handleError(BillingResult it) {
                Intrinsics.checkNotNullParameter(it, "it");
                BillingException exc = new BillingException("Billing response code : " + it.getResponseCode() + ". " + it.getDebugMessage());
                BillingManager.notifyPurchaseError(BillingManager.this, product, exc);
            }

            @Override
            public Object invoke(Object obj) {
                handleError((BillingResult) obj);
                return Unit.INSTANCE;
            }

            FlowErrorHandler() {
                super(1);
            }
        }

        queryProductDetails(billingType, CollectionsKt.listOf(product.getSku()), new FlowLauncher(), new FlowErrorHandler());
    }

    /*
    * Queries the purchase history for the given product type.
    *
    * @param skuType -> SKU type (e.g. {@link BillingClient.SkuType#INAPP} or {@link BillingClient.SkuType#SUBS})
    * @param onFinished -> Invoked after the history request completes.
    */
    public final void queryPurchaseHistory(String skuType, Function0<Unit> onFinished) {
        // Requests the history for skuType and, on response code 0 with a non-empty list, records
        // every product id of every record in purchaseHistory. onFinished runs after every
        // response, including failures and empty results, so it does not by itself show whether
        // the map changed.
        Intrinsics.checkNotNullParameter(skuType, "skuType");
        Intrinsics.checkNotNullParameter(onFinished, "onFinished");
        BillingClient client = this.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
        }
        client.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(skuType).build(), new PurchaseHistoryResponseListener() {
            @Override
            public final void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchases) {
                Intrinsics.checkNotNullParameter(billingResult, "billingResult");
                // The negated test is true only when the code is 0 and the list is non-null and
                // not empty; for example, code 0 with an empty list skips the loop but still
                // reaches onFinished.
                if (!(billingResult.getResponseCode() != 0 || purchases == null || !(!purchases.isEmpty()))) {
                    for (PurchaseHistoryRecord record : purchases) {
                        Intrinsics.checkNotNullExpressionValue(record, "record");

                        Iterable productIds = record.getProducts();
                        for (Object element : productIds) {
                            String str = (String) element;
                            Map<String, PurchaseHistoryRecord> purchaseHistory = BillingManager.getPurchaseHistory(BillingManager.this);
                            Intrinsics.checkNotNullExpressionValue(str, "product");
                            purchaseHistory.put(str, record);
                        }
                    }
                }
                onFinished.invoke();
            }
        });
    }

    /*
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     *
     * @param onSuccess -> Invoked at the end of the function call.
     */
    public final void queryPurchases(Function0<Unit> onSuccess) {
        // Cancels the previous submission, then on the executor thread fetches in-app purchases
        // and, when supported, subscription purchases. The merged set is posted to the main
        // thread, where verified purchases go into the inventory, the whole set goes to
        // processPurchases, and onSuccess runs last.
        Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");
        this.logger.debug("BillingManager", "queryPurchases called");

        // Cancelling reaches only a submission that is still queued or running. Callbacks the
        // billing client already holds are not withdrawn, so two overlapping queries can both
        // deliver results.
        Future<?> future = this.queryFuture;
        if (future != null) {
            future.cancel(true);
        }
        this.queryFuture = this.executor.submit(new Runnable() {
            @Override
            public final void run() {
                final class PurchasesListener extends Lambda implements Function1 {

                    public final void onPurchases(Set<? extends Purchase> set) {
                        Intrinsics.checkNotNullParameter(set, "purchases");
                        BillingManager.getMainHandler(BillingManager.this).post(new Runnable() {
                            @Override
                            public final void run() {
                                // The inventory receives only purchases that pass signature
                                // verification; processPurchases repeats the check for the
                                // purchases it consumes or acknowledges.
                                if (!set.isEmpty()) {
                                    BillingManager.getInventory(BillingManager.this).addPurchases(BillingManager.this.verifiedPurchases(set));
                                }
                                BillingManager.handlePurchases(BillingManager.this, set);
                                onSuccess.invoke();
                            }
                        });
                    }

                    @Override
                    public Object invoke(Object obj) {
                        onPurchases((Set) obj);
                        return Unit.INSTANCE;
                    }

                    PurchasesListener() {
                        super(1);
                    }
                }
                BillingManager.fetchCurrentPurchases(BillingManager.this, new PurchasesListener());
            }
        });
    }

    /*
     * Query for product details.
     *
     * @param skuType -> SKU type (e.g. {@link BillingClient.SkuType#INAPP} or {@link BillingClient.SkuType#SUBS})
     * @param skuList -> A list of SKU ids for querying selected products.
     * @param onSuccess -> Invoked after the completion of a successful response.
     * @param onFailure -> Invoked if the request has failed.
     */
    public final void queryProductDetails(String skuType, List<String> skuList, Function1<? super List<ProductDetails>, Unit> onSuccess, Function1<? super BillingResult, Unit> onFailure) {
        // Builds one product entry per SKU, all with the same skuType, and asks the client for
        // their details. Response code 0 passes the details list to onSuccess; any other code logs
        // a warning with the debug message and passes the BillingResult to onFailure.
        Intrinsics.checkNotNullParameter(skuType, "skuType");
        Intrinsics.checkNotNullParameter(skuList, "skuList");
        Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");
        Intrinsics.checkNotNullParameter(onFailure, "onFailure");

        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(skuList, 10));
        for (String str : skuList) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(str).setProductType(skuType).build());
        }

        QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder().setProductList(productList);

        Intrinsics.checkNotNullExpressionValue(params, "QueryProductDetailsParam\u2026tProductList(productList)");
        BillingClient client = this.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
        }
        client.queryProductDetailsAsync(params.build(), new ProductDetailsResponseListener() {
            @Override
            public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                Intrinsics.checkNotNullParameter(billingResult, "billingResult");
                Intrinsics.checkNotNullParameter(productDetailsList, "productDetailsList");
                if (billingResult.getResponseCode() != 0) {
                    BillingManager.getLogger(BillingManager.this).debug("BillingManager", "querySkuDetailsAsync onFailure for " + skuType);
                    Logger logger = BillingManager.getLogger(BillingManager.this);
                    String debugMessage = billingResult.getDebugMessage();
                    Intrinsics.checkNotNullExpressionValue(debugMessage, "billingResult.debugMessage");
                    Logger.LoggerDefaults.warn(logger, "BillingManager", debugMessage, null, 4, null);
                    onFailure.invoke(billingResult);
                    return;
                }
                BillingManager.getLogger(BillingManager.this).debug("BillingManager", "querySkuDetailsAsync onSuccess for " + skuType);
                onSuccess.invoke(productDetailsList);
            }
        });
    }

    /*
     * Start a connection to Google Play Services. The listener will be notified when the connection
     * to the Google Play Services is established and ready for requests.
     *
     * */
    public final void startConnections() {
        // Must run before any other method that uses the client. Each call builds a new client and
        // starts its connection.
        this.logger.debug("BillingManager", "startDataSourceConnections");
        initBillingClient();
    }

    /**
     * Routes a purchase-flow result by response code. 0 adds the verified purchases to the
     * inventory and sends the list, as a set, to processPurchases; -1 reconnects; 1 sends a
     * cancellation; 7 checks the cached purchase for the pending SKU; every other code sends a
     * BillingResponseException carrying that code. The cancel and error branches clear
     * pendingProduct and do nothing when no flow is pending.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        int responseCode = billingResult.getResponseCode();
        if (responseCode != -1) {
            if (responseCode != 0) {
                if (responseCode == 1) {
                    Product product2 = this.pendingProduct;
                    if (product2 != null) {
                        dispatchPurchaseCancelled(product2);
                        resetPendingProduct();
                    }
                } else if (responseCode != 7) {
                    Product product3 = this.pendingProduct;
                    if (product3 != null) {
                        String str = billingResult.getDebugMessage();
                        Intrinsics.checkNotNullExpressionValue(str, "billingResult.debugMessage");
                        dispatchPurchaseError(product3, new BillingResponseException(responseCode, str));
                        resetPendingProduct();
                    }
                } else {
                    Logger logger = this.logger;
                    String debugMessage = billingResult.getDebugMessage();
                    Intrinsics.checkNotNullExpressionValue(debugMessage, "billingResult.debugMessage");
                    logger.debug("BillingManager", debugMessage);
                    Product product4 = this.pendingProduct;
                    if (product4 != null) {
                        Purchase ownedPurchase = this.inventory.getPurchase(product4.getSku());
                        // The test is true when no purchase is cached for the SKU or the cached
                        // one is already acknowledged, which gives an error and a reset. Only a
                        // cached, unacknowledged purchase takes the else branch, which re-queries
                        // purchases so that processPurchases can acknowledge or consume it and
                        // then clear pendingProduct.
                        if (!(ownedPurchase != null ? !ownedPurchase.isAcknowledged() : false)) {
                            String debugMessage2 = billingResult.getDebugMessage();
                            Intrinsics.checkNotNullExpressionValue(debugMessage2, "billingResult.debugMessage");
                            dispatchPurchaseError(product4, new BillingException(debugMessage2));
                            resetPendingProduct();
                        } else {
                            queryPurchasesDefault(this, null, 1, null);
                        }
                    }
                }
            } else {
                // A null list still reaches addPurchases, as null; processPurchases runs only for
                // a non-null list.
                this.inventory.addPurchases(list != null ? verifiedPurchases(list) : null);
                if (list != null) {
                    processPurchases(CollectionsKt.toSet(list));
                }
            }
        } else {
            connectToPlayBillingService();
        }
        // This debug line is written for every response code, whatever the branch did.
        Logger logger2 = this.logger;
        String key = "BillingManager";
        logger2.debug(key, "Set handling product to null");
    }

    /**
     * Code 0 reports success to storeInitListener. Code 3 wraps the debug message in a
     * BillingInitializeException, logs it as a warning and reports failure. Any other code is only
     * logged, so the init listener hears nothing for it.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        int responseCode = billingResult.getResponseCode();
        if (responseCode != 0) {
            if (responseCode == 3) {
                String key = billingResult.getDebugMessage();
                Intrinsics.checkNotNullExpressionValue(key, "billingResult.debugMessage");
                BillingInitializeException ex = new BillingInitializeException(responseCode, key);
                this.logger.warn("BillingManager", key, ex);
                this.storeInitListener.onInitFailed(ex);
                return;
            }
            Logger logger = this.logger;
            String debugMessage = billingResult.getDebugMessage();
            Intrinsics.checkNotNullExpressionValue(debugMessage, "billingResult.debugMessage");
            logger.debug("BillingManager", debugMessage);
            return;
        }
        this.logger.debug("BillingManager", "onBillingSetupFinished successfully");
        this.storeInitListener.onInitSuccess();
    }

    /**
     * Example: disconnections 1 through 20 leave the counter at 20 or less and trigger a
     * reconnect, which starts only if the client is not ready. Disconnection 21 and every one
     * after it report a RetryLimitException to storeInitListener without reconnecting.
     */
    @Override
    public void onBillingServiceDisconnected() {
        this.logger.debug("BillingManager", "onBillingServiceDisconnected");
        if (this.reconnectAttempts.incrementAndGet() <= 20) {
            connectToPlayBillingService();
        } else {
            this.storeInitListener.onInitFailed(new RetryLimitException());
        }
    }

    /*
    * Consumes a given in-app product. Consuming can only be done on an item that's owned.
    * */
    public final void consumePurchase(Purchase purchase, ConsumeResponseListener onConsumeResponseListener) {
        // Consumes one owned purchase by its token. Only response code 0 is forwarded to the
        // caller's listener, together with the returned token; any other code is logged as an
        // error and the listener is not called.
        Intrinsics.checkNotNullParameter(purchase, "purchase");
        Intrinsics.checkNotNullParameter(onConsumeResponseListener, "onConsumeResponseListener");

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        Intrinsics.checkNotNullExpressionValue(consumeParams, "ConsumeParams.newBuilder\u2026se.purchaseToken).build()");
        BillingClient client = this.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
        }
        client.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public final void onConsumeResponse(BillingResult billingResult, String str) {
                Intrinsics.checkNotNullParameter(billingResult, "billingResult");
                Intrinsics.checkNotNullParameter(str, "purchaseToken");
                if (billingResult.getResponseCode() != 0) {
                    Logger logger = BillingManager.getLogger(BillingManager.this);
                    String debugMessage = billingResult.getDebugMessage();
                    Intrinsics.checkNotNullExpressionValue(debugMessage, "billingResult.debugMessage");
                    Logger.LoggerDefaults.error(logger, "BillingManager", debugMessage, null, 4, null);
                    return;
                }
                onConsumeResponseListener.onConsumeResponse(billingResult, str);
            }
        });
    }
    /*
     *Consume a batch of purchases.
     *
     * @param listener -> Invoked after all the purchases are consumed.
     * */
    public final void consumePurchases(final List<? extends Purchase> purchases, final PurchaseBatchListener listener) {
        // Starts one consume per purchase and collects each forwarded result. When the number of
        // results equals the number of purchases, onBatchComplete gets the input list and the
        // results. Because consumePurchase forwards only successes, a failed consume keeps the
        // count short and the batch listener is not called; an empty list never calls it either.
        Intrinsics.checkNotNullParameter(purchases, "purchases");
        Intrinsics.checkNotNullParameter(listener, "listener");
        final List results = new ArrayList();
        Iterator<? extends Purchase> it = purchases.iterator();
        while (it.hasNext()) {
            consumePurchase(it.next(), new ConsumeResponseListener() {
                @Override
                public final void onConsumeResponse(BillingResult result, String purchaseToken) {
                    Intrinsics.checkNotNullParameter(result, "result");
                    Intrinsics.checkNotNullParameter(purchaseToken, "<anonymous parameter 1>");
                    results.add(result);
                    if (results.size() == purchases.size()) {
                        listener.onBatchComplete(purchases, results);
                    }
                }
            });
        }
    }

    /**
     * Receives the original purchase list and the collected results. Results are in completion
     * order, so they need not line up with the purchases by index.
     */
    public interface PurchaseBatchListener {
        void onBatchComplete(List<? extends Purchase> purchases, List<BillingResult> results);
    }
    /*
     * Closes the connection and releases all held resources such as service connections..
     *
     */
    public final void endConnection() {
        // Ends the current client's connection and throws if startConnections never ran. The
        // client object stays stored, and a later startConnections builds a fresh one.
        BillingClient client = this.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
        }
        client.endConnection();
    }

    /*
     * Represents the product that is currently in a process of a purchase.
     * If there is no pending purchase at the moment it should be set to null.
     * */
    public final Product getCurrentProduct() {
        // Read by processPurchases' success handler to update the product of the active flow.
        return this.pendingProduct;
    }

}
