/*
 * Merges several product storages into one, asking them in insertion order and turning their
 * readiness and error events into a single init outcome. Each added storage gets this object as
 * its listener. Every ready or error event therefore re-evaluates the whole set and may call
 * onInitFinished or onInitError on the one PurchaserInitListener fixed at construction.
 * Initialization counts as done when all storages are initialized, or when all are disconnected
 * but at least one was initialized.
 */
package com.dradario.inapplibrary;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class CompositeStorage implements ProductStorage, ProductStorage.StorageListener {

    /**
     * Never empty, since the constructor seeds it with the first storage; the order of the list
     * sets lookup priority.
     */
    private final List<ProductStorage> storages;
    private final PurchaserInitListener listener;

    public CompositeStorage(ProductStorage androidProductsStorage, PurchaserInitListener purchaserInitListener) {
        Intrinsics.checkNotNullParameter(androidProductsStorage, "androidProductsStorage");
        Intrinsics.checkNotNullParameter(purchaserInitListener, "purchaserInitListener");

        this.listener = purchaserInitListener;
        storages = kotlin.collections.CollectionsKt.mutableListOf(new ProductStorage[]{androidProductsStorage});
        androidProductsStorage.addListener(this);
    }

    @Override
    public Product findProduct(String sku, int offerIndex) {
        Intrinsics.checkNotNullParameter(sku, "sku");

        Product product = null;
        // The first storage that returns non-null wins; the result is null when no storage knows
        // the sku and offer index.
        for (ProductStorage productStorage : storages) {
            product = productStorage.findProduct(sku, offerIndex);
            if (product != null) {
                break;
            }
        }
        return product;
    }

    @Override
    public boolean containsProduct(Product product) {
        Intrinsics.checkNotNullParameter(product, "product");

        for (ProductStorage storage : storages) {
            if (storage.containsProduct(product)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDisconnected() {
        for (ProductStorage storage : storages) {
            if (!storage.isDisconnected()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isInitialized() {
        for (ProductStorage storage : storages) {
            if (!storage.isInitialized()) {
                return false;
            }
        }
        return true;
    }

    private boolean hasInitializedStorage() {
        for (ProductStorage storage : storages) {
            if (storage.isInitialized()) {
                return true;
            }
        }
        return false;
    }

    private boolean isStorageComplete() {
        // Example: A is initialized and B is not. While A is still connected the set is
        // incomplete; once both report disconnected it is complete because A was initialized.
        return isInitialized() || isDisconnected() && hasInitializedStorage();
    }

    @Override
    public void connect() {
        for (ProductStorage productStorage : storages) {
            productStorage.connect();
        }
    }

    public final void addStorage(ProductStorage storage) {
        Intrinsics.checkNotNullParameter(storage, "storage");

        storage.addListener(this);
        storages.add(storage);
    }

    @Override
    public void onStorageReady() {
        if (isStorageComplete()) {
            listener.onInitFinished();
        }
    }

    @Override
    public void onStorageError(ProductStorage storage, Throwable error) {
        Intrinsics.checkNotNullParameter(storage, "storage");
        Intrinsics.checkNotNullParameter(error, "error");
        listener.onStorageError(storage, error);
        // While any storage is still connected, nothing more happens here and the outcome waits
        // for later events.
        if (isDisconnected() && hasInitializedStorage()) {
            // at least one storage is initialized, so initialization still finishes
            listener.onInitFinished();
        } else if (isDisconnected() && !hasInitializedStorage()) {
            listener.onInitError(new RuntimeException("No storage can be initialized"));
        }
    }

    /**
     * Outside listeners are ignored; results only reach the listener given to the constructor.
     */
    @Override
    public void addListener(ProductStorage.StorageListener listener) {
    }
}
