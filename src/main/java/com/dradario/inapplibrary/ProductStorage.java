package com.dradario.inapplibrary;

/**
 * Interface representing product storage of some billing system.
 */
public interface ProductStorage {

    /**
     * Returns Product with given sku and offer index present in this Storage, or null if none such product exist.
     */
    Product findProduct(String sku, int offerIndex);

    boolean containsProduct(Product product);

    /**
     * Connects a {@link StorageListener} to this Storage.
     */
    void addListener(StorageListener listener);

    boolean isDisconnected();

    boolean isInitialized();

    void connect();

    /**
     * Listener of ProductStorages.
     */
    interface StorageListener {
        /**
         * Is called when storage is ready to work
         */
        void onStorageReady();

        /**
         * Is called on any storage error.
         */
        void onStorageError(ProductStorage storage, Throwable error);
    }

    /**
     * A non-null superCall always throws UnsupportedOperationException; otherwise the call goes
     * straight to the given storage.
     */
    final class ProductStorageDefaults {
        // Bit 2 of mask selects the default offer index 0.
        public static Product findProduct(ProductStorage storage, String sku, int offerIndex, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: findProduct");
            }
            return storage.findProduct(sku, (mask & 2) != 0 ? 0 : offerIndex);
        }
    }
}
