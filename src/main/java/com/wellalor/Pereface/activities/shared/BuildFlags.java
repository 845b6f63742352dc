/*
 * Computes platform-version flags once, when the class is first loaded, by comparing the running
 * SDK level with Lollipop and Marshmallow.
 */
package com.wellalor.Pereface.activities.shared;

import android.os.Build;

/**
 * Runtime build flags used in the application.
 */
public final class BuildFlags
{
    public static final boolean isLollipopOrLater   = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static       boolean isMarshmallowOrLater;
    public static boolean legacyMode = false;

    static
    {
        isMarshmallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
