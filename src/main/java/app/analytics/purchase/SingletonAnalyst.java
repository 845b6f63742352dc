package app.analytics.purchase;

import app.analytics.Analyst;

import java.util.Map;

public interface SingletonAnalyst extends Analyst {
    /**
     * The one way to report a finished purchase: a purchase_completed event with its params.
     */
    void logPurchase(Map<String, String> params);

    /**
     * An interface field is implicitly public static final, so every implementer shares this one
     * Holder.
     */
    Holder instance = Holder.instance;

    final class Holder {
        static final Holder instance = new Holder();

        private Holder() {
        }
    }
}
