/*
 * Stand-in for the Facebook SDK's app events logger (com.facebook.appevents), a client of
 * Facebook's servers: each event, with its parameters, is logged under the tag "FacebookAppEvents".
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        Log.i("FacebookAppEvents", "activate app");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String event) {
        Log.i("FacebookAppEvents", "event " + event);
    }

    public void logEvent(String event, Bundle params) {
        Log.i("FacebookAppEvents", "event " + event + " " + params);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle params) {
        Log.i("FacebookAppEvents", "purchase " + amount + " " + currency + " " + params);
    }
}
