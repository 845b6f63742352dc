package app.analytics.yandex;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import app.analytics.Analyst;

import java.lang.ref.WeakReference;

import kotlin.w.c.q;

public final class YandexMetricaAnalyst implements Analyst {
    private final YandexMetricaConfig.Builder configBuilder;
    /**
     * Held weakly so this object does not keep the Application alive; setEnabled skips
     * re-activation once it is gone.
     */
    private final WeakReference<Application> applicationRef;

    /**
     * AppMetrica is activated here with the base config, so events are reported even if setEnabled
     * is never called.
     */
    public YandexMetricaAnalyst(Application application, String id) {
        q.e(application, "application");
        q.e(id, "id");
        YandexMetricaConfig.Builder newConfigBuilder = YandexMetricaConfig.newConfigBuilder(id);
        q.d(newConfigBuilder, "newConfigBuilder(id)");
        this.configBuilder = newConfigBuilder;
        this.applicationRef = new WeakReference<>(application);
        YandexMetrica.activate(application, configBuilder.build());
        YandexMetrica.enableActivityAutoTracking(application);
    }

    /**
     * Only the SDK's own log output depends on this flag; logEvent reports whether enabled or not.
     */
    @Override
    public void setEnabled(boolean enabled) {
        YandexMetricaConfig.Builder builder;
        if (enabled) {
            builder = this.configBuilder.withLogs();
        } else {
            builder = this.configBuilder;
        }
        q.d(builder, "if (enabled) configBuild\u2026Logs() else configBuilder");
        Application application = applicationRef.get();
        if (application != null) {
            YandexMetrica.activate(application, builder.build());
        }
    }

    @Override
    public void logEvent(String event) {
        q.e(event, "event");
        YandexMetrica.reportEvent(event);
    }
}
