package app.analytics.purchase;

import kotlin.w.c.q;

public final class BooleanFlagKt {
    /**
     * Values are checked against "1"; isTrial and isLifetime depend on this.
     */
    public static final boolean parseFlag(String value) {
        return q.a(value, "1");
    }
}
