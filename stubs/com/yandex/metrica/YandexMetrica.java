/*
 * Stand-in for Yandex AppMetrica (com.yandex.metrica), a client of Yandex's servers: it keeps the
 * active config and logs each reported event under the tag "AppMetrica".
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class YandexMetrica {
    private static YandexMetricaConfig config;

    public static synchronized void activate(Context context, YandexMetricaConfig newConfig) {
        config = newConfig;
        Log.i("AppMetrica", "activated " + newConfig.apiKey + ", logs " + newConfig.logs);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i("AppMetrica", "activity auto tracking");
    }

    /**
     * Only logs, and only once activated; AppMetrica itself sends the event to its servers.
     */
    public static synchronized void reportEvent(String event) {
        if (config != null) Log.i("AppMetrica", "event " + event);
    }

    public static synchronized void reportEvent(String event, Map<String, Object> attributes) {
        if (config != null) Log.i("AppMetrica", "event " + event + " " + attributes);
    }
}
