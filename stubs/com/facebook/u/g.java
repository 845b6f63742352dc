/*
 * Stand-in for the Facebook SDK's app events logger (com.facebook.u.g), a client of Facebook's
 * servers: each event, with its parameters, is logged under the tag "FacebookAppEvents".
 */
package com.facebook.u;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public final class g {
    private g() {
    }

    /** Activates app events for the application. */
    public static void a(Application application) {
        Log.i("FacebookAppEvents", "activate app");
    }

    /** A new logger. */
    public static g w(Context context) {
        return new g();
    }

    /** Logs an event. */
    public void n(String event) {
        Log.i("FacebookAppEvents", "event " + event);
    }

    /** Logs an event with parameters. */
    public void p(String event, Bundle params) {
        Log.i("FacebookAppEvents", "event " + event + " " + params);
    }

    /** Logs a purchase. */
    public void s(BigDecimal amount, Currency currency, Bundle params) {
        Log.i("FacebookAppEvents", "purchase " + amount + " " + currency + " " + params);
    }
}
