/*
 * Subclasses implement the abstract store operations; the BillingStore methods here only forward
 * to them, so overriding an abstract method changes the matching public call. The activity is
 * looked up through the provider on every call and never kept.
 */
package com.dradario.inapplibrary;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Base of a billing system's store. It holds the products and the activity provider, and maps
 * the purchaser's calls onto the store's own operations: starting is init, buying is purchase,
 * restoring a cancelled product is consuming it, clearing purchases consumes the pending ones
 * and clearing cancelled purchases consumes every stored purchase.
 */
public abstract class BaseStore implements BillingStore {
    private final ActivityProvider activityProvider;
    /**
     * getProducts returns this list itself, so an addition by any holder is seen by all; nothing
     * in this class adds to it.
     */
    private final List<Product> products = new ArrayList<>();

    public BaseStore(ActivityProvider activityProvider) {
        // Fails fast on a null provider, before any field is set.
        Intrinsics.checkNotNullParameter(activityProvider, "activityProvider");
        this.activityProvider = activityProvider;
    }

    public final List<Product> getProducts() {
        return products;
    }

    /**
     * The activity showing now, or null.
     */
    protected final Activity getActivity() {
        // Looked up fresh on each call; callers get null when no activity is showing and have to
        // handle it.
        return activityProvider.getActivity();
    }

    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void dispose();

    public abstract void init(List<Product> productList, PurchaseCallback purchaseNotificationListener,
                              Function0<Unit> onInited, Function1<? super Throwable, Unit> onError);

    public abstract void purchase(Product product, PurchaseCallback purchaseCallback,
                                  String activityLaunchTrigger, Map<String, String> metaData);

    public abstract void consume(Product product, Function1<? super Product, Unit> onComplete,
                                 Function2<? super Product, ? super Throwable, Unit> onError);

    public abstract void consumePending(Function0<Unit> onCleared, Function1<? super Throwable, Unit> onError);

    public abstract void queryPurchases(ClearCallback listener);

    @Override
    public void initWithProducts(List<Product> iaProducts, PurchaseCallback purchaseCallback,
                                 Function0<Unit> onInited, Function1<? super Throwable, Unit> onError) {
        init(iaProducts, purchaseCallback, onInited, onError);
    }

    @Override
    public void buyProduct(Product product, PurchaseCallback purchaseCallback, String source, Map<String, String> extras) {
        purchase(product, purchaseCallback, source, extras);
    }

    @Override
    public void restoreProduct(Product product, Function1<? super Product, Unit> onCleared,
                               Function2<? super Product, ? super Throwable, Unit> onError) {
        // Restoring goes through consume, with onCleared as its completion callback.
        consume(product, onCleared, onError);
    }

    @Override
    public void clearPurchases(Function0<Unit> onCleared, Function1<? super Throwable, Unit> onError) {
        consumePending(onCleared, onError);
    }

    @Override
    public void clearCancelled(ClearCallback callback) {
        // The clearing itself happens in the subclass's queryPurchases, which receives the
        // callback unchanged.
        queryPurchases(callback);
    }
}
