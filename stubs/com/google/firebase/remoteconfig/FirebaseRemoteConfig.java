/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), a client of Google's
 * servers. No server values exist here: it serves the defaults of the XML resource it is given
 * (<defaultsMap><entry><key/><value/></entry>...), and "" for an unknown key.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    /** Sets the defaults from an XML resource. */
    public void setDefaultsAsync(int resourceId) {
        // Parsed at once on the calling thread, with nothing returned, while the library's
        // setDefaultsAsync returns a Task and applies the defaults in the background.
        try (XmlResourceParser parser = android.app.ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value == null ? "" : value);
                        key = value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.w("FirebaseRemoteConfig", "defaults not read", e);
        }
    }

    /** Fetches and activates: there is no server, so the defaults stay active. */
    public void fetchAndActivate() {
        Log.i("FirebaseRemoteConfig", "no server: serving " + defaults.size() + " defaults");
    }
}
