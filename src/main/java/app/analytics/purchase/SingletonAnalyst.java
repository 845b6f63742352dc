package app.analytics.purchase;

import app.analytics.Analyst;

public interface SingletonAnalyst extends Analyst {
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
