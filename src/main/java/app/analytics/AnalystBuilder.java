package app.analytics;

import java.util.ArrayList;

import kotlin.w.c.q;

public final class AnalystBuilder {
    private final ArrayList<Analyst> analysts = new ArrayList<>();

    /**
     * Each build wraps a copy of the list so far, in the order added, with a LogAnalyst appended.
     */
    public final Analyst build() {
        return new CompositeAnalyst(analysts);
    }

    public final AnalystBuilder addAnalyst(Analyst analyst) {
        q.e(analyst, "analyst");
        analysts.add(analyst);
        return this;
    }
}
