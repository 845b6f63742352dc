/*
 * Copies each map entry into a new Bundle with putString, in the map's iteration order; keys and
 * values go in unchanged.
 */
package app.analytics.facebook;

import android.os.Bundle;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Event parameters in the form Facebook app events take them.
 */
public final class FacebookParams {
    /**
     * One string entry per map entry; a null value stays null.
     */
    public static Bundle fromMap(Map<String, String> params) {
        // A null map fails here, before any Bundle is made.
        Intrinsics.checkNotNullParameter(params, "params");
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
}
