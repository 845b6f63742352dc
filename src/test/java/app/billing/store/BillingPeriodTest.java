/*
 * Checks that ISO 8601 billing periods parse into years, months and days, and which parts count
 * toward daysInMillis.
 */
package app.billing.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dradario.inapplibrary.PeriodKt;

import org.junit.Test;

public class BillingPeriodTest {
    @Test
    public void isoPeriodsCountWeeksAsDaysAndOnlyDaysMakeTheTrialLength() {
        BillingPeriod period = BillingPeriod.BillingPeriodParser.parse("P1Y2M1W3D");
        assertEquals(1, period.getYears());
        assertEquals(2, period.getMonths());
        // One week and three days sum to 7 + 3 = 10 days.
        assertEquals(10, period.getDays());
        assertEquals(7 * 86_400_000L, PeriodKt.daysInMillis(BillingPeriod.BillingPeriodParser.parse("P1W")));
        assertEquals(0, PeriodKt.daysInMillis(BillingPeriod.BillingPeriodParser.parse("P1M")));
        // A bare P, or a period without the leading P, parses to null.
        assertNull(BillingPeriod.BillingPeriodParser.parse("P"));
        assertNull(BillingPeriod.BillingPeriodParser.parse("1W"));
    }
}
