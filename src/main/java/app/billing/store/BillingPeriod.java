/*
 * A plain holder of three counts; the nested parser is the only place text is read, and it returns
 * null for text that doesn't match.
 */
package app.billing.store;

import com.dradario.inapplibrary.Period;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A billing period of the store, read from ISO-8601 text such as P1W or P1Y2M3D. Weeks count as
 * seven days each.
 */
public final class BillingPeriod implements Period {
    private final int years;
    private final int months;
    private final int days;

    public BillingPeriod(int years, int months, int days) {
        this.years = years;
        this.months = months;
        this.days = days;
    }

    @Override
    public int getYears() {
        return years;
    }

    @Override
    public int getMonths() {
        return months;
    }

    @Override
    public int getDays() {
        return days;
    }

    public static final class BillingPeriodParser {
        /**
         * Parts must come in Y, M, W, D order with no time part: P1Y2M3D gives 1, 2, 3, P1W3D
         * gives 0, 0, 10, and P3D1W or PT1H give null.
         */
        private static final Pattern PERIOD =
                Pattern.compile("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?");

        /**
         * Text that is not such a period gives null.
         */
        public static BillingPeriod parse(String text) {
            Matcher matcher = PERIOD.matcher(text);
            // A bare P matches the all-optional pattern, so the length check is what rejects it.
            if (!matcher.matches() || text.length() < 2) {
                return null;
            }
            return new BillingPeriod(number(matcher.group(1)), number(matcher.group(2)),
                    7 * number(matcher.group(3)) + number(matcher.group(4)));
        }

        private static int number(String group) {
            // A digit run beyond int range makes parseInt throw NumberFormatException.
            return group == null ? 0 : Integer.parseInt(group);
        }
    }
}
