/*
 * Stand-in for the OneSignal push SDK (com.onesignal), a client of OneSignal's servers: it logs
 * what it is given under the tag "OneSignal".
 */
package com.onesignal;

import android.content.Context;
import android.util.Log;

public final class OneSignal {
    /** Whether the user's privacy consent is required before push data is sent. */
    public static void setRequiresUserPrivacyConsent(boolean required) {
        // Only logged: nothing is held back here, while the SDK withholds user data until consent
        // is given.
        Log.i("OneSignal", "requires user privacy consent " + required);
    }

    public static void initWithContext(Context context) {
        Log.i("OneSignal", "init");
    }

    public static void setAppId(String appId) {
        Log.i("OneSignal", "app id " + appId);
    }
}
