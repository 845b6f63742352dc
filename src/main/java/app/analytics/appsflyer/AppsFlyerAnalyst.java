/*
 * Sends events to the AppsFlyer SDK and starts the SDK session as soon as the object is built.
 * Every event call ends in dispatchEvent: logEvent goes through logEventWithoutParams, which
 * supplies an empty map, and then through logEventWithParams. The application is held weakly, so
 * delivery depends on it still being reachable, while the enabled flag only controls a debug log
 * line.
 */
package app.analytics.appsflyer;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import app.analytics.Analyst;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppsFlyerAnalyst implements Analyst {
    private static final Marker marker = new Marker(null);
    /**
     * Weak so this object does not keep the Application alive; once the reference is cleared,
     * events are no longer delivered to the SDK.
     */
    private final WeakReference<Application> applicationRef;
    private final AppsFlyerLib appsFlyer;
    /**
     * Only gates the debug log in dispatchEvent; events are sent whatever its value.
     */
    private boolean enabled;

    public AppsFlyerAnalyst(Application application, String id, AppsFlyerConversionListener conversionListener) {
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(conversionListener, "conversionListener");
        AppsFlyerLib instance = AppsFlyerLib.getInstance();
        this.appsFlyer = instance;
        this.applicationRef = new WeakReference<>(application);
        // Zero sets no minimum gap, so a new session can be counted right after the previous one.
        instance.setMinTimeBetweenSessions(0);
        // The SDK is initialised with the key and the conversion listener before start begins
        // tracking.
        instance.init(id, conversionListener, application);
        instance.start(application, id);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void logEvent(String event) {
        Intrinsics.checkNotNullParameter(event, "event");
        logEventWithoutParams(event, false);
    }

    public void logEventWithParams(String event, Map<String, String> params) {
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(params, "params");
        dispatchEvent(event, params, false);
    }

    public void dispatchEvent(String event, Map<String, String> params, boolean removeNullParams) {
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(params, "params");
        Application application = applicationRef.get();
        // If the application was collected, the SDK call is skipped but the debug line below can
        // still be written.
        if (application != null) {
            appsFlyer.logEvent(application, event, (Map) params);
        }
        if (this.enabled) {
            Log.d("AppsFlyerAnalyst",
                    "log event: with name " +
                            event +
                            ", and params " +
                            params);
        }
    }

    public void logEventWithoutParams(String event, boolean removeNullParams) {
        Intrinsics.checkNotNullParameter(event, "event");
        logEventWithParams(event, new HashMap<>());
    }

    private static final class Marker {
        private Marker() {
        }

        public /* synthetic */ Marker(DefaultConstructorMarker marker) {
            this();
        }
    }
}
