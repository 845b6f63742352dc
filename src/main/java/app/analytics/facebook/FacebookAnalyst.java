/*
 * Reports events through a Facebook app-events logger that is created once in the constructor. The
 * SDK is initialised and the app activated only if no other code has already initialised the SDK.
 * The enable switch maps onto the SDK's automatic event logging instead of a local flag.
 */
package app.analytics.facebook;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import app.analytics.NoopAnalyst;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Logs events to Facebook app events.
 */
public final class FacebookAnalyst extends NoopAnalyst {
    private final AppEventsLogger logger;

    public FacebookAnalyst(Application context, String appId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appId, "appId");
        // Prevents a second initialisation; when the SDK is already up, activateApp is skipped as
        // well and only a new logger is made.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
            AppEventsLogger.activateApp(context);
        }
        AppEventsLogger newLogger = AppEventsLogger.newLogger(context);
        Intrinsics.checkNotNullExpressionValue(newLogger, "newLogger(context)");
        this.logger = newLogger;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling also adds app-events log output; disabling only turns auto-logging off and
        // leaves that logging behaviour in place.
        if (enabled) {
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            return;
        }
        FacebookSdk.setAutoLogAppEventsEnabled(false);
    }


    @Override
    public void logEvent(String event) {
        Intrinsics.checkNotNullParameter(event, "event");
        this.logger.logEvent(event);
    }

    public final AppEventsLogger getLogger() {
        return this.logger;
    }

    /**
     * Params are converted with FacebookParams.fromMap; logEvent sends the bare name.
     */
    public void logEventWithParams(String event, Map<String, String> params) {
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(params, "params");
        this.logger.logEvent(event, FacebookParams.fromMap(params));
    }
}
