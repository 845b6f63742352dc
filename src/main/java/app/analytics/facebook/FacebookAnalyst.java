package app.analytics.facebook;

import android.app.Application;

import com.facebook.e;
import com.facebook.n;
import com.facebook.u.g;

import app.analytics.NoopAnalyst;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Logs events to Facebook app events.
 */
public final class FacebookAnalyst extends NoopAnalyst {
    private final g logger;

    public FacebookAnalyst(Application context, String appId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appId, "appId");
        if (!e.o()) {
            e.u(context);
            g.a(context);
        }
        g newLogger = g.w(context);
        Intrinsics.checkNotNullExpressionValue(newLogger, "newLogger(context)");
        this.logger = newLogger;
    }

    /**
     * Enabling makes two calls; disabling makes only the first one, with false.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            e.w(true);
            e.c(n.APP_EVENTS);
            return;
        }
        e.w(false);
    }


    @Override
    public void logEvent(String event) {
        Intrinsics.checkNotNullParameter(event, "event");
        this.logger.n(event);
    }

    public final g getLogger() {
        return this.logger;
    }

    /**
     * Params are converted with FacebookParams.fromMap; logEvent sends the bare name.
     */
    public void logEventWithParams(String event, Map<String, String> params) {
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(params, "params");
        this.logger.p(event, FacebookParams.fromMap(params));
    }
}
