/*
 * Forwards every enable switch and event to a fixed list of child analysts, in list order, so
 * callers deal with one object. The list holds the given children followed by a console logger
 * that is appended at construction.
 */
package app.analytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class CompositeAnalyst implements Analyst {
    private final List<Analyst> children;

    public CompositeAnalyst(List<? extends Analyst> children2) {
        Intrinsics.checkNotNullParameter(children2, "children");
        // Copies the caller's list so later changes to it do not alter the children; the console
        // logger always ends up last, so it runs after every supplied backend.
        ArrayList list = new ArrayList(children2);
        list.add(new LogAnalyst());
        this.children = list;
    }

    @Override
    public void setEnabled(boolean enabled) {
        Iterator<Analyst> it = this.children.iterator();
        while (it.hasNext()) {
            it.next().setEnabled(enabled);
        }
    }

    @Override
    public void logEvent(String event) {
        Intrinsics.checkNotNullParameter(event, "event");
        Iterator<Analyst> it = this.children.iterator();
        while (it.hasNext()) {
            it.next().logEvent(event);
        }
    }

    @Override
    public void logEventWithParams(String event, Map<String, String> params) {
        Intrinsics.checkNotNullParameter(event, "event");
        for (Analyst child : this.children) {
            child.logEventWithParams(event, params);
        }
    }
}
