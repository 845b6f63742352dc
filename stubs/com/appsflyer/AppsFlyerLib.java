/*
 * Stand-in for the AppsFlyer attribution SDK (com.appsflyer), a client of AppsFlyer's servers:
 * it logs what it is given to logcat under the tag "AppsFlyer".
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setMinTimeBetweenSessions(int seconds) {
        Log.i("AppsFlyer", "min time between sessions " + seconds);
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        // The listener is ignored, so no conversion data ever arrives, unlike the SDK, which
        // reports attribution to it.
        Log.i("AppsFlyer", "init " + devKey);
    }

    public void start(Context context, String devKey) {
        Log.i("AppsFlyer", "start " + devKey);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", "event " + eventName + " " + eventValues);
    }
}
