/*
 * Treats only the exact string "1" as true; null or any other text is false.
 */
package app.analytics.purchase;

import kotlin.jvm.internal.Intrinsics;

public final class BooleanFlagKt {
    public static final boolean parseFlag(String value) {
        return Intrinsics.areEqual(value, "1");
    }
}
