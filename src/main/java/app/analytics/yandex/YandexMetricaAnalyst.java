/*
 * Reports events to Yandex Metrica through its static API, activating it at construction with
 * automatic activity tracking. The config builder is kept so that setEnabled can activate again
 * with or without SDK logs, and the application is held weakly for that reactivation.
 */
package app.analytics.yandex;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import app.analytics.Analyst;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class YandexMetricaAnalyst implements Analyst {
    private final YandexMetricaConfig.Builder configBuilder;
    private final WeakReference<Application> applicationRef;

    public YandexMetricaAnalyst(Application application, String id) {
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(id, "id");
        YandexMetricaConfig.Builder newConfigBuilder = YandexMetricaConfig.newConfigBuilder(id);
        Intrinsics.checkNotNullExpressionValue(newConfigBuilder, "newConfigBuilder(id)");
        this.configBuilder = newConfigBuilder;
        this.applicationRef = new WeakReference<>(application);
        YandexMetrica.activate(application, configBuilder.build());
        YandexMetrica.enableActivityAutoTracking(application);
    }

    @Override
    public void setEnabled(boolean enabled) {
        YandexMetricaConfig.Builder builder;
        // Enabling adds SDK logging to the config; disabling builds from the stored builder
        // without calling withLogs.
        if (enabled) {
            builder = this.configBuilder.withLogs();
        } else {
            builder = this.configBuilder;
        }
        Intrinsics.checkNotNullExpressionValue(builder, "if (enabled) configBuild\u2026Logs() else configBuilder");
        Application application = applicationRef.get();
        // If the application has been collected, the new config is never applied and the earlier
        // activation stays in force.
        if (application != null) {
            YandexMetrica.activate(application, builder.build());
        }
    }

    @Override
    public void logEvent(String event) {
        Intrinsics.checkNotNullParameter(event, "event");
        YandexMetrica.reportEvent(event);
    }

    @Override
    public void logEventWithParams(String event, Map<String, String> params) {
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(params, "params");
        // The copy gives reportEvent the String-to-Object map it takes; the caller's map itself is
        // not passed on.
        YandexMetrica.reportEvent(event, new HashMap<String, Object>(params));
    }
}
