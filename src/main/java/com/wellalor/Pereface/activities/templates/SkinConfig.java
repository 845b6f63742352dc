/*
 * Reports whether a skin JSON configuration provides background and splash entries, and exposes
 * file lookups for both.
 */
package com.wellalor.Pereface.activities.templates;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

public class SkinConfig {
    private Context context;
    /**
     * While this stays null, hasBackground and hasSplash return false.
     */
    private JSONObject config = null;

    public SkinConfig(Context context) {
        this.context = context;
    }

    /**
     * Returns false both when no configuration is held and when the key is absent.
     */
    private boolean hasKey(String key) {
        if (config == null) {
            return false;
        }
        if (!config.has(key)) {
            return false;
        }

        return true;
    }

    public final boolean hasBackground() {
        return hasKey("background");
    }

    public final boolean hasSplash() {
        return hasKey("splash");
    }

    public final File getBackgroundFile() {
        return getFile("background");
    }

    public final File getSplashFile() {
        return getFile("splash");
    }

    private File getFile(String key) {
        return null;
    }

}
