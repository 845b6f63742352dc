/*
 * A broadcast receiver whose onReceive has an empty body, so every broadcast it gets is ignored.
 */
package com.wellalor.Pereface.activities.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SocialSharerWithFacebookEvent extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
