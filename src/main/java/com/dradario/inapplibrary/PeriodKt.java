/*
 * Helpers that turn a Period into milliseconds and test it for emptiness.
 */
package com.dradario.inapplibrary;

import java.util.concurrent.TimeUnit;
import kotlin.jvm.internal.Intrinsics;

public final class PeriodKt {
    public static final long daysInMillis(Period period) {
        Intrinsics.checkNotNullParameter(period, "$this$daysInMillis");
        // Only the days count: 1 month and 3 days gives 259200000.
        return TimeUnit.DAYS.toMillis((long) period.getDays());
    }

    public static final boolean isEmpty(Period period) {
        // A null period counts as empty.
        return period == null || period.getYears() == 0 && period.getMonths() == 0 && period.getDays() == 0;
    }
}
