/*
 * Stores one sku and expiry pair at a time; saving again replaces both.
 */
package com.dradario.inapplibrary;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps the trial subscription that was bought last: its sku and its expiry, a point in time in
 * milliseconds since the epoch. Survives restarts in the private "subscription" preferences.
 */
public final class SubscriptionStorage {
    private final SharedPreferences prefs;

    public SubscriptionStorage(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.prefs = context.getSharedPreferences("subscription", Context.MODE_PRIVATE);
    }

    public final void save(String sku, long expiry) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        // Both keys go into one edit, so they are written together, and apply saves to disk in the
        // background.
        prefs.edit().putString("sku", sku).putLong("expiry", expiry).apply();
    }

    /**
     * Null when nothing is saved.
     */
    public final String getSku() {
        return prefs.getString("sku", null);
    }

    public final long getExpiry() {
        // 0 when nothing is saved.
        return prefs.getLong("expiry", 0L);
    }

    public final void clear() {
        // Clears the whole subscription preferences file, so afterwards getSku gives null and
        // getExpiry gives 0.
        prefs.edit().clear().apply();
    }
}
