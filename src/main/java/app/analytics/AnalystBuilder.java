/*
 * Collects analytics backends in the order they are added and wraps them in one composite that
 * passes each call on to all of them.
 */
package app.analytics;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class AnalystBuilder {
    private final ArrayList<Analyst> analysts = new ArrayList<>();

    public final Analyst build() {
        return new CompositeAnalyst(analysts);
    }

    public final AnalystBuilder add(Analyst analyst) {
        Intrinsics.checkNotNullParameter(analyst, "analyst");
        analysts.add(analyst);
        return this;
    }
}
